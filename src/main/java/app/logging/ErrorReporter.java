/*
 * Thin wrappers that prefix or label a message and forward it through AppLogger to Logentries and
 * Crashlytics, plus an Exception type for problems the app reports about itself.
 */
package app.logging;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velrovia.apps.android.conference.lib.MyApp;

import app.util.AppPreferences;

public class ErrorReporter {
    public static void logContentError(String logTag, String message) {
        // There is no privacy check here; the AppLogger methods it calls each make their own.
        String description = "Content error " + message;
        AppLogger.logNote(logTag, description);
        AppLogger.sendWarningLog(logTag, description);
    }

    public static void logCorruptSchedule(String logTag, String message) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
        AppLogger.logDetail(logTag,"logCorruptSchedule " + message );
        AppLogger.sendWarningLog(logTag,"logCorruptSchedule " + message);
    }

    public static class ReportedException extends Exception {
        public ReportedException(String message) {
            super(message);
        }
    }

    /**
     * The exception goes to Logentries as a severe line, and then its string form becomes a
     * Crashlytics breadcrumb.
     */
    public static void logThrowable(String logTag, ReportedException ex) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
        AppLogger.logException(logTag,ex);
        FirebaseCrashlytics.getInstance().log(String.valueOf(ex));
    }
}
