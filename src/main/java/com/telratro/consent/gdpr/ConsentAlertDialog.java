/*
 * Shows a non-cancelable dialog asking whether the user accepts personalisation, and reports the
 * answer to a ConsentDialogListener as onClose(true, 0) or onClose(false, 0). On Lollipop and
 * later it inflates a custom layout and routes its three buttons through this object's onClick. On
 * older versions it uses the builder's message and standard buttons instead. A privacy button
 * opens the given URL in a browser without closing the dialog. show() stores the activity, URL and
 * listener in fields that onClick reads later, so it must run before any click arrives.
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

public class ConsentAlertDialog implements View.OnClickListener {
    private Activity activity;
    /**
     * Created in show() and cancelled after an accept or decline; null until show() has run.
     */
    private AlertDialog dialogPersonalized;
    private PolicyDialogInstance.ConsentDialogListener listener;
    /**
     * Read by onClick for the privacy button; the pre-Lollipop path uses the privacyUrl parameter
     * captured by its inner listener instead.
     */
    private String policyUrl;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.data_button_accept) {
            // The listener runs before the cancel() below, so a listener that opens the next
            // dialog does so while this one is still showing.
            listener.onClose(true, 0);
        } else if(id == R.id.data_button_no) {
            listener.onClose(false, 0);
        } else if (id == R.id.data_button_privacy) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(policyUrl));
            activity.startActivity(browserIntent);
            // Returning skips the cancel() below, so the dialog stays up and the user can still
            // answer after viewing the policy page.
            return;
        }

        dialogPersonalized.cancel();
    }

    public void show(final Activity activity, final String privacyUrl, PolicyDialogInstance.ConsentDialogListener listener) {
        this.policyUrl = privacyUrl;
        this.listener = listener;
        this.activity = activity;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The else-if test is the exact complement, so exactly one setup branch runs: the custom
        // layout here, or the standard message and buttons below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setView(R.layout.data_collect_window);
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.setMessage(R.string.label2);
            // This handler is empty because the OnShowListener below replaces the button's own
            // click listener, which would otherwise dismiss the dialog when tapped.
            builder.setNeutralButton(R.string.privacy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConsentAlertDialog.this.listener.onClose(false, 0);
                    dialogPersonalized.cancel();
                }
            });
            builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ConsentAlertDialog.this.listener.onClose(true, 0);
                    dialogPersonalized.cancel();
                }
            });
        }

        dialogPersonalized = builder.create();
        // The back key and outside touches cannot close it, so the user has to answer through the
        // buttons.
        dialogPersonalized.setCancelable(false);
        dialogPersonalized.setCanceledOnTouchOutside(false);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // getButton only returns the buttons once the dialog is shown, hence this listener;
            // negative and neutral text are set to 12 and positive to 18.
            dialogPersonalized.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    dialogPersonalized.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(12);
                    dialogPersonalized.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(18);

                    Button neutralButton = dialogPersonalized.getButton(DialogInterface.BUTTON_NEUTRAL);
                    neutralButton.setTextSize(12);
                    neutralButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
                            activity.startActivity(browserIntent);
                        }
                    });
                }
            });
        }

        dialogPersonalized.show();

        // findViewById can only find the custom layout's buttons after show(), which inflates it;
        // before that these lookups would return null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogPersonalized.findViewById(R.id.data_button_accept).setOnClickListener(this);
            dialogPersonalized.findViewById(R.id.data_button_no).setOnClickListener(this);
            dialogPersonalized.findViewById(R.id.data_button_privacy).setOnClickListener(this);
        }
    }
}
