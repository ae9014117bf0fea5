/*
 * Static entry points for Unity, each forwarding to the PolicyDialogInstance singleton. init must
 * come before show, since show reads the activity and preferences that init stores.
 */
package com.telratro.consent.gdpr;

import android.app.Activity;

public class PolicyDialog {

    /**
     * Log tag that PolicyDialogInstance uses for its state and result messages.
     */
    public static final String TAG = "ContestDialog";


    ///////////////////////////////////////////
    /////// Public unity methods         //////
    ///////////////////////////////////////////

    public static void init(Activity activity, String gameObjectName, String methodName){
        PolicyDialogInstance.getInstance().init(activity, gameObjectName, methodName);
    }

    public static void setUserAge(int age){
        PolicyDialogInstance.getInstance().setUserAge(age);
    }

    public static void show(boolean needAskAge, String privacyUrl, boolean reset, boolean forcePersonalisation){
        PolicyDialogInstance.getInstance().show(needAskAge, privacyUrl, reset, forcePersonalisation);
    }

}
