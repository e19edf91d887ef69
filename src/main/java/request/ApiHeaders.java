package request;

import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

import plist.parser.ConfAppPlistParser;

/**
 * Headers sent with every request to the conference backend.
 */
public class ApiHeaders {
    /**
     * Builds a new map on every call, so a caller can add headers without changing those of other
     * requests.
     */
    public static Map<String, String> getHeaders(Resources resources) {
        Map<String, String> headers = new HashMap<String, String>();
        // The app token tells the backend which conference's data to serve.
        headers.put("apptoken", ConfAppPlistParser.getPetrolAppToken(resources));
        return headers;
    }
}
