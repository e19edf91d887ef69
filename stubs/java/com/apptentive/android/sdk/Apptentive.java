// Stand-in for the Apptentive SDK (it needs Google Play artifacts and its own servers). Only the members
// the app calls. After register, an interaction can show for any non-empty event name; engaging such an
// event shows the survey as a plain dialog with Submit and Cancel, and its result goes to the
// survey-finished listener. Callbacks come on the main thread after the call returns, as the service's do.
package com.apptentive.android.sdk;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.apptentive.android.sdk.module.survey.OnSurveyFinishedListener;

public class Apptentive {

    public interface BooleanCallback {
        void onFinish(boolean result);
    }

    private static boolean registered;
    private static OnSurveyFinishedListener surveyFinishedListener;

    public static void register(Application application, String apptentiveKey, String apptentiveSignature) {
        // The key and signature are ignored in this stub, while the real SDK uses them to identify
        // the app to its servers.
        registered = true;
    }

    private static boolean canShowInteraction(String event) {
        return registered && event != null && !event.isEmpty();
    }

    public static void queryCanShowInteraction(String event, BooleanCallback callback) {
        finish(callback, canShowInteraction(event));
    }

    public static void setOnSurveyFinishedListener(OnSurveyFinishedListener listener) {
        surveyFinishedListener = listener;
    }

    public static void engage(Context context, String event) {
        engage(context, event, null);
    }

    public static void engage(Context context, String event, BooleanCallback callback) {
        boolean shown = canShowInteraction(event);
        if (shown) {
            new AlertDialog.Builder(context)
                    .setTitle(event)
                    .setCancelable(false)
                    .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            surveyFinished(true);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            surveyFinished(false);
                        }
                    })
                    .show();
        }
        finish(callback, shown);
    }

    private static void surveyFinished(boolean completed) {
        if (surveyFinishedListener != null) {
            surveyFinishedListener.onSurveyFinished(completed);
        }
    }

    private static void finish(final BooleanCallback callback, final boolean result) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFinish(result);
            }
        });
    }
}
