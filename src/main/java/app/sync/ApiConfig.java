package app.sync;

public class ApiConfig {
    public static String getBaseUrl() {
        // Base path that getApiUrl combines with the version method name.
        return "https://conference-api.example/api/";
    }

    public static String getAppToken() {
        return "YOUR_APP_TOKEN";
    }

    public static String getVersionMethod() {
        return "getVersion";
    }
}
