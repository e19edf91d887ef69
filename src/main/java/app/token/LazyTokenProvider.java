/*
 * Reads the stored app token from preferences on the first getToken call and returns that same
 * value afterwards. The separate loaded flag also keeps a null token, so a null token is not read
 * again.
 */
package app.token;

import android.content.Context;

import app.util.AppPreferences;

/**
 * Reads the token once and keeps it for later calls.
 */
public class LazyTokenProvider implements TokenProvider {

    private final Context context;
    private String cachedToken;
    private boolean loaded = false;

    public LazyTokenProvider(Context context) {
        this.context = context;
    }

    @Override
    public String getToken() {
        if (!loaded) {
            cachedToken = new AppPreferences(context).getAppToken();
            loaded = true;
        }
        return cachedToken;
    }
}
