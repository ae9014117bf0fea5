package com.telratro.consent.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

/** Drives the plug-in as the game does and reads what reaches the UnityPlayer stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PolicyDialogTest {
    private static final String URL = "https://example.com/privacy";

    private final ByteArrayOutputStream unity = new ByteArrayOutputStream();
    private PrintStream stdout;
    private Locale locale;
    private Activity activity;

    @Before
    public void setUp(){
        stdout = System.out;
        locale = Locale.getDefault();
        // Autoflush makes each println reach the buffer at once, so report sees it without a
        // flush.
        System.setOut(new PrintStream(unity, true));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PolicyDialog.init(activity, "ConsentManager", "OnConsent");
    }

    @After
    public void tearDown(){
        System.setOut(stdout);
        Locale.setDefault(locale);
        // Puts SDK_INT back to 35 after the KitKat test lowers it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
    }

    private void simCountry(String iso){
        shadowOf((TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE)).setSimCountryIso(iso);
    }

    private AlertDialog dialog(){
        // Idles the main looper first, so a dialog posted by show or a click exists before the
        // latest one is fetched. It returns null if none was ever shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void tap(int... ids){
        // Fetches the dialog again for every id because a click can replace it with the next
        // dialog.
        for(int id : ids)
            dialog().findViewById(id).performClick();
    }

    private void press(int button){
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String report(){
        // trim drops println's trailing newline, so no message gives "" and two messages are
        // joined by one "\n".
        return unity.toString().trim();
    }

    /**
     * Every value is quoted. For example, sent("1", "1", "25") is an EU user who accepted and
     * typed 25.
     */
    private static String sent(String personalized, String eu, String age){
        return "ConsentManager.OnConsent: {\"showPersonalized\":\"" + personalized + "\",\"isEuUser\":\""
                + eu + "\",\"userAge\":\"" + age + "\"}";
    }

    private void assertBrowserOpened(){
        // getNextStartedActivity consumes the intent, so each check sees only the newest browser
        // launch.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(URL, intent.getDataString());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void euUserIsAskedAgeThenNoticeThenConsent(){
        simCountry("fr");
        PolicyDialog.show(true, URL, false, false);

        // Tapping 2 then 5 gives age 25. Nothing is sent until the data dialog is answered.
        tap(R.id.age_button_2, R.id.age_button_5, R.id.age_button_accept);
        tap(R.id.privacy_button_accept);
        assertEquals("", report());
        tap(R.id.data_button_accept);

        assertEquals(sent("1", "1", "25"), report());
    }

    @Test
    public void userOutsideEuIsReportedWithoutDialogsAndSavedAsOn(){
        simCountry("us");
        PolicyDialog.show(false, URL, false, false);
        // This call forces asking, yet no dialog shows: the first call already saved consent as
        // on.
        PolicyDialog.show(false, URL, false, true);

        assertNull(dialog());
        assertEquals(sent("1", "0", "0") + "\n" + sent("1", "0", "0"), report());
    }

    @Test
    public void forcePersonalisationAsksAnyUser(){
        simCountry("us");
        PolicyDialog.show(false, URL, false, true);

        // A forced non-EU user sees the notice and then the data dialog. Choosing no reports 0.
        tap(R.id.privacy_button_accept, R.id.data_button_no);

        assertEquals(sent("0", "0", "0"), report());
    }

    @Test
    public void ageSetByTheGameSkipsTheAgeDialog(){
        simCountry("us");
        // With the age set beforehand, the age dialog is skipped and the US user is reported at
        // once with 30.
        PolicyDialog.setUserAge(30);
        PolicyDialog.show(true, URL, false, false);

        assertNull(dialog());
        assertEquals(sent("1", "0", "30"), report());
    }

    @Test
    public void answersAreSavedUntilReset(){
        simCountry("de");
        PolicyDialog.show(false, URL, false, false);
        tap(R.id.privacy_button_accept, R.id.data_button_no);
        AlertDialog consent = dialog();
        unity.reset();

        // The saved refusal is reported at once and no dialog is added, so the latest one is still
        // the earlier one.
        PolicyDialog.show(false, URL, false, false);
        assertEquals(consent, dialog());
        assertEquals(sent("0", "1", "0"), report());

        // Asking again after a reset: the buffer still holds the line from the show call just
        // above, so report gives both lines.
        PolicyDialog.show(false, URL, true, false);
        tap(R.id.privacy_button_accept, R.id.data_button_accept);
        assertEquals(sent("0", "1", "0") + "\n" + sent("1", "1", "0"), report());
    }

    @Test
    public void privacyLinksOpenTheBrowserAndKeepTheDialog(){
        simCountry("it");
        PolicyDialog.show(false, URL, false, false);

        tap(R.id.privacy_button_policy_url);
        assertBrowserOpened();
        // The policy link leaves the dialog open, and no answer is sent until the user decides.
        tap(R.id.privacy_button_accept, R.id.data_button_privacy);
        assertBrowserOpened();
        assertEquals("", report());
    }

    @Test
    public void euIsDecidedBySimCountryElseLocale(){
        // No SIM country is set yet, so the German locale decides.
        Locale.setDefault(Locale.GERMANY);
        assertTrue(Utils.isEuUser(activity));
        // A SIM country takes priority over the locale.
        simCountry("us");
        assertFalse(Utils.isEuUser(activity));
        simCountry("GB");
        assertTrue(Utils.isEuUser(activity));
        // An empty SIM falls back to the Canadian locale.
        simCountry("");
        Locale.setDefault(Locale.CANADA);
        assertFalse(Utils.isEuUser(activity));
    }

    @Test
    public void keypadIgnoresEmptyAcceptAndErasesWithBackspace(){
        simCountry("us");
        PolicyDialog.show(true, URL, false, false);

        // Accept with nothing typed does nothing, and the same dialog stays open.
        tap(R.id.age_button_accept);
        assertTrue(dialog().isShowing());
        // Backspace on empty input does no harm. Typing 1, 7, 9 and then backspace leaves "17".
        tap(R.id.age_button_backspace, R.id.age_button_1, R.id.age_button_7, R.id.age_button_9,
                R.id.age_button_backspace);
        TextView age = dialog().findViewById(R.id.age_input);
        assertEquals("17", age.getText().toString());
        // Input stops at nine digits: "17" plus nine 9s gives "179999999", not eleven digits.
        for(int i = 0; i < 9; i++)
            tap(R.id.age_button_9);
        assertEquals("179999999", age.getText().toString());
        assertEquals("", report());
        tap(R.id.age_button_accept);

        assertEquals(sent("1", "0", "179999999"), report());
    }

    @Test
    public void beforeLollipopStockButtonsRunTheFlow(){
        // Below Lollipop the flow uses stock dialogs, with an EditText and the positive, neutral
        // and negative buttons.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        simCountry("es");
        PolicyDialog.show(true, URL, false, false);

        EditText age = (EditText) shadowOf(dialog()).getView();
        // Eleven typed digits are cut to nine, the same cap as the keypad.
        age.setText("12345678901");
        assertEquals("123456789", age.getText().toString());
        age.setText("40");
        // Positive accepts the age and then the notice. Neutral opens the policy link and keeps
        // the dialog open.
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertBrowserOpened();
        press(DialogInterface.BUTTON_POSITIVE);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertBrowserOpened();
        // Negative refuses on the data dialog, so personalisation is reported as 0.
        press(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(sent("0", "1", "40"), report());
    }
}
