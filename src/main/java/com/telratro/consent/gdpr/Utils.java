/*
 * Decides whether the GDPR applies to the device user by matching a two-letter country code
 * against a fixed list.
 */
package com.telratro.consent.gdpr;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Utils {

    // The 27 EU states, Iceland, Liechtenstein, Norway and the United Kingdom.
    private static final List<String> GDPR_COUNTRIES = Arrays.asList(
            "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "ie",
            "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se",
            "is", "li", "no", "gb");

    /**
     * True where the GDPR applies, by the SIM's country, else by the default locale's country.
     */
    public static boolean isEuUser(Activity activity){
        String country = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getSimCountryIso();

        // A null or empty SIM country, as with no SIM, falls back to the locale's country, which
        // can itself be empty and then matches nothing.
        if(country == null || country.length() == 0)
            country = Locale.getDefault().getCountry();

        // Lower-casing lets upper-case codes match: Locale.GERMANY gives "DE", which is found as
        // "de".
        return GDPR_COUNTRIES.contains(country.toLowerCase(Locale.ROOT));
    }
}
