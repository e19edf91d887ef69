/*
 * Works against the server reached through ParseServer. It waits for the app's installation record
 * to appear, toggles one session favourite three times, and checks that a single record in the
 * final state remains. The @After step deletes this device's favourite records and the
 * installation, so later runs start without them.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.parse.ParseInstallation;
import com.velrovia.apps.android.conference.lib.MyApp;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.Looping;
import testsupport.ParseServer;

@RunWith(RobolectricTestRunner.class)
public class ParseRecordsTest {
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    /**
     * Read once per test instance; it is used both to find the installation and to build the
     * favourite's stored session id.
     */
    private final String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();

    @After
    public void cleanUp() throws Exception {
        ParseServer.delete("classes/SessionFavourite", "uniqueDeviceIdentifier", app.getUniqueId());
        ParseServer.delete("installations", "installationId", installationId);
    }

    /** The favourite's state on the server, "none" while there is no record. */
    private static String favouriteState(String sessionId) {
        JSONArray found = ParseServer.find("classes/SessionFavourite", "sessionId", sessionId);
        // Worked example: one record with state 1 reads "1 x 1". Two records would read "2 x …",
        // so duplicates show up.
        return found.length() == 0 ? "none" : found.length() + " x " + found.optJSONObject(0).optInt("state");
    }

    @Test
    public void startSavesTheInstallationAndFavouritesSumOnTheServer() throws Exception {
        Looping.idleUntil(() -> ParseServer.find("installations", "installationId", installationId).length() == 1);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        // The stored sessionId is the installation id, a hyphen, then the session's own id.
        String sessionId = installationId + "-s-keynote";
        for (boolean state : new boolean[]{true, false, true}) {
            String before = favouriteState(sessionId);
            Analytics.toggleSessionFavourite("ScheduleActivity", "s-keynote", "Keynote", "Anna", state);
            // Each toggle is awaited before the next one runs. Every call must therefore change
            // what favouriteState reports, or this wait never ends.
            Looping.idleUntil(() -> !favouriteState(sessionId).equals(before));
        }
        // After true, false, true there is one record with state 1, so the toggles update a record
        // rather than adding new ones.
        assertEquals("1 x 1", favouriteState(sessionId));
    }
}
