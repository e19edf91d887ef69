/*
 * Turns UI actions into named event maps and keeps per-device records in a Parse backend. Most
 * public methods build a small String map and pass it to sendEvent, which returns early when the
 * analytics privacy preference is set and otherwise merges shared device parameters through
 * addCommonParams. Logentries logging and activity enter/stop logging are skipped when the
 * privacy-issues preference is set instead. The Parse helpers look up a record by installation or
 * device id in the background, create one through ParseRecords.createDeviceRecord when none is
 * found or the query fails, then update and save it. The conference key is read from resources
 * once and cached in a static field shared by every event.
 */
package app.logging;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.velrovia.apps.android.conference.lib.MyApp;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppPreferences;
import app.util.TimeUtil;
import logentries.LogentriesClient;
import model.Speaker;
import plist.parser.PlistParser;

public class Analytics {
    /**
     * Null until the first getConferenceKey call, then reused for the life of the process.
     */
    private static String conferenceKey;

    /**
     * The boolean only picks the "type" label, "Track" when true and "Conference" otherwise; the
     * value is stored unchanged.
     */
    public static void filterChoice(boolean isTrack, String value) {
        String type = isTrack ? "Track" : "Conference";

        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("type", type);
        analyticsValues.put("value", value);
        sendEvent("Filter Choice", analyticsValues);
    }

    public static void floorplanViewed() {
        sendEvent("FloorplanViewed", new HashMap<>());
    }

    /**
     * Delegates so that both method names produce the same AdSelectedURLOpened event.
     */
    public static void adSelectedUrlOpened(String className, String url) {
        trackAdSelectedUrlOpened(className, url);
    }

    public static void homeButtonClicked(String className) {
        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("source", className);

        sendEvent("Home Button", analyticsValues);
    }

    public static void mapViewed() {
        sendEvent("MapViewed", new HashMap<>());
    }

    public static void menuItemSelected(String menuName) {
        trackMenuItemSelected(menuName);
    }

    public static void trackMenuItemSelected(String menuName) {
        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("value", menuName);

        sendEvent("MenuItemSelected", analyticsValues);
    }

    public static void privacyViewed() {
        sendEvent("PrivacyViewed", new HashMap<>());
    }

    public static void surveyPrompt(String action) {
        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("action", action);

        sendEvent("Survey Prompt", analyticsValues);
    }

    /**
     * Goes through trackAdClick, which both logs a deprecated event and bumps a per-device click
     * counter in the local datastore.
     */
    public static void conferenceLogoClicked(String className, String url) {
        trackAdClick(className, url, "ConferenceLogoClicked");
    }

    public static void shareButtonClicked(String className, String url) {
        trackAdClick(className, url, "ShareButtonClicked");
    }

    /**
     * The session id joins the Parse installation id and the session number, so installation "abc"
     * and session "12" give "abc-12" and each device keeps one favourite record per session. The
     * lookup and everything after it run in the background callback, after this method has
     * returned.
     */
    public static void toggleSessionFavourite(final String className, String sessionNumber, final String sessionTitle, final String speakerName, final boolean state) {
        String parseInstallationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        final String sessionId = parseInstallationId + "-" + sessionNumber;
        ParseQuery query = ParseQuery.getQuery("SessionFavourite").whereEqualTo("sessionId", sessionId);
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject object, ParseException e) {
                // A failed query is handled like no match, so an error leads to a new record
                // rather than an update; the session, name and speaker fields are set only on such
                // new records.
                if (object == null || e != null) {
                    object = ParseRecords.createDeviceRecord("SessionFavourite");
                    object.put("sessionId", sessionId);
                    object.put("sessionName", sessionTitle);
                    object.put("speakerName", speakerName);
                }
                // The record's "state" is a running sum rather than a flag: favourite adds 1 and
                // unfavourite adds -1, so favourite, unfavourite, favourite leaves the sum 1
                // higher than before.
                int favourite = (state) ? 1 : -1;
                if (state) {
                    sessionFavourited(className);
                } else {
                    sessionUnfavourited(className);
                }

                object.increment("state", favourite);
                // saveEventually keeps the save queued until it can reach the server; a failure is
                // only logged, and the caller is never told.
                object.saveEventually(new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            AppLogger.logException(className, e);
                        }
                    }
                });
            }
        });
    }

    public static void sessionFavourited(String className) {
        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("source", className);

        sendEvent("SessionFavourited", analyticsValues);
    }

    public static void sessionUnfavourited(String className) {
        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("source", className);

        sendEvent("SessionUnfavourited", analyticsValues);
    }

    public static void favouritesViewed() {
        sendEvent("FavouritesViewed", new HashMap<>());
    }

    public static void favouritesUnviewed() {
        sendEvent("FavouritesUnviewed", new HashMap<>());
    }

    public static void filterClicked(String className) {
        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("source", className);

        sendEvent("Filter Clicked", analyticsValues);
    }

    /**
     * Reads only the utm_source and referrer extras; utm_source "mail" with referrer "x" gives "
     * Campaign: mail referrer: x". With neither extra, or a null intent or bundle, nothing is
     * logged.
     */
    public static void trackInstallReferrer(String activityClassName, Intent referrerIntent) {
        String UTM_SOURCE = "utm_source";
        String REFERRER = "referrer";

        String campaignTest = "";
        if (referrerIntent != null) {
            Bundle bundle = referrerIntent.getExtras();

            if (bundle != null) {
                if (bundle.containsKey(UTM_SOURCE)) {
                    campaignTest = campaignTest + " Campaign: " + bundle.get(UTM_SOURCE) + " ";
                }

                if (bundle.containsKey(REFERRER)) {
                    campaignTest = campaignTest + REFERRER + ": " + bundle.get(REFERRER);
                }
            }
        }

        if (!campaignTest.isEmpty()) {
            logDeprecatedEvent(activityClassName, "installReferrer", campaignTest);
        }
    }

    /**
     * Every event value is a String, so the count is appended to "" to convert it.
     */
    public static void bannerImpression(String className, int impressions) {
        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("source", className);
        analyticsValues.put("value", impressions + "");
        sendEvent("BannerImpression", analyticsValues);
    }

    public static void bannerSelectedAdOpened(String className, String url) {
        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("source", className);
        analyticsValues.put("value", url);
        sendEvent("BannerSelectedAdOpened", analyticsValues);
    }

    public static void bannerSelectedUrlOpened(String className, String url) {
        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("source", className);
        analyticsValues.put("value", url);
        sendEvent("BannerSelectedURLOpened", analyticsValues);
    }

    public static void trackAdSelectedUrlOpened(String className, String url) {
        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("source", className);
        analyticsValues.put("value", url);
        sendEvent("AdSelectedURLOpened", analyticsValues);
    }

    /**
     * Maps the fragment's visibility to the matching viewed or unviewed event.
     */
    public static void favouritesViewState(boolean fragmentIsVisible) {
        if (fragmentIsVisible) {
            favouritesViewed();
        } else {
            favouritesUnviewed();
        }
    }

    public static void logSessionDetailViewed(String className, String sessionName) {
        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("source", className);
        analyticsValues.put("value", sessionName);
        sendEvent("SessionDetailViewed", analyticsValues);
    }

    public static void sessionDetailViewed(String className, String sessionName) {
        logSessionDetailViewed(className, sessionName);
    }

    public static void logSpeakerDetailViewed(String className, String speakerName) {
        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("source", className);
        analyticsValues.put("value", speakerName);
        sendEvent("SpeakerDetailViewed", analyticsValues);
    }

    public static void speakerDetailViewed(String className, String speakerName) {
        logSpeakerDetailViewed(className, speakerName);
    }

    /**
     * The class name is not passed on; only the speaker name reaches the event.
     */
    public static void trackTweetButtonSelected(String className, String speakerName) {
        tweetButtonSelected(speakerName);
    }

    public static void tweetButtonSelected(String speakerName) {
        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("value", speakerName);
        sendEvent("TweetButtonSelected", analyticsValues);
    }

    /**
     * The resources are read only on the first call; later calls return the cached key whatever
     * resources they pass.
     */
    protected static String getConferenceKey(Resources resources) {
        if (conferenceKey == null) {
            conferenceKey = PlistParser.getConferenceKey(resources);
        }

        return conferenceKey;
    }

    /**
     * Mutates the caller's map: the device id, device name, app version, conference key and
     * timestamp are added, overwriting any event keys with the same names.
     */
    private static void addCommonParams(Map<String, String> analyticsValues) {
        MyApp app = MyApp.getInstance();
        analyticsValues.putAll(buildDeviceParams(app.getUniqueId(), app.getDeviceName(), app.getAppVersion(), getConferenceKey(app.getResources())));

        // The five shared parameters count toward the limit of 10, so an event with six keys of
        // its own reaches 11 and is logged. The map is only reported, not trimmed.
        int paramCount = analyticsValues.size();
        if (paramCount > 10) {
            AppLogger.logDetail("Tracker", paramCount + " parameters in event. Exceeded limit: " + analyticsValues);
        }
    }

    public static void twitterFeedViewed() {
        sendEvent("TwitterFeedViewed", new HashMap<>());
    }

    /**
     * Returns without logging when the privacy-issues preference is set. The intent detail follows
     * " with " only when describeIntent returns a non-empty string.
     */
    public static void logActivityEntered(String className, Intent intent) {
        AppPreferences appPreferences = new AppPreferences(MyApp.getInstance());
        if (appPreferences.isPrivacyIssues()) {
            return;
        }

        String details = describeIntent(intent);
        String message = "Entered Activity: " + className + (details.isEmpty() ? details : " with " + details);
        AppLogger.recordActivityEntered(className, message);
    }

    public static void logActivityStopped(String className, Intent intent) {
        AppPreferences appPreferences = new AppPreferences(MyApp.getInstance());
        if (appPreferences.isPrivacyIssues()) {
            return;
        }

        String details = describeIntent(intent);
        String message = "Activity stopped: " + className + (details.isEmpty() ? details : " with " + details);
        AppLogger.recordActivityStopped(className, message);
    }

    /**
     * onEvaluationLoaded runs only when a matching AppUser exists and has the field. A query
     * error, no record or no field all lead to onEvaluationMissing. This query goes to the server,
     * unlike the local-datastore lookup in saveDeviceUser.
     */
    public static void fetchConferenceEvaluation(final EvaluationCallback callback) {
        ParseQuery.getQuery("AppUser").whereEqualTo("uniqueDeviceIdentifier", MyApp.getInstance().getUniqueId()).getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseUser, ParseException e) {
                if (parseUser != null && parseUser.containsKey("conferenceEvaluation")) {
                    callback.onEvaluationLoaded(parseUser.getBoolean("conferenceEvaluation"));
                } else {
                    callback.onEvaluationMissing();
                }
            }
        });
    }

    /**
     * The first-launch flag is cleared before it is recorded, so the flag is recorded on that
     * first run only. Root status is recorded only when it differs from the stored value, and the
     * stored value is updated first.
     */
    public static void updateInstallState(String className, final AppPreferences appPreferences, Intent intent) {
        if (appPreferences.isFirstTimeLaunch()) {
            appPreferences.setFirstTimeLaunch(false);
            AppLogger.recordFlag(className, "firstTimeInstalled");
        }

        boolean jailbroken = new RootDetector().isDeviceRooted();
        if (jailbroken != appPreferences.isDeviceJailbroke()) {
            appPreferences.setDeviceJailbroke(jailbroken);
            AppLogger.recordJailbreak(className, jailbroken);
        }
    }

    /**
     * Receives the result of fetchConferenceEvaluation on the Parse callback.
     */
    public static abstract class EvaluationCallback {
        public abstract void onEvaluationMissing();

        public abstract void onEvaluationLoaded(boolean value);
    }

    /**
     * The timestamp is taken at call time, so each event carries the moment its parameters were
     * added.
     */
    protected static Map<String, String> buildDeviceParams(String uniqueId, String deviceData,
                                                           String appVersion, String conferenceKey) {
        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("uniqueDeviceIdentifier", uniqueId);
        analyticsValues.put("deviceData", deviceData);
        analyticsValues.put("appVersion", appVersion);
        analyticsValues.put("conferenceKey", conferenceKey);
        analyticsValues.put("deviceTime", TimeUtil.getCurrentTimestamp());

        return analyticsValues;
    }

    /**
     * Uses the extras' string form when the intent has extras, falls back to the whole intent's
     * string otherwise, and returns "" for a null intent; callers test for that empty string to
     * drop the " with " part.
     */
    public static String describeIntent(Intent intent) {
        String details = "";

        if (intent != null) {
            Bundle bundle = intent.getExtras();

            if (bundle != null) {
                details = intent.getExtras().toString();
            } else {
                details = intent.toString();
            }
        }

        return details;
    }

    /**
     * Joins the names with "&", so speakers A, B and C give "A&B&C" and an empty list gives "".
     * The separator is skipped only where indexOf places the speaker at the last position.
     */
    public static String speakerNames(List<Speaker> matchedSpeakers) {
        String speakerNames = "";
        for (Speaker speaker : matchedSpeakers) {
            speakerNames += speaker.getName();

            if (matchedSpeakers.indexOf(speaker) < matchedSpeakers.size() - 1) {
                speakerNames += "&";
            }
        }
        return speakerNames;
    }

    /**
     * A new Logentries client is created on every call with the app's device token. An IOException
     * is written to logcat and swallowed, so the caller carries on.
     */
    protected static void logToLogentries(String className, String eventName, String message) {
        AppPreferences appPreferences = new AppPreferences(MyApp.getInstance());
        if (appPreferences.isPrivacyIssues()) {
            return;
        }

        try {
            MyApp app = MyApp.getInstance();
            String token = app.getDeviceToken();

            LogentriesClient logger = LogentriesClient.createInstance(app, false, true, false, null,
                    0, token, true);

            // The JSON line carries the device, class, event, message, app version and cached
            // conference key, marked with the type "event".
            logger.log(AppLogger.buildJsonLine("event", app.getUniqueId(), app.getDeviceName(),
                    className, eventName, message, app.getAppVersion(), Analytics.getConferenceKey(app.getResources())));
        } catch (IOException ex) {
            Log.e(className, "Logentries crashes the app with an invalid token", ex);
        }
    }

    /**
     * Sends the message twice, to Logentries and as an event under the single key "MESSAGE". The
     * privacy-issues check here covers both paths; sendEvent still applies the analytics opt-out
     * as well.
     */
    @Deprecated
    protected static void logDeprecatedEvent(String className, String event, String message) {
        AppPreferences prefs = new AppPreferences(MyApp.getInstance());
        if (prefs.isPrivacyIssues()) {
            return;
        }

        Analytics.logToLogentries(className, event, message);

        Map<String, String> analyticsValues = new HashMap<>();
        analyticsValues.put("MESSAGE", message);
        sendEvent(event, analyticsValues);
    }

    /**
     * Gated by the analytics preference, which is separate from the privacy-issues preference that
     * gates the logging methods. The shared parameters are added only when the user has not opted
     * out.
     */
    private static void sendEvent(String eventName, Map<String, String> analyticsValues) {
        if (new AppPreferences(MyApp.getInstance()).isPrivacyAnalytics()) {
            return;
        }

        addCommonParams(analyticsValues);
    }

    /**
     * Searches only the local datastore, so with no local match a new AppUser is created. The
     * device id and device name are written on every call, whether the record is new or found.
     */
    public static void saveDeviceUser(final String className) {
        ParseQuery query = ParseQuery.getQuery("AppUser").fromLocalDatastore().whereEqualTo("uniqueDeviceIdentifier", MyApp.getInstance().getUniqueId());
        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject user, ParseException e) {
                if (user == null || e != null) {
                    user = ParseRecords.createDeviceRecord("AppUser");
                }

                user.put("uniqueDeviceIdentifier", MyApp.getInstance().getUniqueId());
                user.put("deviceData", MyApp.getDeviceName());
                ParseRecords.saveDeviceRecord(className, user);
            }
        });
    }

    /**
     * A query error or a missing user both lead to a new AppUser. The caller's callback receives
     * the save result of the record marked as evaluated.
     */
    public static void markConferenceEvaluated(final SaveCallback callback) {
        ParseQuery.getQuery("AppUser").whereEqualTo("uniqueDeviceIdentifier", MyApp.getInstance().getUniqueId()).getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject parseUser, ParseException e) {
                if (parseUser == null || e != null) {
                    parseUser = ParseRecords.createDeviceRecord("AppUser");
                }

                parseUser.put("conferenceEvaluation", true);
                parseUser.saveInBackground(callback);
            }
        });
    }

    /**
     * Each call creates a new SessionRating record; the session id is built the same way as for
     * favourites. The keys of ratings are indexes into ratingQuestions, and each answer is stored
     * under its question's text.
     */
    public static void saveSessionRating(final String className, String sessionNumber, String sessionName, String speakerName, HashMap<Integer, String> ratings, List<String> ratingQuestions) {
        String parseInstallationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        String sessionId = parseInstallationId + "-" + sessionNumber;

        ParseObject rating = ParseRecords.createDeviceRecord("SessionRating");
        rating.put("sessionId", sessionId);
        rating.put("sessionName", sessionName);
        rating.put("speakerName", speakerName);

        for (Integer key : ratings.keySet()) {
            String question = ratingQuestions.get(key);
            // indexOf returns the first position of that text, which equals key when the question
            // texts are distinct.
            int questionIndex = ratingQuestions.indexOf(question);

            // the last question holds free text, all others a numeric score
            if (questionIndex == ratingQuestions.size() - 1) {
                String answer = ratings.get(key);
                rating.put(question, answer);
            } else {
                // parseInt throws NumberFormatException for non-numeric text, which ends this
                // method before the record is saved.
                int answer = Integer.parseInt(ratings.get(key));
                rating.put(question, answer);
            }
        }

        rating.saveEventually(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    AppLogger.logException(className, e);
                }
            }
        });
    }

    /**
     * A null url becomes "" so the query and the stored field match. The counter is kept per
     * device, device name, url, class and event, and is looked up only in the local datastore.
     */
    private static void trackAdClick(final String className, String url, final String event) {
        if (url == null) {
            url = "";
        }
        final String adUrl = url;
        // The deprecated event is logged before the counter lookup starts, whatever that lookup
        // finds.
        Analytics.logDeprecatedEvent(className, event, adUrl);

        ParseQuery query = ParseQuery.getQuery("AdvertisementCount")
                .fromLocalDatastore()
                .whereEqualTo("uniqueDeviceIdentifier", MyApp.getInstance().getUniqueId())
                .whereEqualTo("deviceData", MyApp.getDeviceName())
                .whereEqualTo("url", adUrl)
                .whereEqualTo("class", className)
                .whereEqualTo("event", event);

        query.getFirstInBackground(new GetCallback<ParseObject>() {
            @Override
            public void done(ParseObject adToClick, ParseException e) {
                if (adToClick == null || e != null) {
                    adToClick = ParseRecords.createDeviceRecord("AdvertisementCount");
                    adToClick.put("url", adUrl);
                    adToClick.put("class", className);
                    adToClick.put("event", event);
                }

                // Adds 1 to "clicked" on the record that was found or just created, before the
                // save is handed to ParseRecords.
                adToClick.increment("clicked");
                ParseRecords.saveDeviceRecord(className, adToClick);
            }
        });
    }
}
