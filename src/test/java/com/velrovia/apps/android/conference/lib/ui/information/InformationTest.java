/*
 * Tests InformationActivity and ImageViewerActivity against the local conference API server, which
 * here also serves a floor plan image, and against a Parse server through ParseServer for the
 * survey result. Before each test the sample is stored with the spring conference 10 to 11 days
 * ahead; tests call seed() with other offsets to put it running or already over, then open a new
 * activity to see the effect. The AppUser row for this device is deleted afterwards so one test's
 * evaluation does not show up in the next.
 */
package com.velrovia.apps.android.conference.lib.ui.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.MyApp;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Collections;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import app.sync.Downloader;
import app.util.AppPreferences;
import conferenceapi.ConferenceApiServer;
import testsupport.Looping;
import testsupport.ParseServer;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * Cast to MyApp for getUniqueId, the device id the QR code and the Parse row use.
     */
    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);
    private ConferenceApiServer server;
    /**
     * The sample text that seed() dates; the floor plan test edits it, so later seeds in that test
     * keep the edit.
     */
    private String json;

    @Before
    public void startServer() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        Path data = temp.newFolder("data").toPath();
        Files.copy(Paths.get("stubs/conference-api/data/conference.json"), data.resolve("conference.json"));
        // The image goes under images/ in the served folder, next to conference.json.
        Files.createDirectory(data.resolve("images"));
        Files.copy(Paths.get("stubs/conference-api/data/images/floorplan-spring.png"), data.resolve("images/floorplan-spring.png"));
        json = new String(Files.readAllBytes(data.resolve("conference.json")), StandardCharsets.UTF_8);
        server = ConferenceApiServer.start(8089, data);
        // The screen shows the spring conference, whose dates seed() moves.
        prefs.setConferenceSelected("Spring Conference");
        // Start 10 days and end 11 days ahead: the survey has not opened yet.
        seed(10, 11);
    }

    @After
    public void cleanUp() throws Exception {
        server.stop();
        // Cleans the Parse row even in tests that never create one.
        ParseServer.delete("classes/AppUser", "uniqueDeviceIdentifier", app.getUniqueId());
    }

    /** Stores the sample data with the spring conference's start and end this many days from now. */
    private void seed(int startDays, int endDays) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
        // Replaces the spring start and end in the sample text; negative day counts put them in
        // the past, so seed(-1, 1) is a running conference and seed(-4, -2) an ended one.
        String dated = json.replace("2036-05-12T07:00:00.000Z", format.format(Instant.now().plus(Duration.ofDays(startDays))))
                .replace("2036-05-13T15:00:00.000Z", format.format(Instant.now().plus(Duration.ofDays(endDays))));
        assertTrue(new Downloader(app).putJsonInDatabase(dated));
    }

    private static InformationActivity open() {
        return Robolectric.buildActivity(InformationActivity.class).setup().get();
    }

    private static String text(InformationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mapOpensTheVenueOrElseTheBrowser() {
        InformationActivity activity = open();
        activity.findViewById(R.id.location_map).performClick();
        assertEquals("geo:52.52,13.40?q=Spring%20Hall%2CBerlin%2CMain%20Street%201%2010115",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // With activity checking on, only intents with a registered resolver can start; the geo
        // intent has none, so the second click must end in this browser intent.
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/place/Spring Hall/@52.52,13.40"));
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browser, new ResolveInfo());
        shadowOf(app).checkActivities(true);
        activity.findViewById(R.id.location_map).performClick();
        assertEquals(browser.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void floorPlanShowsTheImageOrWhyNot() throws Exception {
        // Bytes that are not a real image now fail to decode instead of giving a dummy bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        InformationActivity information = open();
        information.findViewById(R.id.locationRoomPlan).performClick();
        Intent intent = shadowOf(information).getNextStartedActivity();
        // Built with create() only, so the loading dialog can be shown before start, as a restored
        // viewer would have it.
        ActivityController<ImageViewerActivity> controller = Robolectric.buildActivity(ImageViewerActivity.class, intent).create();
        ImageViewerActivity viewer = controller.get();
        // A loading dialog, as a recreated viewer restores it, goes once the image is there.
        viewer.showDialog(1);
        controller.start().resume().visible();
        ImageView image = viewer.findViewById(R.id.image_touchview);
        // The image loads off the main thread, so the looper runs until the drawable is set.
        Looping.idleUntil(() -> image.getDrawable() != null);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNull(shadowOf(viewer).getDialogById(1));

        // Points the floor plan at a file the server does not have.
        json = json.replace("floorplan-spring.png", "floorplan-missing.png");
        seed(10, 11);
        // First pass: the server is up but the image is missing; the pass ends by stopping the
        // server, so the second pass finds no connection.
        for (String expected : new String[]{"No floor plan available.", "No internet connection."}) {
            viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
            TextView empty = viewer.findViewById(R.id.empty_textview);
            Looping.idleUntil(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(expected, empty.getText().toString());
            assertEquals(View.GONE, viewer.findViewById(R.id.image_touchview).getVisibility());
            // The loading dialog was shown, and the next line checks it was removed again.
            assertEquals("Loading…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
            assertNull(shadowOf(viewer).getDialogById(1));
            server.stop();
        }
    }

    @Test
    public void evaluationButtonFollowsTheConferenceDatesAndThePrivacySwitch() {
        InformationActivity activity = open();
        Button button = activity.findViewById(R.id.information_feedback);
        // Starting 10 days ahead, the button is disabled with the not-yet-open text.
        assertEquals("The survey opens when the conference starts.", text(activity, R.id.information_feedback_header));
        assertFalse(button.isEnabled());

        seed(-1, 1);
        activity = open();
        assertEquals("Tell us how you liked the conference.", text(activity, R.id.information_feedback_header));
        assertTrue(activity.findViewById(R.id.information_feedback).isEnabled());

        seed(-4, -2);
        assertEquals(View.GONE, open().findViewById(R.id.information_feedback_layout).getVisibility());

        seed(-1, 1);
        // Turning on the privacy survey switch hides the whole section even while the conference
        // runs.
        prefs.setPrivacySurvey(true);
        assertEquals(View.GONE, open().findViewById(R.id.information_feedback_layout).getVisibility());
    }

    @Test
    public void finishedSurveyShowsTheQrCodeRedUntilTheServerHasTheEvaluation() throws Exception {
        seed(-1, 1);
        InformationActivity activity = open();
        Button button = activity.findViewById(R.id.information_feedback);
        button.performClick();
        AlertDialog survey = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("conference_survey_spring", shadowOf(survey).getTitle().toString());
        // Confirming the survey records it and opens the QR dialog.
        survey.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Only until the QR dialog shows, so its submission cannot have reached the server yet.
        while (ShadowAlertDialog.getLatestAlertDialog() == survey && !shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }

        LinearLayout qr = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Red means the evaluation is not yet on the server.
        assertEquals(app.getResources().getColor(android.R.color.holo_red_dark), ((ColorDrawable) qr.getBackground()).getColor());
        assertEquals(app.getUniqueId(), decode((ImageView) qr.getChildAt(0)));
        // The background turns black once the server has the evaluation.
        Looping.idleUntil(() -> ((ColorDrawable) qr.getBackground()).getColor() == app.getResources().getColor(android.R.color.black));
        assertTrue(ParseServer.find("classes/AppUser", "uniqueDeviceIdentifier", app.getUniqueId()).getJSONObject(0).getBoolean("conferenceEvaluation"));

        assertEquals("Show QR code", button.getText().toString());
        assertTrue(button.isEnabled());
        button.performClick();
        // Opened again from the button, the QR dialog has no background colour.
        LinearLayout again = (LinearLayout) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertNull(again.getBackground());
        assertEquals(app.getUniqueId(), decode((ImageView) again.getChildAt(0)));
    }

    @Test
    public void evaluationAlreadyOnTheServerShowsTheCompletedState() throws Exception {
        // The server already has this device's evaluation before the screen opens.
        ParseServer.create("AppUser", new JSONObject().put("uniqueDeviceIdentifier", app.getUniqueId()).put("conferenceEvaluation", true));
        seed(-1, 1);
        // With the survey switched off there is no button to update, so the server is not asked.
        prefs.setPrivacySurvey(true);
        open();
        // Gives any server request two seconds of real time to land, so the false below means none
        // was made.
        long until = System.currentTimeMillis() + 2000;
        Looping.idleUntil(() -> System.currentTimeMillis() > until);
        assertFalse(prefs.isEvaluationSubmittedInServer());
        prefs.setPrivacySurvey(false);
        InformationActivity activity = open();
        // With the switch off, the screen asks the server and stores the result.
        Looping.idleUntil(prefs::isEvaluationSubmittedInServer);
        assertTrue(prefs.isEvaluationSubmittedLocally());
        // Both flags are set, so the screen shows the finished state.
        assertEquals("Thank you for your feedback.", text(activity, R.id.information_feedback_header));
        assertEquals("Show QR code", text(activity, R.id.information_feedback));
    }

    @Test
    public void feedbackStateChecksNotStartedThenEndedThenSubmitted() {
        // Marks the evaluation done locally, so the submitted state can show.
        prefs.markEvaluationSubmittedLocally();
        InformationActivity activity = open();
        Button button = activity.findViewById(R.id.information_feedback);
        TextView header = activity.findViewById(R.id.information_feedback_header);
        // With both flags false and the evaluation marked done, the thank-you state shows with the
        // button enabled.
        activity.updateFeedbackState(button, header, false, false, prefs);
        assertEquals("Thank you for your feedback.", header.getText().toString());
        assertTrue(button.isEnabled());
        // With both flags true the not-started text wins, so that check comes before the ended
        // one.
        activity.updateFeedbackState(button, header, true, true, prefs);
        assertEquals("The survey opens when the conference starts.", header.getText().toString());
        assertFalse(button.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.information_feedback_layout).getVisibility());
        // With only the second flag true the section is hidden.
        activity.updateFeedbackState(button, header, false, true, prefs);
        assertEquals(View.GONE, activity.findViewById(R.id.information_feedback_layout).getVisibility());
    }

    private static String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, read row by row with a stride of the bitmap width.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Read as a pure barcode: the finder search misses about one random id in a hundred.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
