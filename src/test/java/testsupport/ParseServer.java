/*
 * Reaches the local Parse server's REST API over HttpURLConnection, sending the application id and
 * master key, so tests can read, seed and remove data. find builds a where query from one field
 * and value and returns the results array, create posts a JSON object to a class, and delete runs
 * find and then removes each hit by its objectId. Every failure is rethrown as an AssertionError.
 */
package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/** The Parse server (scripts/services.sh starts it) as the tests check it: its REST API with the master key. */
public final class ParseServer {
    private static final String URL = "http://127.0.0.1:1337/parse/";

    private ParseServer() {}

    /** The objects of a class ("classes/Name") or of "installations" whose field holds the value. */
    public static JSONArray find(String path, String field, String value) {
        try {
            // The constraint is JSON, so field "name" and value "x" give {"name":"x"}, which is
            // URL-encoded so that its braces and quotes survive in the query string.
            String where = URLEncoder.encode(new JSONObject().put(field, value).toString(), "UTF-8");
            return new JSONObject(call("GET", path + "?where=" + where, null)).getJSONArray("results");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void create(String className, JSONObject object) {
        call("POST", "classes/" + className, object.toString());
    }

    /** Deletes what find returns, so reruns start clean. */
    public static void delete(String path, String field, String value) throws Exception {
        JSONArray found = find(path, field, value);
        for (int i = 0; i < found.length(); i++) {
            // Each result carries its objectId, which is appended to the path that find queried,
            // such as classes/Name/abc.
            call("DELETE", path + "/" + found.getJSONObject(i).getString("objectId"), null);
        }
    }

    private static String call(String method, String path, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-Parse-Application-Id", "conference-app");
            connection.setRequestProperty("X-Parse-Master-Key", "conference-master-key");
            if (body != null) {
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Reading the body sends the request; a status of 400 or above makes getInputStream
            // throw, which ends as an AssertionError naming the method and path.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                return bytes.toString("UTF-8");
            }
        } catch (Exception e) {
            throw new AssertionError(method + " " + path, e);
        }
    }
}
