/*
 * Stores the app's settings in the default SharedPreferences for the given context, through typed
 * getters and setters, each tied to one fixed key. Every write uses commit(), so the value is on
 * disk before the setter returns. Several setters also copy the new value into an AppLogger crash
 * key or log event, so crash reports show that state. The version uses -1 to mean unset, and
 * resetVersion and isVersionUnset rely on that value. Session evaluations live in a separate
 * private preferences file, opened from a Context passed into each call.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.logging.Analytics;
import app.logging.AppLogger;

// DO NOT CHANGE THE SETTING NAMES, THEY MARK PERSISTENT VALUES IN THE USER'S DEVICE.
// IF THE STRING CONSTANT NAMES ARE CHANGED, ALL USERS WILL LOSE THOSE SETTINGS!!!
public final class AppPreferences {
    /**
     * Fetched once in the constructor. Every key below, except the session evaluations, lives in
     * this one file.
     */
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getAppToken() {
        // Returns an empty string when no token is stored, so callers cannot tell "never set"
        // apart from "set to empty".
        return prefs.getString("app_token", "");
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstTimeLaunch(false) is committed.
        return this.prefs.getBoolean("first_time_launch", true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        // commit() writes synchronously and blocks the calling thread until the disk write
        // finishes. Its boolean result is ignored here and in the other setters.
        prefs.edit().putBoolean("first_time_launch", isFirstTime).commit();
    }

    public boolean isDeviceJailbroke() {
        return prefs.getBoolean("deviceJailbroke", false);
    }

    public void setDeviceJailbroke(boolean value) {
        prefs.edit().putBoolean("deviceJailbroke", value).commit();
        // The crash key is set after the commit, so crash reports carry the value that was just
        // persisted.
        AppLogger.setCrashKeyBoolean("deviceJailbroke", value);
    }

    public void setAppToken(String token) {
        prefs.edit().putString("app_token", token).commit();
    }

    public boolean isFirstStart() {
        // Defaults to true. Each read is also logged, so the log shows when the first-start check
        // ran.
        boolean isFirstStart = prefs.getBoolean("firststart", true);
        AppLogger.logEvent("Preferences", "is SessionsDatabase Clean: " + isFirstStart);
        return isFirstStart;
    }

    public void setFirstStart(boolean value) {
        AppLogger.logEvent("Preferences", "setFirstStart: " + value);
        prefs.edit().putBoolean("firststart", value).commit();
        // Mirrors the flag into crash reports so they show whether first-start setup had
        // completed.
        AppLogger.setCrashKeyBoolean("firststart", value);
    }

    public boolean isCleanedUp() {
        // Defaults to false until setCleanedUp(true) is committed. Each read is logged.
        boolean isCleanedUp = prefs.getBoolean("cleaned-up", false);
        AppLogger.logEvent("Preferences", "is SessionsDatabase Clean: " + isCleanedUp);
        return isCleanedUp;
    }

    public void setCleanedUp(boolean value) {
        AppLogger.logEvent("Preferences", "setCleanedUpSessionsDatabase: " + value);
        prefs.edit().putBoolean("cleaned-up", value).commit();
    }

    public boolean isShowingOnlyFavorites() {
        return prefs.getBoolean("showing_only_favorites", false);
    }

    public void toggleShowingOnlyFavorites() {
        // Reads the stored value and writes its inverse, so two calls restore the original.
        // Analytics then receives the new state, not the old one.
        boolean newValue = !isShowingOnlyFavorites();
        prefs.edit().putBoolean("showing_only_favorites", newValue).commit();
        Analytics.favouritesViewState(newValue);
    }

    public String getTrackFilter() {
        // The track, language and conference filters, and the languages value, all default to an
        // empty string.
        return prefs.getString("track_filter", "");
    }

    public void setTrackFilter(String value) {
        prefs.edit().putString("track_filter", value).commit();
    }

    public String getLanguageFilter() {
        return prefs.getString("language_filter", "");
    }

    public void setLanguageFilter(String value) {
        prefs.edit().putString("language_filter", value).commit();
    }

    public String getConferenceFilter() {
        return prefs.getString("conference_filter", "");
    }

    public void setConferenceFilter(String value) {
        prefs.edit().putString("conference_filter", value).commit();
    }

    public String getConferenceSelected() {
        // Unlike the other string getters, this one defaults to null, so callers must handle null
        // when no conference has been selected.
        return prefs.getString("conference_selected", null);
    }

    public void setConferenceSelected(String value) {
        prefs.edit().putString("conference_selected", value).commit();
    }

    public int getVersion() {
        // -1 is the "no version stored" marker; resetVersion writes it and isVersionUnset tests
        // for it.
        int result = prefs.getInt("version", -1);
        AppLogger.logEvent("Preferences", "getVersion: " + result);
        return result;
    }

    public void setVersion(int value) {
        AppLogger.logEvent("Preferences", "setVersion: " + value);
        prefs.edit().putInt("version", value).commit();
        // The crash key receives the same value as the log, including -1 after resetVersion.
        AppLogger.setCrashKeyInt("version", value);
    }

    public void setLanguages(String value) {
        prefs.edit().putString("languages", value).commit();
    }

    public String getLanguages() {
        return prefs.getString("languages", "");
    }

    public boolean isDownloadFinished() {
        boolean result = prefs.getBoolean("downloadfinished", false);
        AppLogger.logEvent("Preferences", "isDownloadFinished: " + result);
        return result;
    }

    public void setDownloadFinished(boolean value) {
        AppLogger.logEvent("Preferences", "setDownloadFinished: " + value);
        prefs.edit().putBoolean("downloadfinished", value).commit();
        AppLogger.setCrashKeyBoolean("downloadfinished", value);
    }

    public boolean isEvaluationSubmittedInServer() {
        return prefs.getBoolean("evaluation_submitted_in_server", false);
    }

    public void markEvaluationSubmittedInServer() {
        // This only ever writes true. The flag goes back to false only through
        // clearEvaluationFlags.
        prefs.edit().putBoolean("evaluation_submitted_in_server", true).commit();
    }

    public boolean isEvaluationSubmittedLocally() {
        return prefs.getBoolean("evaluation_submitted_locally", false);
    }

    public void markEvaluationSubmittedLocally() {
        prefs.edit().putBoolean("evaluation_submitted_locally", true).commit();
    }

    public void clearEvaluationFlags() {
        // The two keys are removed in separate edits, each committed. Once removed, both is...
        // getters fall back to their false default.
        prefs.edit().remove("evaluation_submitted_locally").commit();
        prefs.edit().remove("evaluation_submitted_in_server").commit();
    }

    public void clearSessionEvaluations(Context context) {
        // This file is separate from prefs, so clearing it leaves every other setting untouched.
        SharedPreferences sessionEvaluations = context.getSharedPreferences("session_evaluation_comma_separated", Context.MODE_PRIVATE);
        sessionEvaluations.edit().clear().commit();
    }

    public String getSessionEvaluation(Context context, String eventId) {
        SharedPreferences sessionEvaluations = context.getSharedPreferences("session_evaluation_comma_separated", Context.MODE_PRIVATE);
        // Returns an empty string when no evaluation is stored for eventId.
        return sessionEvaluations.getString(eventId, "");
    }

    public void putSessionEvaluation(Context context, String eventId, String comment) {
        SharedPreferences sessionEvaluations = context.getSharedPreferences("session_evaluation_comma_separated", Context.MODE_PRIVATE);
        // Overwrites any earlier evaluation stored under the same eventId.
        sessionEvaluations.edit().putString(eventId, comment).commit();
    }

    public void resetVersion() {
        // Goes through setVersion, so the log event and the crash key also show -1.
        setVersion(-1);
    }

    public boolean isVersionUnset() {
        // Goes through getVersion, so this check is logged as well.
        return getVersion() == -1;
    }

    public boolean isPrivacySurvey() {
        // Every privacy flag defaults to false until its setter is called, and each setter mirrors
        // the value into a crash key.
        return prefs.getBoolean("privacy_survey", false);
    }

    public void setPrivacySurvey(boolean value) {
        prefs.edit().putBoolean("privacy_survey", value).commit();
        AppLogger.setCrashKeyBoolean("privacy_survey", value);
    }

    public boolean isPrivacyIssues() {
        return prefs.getBoolean("privacy_issues", false);
    }

    public void setPrivacyIssues(boolean value) {
        prefs.edit().putBoolean("privacy_issues", value).commit();
        AppLogger.setCrashKeyBoolean("privacy_issues", value);
    }

    public boolean isPrivacyNotifications() {
        return prefs.getBoolean("privacy_notifications", false);
    }

    public void setPrivacyNotifications(boolean value) {
        prefs.edit().putBoolean("privacy_notifications", value).commit();
        AppLogger.setCrashKeyBoolean("privacy_notifications", value);
    }

    public boolean isPrivacyAnalytics() {
        return prefs.getBoolean("privacy_analytics", false);
    }

    public void setPrivacyAnalytics(boolean value) {
        prefs.edit().putBoolean("privacy_analytics", value).commit();
        AppLogger.setCrashKeyBoolean("privacy_analytics", value);
    }

}
