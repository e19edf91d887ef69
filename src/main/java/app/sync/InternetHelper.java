/*
 * Fetches data over HTTP with the app's API headers, and resets local data when the configured app
 * token changes. fetchImage goes through fetchBytes, which opens the connection with
 * openConnection and reads the whole body. It then tries to unwrap a JSON-wrapped byte buffer and
 * falls back to the raw bytes. Failures are logged and become null results rather than exceptions.
 * Two static fields are shared: a lazily built API URL, and a DAO that exists only while
 * clearDatabase runs.
 */
package app.sync;

import android.content.Context;

import app.schedule.data.ScheduleDao;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.Map;

import app.logging.Analytics;
import app.logging.AppLogger;
import app.logging.NetworkErrorLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import request.ApiHeaders;

import app.util.AppPreferences;

public final class InternetHelper {

    /**
     * Built on the first getApiUrl call and then reused, so later changes to the base URL are not
     * picked up.
     */
    private static String apiUrl;
    /**
     * Non-null only during clearDatabase, which creates the DAO and sets the field back to null
     * after closing it.
     */
    private static ScheduleDao database;

    private static void clearDatabase(Context context) {
        if (database == null) {
            database = new ScheduleDao(context);
        }
        database.cleanDatabase();
        database.close();
        database = null;
    }

    /**
     * The apptoken header identifies the configured conference. When it differs from the stored
     * token, the database and per-conference preferences are reset, and the new token is saved so
     * the reset happens once per change.
     */
    public static void resetIfConferenceChanged(Context context, AppPreferences dataStore) {
        String apptoken = ApiHeaders.getHeaders(context.getResources()).get("apptoken");
        if (!dataStore.getAppToken().equals(apptoken)) {
            AppLogger.logEvent("InternetHelper", "Old conference, cleaning db");
            clearDatabase(context);
            dataStore.setAppToken(apptoken);
            //Re-download.
            dataStore.setDownloadFinished(false);
            //Make sure the user sees everything as if it where the very first start
            dataStore.setFirstStart(true);
            //Reset version
            dataStore.resetVersion();
            //Reset statuses:
            dataStore.setLanguages("");
            dataStore.clearSessionEvaluations(context);
            dataStore.clearEvaluationFlags();
            // The toggle runs only when the favorites filter is on, which leaves it off either
            // way.
            if (dataStore.isShowingOnlyFavorites()) dataStore.toggleShowingOnlyFavorites();
            dataStore.setConferenceFilter("");
            dataStore.setLanguageFilter("");
            dataStore.setTrackFilter("");

            Analytics.saveDeviceUser("InternetHelper");
        }
    }

    /**
     * Returns the connected HttpURLConnection only for HTTP 200. Any other code reads and logs the
     * error body with the code and returns null, and an IOException also returns null. For
     * example, a 404 whose body is "not found" logs that text with 404.
     */
    private static HttpURLConnection openConnection(Context context, URI uri) {
        AppLogger.logEvent("InternetHelper", uri.toString());
        try {
            URL url = new URL(uri.toString());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            Map<String, String> headers = ApiHeaders.getHeaders(context.getResources());
            // All API headers must be set before connect, since request properties cannot be
            // changed once connected.
            for (String key : headers.keySet()) {
                urlConnection.setRequestProperty(key, headers.get(key));
            }
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return urlConnection;
            } else {
                //Read the error stream. Might be important to notify the user.
                InputStream es = urlConnection.getErrorStream();
                //In case there can be a stream without errormessage...
                String errorByteString = "";
                if (es != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int b = es.read();
                    while (b >= 0) {
                        baos.write(b);
                        b = es.read();
                    }
                    es.close();
                    AppLogger.logEvent("InternetHelper", baos.size() + " Bytes");
                    byte[] bytes = baos.toByteArray();
                    // The error body is decoded as UTF-8 for logging.
                    errorByteString = new String(bytes, "UTF-8");
                }
                AppLogger.logNote("InternetHelper", "Network connection failed with error message:" + errorByteString);
                NetworkErrorLogger.logNetworkErrorUri("InternetHelper", responseCode, urlConnection.getResponseMessage(), errorByteString, uri);
            }
        } catch (IOException e) {
            AppLogger.logDebugException("InternetHelper", e);
        }
        return null;
    }

    //bytearray == null => some error occured
    private static byte[] fetchBytes(Context context, URI uri) {
        try {
            HttpURLConnection urlConnection = openConnection(context, uri);
            if (urlConnection != null) {
                // The body is copied one byte at a time until read returns -1, so the whole
                // response sits in memory.
                InputStream inputStream = urlConnection.getInputStream();
                if (inputStream != null) {
                    Map<String, List<String>> fields = urlConnection.getHeaderFields();
                    List<String> values = fields.get("content-length");
                    // Without a length header the length stays at -1 and a note is logged; the
                    // bytes are returned in both branches.
                    long contentLength = values != null ? Long.parseLong(values.get(0)) : -1;
                    AppLogger.logEvent("InternetHelper", "Content length: " + contentLength);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    int b = inputStream.read();
                    while (b >= 0) {
                        baos.write(b);
                        b = inputStream.read();
                    }
                    inputStream.close();
                    // The count taken from the buffer is compared with the header length, where -1
                    // stands for a missing header.
                    int receivedBytes = baos.size();
                    AppLogger.logEvent("InternetHelper", receivedBytes + " Bytes");
                    String errorMessage = "Content length didn't match received bytes: " + contentLength + ", " + receivedBytes;
                    if (contentLength == receivedBytes) {
                        return baos.toByteArray();
                    } else {
                        AppLogger.logNote("InternetHelper", errorMessage);
                        return baos.toByteArray();
                    }
                }
            }
        } catch (OutOfMemoryError ooEx) {
            AppLogger.logDetail("InternetHelper", "OOM in fetchCheckingContentLength.");
            AppLogger.reportOutOfMemory("InternetHelper", ooEx, Thread.currentThread().getStackTrace()[2]);
        } catch (IOException e) {
            AppLogger.logDebugException("InternetHelper", e);
        }
        return null;
    }

    /**
     * Expects a body of the form {"binaryImage":{"buffer":[...]}}. Any JSON error returns null so
     * that fetchImage falls back to the raw bytes; an OutOfMemoryError also ends in null.
     */
    private static byte[] extractBinaryImage(byte[] fetchedArray) {
        if (fetchedArray != null) {
            try {
                // The bytes are decoded with the platform's default charset.
                JSONObject imgJSON = new JSONObject(new String(fetchedArray));
                JSONObject binaryImage = imgJSON.getJSONObject("binaryImage");
                JSONArray buffer = binaryImage.getJSONArray("buffer");
                return toByteArray(buffer);
            } catch (JSONException e) {
                //Not every image is wrapped in JSON
                return null;
            } catch (OutOfMemoryError e) {
                AppLogger.logDetail("InternetHelper", "OOM in getByteArrayFromJSON.");
                AppLogger.reportOutOfMemory("InternetHelper", e, Thread.currentThread().getStackTrace()[2]);
            }
        }
        return null;
    }

    /**
     * Each int is narrowed to a byte: 255 becomes -1 with the same bit pattern 0xFF, and 256 wraps
     * to 0.
     */
    private static byte[] toByteArray(JSONArray jarray) throws JSONException {
        byte[] result = new byte[jarray.length()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) jarray.getInt(i);
        }
        return result;
    }

    /**
     * Returns the unwrapped buffer when the body is the JSON wrapper, otherwise the raw bytes, or
     * null when the fetch failed. URI.create throws IllegalArgumentException for a malformed url.
     */
    public static byte[] fetchImage(Context context, String url) {
        AppLogger.logEvent("InternetHelper", "Getting an image");
        URI uri = URI.create(url);
        byte[] byteArray = fetchBytes(context, uri);
        byte[] result = extractBinaryImage(byteArray);
        return result != null ? result : byteArray;
    }

    public static String getApiUrl() {
        if (apiUrl == null) {
            // A base ending in "/api/" gives "/api/getVersion"; no separator is added between the
            // two parts.
            apiUrl = ApiConfig.getBaseUrl() + ApiConfig.getVersionMethod();
        }
        return apiUrl;
    }
}
