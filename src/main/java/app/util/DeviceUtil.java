/*
 * Provides a persistent user identifier that is shared with a fixed list of sibling conference
 * apps, and loads HTML into a WebView. getUserIdentifier first reads this app's stored id. If that
 * is empty, it asks findUuidInSiblingApps, which opens each installed sibling package's context
 * and reads the same preferences file there. If no sibling has one, it generates a random UUID.
 * Whichever id it ends up with is stored, so later calls find it directly.
 * readStoredUserIdentifier and storeUserIdentifier open the same file name with the same mode
 * choice, which depends on the SDK level.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import app.logging.AppLogger;

import java.util.UUID;

public class DeviceUtil {
    //noinspection SpellCheckingInspection
    private static final String PREFERENCES_KEY = "f46384b4-f799-495b-bd66-044220ac8b46"; // DO NOT CHANGE
    private static final String USER_IDENTIFIER_KEY = "user_identifier";
    /**
     * The empty string doubles as the "not found" result in every lookup below.
     */
    private static final String USER_IDENTIFIER_FALLBACK = "";
    /**
     * Searched in this order, and the first package holding a non-empty id wins.
     */
    private static final String[] conferenceAppPackages = {
            "com.velrovia.apps.android.conference.mtc",
            "com.velrovia.apps.android.conference.iot",
            "com.velrovia.apps.android.conference.basta",
            "com.velrovia.apps.android.conference.jsdays",
            "com.velrovia.apps.android.conference.jaxlondon",
            "com.velrovia.apps.android.conference.ipc",
            "com.velrovia.apps.android.conference.ijs",
            "com.velrovia.apps.android.conference.devopscon",
            "com.velrovia.apps.android.conference.bgf",
            "com.velrovia.apps.android.conference.jax",
            "com.velrovia.apps.android.conference.webinale" };

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed. That
     * exception is logged at detail level and turned into false.
     */
    private static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logDetail("DeviceUtil", packageName + " not installed: " + e.getMessage());
        }
        return info != null;
    }

    @NonNull
    public static String getUserIdentifier(@NonNull Context context) {
        String userIdentification = readStoredUserIdentifier(context);
        // Only an empty stored value triggers the search. A stored id is returned unchanged.
        if (userIdentification.isEmpty()) {
            userIdentification = findUuidInSiblingApps(context);
            if (userIdentification.isEmpty()) {
                userIdentification = UUID.randomUUID().toString();
                // Persisting the new UUID keeps it stable across later calls instead of
                // regenerating it.
                storeUserIdentifier(context, userIdentification);
            } else {
                // Copies the sibling's id into this app's own file, so later calls skip the
                // package scan.
                storeUserIdentifier(context, userIdentification);
            }
        }
        return userIdentification;
    }

    @NonNull
    public static String readStoredUserIdentifier(@NonNull Context context) {
        // Below Android 7 the file is world-readable, so the sibling conference apps
        // can read the identifier.
        int mode;
        // API 24 (N) and later open the file as private.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            mode = Context.MODE_PRIVATE;
        } else {
            // noinspection deprecation
            mode = Context.MODE_WORLD_READABLE;
        }

        SharedPreferences preferences =
            context.getSharedPreferences(PREFERENCES_KEY, mode);
        // Returns an empty string when no identifier is stored in the given context's file.
        return preferences.getString(USER_IDENTIFIER_KEY, USER_IDENTIFIER_FALLBACK);
    }

    private static String findUuidInSiblingApps(@NonNull Context context) {
        for (String packageName : conferenceAppPackages) {
            // Checking installation first means a missing package is only logged at detail level
            // and never reaches createPackageContext.
            if (!isPackageInstalled(context, packageName)) {
                continue;
            }

            try {
                // A context for the other package, so readStoredUserIdentifier opens that
                // package's preferences file.
                Context conferenceContext = context.createPackageContext(packageName, 0);
                String userIdentification = readStoredUserIdentifier(conferenceContext);
                // An app without an id does not end the search; the loop moves on to the next
                // package.
                if (!userIdentification.isEmpty()) {
                    AppLogger.logEvent("DeviceUtil", packageName + " had a UUID, using it.");
                    return userIdentification;
                }

            } catch (PackageManager.NameNotFoundException e) {
                AppLogger.logException("DeviceUtil", e);
            }
        }

        return USER_IDENTIFIER_FALLBACK; // No UUID found.
    }

    public static void loadHtmlContent(@NonNull WebView webView, String content) {

        // Null, empty and the literal "null" all become an empty body.
        if (!UrlUtil.hasText(content)) {
            content = "";
        }

        // Wrap the content in a body element without margin and padding.
        String htmlContent = wrapInHtmlBody(content);

        // A null base URL and a null history URL are passed, and the wrapped string is loaded as
        // UTF-8 HTML.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        webView.setFocusable(false);
        // Large devices get 149 percent text zoom, and all others get 112 percent.
        int textZoom = DeviceMemory.isLargeDevice(webView.getContext()) ? 149 : 112;
        webView.getSettings().setTextZoom(textZoom);
    }

    private static String wrapInHtmlBody(String content) {
        return "<body style='margin:0;padding:0;'>" + content + "</body>";
    }

    public static void storeUserIdentifier(@NonNull Context context, String uuid) {
        // Below Android 7 the file is world-readable, so the sibling conference apps
        // can read the identifier.
        int mode;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            mode = Context.MODE_PRIVATE;
        } else {
            // noinspection deprecation
            mode = Context.MODE_WORLD_READABLE;
        }

        SharedPreferences preferences =
            context.getSharedPreferences(PREFERENCES_KEY, mode);
        // apply() writes asynchronously, unlike commit(). The new value is visible at once through
        // this preferences object, but it may not be on disk yet.
        preferences.edit().putString(USER_IDENTIFIER_KEY, uuid).apply();
    }
}
