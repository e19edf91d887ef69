/*
 * Supplies static API settings: the base URL is read from the application's resources on each
 * call, while the token and method name are fixed strings.
 */
package app.sync;

import com.velrovia.apps.android.conference.lib.MyApp;

import plist.parser.ConfAppPlistParser;

public class ApiConfig {
    public static String getBaseUrl() {
        return ConfAppPlistParser.getJsonUrl(MyApp.getInstance().getResources());
    }

    public static String getAppToken() {
        return "YOUR_APP_TOKEN";
    }

    public static String getVersionMethod() {
        return "getVersion";
    }
}
