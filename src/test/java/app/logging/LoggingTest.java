/*
 * Checks under Robolectric how the logging code reports. Error lines and HTTP failures are
 * appended as one JSON object per line to logentries.log in the app's files directory, and the
 * test reads them back. Each privacy switch stores its own preference and shows the same notice.
 * Once the issues switch is on, no reporting call writes a log line, changes a crash key or adds a
 * crash log line. Further tests cover message fallbacks, install-state events driven by build
 * tags, and the crash keys written when activities are entered or stopped.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.sun.net.httpserver.HttpServer;
import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.MyApp;
import com.velrovia.apps.android.conference.lib.ui.information.PrivacyActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import app.sync.InternetHelper;
import app.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    /**
     * The cast throws ClassCastException unless Robolectric's application object is a MyApp.
     */
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    /** The lines the Logentries stand-in wrote, as JSON. */
    private List<JSONObject> logentries() throws Exception {
        // Must match where the logger writes. A missing file means nothing was logged and gives an
        // empty list rather than an error.
        File file = new File(app.getFilesDir(), "logentries.log");
        List<JSONObject> lines = new ArrayList<>();
        if (file.exists()) {
            // Each line must hold one whole JSON object; any other line throws JSONException and
            // fails the calling test.
            for (String line : Files.readAllLines(file.toPath())) {
                lines.add(new JSONObject(line));
            }
        }
        return lines;
    }

    private static Map<String, String> crashKeys() {
        // Reads a private field by reflection, so a rename of the field or a change of its type
        // makes this fail at run time.
        return ReflectionHelpers.getField(FirebaseCrashlytics.getInstance(), "customKeys");
    }

    /**
     * Every reported line carries these four device fields, with the conference key expected to be
     * "conference".
     */
    private void assertDeviceFields(JSONObject line) throws JSONException {
        assertEquals(app.getUniqueId(), line.getString("uniqueDeviceIdentifier"));
        assertEquals(MyApp.getDeviceName(), line.getString("deviceData"));
        assertEquals(app.getAppVersion(), line.getString("appVersion"));
        assertEquals("conference", line.getString("conferenceKey"));
    }

    @Test
    public void errorsReachLogentriesAsJsonLines() throws Exception {
        // Port 0 lets the system choose a free loopback port; a backlog of 0 means the system
        // default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path answers 404 with a fixed body, so the fetch fails in a known way whose code,
        // reason, body and URL the logger must record.
        server.createContext("/", exchange -> {
            byte[] body = "no such image".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png";
        try {
            AppLogger.reportError("Sync", "schedule broken");
            InternetHelper.fetchImage(app, url);
        } finally {
            // Stopping in finally frees the port even when a call throws. The assertions below run
            // after the server is gone, so both lines must already be in the file when the calls
            // return.
            server.stop(0);
        }

        List<JSONObject> lines = logentries();
        assertEquals(2, lines.size());
        // The "log" value is the severity, a hyphen, then the description.
        assertEquals("error-schedule broken", lines.get(0).getString("log"));
        assertDeviceFields(lines.get(0));
        JSONObject network = lines.get(1);
        assertEquals("NetworkError", network.getString("log"));
        assertEquals(404, network.getInt("ErrorCode"));
        // The server's body never contains this phrase, so the logger must take it from the
        // response's status line.
        assertEquals("Not Found", network.getString("ReasonPhrase"));
        assertEquals("no such image", network.getString("Response"));
        assertEquals(url, network.getString("url"));
        assertDeviceFields(network);
    }

    @Test
    public void privacySwitchesStoreTheirSettingAndIssuesStopsReports() throws Exception {
        // setup() runs create, start and resume, so the checkboxes exist and can be clicked.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        AlertDialog notice = null;
        for (int box : new int[] {R.id.privacy_survey_checkbox, R.id.privacy_analytics_checkbox,
                R.id.privacy_notifications_checkbox, R.id.privacy_issues_checkbox}) {
            privacy.findViewById(box).performClick();
            // Comparing with the previous dialog shows that each click opened a new notice; on the
            // first pass notice is still null.
            assertNotSame(notice, ShadowAlertDialog.getLatestAlertDialog());
            notice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.privacyAlert_message), shadowOf(notice).getMessage().toString());
        }
        AppPreferences prefs = new AppPreferences(app);
        assertTrue(prefs.isPrivacySurvey() && prefs.isPrivacyAnalytics() && prefs.isPrivacyNotifications() && prefs.isPrivacyIssues());

        // The key map and the log list are captured before the calls. The list is held by
        // reference, so its size later shows any appends.
        Map<String, String> keys = crashKeys();
        List<String> crashLog = ReflectionHelpers.getField(FirebaseCrashlytics.getInstance(), "logLines");
        int crashLines = crashLog.size();
        // With the issues switch on, none of these six reporting calls may add a line to the log
        // file, change a crash key or add a crash log line.
        AppLogger.reportError("Sync", "schedule broken");
        AppLogger.reportException("Sync", new IllegalStateException("broken"));
        AppLogger.setCrashKeyString("Last UI Dialog", "Quit");
        ErrorReporter.logContentError("Sync", "no sessions");
        ErrorReporter.logThrowable("Sync", new ErrorReporter.ReportedException("no banner"));
        NetworkErrorLogger.sendNetworkError("Sync", 500, "Server Error", "", "http://127.0.0.1/", true);
        assertTrue(logentries().isEmpty());
        assertEquals(keys, crashKeys());
        assertEquals(crashLines, crashLog.size());

        // The link button must start a VIEW intent whose data is the privacy URL resource.
        privacy.findViewById(R.id.privacy_url_button).performClick();
        Intent link = shadowOf(privacy).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(app.getString(R.string.privacy_link_url), link.getDataString());
    }

    @Test
    public void messageAndJsonFallbacks() throws Exception {
        // The second argument wins when it is present. With a null first argument and an empty
        // second one, the fixed default comes back.
        assertEquals("localized", AppLogger.pickMessage("plain", "localized"));
        assertEquals("No provided message.", AppLogger.pickMessage(null, ""));
        // A throwable with no message gives its class name; a null throwable gives fixed text.
        assertEquals("java.lang.IllegalStateException", AppLogger.throwableMessage(new IllegalStateException()));
        assertEquals("Throwable provided no message.", AppLogger.throwableMessage(null));
        // A JSON failure (no key) gives the plain concatenation and is itself reported.
        assertEquals("nulluiddevSyncerrormsg", AppLogger.buildJsonLine(null, "uid", "dev", "Sync", "error", "msg", "1.0", "conference"));
        // Index 0 relies on nothing else having been written earlier in this test.
        assertTrue(logentries().get(0).getString("log").startsWith("severe-"));
        // An empty description is replaced by the tag.
        AppLogger.reportError("Sync", "");
        // Worked example: tag "Sync" with an empty description is logged as "error-Sync".
        assertEquals("error-Sync", logentries().get(1).getString("log"));
    }

    @Test
    public void installStateRecordsTheFirstLaunchOnceAndEachRootChange() throws Exception {
        AppPreferences prefs = new AppPreferences(app);
        // With "test-keys" the root detector reports a rooted device; switching to "release-keys"
        // later clears that.
        ShadowBuild.setTags("test-keys");
        assertTrue(new RootDetector().isDeviceRooted());
        // The first call logs firstTimeInstalled-1 and deviceJailbroke-1. The identical second
        // call logs nothing, since neither flag changed. The third call, after the tag change,
        // logs deviceJailbroke-0.
        Analytics.updateInstallState("Dashboard", prefs, null);
        Analytics.updateInstallState("Dashboard", prefs, null);
        ShadowBuild.setTags("release-keys");
        Analytics.updateInstallState("Dashboard", prefs, null);

        List<String> events = new ArrayList<>();
        for (JSONObject line : logentries()) {
            events.add(line.getString("event"));
        }
        assertEquals(Arrays.asList("firstTimeInstalled-1", "deviceJailbroke-1", "deviceJailbroke-0"), events);
        assertFalse(prefs.isFirstTimeLaunch());
        assertFalse(prefs.isDeviceJailbroke());
        // The crash key mirrors the stored root flag as the string "false".
        assertEquals("false", crashKeys().get("deviceJailbroke"));
    }

    @Test
    public void activityLogDescribesTheIntent() {
        // A null intent gives an empty string; an intent without extras gives its own toString().
        assertEquals("", Analytics.describeIntent(null));
        Intent plain = new Intent("show");
        assertEquals(plain.toString(), Analytics.describeIntent(plain));
        // With extras, the bundle's text follows the activity name after " with ".
        Analytics.logActivityEntered("Schedule", new Intent("show").putExtra("day", 2));
        assertEquals("Entered Activity: Schedule with Bundle[{day=2}]", crashKeys().get("Last entered activity"));
        // A null intent adds nothing after the activity name.
        Analytics.logActivityStopped("Schedule", null);
        assertEquals("Activity stopped: Schedule", crashKeys().get("Last stopped activity"));
    }
}
