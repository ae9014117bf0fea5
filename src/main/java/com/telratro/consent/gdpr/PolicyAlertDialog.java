/*
 * Shows a non-cancelable notice with a link to the privacy policy and a single accept button, and
 * reports onClose(true, 0) to the listener when the user accepts. Lollipop and later use a custom
 * layout whose buttons call this object's onClick. Older versions use a message with standard
 * positive and neutral buttons. Opening the policy URL launches a browser intent and leaves the
 * dialog open, so accepting is the only way it closes. show() must run first, because onClick
 * reads the fields it sets.
 */
package com.telratro.consent.gdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Button;

public class PolicyAlertDialog implements View.OnClickListener {
    private Activity activity;
    private AlertDialog dialogPrivacy;
    private PolicyDialogInstance.ConsentDialogListener listener;
    private String policyUrl;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.privacy_button_accept) {
            listener.onClose(true, 0);
            // The listener runs first and the cancel comes after, so the next dialog the listener
            // opens appears before this one goes away.
            dialogPrivacy.cancel();
        } else if(id == R.id.privacy_button_policy_url) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl));
            // No cancel here, so the user comes back to the same dialog after reading the policy.
            activity.startActivity(browserIntent);
        }
    }

    public void show(final Activity activity, final String policyUrl, PolicyDialogInstance.ConsentDialogListener listener) {
        this.policyUrl = policyUrl;
        this.listener = listener;
        this.activity = activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The else-if is the complement of this test, so exactly one of the two setups runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setView(R.layout.privacy_window);
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.setMessage(R.string.label1);
            // This handler is empty because the OnShowListener below replaces the button's
            // listener, so that tapping it does not dismiss the dialog.
            builder.setNeutralButton(R.string.privacy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PolicyAlertDialog.this.listener.onClose(true, 0);
                    dialogPrivacy.cancel();
                }
            });
        }

        dialogPrivacy = builder.create();
        // The back key and outside touches are disabled, leaving accept as the only exit.
        dialogPrivacy.setCancelable(false);
        dialogPrivacy.setCanceledOnTouchOutside(false);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Buttons exist only once the dialog is shown, so the neutral button is rewired in
            // onShow.
            dialogPrivacy.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    Button neutralButton = dialogPrivacy.getButton(DialogInterface.BUTTON_NEUTRAL);
                    neutralButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl));
                            activity.startActivity(browserIntent);
                        }
                    });
                }
            });
        }

        dialogPrivacy.show();

        // These lookups must follow show(), which inflates privacy_window.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogPrivacy.findViewById(R.id.privacy_button_accept).setOnClickListener(this);
            dialogPrivacy.findViewById(R.id.privacy_button_policy_url).setOnClickListener(this);
        }
    }
}
