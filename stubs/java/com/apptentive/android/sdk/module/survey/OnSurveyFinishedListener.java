// Stand-in for Apptentive's survey-finished listener (see com.apptentive.android.sdk.Apptentive):
// told whether the survey was submitted (true) or cancelled (false).
package com.apptentive.android.sdk.module.survey;

public interface OnSurveyFinishedListener {
    void onSurveyFinished(boolean completed);
}
