/*
 * Reads and writes the stored consent answers as two ints under fixed preference keys. getState
 * gives 0 for any key never saved, and setState writes both fields together in one commit.
 */
package com.telratro.consent.gdpr;

import android.content.SharedPreferences;

/**
 * The consent answers kept in preferences. personalisation: 0 nothing yet, 1 policy shown,
 * 2 on, 3 off. userAge 0 is not asked yet. isUnderLaw is not stored; show sets it on every call.
 */
public class ConsentState {
    public int personalisation;
    public boolean isUnderLaw;
    public int userAge;

    /**
     * Builds a new state on each call, so isUnderLaw is always false here until a caller sets it.
     */
    public static ConsentState getState(SharedPreferences preferences){
        ConsentState state = new ConsentState();
        state.personalisation = preferences.getInt("cdg43g3g44g45h_personalisation", 0);
        // The same key that PolicyDialogInstance.setUserAge writes.
        state.userAge = preferences.getInt("cdg43g3g44g45h_age", 0);

        return state;
    }

    public static void setState(SharedPreferences preferences, ConsentState state){
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("cdg43g3g44g45h_personalisation", state.personalisation);
        editor.putInt("cdg43g3g44g45h_age", state.userAge);
        // commit writes synchronously, so a getState right after it reads the new values.
        editor.commit();
    }
}
