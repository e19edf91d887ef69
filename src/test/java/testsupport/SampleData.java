package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import app.sync.Downloader;

/** The conference-API stand-in's sample data, stored in the app's database as its download does. */
public final class SampleData {

    private SampleData() {}

    /** The sample JSON with each pair of texts (from, to) replaced. */
    public static JSONObject json(String... fromTo) throws Exception {
        // The path is relative to the working directory, so tests must run from the project root.
        String json = new String(Files.readAllBytes(Paths.get("stubs/conference-api/data/conference.json")), StandardCharsets.UTF_8);
        for (int i = 0; i < fromTo.length; i += 2) {
            // Pairs are applied in order, each to every occurrence, so a later pair sees the
            // earlier results; an odd count fails on the missing replacement.
            json = json.replace(fromTo[i], fromTo[i + 1]);
        }
        return new JSONObject(json);
    }

    /** Also grants what Android grants at install and Parse checks (the star records favourites through it). */
    public static void load(JSONObject json) {
        // Granted before the download, which needs it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // putJsonInDatabase reports failure by returning false, so a bad JSON edit fails here.
        assertTrue(new Downloader(RuntimeEnvironment.getApplication()).putJsonInDatabase(json.toString()));
    }

    public static void load(String... fromTo) throws Exception {
        load(json(fromTo));
    }
}
