/*
 * Feeds the sample conference JSON from the stubs file, altered per test, into
 * Downloader.putJsonInDatabase, then checks the returned flag and the rows through ScheduleDao.
 * The tests cover required arrays, a single conference object in place of an array, a breaks
 * array, and removal of entries missing from a later import. They also cover a one-time cleanup
 * that a duplicate speaker triggers and the cleaned-up preference guards.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import app.schedule.data.ScheduleDao;
import app.util.AppPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ScheduleDao dao = new ScheduleDao(app);

    @Test
    public void aMissingArrayFailsTheImportAndMissingBreaksDoNot() throws Exception {
        // Each of these seven keys is required: removing any one makes the import return false.
        // The key is passed as the assertion message, so a failure names it.
        for (String key : new String[]{"conference", "sessions", "sessionTypes", "speakers", "tracks", "sponsors", "sponsor-types"}) {
            JSONObject json = sample();
            json.remove(key);
            assertFalse(key, importJson(json));
        }
        assertTrue(importJson(sample()));
    }

    @Test
    public void aSingleConferenceObjectAndTheBreaksArrayAreImported() throws Exception {
        JSONObject json = sample();
        // Replaces the conference array with its second element as a plain object.
        json.put("conference", json.getJSONArray("conference").getJSONObject(1));
        // Without conference dates the sessions' range stands in.
        json.getJSONObject("conference").put("endDate", JSONObject.NULL).remove("startDate");
        // An entry from the breaks array is stored as a session of type "break".
        json.put("breaks", new JSONArray().put(new JSONObject().put("uniqueId", "b-coffee").put("name", "Coffee")
                .put("startDate", "2036-10-20T09:00:00.000Z").put("endDate", "2036-10-20T09:30:00.000Z")));
        assertTrue(importJson(json));
        assertEquals("conf-autumn", dao.getConferences().get(0).getId());
        assertEquals("2036-05-12T07:00:00.000Z", dao.getConferences().get(0).getStartDate());
        // Both expected values come from the sessions, since the conference gave no usable dates.
        assertEquals("2036-10-20T08:00:00.000Z", dao.getConferences().get(0).getEndDate());
        assertEquals(1, dao.getConferences().size());
        assertEquals("break", typeOf("b-coffee"));
        // The stored languages list the session languages followed by "all".
        assertEquals("en,de,all", new AppPreferences(app).getLanguages());
    }

    @Test
    public void entriesLeftOutOfALaterDownloadAreRemoved() throws Exception {
        assertTrue(importJson(sample()));
        assertNotNull(dao.getSponsor("spo-globex"));
        // Sponsors of other conferences than the plist's conference_unique_id are not stored.
        assertNull(dao.getSponsor("spo-initech"));
        JSONObject json = sample();
        // Drops the second entry of three arrays. The second import must delete the rows that are
        // no longer present while keeping the others.
        json.getJSONArray("sessions").remove(1);
        json.getJSONArray("speakers").remove(1);
        json.getJSONArray("sponsors").remove(1);
        assertTrue(importJson(json));
        assertNull(dao.getSession("s-kotlin"));
        assertNull(dao.getSpeaker("sp-ben"));
        assertNull(dao.getSponsor("spo-globex"));
        assertNotNull(dao.getSpeaker("sp-anna"));
    }

    @Test
    public void duplicateSpeakersClearSpeakersAndSessionsOnlyOnce() throws Exception {
        AppPreferences prefs = new AppPreferences(app);
        assertTrue(importJson(sample()));
        // Clearing the flag lets the next import run the cleanup.
        prefs.setCleanedUp(false);
        // Adds a second speaker with the same names and company as an existing one, plus a break
        // row that the JSON does not contain.
        addDuplicateSpeakerAndBreak();
        assertTrue(importJson(sample()));
        // With the flag cleared, the duplicate triggers the cleanup. The old break is gone and the
        // flag is set.
        assertNull(dao.getSession("b-old"));
        assertTrue(prefs.isCleanedUp());

        // With the flag already set, the same duplicate no longer triggers the cleanup, so the old
        // break survives this import.
        addDuplicateSpeakerAndBreak();
        assertTrue(importJson(sample()));
        assertNotNull(dao.getSession("b-old"));
    }

    private void addDuplicateSpeakerAndBreak() {
        ContentValues speaker = new ContentValues();
        speaker.put("uniqueId", "sp-anna-2");
        speaker.put("firstName", "Anna");
        speaker.put("lastName", "Berg");
        speaker.put("company", "Example GmbH");
        ContentValues pause = new ContentValues();
        pause.put("uniqueId", "b-old");
        pause.put("name", "Old break");
        pause.put("startDate", "2036-05-12T12:00:00.000Z");
        pause.put("endDate", "2036-05-12T12:30:00.000Z");
        pause.put("type", "break");
        // The direct writes need the database opened first and closed after.
        dao.open();
        dao.updateSpeaker(speaker);
        dao.updateSession(pause);
        dao.close();
    }

    private String typeOf(String sessionId) {
        Cursor session = dao.getSession(sessionId);
        // Like filtered() in the schedule tests, this relies on the cursor already being on its
        // row.
        return session.getString(session.getColumnIndex("type"));
    }

    private boolean importJson(JSONObject json) {
        return new Downloader(app).putJsonInDatabase(json.toString());
    }

    private static JSONObject sample() throws Exception {
        // The path is resolved against the working directory of the test run.
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/conference-api/data/conference.json")), StandardCharsets.UTF_8));
    }
}
