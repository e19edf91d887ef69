/*
 * Checks MyApp's startup against its privacy switches, and its handling of push notifications. The
 * first test reads the state left by Robolectric's own start of MyApp. It then turns three
 * switches on, resets each service's state by reflection and runs onCreate again, showing that
 * crash user id, push tag and survey registration stay unset while Parse still starts. The second
 * drives push callbacks and follows the alert intent to its dialog and dismissal. idle() advances
 * the main looper's virtual clock.
 */
package com.velrovia.apps.android.conference.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.apptentive.android.sdk.Apptentive;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;
import com.parse.Parse;
import com.velrovia.apps.android.conference.lib.ui.alert.AlertActivity;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import app.util.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    private final MyApp app = (MyApp) RuntimeEnvironment.getApplication();

    private static void idle(long seconds) {
        // Runs every main-looper task due within that many seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static boolean surveyServiceRegistered() {
        final boolean[] canShow = new boolean[1];
        // The answer comes through a callback, so idle(0) runs any queued work before the result
        // is read.
        Apptentive.queryCanShowInteraction("conference_survey", result -> canShow[0] = result);
        idle(0);
        return canShow[0];
    }

    private static boolean parseInitialized() {
        return ReflectionHelpers.callStaticMethod(Parse.class, "isInitialized");
    }

    @Test
    public void startsEachServiceOnlyWhileItsPrivacySwitchIsOff() throws Exception {
        // Robolectric created MyApp with every switch off.
        JSONObject pushTags = ReflectionHelpers.getStaticField(OneSignal.class, "tags");
        assertEquals(app.getUniqueId(), ReflectionHelpers.getField(FirebaseCrashlytics.getInstance(), "userId"));
        assertEquals("conference", pushTags.getString("conferenceKey"));
        assertTrue(surveyServiceRegistered());
        assertTrue(parseInitialized());

        AppPreferences prefs = new AppPreferences(app);
        prefs.setPrivacyIssues(true);
        prefs.setPrivacyNotifications(true);
        prefs.setPrivacySurvey(true);
        // Each service's state is reset before onCreate runs again, so the checks below see only
        // what this second start did.
        ReflectionHelpers.setStaticField(FirebaseCrashlytics.class, "instance", null);
        pushTags.remove("conferenceKey");
        ReflectionHelpers.setStaticField(Apptentive.class, "registered", false);
        ReflectionHelpers.callStaticMethod(Parse.class, "destroy");
        app.onCreate();

        assertNull(ReflectionHelpers.getField(FirebaseCrashlytics.getInstance(), "userId"));
        assertFalse(pushTags.has("conferenceKey"));
        assertFalse(surveyServiceRegistered());
        // None of the three switches turned on keeps Parse from starting.
        assertTrue(parseInitialized());
    }

    @Test
    public void aPushWithABodyOpensTheAlert() throws Exception {
        ShadowApplication shadowApp = shadowOf(app);
        OneSignal.receiveNotification(new JSONObject().put("body", "Room change"));
        // A received push starts nothing at once; the alert starts only after one second of looper
        // time has passed.
        assertNull(shadowApp.getNextStartedActivity());
        idle(1);
        Intent alert = shadowApp.getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals("Room change", alert.getStringExtra("push_message_key"));

        // Opening a notification starts the alert without any idling.
        OneSignal.openNotification(new JSONObject().put("body", "Keynote"));
        assertEquals("Keynote", shadowApp.getNextStartedActivity().getStringExtra("push_message_key"));

        // Without a body, neither receiving nor opening starts anything, even after idling.
        OneSignal.receiveNotification(new JSONObject().put("title", "No body"));
        OneSignal.openNotification(new JSONObject().put("title", "No body"));
        idle(1);
        assertNull(shadowApp.getNextStartedActivity());

        // Builds the alert screen from the captured intent. It must show the pushed text, and its
        // positive button must finish the activity.
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class, alert).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Room change", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(activity.isFinishing());
    }
}
