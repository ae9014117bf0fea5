/*
 * Runs one consent request the way a game would. A Robolectric activity is set up, the plug-in is
 * told which game object and method get the answer, and then it is asked to show its dialogs.
 * Nothing is asserted; the output is only printed.
 */
package com.telratro.consent.gdpr;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's part, under Robolectric as the Android host: the game's activity starts and its
 * script calls the plug-in. The answer reaches the UnityPlayer stand-in, which prints it.
 * Run with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    @Test
    public void run(){
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        PolicyDialog.init(activity, "ConsentManager", "OnConsent");
        PolicyDialog.show(false, "https://example.com/privacy", false, false);
    }
}
