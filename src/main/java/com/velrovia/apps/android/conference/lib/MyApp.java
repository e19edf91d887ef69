/*
 * Sets up the app's outside services once the process starts, and holds a static handle to the
 * running Application. onCreate reads the privacy preferences and turns on crash reporting,
 * OneSignal push and Apptentive only when the matching opt-out flag is false; Parse is set up
 * every time. Both push handlers take the "body" field from the notification's data and open
 * AlertActivity with it. Static helpers describe the device, and instance methods return the
 * version label, user id and token.
 */
package com.velrovia.apps.android.conference.lib;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.apptentive.android.sdk.Apptentive;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.parse.Parse;
import com.parse.ParseInstallation;
import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.ui.alert.AlertActivity;

import app.logging.AppLogger;
import plist.parser.PlistParser;
import app.sync.ApiConfig;
import app.util.AppPreferences;
import app.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApp extends Application {

    public MyApp() {
        // The framework builds the Application when the process starts, so this stores the live
        // instance before onCreate runs.
        instance = this;
    }

    private static MyApp instance;

    public static boolean isEmulator() {
        // && binds tighter than ||, so each null check guards only its own clause: a null HARDWARE
        // still lets the FINGERPRINT test run.
        return Build.HARDWARE != null && (Build.HARDWARE.contains("vbox") || Build.HARDWARE.contains("goldfish"))
                || Build.FINGERPRINT != null && Build.FINGERPRINT.contains("generic");
    }

    public static String getDeviceName() {
        // For example, model "Pixel 5" on SDK 30 gives "Pixel 5-API30". On an emulator this
        // becomes "Emulator-Pixel 5-API30", and the crash key is set again on every call.
        String deviceName = Build.MODEL + "-API" + Build.VERSION.SDK_INT;
        if (isEmulator()) {
            deviceName = "Emulator-" + deviceName;
            AppLogger.setCrashKeyBoolean("Emulator", true);
        }
        return deviceName;
    }

    public static MyApp getInstance() {
        // If the constructor has not run yet, this builds a new object, and that constructor also
        // assigns instance.
        if (instance == null) {
            instance = new MyApp();
        }
        return instance;
    }

    private void onStartup() {
    }

    private void showAlert(String pushMessage) {
        Intent intent = new Intent(getApplicationContext(), AlertActivity.class);
        // The activity is started from the application context rather than from an activity, and
        // Android requires NEW_TASK in that case.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("push_message_key", pushMessage);
        getApplicationContext().startActivity(intent);
    }

    private void initCrashlytics() {
        // Tags crash reports with the same identifier that getUniqueId returns everywhere else.
        FirebaseCrashlytics.getInstance().setUserId(getUniqueId());
    }

    private void initOneSignal() {
        OneSignal
                .startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.None)
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
                    @Override
                    public void notificationOpened(OSNotificationOpenResult result) {
                        // Called when a user taps on a push notification.
                        try {
                            // Both handlers read "body" from the payload's data. getString throws
                            // on a missing key, which lands in the catch.
                            JSONObject json = result.notification.payload.data.toJSONObject();
                            String message = json.getString("body");
                            if (message == null) {
                                message = "";
                            }
                            // An empty body opens no alert, so only payloads that carry text reach
                            // AlertActivity.
                            if (!message.isEmpty()) {
                                showAlert(message);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNotificationReceivedHandler(new OneSignal.NotificationReceivedHandler() {
                    @Override
                    public void notificationReceived(OSNotification notification) {
                        // handle received push notification
                        try {
                            JSONObject json = notification.payload.data.toJSONObject();
                            String message = json.getString("body");
                            final String pushMessage = message != null ? message : "";
                            if (!pushMessage.isEmpty()) {
                                // Shows the alert 1000 ms after the notification arrives instead
                                // of straight away.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlert(pushMessage);
                                    }
                                }, 1000);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();
        // Tagging the device with its conference key lets pushes target one conference. It runs
        // after init(), which OneSignal needs before sendTags.
        JSONObject tags = new JSONObject();
        try {
            String conferenceKey = PlistParser.getConferenceKey(getResources());
            tags.put("conferenceKey", conferenceKey);
            OneSignal.sendTags(tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        OneSignal.setLocationShared(false);
    }

    private void initParse() {
        Log.i("MyApp", "Initializing Parse...");
        getString(R.string.parse_url_dev);
        String parseServer = getString(R.string.parse_url_prod);
        // Parse must be set up before ParseInstallation is used below. The local datastore is
        // turned on here, and the production URL is the server.
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .enableLocalDataStore()
                .server(parseServer)
                .clientKey("")
                .build()
        );
        // Registers this device's installation with the Parse server without blocking onCreate.
        ParseInstallation.getCurrentInstallation().saveInBackground();
    }

    public String getAppVersion() {
        String appVersion;
        try {
            // For example, label "Conf", versionName "2.1" and versionCode 42 give "Conf 2.1
            // (42)". If the package lookup fails, the error is logged and "" is returned.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            String versionLabel = getString(R.string.app_label) + " ";
            String build = " (" + pInfo.versionCode + ")";
            appVersion = versionLabel + version + build;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.logException("MyApp", e);
            appVersion = "";
        }
        return appVersion;
    }

    public String getUniqueId() {
        return DeviceUtil.getUserIdentifier(this);
    }

    public String getDeviceToken() {
        return ApiConfig.getAppToken();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppPreferences prefs = new AppPreferences(this);
        // Each privacy flag is an opt-out: when it is true, that service is never started for this
        // process.
        if (!prefs.isPrivacyIssues()) {
            initCrashlytics();
        }
        if (!prefs.isPrivacyNotifications()) {
            initOneSignal();
        }
        if (!prefs.isPrivacySurvey()) {
            Apptentive.register(this,"YOUR_APPTENTIVE_KEY","YOUR_APPTENTIVE_SIGNATURE");
        }
        // Parse is set up whatever the privacy settings say.
        initParse();
        onStartup();
    }

}
