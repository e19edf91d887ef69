/*
 * Drives DashboardActivity under Robolectric against a local conference API server on port 8089,
 * the same port StartApp uses, which serves conference.json from a per-test temporary folder. Each
 * test either starts with empty storage, so the first download runs, or first calls seed() to
 * store the sample as an earlier finished download and then changes the served file with serve()
 * before launching. Looping.settle() follows each launch so the download has ended before
 * preferences, ScheduleDao rows, dialogs, the countdown or started intents are checked.
 */
package com.velrovia.apps.android.conference.lib.ui.dashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.ui.information.InformationActivity;
import com.velrovia.apps.android.conference.lib.ui.schedule.ScheduleActivity;
import com.velrovia.apps.android.conference.lib.ui.speakers.SpeakersActivity;
import com.velrovia.apps.android.conference.lib.ui.sponsors.SponsorsActivity;
import com.velrovia.apps.android.conference.lib.ui.twitter.TwitterActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import app.schedule.data.ScheduleDao;
import app.sync.Downloader;
import app.util.AppPreferences;
import app.util.TimeUtil;
import conferenceapi.ConferenceApiServer;
import plist.parser.ConfAppPlistParser;
import testsupport.Looping;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * The spring conference's start and end exactly as written in the sample file; tests move the
     * dates by replacing these strings, so they must match that text character for character or
     * the replace silently does nothing.
     */
    private static final String SPRING_START = "2036-05-12T07:00:00.000Z";
    private static final String SPRING_END = "2036-05-13T15:00:00.000Z";

    /**
     * Each test serves its own copy of the data file, so serve() and the delete in the failure
     * test leave the checked-in sample untouched.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the same preferences the dashboard uses, so the test can set up state
     * before a launch and read back what the dashboard stored.
     */
    private final AppPreferences prefs = new AppPreferences(app);
    private Path data;
    /**
     * Null once a test has stopped the server itself, which tells stopServer to skip it.
     */
    private ConferenceApiServer server;

    @Before
    public void startServer() throws IOException {
        // Android grants this normal permission at install; Parse checks it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        data = temp.newFolder("data").toPath();
        Files.copy(Paths.get("stubs/conference-api/data/conference.json"), data.resolve("conference.json"));
        // A fresh server per test, started on the copied folder rather than the sample folder.
        server = ConferenceApiServer.start(8089, data);
    }

    @After
    public void stopServer() {
        // Settling first lets work started by the test finish while the server is still up.
        Looping.settle();
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void firstStartDownloadsAllConferencesAndShowsTheTiles() {
        // Only create() runs here, so the setup dialog and hidden tiles can be checked before
        // start and resume.
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).create();
        DashboardActivity dashboard = controller.get();
        assertEquals(app.getString(R.string.initialSetupAlert_message), progressShown(dashboard));
        assertEquals(View.GONE, dashboard.findViewById(R.id.schedule_layout).getVisibility());
        // The remaining lifecycle steps done by hand, matching what setup() would have run after
        // create().
        controller.start().postCreate(null).resume().visible();
        Looping.settle();
        assertNull(progressShown(dashboard));
        assertTrue(prefs.isDownloadFinished());
        assertEquals(1, prefs.getVersion());
        // The sample file holds two conferences, and both are stored on the first download.
        assertEquals(2, new ScheduleDao(app).getConferences().size());
        for (int tile : new int[]{R.id.schedule_layout, R.id.information_layout, R.id.speakers_layout,
                R.id.sponsors_layout, R.id.twitter_layout, R.id.tickets_layout}) {
            assertEquals(View.VISIBLE, dashboard.findViewById(tile).getVisibility());
        }
    }

    @Test
    public void newerVersionDownloadsAgainAndEqualVersionDoesNothing() throws IOException {
        // Stored data is version 1 with the app's own token, so only the version decides whether a
        // download runs.
        seed(sample(), token());
        // Only works while the file spells the field with exactly one space after the colon.
        String version2 = sample().replace("\"versionCode\": 1", "\"versionCode\": 2");
        // The dates move as well, so the countdown text shows whether the version 2 data was
        // actually stored.
        serve(version2.replace(SPRING_START, "2036-06-02T07:00:00.000Z").replace(SPRING_END, "2036-06-03T15:00:00.000Z"));
        DashboardActivity dashboard = launch();
        Looping.settle();
        assertEquals(2, prefs.getVersion());
        // The updating dialog has already been removed by now, so it is found among every progress
        // dialog ever shown.
        assertTrue(messagesShown().contains(app.getString(R.string.dashboard_dialog_updating_data)));
        assertNull(progressShown(dashboard));
        assertTrue(countdown(dashboard).startsWith("2nd - 3rd June 2036"));

        // Same version as now stored, so the dashboard should download nothing.
        serve(version2);
        int dialogs = ShadowDialog.getShownDialogs().size();
        dashboard = launch();
        Looping.settle();
        // Any new dialog, such as an updating progress dialog, would raise this count.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(countdown(dashboard).startsWith("2nd - 3rd June 2036"));
    }

    @Test
    public void failuresLeaveNoProgressDialogAndTheAppRunning() throws IOException {
        server.stop();
        // Nulled so stopServer does not stop it a second time.
        server = null;
        DashboardActivity dashboard = launch();
        Looping.settle();
        assertEquals(app.getString(R.string.noInternetConnectionError_message), ShadowToast.getTextOfLatestToast());
        assertNull(progressShown(dashboard));

        // The stand-in answers 404 with no body while it has no data file.
        Files.delete(data.resolve("conference.json"));
        // Restarted on the now empty folder, so the download gets an error response rather than no
        // connection.
        server = ConferenceApiServer.start(8089, data);
        dashboard = launch();
        Looping.settle();
        assertFalse(dashboard.isFinishing());
        assertNull(progressShown(dashboard));
        // A failed download must leave the download marked unfinished.
        assertFalse(prefs.isDownloadFinished());
    }

    @Test
    public void duplicateSpeakersDownloadEverythingAgainBehindTheFirstTimeDialog() throws IOException {
        // Puts a second Anna Berg with a different uniqueId at the start of the speakers array;
        // this relies on the array opening with exactly this text.
        seed(sample().replace("\"speakers\": [", "\"speakers\": [{\"uniqueId\": \"sp-anna-2\", \"firstName\": \"Anna\", "
                + "\"lastName\": \"Berg\", \"company\": \"Example GmbH\", \"conferenceId\": []},"), token());
        // With cleanup not yet done, the stored duplicate makes the dashboard download everything
        // again behind the first-start setup dialog.
        prefs.setCleanedUp(false);
        DashboardActivity dashboard = launch();
        Looping.settle();
        assertTrue(messagesShown().contains(app.getString(R.string.initialSetupAlert_message)));
        assertNull(progressShown(dashboard));
        assertTrue(prefs.isDownloadFinished());
        assertFalse(new ScheduleDao(app).hasDuplicateSpeakers());
    }

    @Test
    public void choosingAConferenceStoresItAndSetsTheFilters() {
        // A specific track is set first so that choosing a conference visibly resets it to all
        // tracks.
        prefs.setTrackFilter("tr-web");
        launch();
        // No data is seeded, so the dashboard shows its conference selector; the loop keeps the
        // last shown AlertDialog that is not a progress dialog.
        AlertDialog selector = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                selector = (AlertDialog) dialog;
            }
        }
        // Not cancelable, so the user cannot leave the dashboard without choosing.
        assertFalse(shadowOf(selector).isCancelable());
        assertArrayEquals(app.getResources().getStringArray(R.array.conference_selection), shadowOf(selector).getItems());
        // Item 1 of the selection array is the autumn conference, which sets both its name and its
        // conference id.
        shadowOf(selector).clickOnItem(1);
        assertEquals("Autumn Conference", prefs.getConferenceSelected());
        assertEquals("conf-autumn", prefs.getConferenceFilter());
        assertEquals("track_filter_all", prefs.getTrackFilter());
    }

    @Test
    public void countdownShowsTheDateRangeAndTimeLeftOrTheWelcome() throws IOException {
        Resources resources = app.getResources();
        // 9 days, 5 hours and 30 minutes ahead is shown as "1 week 2 days and 5 hours"; the half
        // hour keeps the whole hours at 5 while the test runs.
        String start = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
                .format(Instant.now().plus(Duration.ofDays(9).plusHours(5).plusMinutes(30)));
        seed(sample().replace(SPRING_START, start), token());
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        assertEquals(TimeUtil.formatDateRange(resources, start, SPRING_END) + "\nStarts in 1 week 2 days and 5 hours",
                countdown(dashboard));
        // Once the dashboard is gone, no countdown ticks on.
        controller.pause().resume().pause().stop().destroy();
        TextView counter = dashboard.findViewById(R.id.countdown_textView);
        counter.setText("");
        // Two minutes of looper time would run any countdown tick still posted, which would refill
        // the cleared text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("", counter.getText().toString());

        // Moves both dates into the past, so the dashboard shows the welcome line instead of a
        // time left.
        seed(sample().replace(SPRING_START, "2020-05-12T07:00:00.000Z").replace(SPRING_END, "2020-05-13T15:00:00.000Z"), token());
        dashboard = launch();
        assertEquals("12th - 13th May 2020\nWelcome to Conference 2020", countdown(dashboard));
        // The tickets tile is hidden once the conference dates are past.
        assertEquals(View.GONE, dashboard.findViewById(R.id.tickets_layout).getVisibility());
    }

    @Test
    public void otherAppTokenWipesTheDataFiltersAndEvaluationsAndDownloadsAgain() throws IOException {
        // An old token and a conference id the new download does not contain, so the wipe shows as
        // conf-old vanishing.
        seed(sample().replace("conf-autumn", "conf-old"), "old-token");
        prefs.setConferenceFilter("conf-old");
        prefs.setLanguageFilter("de");
        prefs.toggleShowingOnlyFavorites();
        prefs.markEvaluationSubmittedLocally();
        prefs.putSessionEvaluation(app, "s-keynote", "great");
        launch();
        Looping.settle();
        assertEquals(token(), prefs.getAppToken());
        ScheduleDao dao = new ScheduleDao(app);
        assertNull(dao.getConference("conf-old"));
        assertNotNull(dao.getConference("conf-autumn"));
        assertEquals(1, prefs.getVersion());
        // All three values must be empty; joining them shows any leftover value in the failure
        // message.
        assertEquals("", prefs.getConferenceFilter() + prefs.getLanguageFilter() + prefs.getSessionEvaluation(app, "s-keynote"));
        assertFalse(prefs.isShowingOnlyFavorites() || prefs.isEvaluationSubmittedLocally());
    }

    @Test
    public void logoOpensTheWebsiteAndTilesStartTheirScreens() throws IOException {
        seed(sample(), token());
        DashboardActivity dashboard = launch();
        Looping.settle();
        dashboard.findViewById(R.id.logo).performClick();
        Intent website = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, website.getAction());
        assertEquals("https://spring.example.org?utm_source=conference_app&utm_medium=android", website.getDataString());
        // The two arrays run in the same order, each tile paired with the screen it must start.
        int[] tiles = {R.id.schedule_layout, R.id.information_layout, R.id.speakers_layout, R.id.sponsors_layout, R.id.twitter_layout};
        Class<?>[] screens = {ScheduleActivity.class, InformationActivity.class, SpeakersActivity.class, SponsorsActivity.class, TwitterActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            dashboard.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
        dashboard.findViewById(R.id.tickets_layout).performClick();
        assertEquals("https://conference.example.org/tickets", shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    private DashboardActivity launch() {
        // setup() runs create, start, postCreate, resume and visible in one call.
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /** Stores the data as a finished earlier download with the given app token would have. */
    private void seed(String json, String appToken) {
        // A rejected document fails the test here rather than in a later, less clear assertion.
        assertTrue(new Downloader(app).putJsonInDatabase(json));
        prefs.setAppToken(appToken);
        // Version 1, a finished download, no first start and a selected conference together let
        // the dashboard skip the setup download and the selector.
        prefs.setVersion(1);
        prefs.setDownloadFinished(true);
        prefs.setFirstStart(false);
        prefs.setConferenceSelected("Spring Conference");
    }

    private String token() {
        // The app's own token from its resources; seeding with it keeps the dashboard from wiping
        // the data.
        return ConfAppPlistParser.getPetrolAppToken(app.getResources());
    }

    private String sample() throws IOException {
        // Always the checked-in sample, never the served copy, so edits made through serve() do
        // not carry into later calls.
        return new String(Files.readAllBytes(Paths.get("stubs/conference-api/data/conference.json")), StandardCharsets.UTF_8);
    }

    private void serve(String json) throws IOException {
        // Overwrites the file the server was started on, so the next launch downloads this text.
        Files.write(data.resolve("conference.json"), json.getBytes(StandardCharsets.UTF_8));
    }

    private static String countdown(DashboardActivity dashboard) {
        // Runs what is posted to the main looper first, so the latest countdown text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) dashboard.findViewById(R.id.countdown_textView)).getText().toString();
    }

    /**
     * The message of the dashboard's progress dialog (first setup: id 1, updating: id 5), or null once
     * removed; Robolectric's removeDialog forgets the dialog without dismissing it.
     */
    private static String progressShown(DashboardActivity dashboard) {
        // Checks the first-setup dialog, then the updating one; at most one is expected at a time.
        for (int id : new int[]{1, 5}) {
            Dialog dialog = shadowOf(dashboard).getDialogById(id);
            if (dialog != null) {
                // Both ids are progress dialogs, so the cast holds whenever a dialog is found.
                return shadowOf((ProgressDialog) dialog).getMessage().toString();
            }
        }
        return null;
    }

    private static List<String> messagesShown() {
        List<String> messages = new ArrayList<String>();
        // ShadowDialog keeps every dialog shown so far, so messages of removed dialogs are still
        // collected.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                messages.add(shadowOf((ProgressDialog) dialog).getMessage().toString());
            }
        }
        return messages;
    }
}
