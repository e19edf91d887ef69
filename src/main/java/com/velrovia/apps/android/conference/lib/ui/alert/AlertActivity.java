/*
 * Builds the dialog as soon as the activity is created, so the activity exists only to host it.
 * Logs analytics for entering and leaving the screen under CLASS_NAME.
 */
package com.velrovia.apps.android.conference.lib.ui.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.velrovia.apps.android.conference.basta.R;

import app.logging.Analytics;

/**
 * Shows the text of a push notification, handed on in the "push_message_key" extra, and closes
 * when it is confirmed.
 */
public class AlertActivity extends Activity {

    private static final String CLASS_NAME = "AlertActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the text is read from the intent; nothing else configures the dialog.
        final String message = getIntent().getStringExtra("push_message_key");
        // Both the OK button and cancelling the dialog, by back or by touching outside it, finish
        // the activity, so an empty activity never stays behind.
        final AlertDialog alert = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .create();
        alert.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the stop log in onStop, so every visible stretch of the screen is recorded.
        Analytics.logActivityEntered(CLASS_NAME, getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.logActivityStopped(CLASS_NAME, getIntent());
    }
}
