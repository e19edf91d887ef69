/*
 * Routes app diagnostics to two sinks: Logentries, through JSON lines built from device parameters
 * plus a typed message, and Firebase Crashlytics, through breadcrumb logs and custom keys. The
 * public report methods format a description and pass it to sendErrorLog, sendWarningLog or
 * sendSevereLog, which each create a LogentriesClient and log one line. Every report, log, send
 * and set method first builds an AppPreferences for the app instance and returns early when
 * isPrivacyIssues() is true, so nothing is sent while that flag is set. The record methods leave
 * that check to the methods they call, and the class keeps no state of its own.
 */
package app.logging;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.velrovia.apps.android.conference.lib.MyApp;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppPreferences;
import logentries.LogentriesClient;

public class AppLogger  {

    private static final String logTag = "b";

    /**
     * The tag parameter is not used. Positional arguments go straight to buildDeviceParams, so
     * callers' argument order decides which value lands under which key.
     */
    protected static JSONObject buildPayload(String tag,String uniqueId, String deviceName, String appVersion, String conferenceKey)  throws JSONException {
        JSONObject fragment = new JSONObject();
        // Copies each entry of the device parameter map into a fresh JSONObject, so the payload
        // starts with exactly those keys and a later put under the same key replaces one of them.
        Map<String, String> data = Analytics.buildDeviceParams(uniqueId, deviceName, appVersion, conferenceKey);
        for (String header : data.keySet()) {
            fragment.put(header,data.get(header));
        }
        return fragment;
    }

    private static String formatStackElement(StackTraceElement element) {
        String className = element.getClassName();
        int dot = className.lastIndexOf(".");
        String shortName = className.substring(dot + 1);
        return shortName + "." + element.getMethodName() + "():" + element.getLineNumber();
    }

    /**
     * Prefers localizedMessage, then message, each only when non-null and non-empty; if both are
     * null or empty the fixed fallback text is returned.
     */
    protected static String pickMessage(String message,String localizedMessage) {
        if (localizedMessage != null && !localizedMessage.isEmpty())
            return localizedMessage;
        if (message != null && !message.isEmpty())
            return message;

        return "No provided message.";
    }

    /**
     * Returns the message when it is non-empty, otherwise toString(), which at least names the
     * exception class; a null throwable yields fixed text instead of throwing.
     */
    protected static String throwableMessage(Throwable ex) {
        if (ex != null) {
            String message = ex.getMessage();
            if (message != null && !message.isEmpty()) {
                return message;
            } else {
                return ex.toString();
            }
        }
        return "Throwable provided no message.";
    }

    // Builds the JSON line for Logentries; falls back to plain concatenation on JSON errors.
    protected static String buildJsonLine(String key, String uniqueId, String deviceName, String source, String logType, String message, String appVersion, String conferenceKey) {
        String ret;
        try {
            JSONObject fragment = buildPayload(source, uniqueId, deviceName, appVersion, conferenceKey);
            // The JSON key is the key argument, which is always "log" at the call sites shown here,
            // with value such as "warning-text".
            fragment.put(key,logType + "-" + message);
            // With key "log", type "error" and message "timeout", the result is one JSON object
            // string holding the device parameters plus "log":"error-timeout".
            ret = fragment.toString();
        } catch (JSONException ex) {
            // The JSON failure is itself reported as a severe line under this class's tag.
            logException(logTag,ex);
            // The fallback joins the pieces with no separators and leaves out appVersion and
            // conferenceKey.
            ret = key + uniqueId + deviceName + source + logType + message;
        }
        return ret;
    }

    /**
     * Sends one error-typed line to Logentries. A client is created on every call with the app's
     * device token; an IOException from creating it or logging is caught and written to logcat
     * rather than passed to the caller.
     */
    protected static void sendErrorLog(String tag,String message) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
        try {
            MyApp myApp = MyApp.getInstance();
            LogentriesClient.createInstance(myApp, false, true, false, null, 0,
                                       myApp.getDeviceToken(), true)
                    .log(buildJsonLine("log", myApp.getUniqueId(),
                                          MyApp.getDeviceName(), tag, "error",
                                          message, myApp.getAppVersion(), Analytics.getConferenceKey(myApp.getResources())));
            return;
        } catch (IOException ex) {
            // Don't crash the app.
            Log.e(tag, "Logentries crashes the app with an invalid token", ex);
        }
    }

    /**
     * Same path as sendErrorLog, but the message is typed "warning".
     */
    protected static void sendWarningLog(String tag,String message) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
        try {
            MyApp myApp = MyApp.getInstance();
            LogentriesClient.createInstance(myApp, false, true, false, null, 0,
                                       myApp.getDeviceToken(), true)
                               .log(buildJsonLine("log", myApp.getUniqueId(),
                                                       MyApp.getDeviceName(),
                                                       tag, "warning", message,
                                                       myApp.getAppVersion(),
                                                       Analytics.getConferenceKey(myApp.getResources())));
            return;
        } catch (IOException ex) {
            // Don't crash the app.
            Log.e(tag, "Logentries crashes the app with an invalid token", ex);
        }
    }

    /**
     * Severe lines carry throwableMessage(ex) rather than a caller string, so even a null
     * exception produces text.
     */
    protected static void sendSevereLog(String tag,Exception ex) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }

        try {
            MyApp myApp = MyApp.getInstance();
            LogentriesClient.createInstance(myApp, false, true, false, null, 0,
                            myApp.getDeviceToken(), true)
                        .log(buildJsonLine("log", myApp.getUniqueId(),
                                MyApp.getDeviceName(),
                                tag, "severe",
                                throwableMessage(ex),
                                myApp.getAppVersion(),
                                Analytics.getConferenceKey(myApp.getResources())));
            return;
        } catch (IOException ex2) {
            // One logging protocol failed. Don't crash the app.
            Log.e(tag, "Logentries crashes the app with an invalid token", ex2);
        }
    }

    /**
     * Builds a description such as "memoryWarning OutOfMemoryError: <message> at Foo.load():42"
     * from the error and the caller-supplied frame, then sends it as an error-typed line. element
     * must be non-null because formatStackElement dereferences it.
     */
    public static void reportOutOfMemory(String tag, OutOfMemoryError ex, StackTraceElement element) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
        String description = "memoryWarning " +
                "OutOfMemoryError: " + throwableMessage(ex) +
                " at " + formatStackElement(element);
        logDetail(tag,description);
        sendErrorLog(tag, description);
    }

    public static void reportException(String tag,Exception ex) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
        // The exception's string form becomes a Crashlytics breadcrumb before the same exception
        // goes to Logentries as a severe line.
        FirebaseCrashlytics.getInstance().log(String.valueOf(ex));
        sendSevereLog(tag,ex);
    }

    public static void reportError(String tag,String description) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
        // pickMessage prefers its second argument, so a non-empty description is kept, the tag
        // replaces a null or empty description, and the fixed fallback text is used when both are
        // empty.
        description = pickMessage(tag,description);
        logDetail(tag,description);
        sendErrorLog(tag, description);
    }

    public static void reportWarning(String tag,String description) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
        logNote(tag,description);
        sendWarningLog(tag, description);
    }

    /**
     * Records the description as a Crashlytics breadcrumb and also sends it to Logentries with the
     * error type; there is no separate message type.
     */
    public static void reportMessage(String tag,String description) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
        FirebaseCrashlytics.getInstance().log(description);
        sendErrorLog(tag,description);
    }

    public static void logDetail(String tag,String description) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
    }

    public static void logDebugException(String tag,Exception ex) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
        throwableMessage(ex);
    }

    /**
     * Sends the exception to Logentries as a severe line; buildJsonLine and NetworkErrorLogger use
     * this to report their own JSON failures.
     */
    public static void logException(String tag,Exception ex) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
        logDebugException(tag, ex);
        sendSevereLog(tag, ex);
    }

    public static void logNote(String tag, String description) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
    }

    public static void logEvent(String tag, String description) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
    }

    /**
     * A flag named darkMode yields the event title darkMode-1 and is stored through
     * Analytics.logDeprecatedEvent with the value "1".
     */
    public static void recordFlag(String tag, String flagName) {
        String title = flagName + "-1";
        logEvent(tag, title);
        Analytics.logDeprecatedEvent(tag, flagName, "1");
    }

    /**
     * Keeps the latest activity in a Crashlytics custom key so a crash report shows the last one
     * entered; each call overwrites the previous value.
     */
    public static void recordActivityEntered(String tag, String message) {
        logEvent(tag, message);
        setCrashKeyString("Last entered activity", message);
    }

    /**
     * Same as recordActivityEntered, but under its own key for the last stopped activity.
     */
    public static void recordActivityStopped(String tag, String message) {
        logEvent(tag, message);
        setCrashKeyString("Last stopped activity", message);
    }

    /**
     * The root result is reported as "1" or "0" under the event name deviceJailbroke.
     */
    public static void recordJailbreak(String tag, boolean status) {
        String title = status ? "1" : "0";
        logEvent(tag, title);
        Analytics.logDeprecatedEvent(tag, "deviceJailbroke", title);
    }

    public static void recordDialogShown(String tag, String reference,String title) {
        // reference must be non-null. An empty reference gives "Showed dialog: Title", while
        // reference "login" gives "Showed dialog: login-Title"; the result also replaces the Last
        // UI Dialog custom key.
        title = "Showed dialog: " + (!reference.isEmpty() ? reference + "-" : reference) + title;
        logEvent(tag,title);
        setCrashKeyString("Last UI Dialog", title);
    }

    /**
     * The three setCrashKey methods differ only in value type, and each picks the matching
     * FirebaseCrashlytics.setCustomKey overload.
     */
    public static void setCrashKeyBoolean(String key, boolean value) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setCrashKeyInt(String key, int value) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public static void setCrashKeyString(String key, String value) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
        FirebaseCrashlytics.getInstance().setCustomKey(key,value);
    }
}
