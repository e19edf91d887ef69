/*
 * Reports an HTTP failure as one JSON line to Logentries. buildNetworkErrorJson merges the shared
 * device parameters from AppLogger.buildPayload with the status code, reason phrase, URL and
 * response body. sendNetworkError sends that line unless the privacy preference is set, and
 * logNetworkErrorUri turns a URI into the URL string first.
 */
package app.logging;

import android.util.Log;

import com.velrovia.apps.android.conference.lib.MyApp;

import java.io.IOException;
import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppPreferences;
import logentries.LogentriesClient;

public class NetworkErrorLogger {
    private static final String logTag = "c";

    private static String buildNetworkErrorJson(String tag, int statusCode, String statusReason, String responseData, String url) {
        MyApp myApp = MyApp.getInstance();
        String uniqueId = myApp.getUniqueId();
        String deviceName = MyApp.getDeviceName();
        String appVersion = myApp.getAppVersion();
        String ret;
        try {
            JSONObject fragment = AppLogger.buildPayload(tag, uniqueId, deviceName, appVersion, Analytics.getConferenceKey(myApp.getResources()));
            // The fixed "NetworkError" value sets these lines apart from the typed lines AppLogger
            // sends. With org.json, a null reason, url or response removes that key instead of
            // storing null.
            fragment.put("log","NetworkError");
            fragment.put("ErrorCode", statusCode);
            fragment.put("ReasonPhrase", statusReason);
            fragment.put("url", url);
            fragment.put("Response", responseData);
            ret = fragment.toString();
        } catch (JSONException ex) {
            AppLogger.logException(logTag,ex);
            // The fallback has no separators, so a 404 with reason "Not Found" shows up inside the
            // string as 404Not Found.
            ret = uniqueId + deviceName + tag + statusCode + statusReason + responseData + url;
        }
        return ret;
    }

    public static void sendNetworkError(String tag, int statusCode, String statusReason, String responseData, String url,
                                        boolean throughLogentries) {
        AppPreferences ap = new AppPreferences(MyApp.getInstance());
        if (ap.isPrivacyIssues()) {
            return;
        }
        final String line = buildNetworkErrorJson(tag, statusCode, statusReason, responseData, url);
        AppLogger.logDetail(tag,line);
        try {
            MyApp myApp = MyApp.getInstance();
            // A new client is built on each call with the device token; an IOException is written
            // to logcat instead of reaching the caller.
            LogentriesClient.createInstance(myApp, false, true, false, null, 0,
                            myApp.getDeviceToken(), true).log(line);
            return;
        } catch (IOException ex) {
            // Don't crash the app.
            Log.e(tag, "Logentries crashes the app with an invalid token", ex);
        }
    }

    public static void logNetworkErrorUri(String tag, int statusCode, String statusReason, String responseData, URI uri) {
        // A null URI is sent as an empty url string.
        String url = (uri != null) ? uri.toString() : "";
        sendNetworkError(tag, statusCode, statusReason, responseData, url, true);
    }
}
