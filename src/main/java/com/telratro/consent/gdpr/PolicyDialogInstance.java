/*
 * Runs the consent flow as a chain of dialogs and returns the result to Unity as a JSON string.
 * show() loads the saved ConsentState, and showRequiredDialog() picks the next step from it: age
 * dialog, policy notice, personalisation choice or the final report. Each dialog's listener
 * updates the shared state, saves it to SharedPreferences and calls showRequiredDialog() again.
 * The flow therefore advances one dialog per callback until it reaches invokeOnClose(). init()
 * must run first, since it supplies the activity, the preferences and the Unity target.
 */
package com.telratro.consent.gdpr;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicyDialogInstance {



    /////////////////////////////////////
    /////// Singleton region     //////
    /////////////////////////////////////

    private static PolicyDialogInstance instance;

    /**
     * Created on the first call and kept in a static field, so the same object serves every init,
     * setUserAge and show call.
     */
    public static PolicyDialogInstance getInstance(){
        if(instance == null)
            instance = new PolicyDialogInstance();

        return instance;
    }



    /////////////////////////////////////
    /////// C# interaction vars  ///////
    /////////////////////////////////////

    private String gameObjectName;
    private String methodName;



    /////////////////////////////////////
    /////// Consent dialogs vars //////
    /////////////////////////////////////

    private SharedPreferences preferences;
    private Activity activity;

    private String privacyUrl;

    /**
     * Working copy loaded in show(), changed by the dialog callbacks and saved after each step.
     */
    private ConsentState state;
    private boolean needAskAge;
    /**
     * True when personalisation is forced or the user is detected as an EU user; fixed for one
     * show() run.
     */
    private boolean needAskPersonalized;



    /////////////////////////////////////
    /////// Alert.Dialog methods ///////
    /////////////////////////////////////

    public interface ConsentDialogListener {
        /**
         * The consent and policy dialogs pass 0 as the age; the age dialog passes false and the
         * entered age.
         */
        void onClose(boolean accept, int userAge);
    }


    private void invokeOnClose() {
        JSONObject state = new JSONObject();

        try {
            // Only personalisation 3 maps to "0"; the values 0, 1 and 2 all report "1". Example:
            // state 3, EU user, age 25 gives showPersonalized "0", isEuUser "1", userAge "25".
            state.put("showPersonalized",  this.state.personalisation == 3 ? "0" : "1")
                    .put("isEuUser", this.state.isUnderLaw ? "1" : "0")
                    .put("userAge", Integer.toString(this.state.userAge));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d(PolicyDialog.TAG, state.toString());

        // Without init() supplying both names, the result is only logged.
        if(gameObjectName != null && methodName != null)
            UnityPlayer.UnitySendMessage(gameObjectName, methodName, state.toString());
    }

    private void showAgeDialog(){

        new UserAgeAlertDialog().show(activity,new ConsentDialogListener(){

            public void onClose(boolean accept, int userAge) {
                // The accept flag is ignored. An entered age of 0 leaves the age condition true,
                // so the age dialog opens again when needAskAge is set.
                state.userAge = userAge;
                ConsentState.setState(preferences, state);
                showRequiredDialog();
            }
        });
    }

    private void showPersonalisedDialog() {
        new ConsentAlertDialog().show(activity, privacyUrl, new ConsentDialogListener(){
            public void onClose(boolean accept, int userAge) {
                // 2 = personalisation on, 3 = personalisation off
                state.personalisation = accept ? 2 : 3;
                ConsentState.setState(preferences, state);
                showRequiredDialog();
            }
        });
    }

    private void showPolicyDialog() {
        new PolicyAlertDialog().show(activity, privacyUrl, new ConsentDialogListener(){
            public void onClose(boolean accept, int userAge){
                // 1 = policy dialog displayed
                state.personalisation = 1;
                // Saving 1 makes the next showRequiredDialog call open the personalisation choice.
                ConsentState.setState(preferences, state);
                showRequiredDialog();
            }
        });
    }

    private void showRequiredDialog() {
        Log.d(PolicyDialog.TAG, "Pers: " + state.personalisation + ", Law: " + state.isUnderLaw + ", Age: " + state.userAge);

        // Age comes first; after that, and only when needAskPersonalized is set, the
        // personalisation value selects the step. Trace for a fresh EU user with needAskAge: age 0
        // opens the age dialog. After 25 is entered, the value 0 falls to default and shows the
        // policy notice. That sets 1, which opens the personalisation dialog, and declining sets 3
        // and reports the result.
        if(state.userAge == 0 && needAskAge)
            showAgeDialog();
        else if(needAskPersonalized)
            switch (state.personalisation) {
                case 1:
                    showPersonalisedDialog();
                    break;
                case 2:
                case 3:
                    // The values 2 and 3 mean a choice is already stored, so the result is
                    // reported without any dialog.
                    this.invokeOnClose();
                    return;
                default:
                    showPolicyDialog();
            }
        else {
            // Users who need no personalisation dialog are recorded as personalisation on and
            // reported at once.
            state.personalisation = 2;
            ConsentState.setState(preferences, state);
            this.invokeOnClose();
        }
    }



    /////////////////////////////////////
    /////// Public   methods     ///////
    /////////////////////////////////////


    public void init(Activity activity, String gameObjectName, String methodName){
        this.activity = activity;
        this.gameObjectName = gameObjectName;
        this.methodName = methodName;

        // getPreferences returns a file private to this activity, so the stored consent is tied to
        // it.
        preferences = activity.getPreferences(Context.MODE_PRIVATE);
    }

    public void setUserAge(int age){
        if(preferences == null)
            preferences = activity.getPreferences(Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt("cdg43g3g44g45h_age", age);
        // commit() writes synchronously; the in-memory state object is not changed here.
        editor.commit();
    }

    public void show(boolean needAskAge, String privacyUrl, boolean reset, boolean forcePersonalisation){
        // Reloading on every call discards any unsaved in-memory changes from an earlier run.
        this.state = ConsentState.getState(preferences);
        state.isUnderLaw = Utils.isEuUser(activity);
        this.needAskAge = needAskAge;
        // This is computed before the reset block, so reset's isUnderLaw = true changes only the
        // reported isEuUser flag, not whether the dialogs are required.
        this.needAskPersonalized = forcePersonalisation || state.isUnderLaw;

        this.privacyUrl = privacyUrl;

        // Reset clears the in-memory values only; they are written at the next setState call in
        // the flow.
        if(reset) {
            state.personalisation = 0;
            state.userAge = 0;
            state.isUnderLaw = true;
        }

        showRequiredDialog();
    }


}
