/*
 * Asks the user for their age in a non-cancelable dialog and passes it to the listener as
 * onClose(false, age). On Lollipop and later a custom keypad layout is used: every button press
 * lands in onClick, which rebuilds the shown digits and parses them on accept. Older versions fall
 * back to a numeric EditText limited to nine characters, with a single OK button. The last parsed
 * age is kept in a static field shared by all instances.
 */
package com.telratro.consent.gdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class UserAgeAlertDialog implements View.OnClickListener{
    private TextView ageInputView;
    private AlertDialog dialogAge;
    /**
     * Static, so it outlives each dialog and holds the most recently parsed age across instances.
     */
    private static int userAge;
    private PolicyDialogInstance.ConsentDialogListener listener;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each press works on the current text and writes the result back at the end, so the view
        // is the only store of the digits. Example: "2" followed by button 5 gives "25", and
        // backspace then gives "2".
        String s = ageInputView.getText().toString();

        if(id == R.id.age_button_0) {
            s += "0";
        } else if(id == R.id.age_button_1) {
            s += "1";
        } else if(id == R.id.age_button_2) {
            s += "2";
        } else if(id == R.id.age_button_3) {
            s += "3";
        } else if(id == R.id.age_button_4) {
            s += "4";
        } else if(id == R.id.age_button_5) {
            s += "5";
        } else if(id == R.id.age_button_6) {
            s += "6";
        } else if(id == R.id.age_button_7) {
            s += "7";
        } else if(id == R.id.age_button_8) {
            s += "8";
        } else if(id == R.id.age_button_9) {
            s += "9";
        } else if (id == R.id.age_button_backspace) {
            // Backspace on empty text leaves it unchanged.
            if(s.length() > 0)
                s = s.substring(0, s.length() - 1);
        } else if (id == R.id.age_button_accept){
            // Accept with no digits does nothing and the dialog stays open. The text holds at most
            // nine digits (the layout's maxLength), so parseInt always succeeds.
            if(s.length() > 0) {
                // Parsing drops leading zeros: "007" yields 7, and "0" yields 0.
                userAge = Integer.parseInt(s);
                dialogAge.cancel();
                // Unlike the other dialogs, this one is cancelled before the listener runs.
                listener.onClose(false, userAge);
            }
        }

        // Runs for every button, including accept, so the view always shows s.
        ageInputView.setText(s);
    }

    public void show(Activity activity, PolicyDialogInstance.ConsentDialogListener listener) {
        this.listener = listener;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setView(R.layout.dialog_age);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.setMessage(R.string.ageinputinvitation);
            final EditText ageInput = new EditText(activity);

            // The number input type brings up a digit keyboard with no sign or decimal flags.
            ageInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            // At most nine digits, so that any input fits an int.
            ageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            builder.setView(ageInput);

            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if(ageInput.getText().toString().length() != 0) {
                        userAge = Integer.valueOf(ageInput.getText().toString());
                        // The positive button would also close the dialog after this handler
                        // returns; the explicit cancel closes it before the listener runs.
                        dialog.cancel();
                        UserAgeAlertDialog.this.listener.onClose(false, userAge);
                    } else
                        UserAgeAlertDialog.this.listener.onClose(false, userAge);
                }
            });
        }

        dialogAge = builder.create();
        // The back key and outside touches cannot close it, so the user must enter an age.
        dialogAge.setCancelable(false);
        dialogAge.setCanceledOnTouchOutside(false);
        dialogAge.show();

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The lookup must follow show(), which inflates dialog_age; clearing the view starts
            // the input empty.
            ageInputView = dialogAge.findViewById(R.id.age_input);
            ageInputView.setText("");

            // The keypad buttons all share this object's onClick, which tells them apart by view
            // id.
            dialogAge.findViewById(R.id.age_button_0).setOnClickListener(this);
            dialogAge.findViewById(R.id.age_button_1).setOnClickListener(this);
            dialogAge.findViewById(R.id.age_button_2).setOnClickListener(this);
            dialogAge.findViewById(R.id.age_button_3).setOnClickListener(this);
            dialogAge.findViewById(R.id.age_button_4).setOnClickListener(this);
            dialogAge.findViewById(R.id.age_button_5).setOnClickListener(this);
            dialogAge.findViewById(R.id.age_button_6).setOnClickListener(this);
            dialogAge.findViewById(R.id.age_button_7).setOnClickListener(this);
            dialogAge.findViewById(R.id.age_button_8).setOnClickListener(this);
            dialogAge.findViewById(R.id.age_button_9).setOnClickListener(this);
            dialogAge.findViewById(R.id.age_button_backspace).setOnClickListener(this);
            dialogAge.findViewById(R.id.age_button_accept).setOnClickListener(this);
        }
    }
}
