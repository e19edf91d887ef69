/*
 * Imports a conference JSON document into the local schedule database and removes stored rows that
 * the document no longer lists. putJsonInDatabase drives the import. It first takes a snapshot of
 * the stored session, speaker and sponsor ids. It then imports conferences, sessions, session
 * types, speakers, tracks, sponsors, sponsor types and optional breaks in that fixed order, and
 * each import loops over its array and passes every object to an insert method that builds
 * ContentValues for the DAO. Session, speaker and sponsor inserts remove the id they see from the
 * snapshot, so the ids left over are deleted at the end. The session, speaker and track link
 * tables are cleared before their owners are re-imported.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import plist.parser.ConfAppPlistParser;

import contract.SessionConferenceTable;
import contract.SessionSpeakerTable;
import contract.SessionTrackTable;
import contract.SpeakerConferenceTable;
import contract.TrackConferenceTable;

import app.schedule.data.ScheduleDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.logging.AppLogger;
import app.logging.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppPreferences;
import app.util.TimeUtil;
import app.util.UrlUtil;

public class Downloader {
    private final AppPreferences dataStore;
    private final ScheduleDao database;
    /**
     * Identifies the conference this app shows. Only sponsors tied to it are stored, and only
     * sponsor-type orders tied to it are checked for duplicates.
     */
    private final String conferenceId;
    /**
     * Appended to each conference website URL before it is stored.
     */
    private final String websiteSuffix;
    /**
     * Holds the speaker ids stored before this import. insertSpeaker removes each id it sees, and
     * the rest are deleted at the end. The list is null until loadExistingIds runs, so the insert
     * methods need that call first.
     */
    private List<String> speakerIds;
    /**
     * Holds the session ids from the pre-import snapshot, which insertSession shrinks.
     */
    private List<String> sessionIds;

    /**
     * Holds the sponsor ids from the pre-import snapshot, which only matching sponsors shrink.
     */
    private List<String> sponsorIds;

    /**
     * Both conference settings are read from resources once. The DAO is opened explicitly later,
     * in putJsonInDatabase.
     */
    public Downloader(Context context) {
        dataStore = new AppPreferences(context);
        database = new ScheduleDao(context);
        conferenceId = ConfAppPlistParser.getUniqueId(context.getResources());
        websiteSuffix = ConfAppPlistParser.getUtm(context.getResources());
    }

    /**
     * isNull is true both for a missing key and for JSON null. In either case the column is left
     * out of values and only a log line is written, instead of storing a null.
     */
    private static void putIfPresent(String key, ContentValues values, String jsonKey, JSONObject object) throws JSONException {
        if (object.isNull(jsonKey)) {
            AppLogger.logEvent("Downloader", "Not in JSON: " + jsonKey);
        } else {
            values.put(key, object.getString(jsonKey));
        }
    }

    /**
     * Writes one link row per array element, pairing itemUniqueId under itemIdKey with the element
     * under referenceKey. For example, session s1 with speakersUniqueIds [a, b] gives rows (s1, a)
     * and (s1, b). getJSONArray throws when the key is missing or is not an array, and that
     * JSONException fails the whole import.
     */
    private void linkItems(JSONObject itemObject,
                           String itemUniqueId,
                           String jsonKey,
                           String referenceKey,
                           String itemIdKey,
                           String tableName,
                           String[] ids) throws JSONException {
        //Get the array
        JSONArray array = itemObject.getJSONArray(jsonKey);

        for (int i = 0; i < array.length(); i++) {
            String referenceItem = array.getString(i);
            ContentValues values = new ContentValues();
            values.put(itemIdKey, itemUniqueId);
            values.put(referenceKey, referenceItem);
            database.saveIfNotExists(values, tableName, ids, itemIdKey, referenceKey);
        }
    }

    /**
     * A null array is ignored. Each break becomes a row written through updateSession with type
     * "break".
     */
    @Deprecated
    private void importBreaks(JSONArray breaks) throws JSONException {
        if (breaks != null) {
            for (int i = 0; i < breaks.length(); i++) {
                JSONObject breakJO = breaks.getJSONObject(i);
                insertBreak(breakJO);
            }
        }
    }

    /**
     * The sessions are passed in because a conference that lacks either date takes both from the
     * sessions. The start becomes the earliest session start and the end the latest session end.
     * The find methods throw when no session gives a date, which fails the import.
     */
    private void importConferences(JSONArray conferences, JSONArray sessionJSONArray) throws JSONException {
        if (conferences != null) {
            for (int i = 0; i < conferences.length(); i++) {
                JSONObject conference = conferences.getJSONObject(i);
                // Missing or JSON-null dates become Java null here, so the check below can detect
                // them.
                String conStart = conference.isNull("startDate") ? null : conference.getString("startDate");
                String conEnd = conference.isNull("endDate") ? null : conference.getString("endDate");
                //Without conference dates, fall back to the range of the sessions.
                if (conStart == null || conEnd == null) {
                    conStart = findConferenceStart(sessionJSONArray);
                    conEnd = findConferenceEnd(sessionJSONArray);
                }
                insertConference(conStart, conEnd, conference);
            }
        }
    }

    private void importSessionTypes(JSONArray sessionTypes) throws JSONException {
        if (sessionTypes != null) {
            for (int i = 0; i < sessionTypes.length(); i++) {
                JSONObject sessionTypeJO = sessionTypes.getJSONObject(i);
                insertSessionType(sessionTypeJO);
            }
        }
    }

    /**
     * The three session link tables are cleared first because linkItems only adds rows, so the
     * links are rebuilt solely from this JSON. A null array skips both the clearing and the
     * import.
     */
    private void importSessions(JSONArray sessions) throws JSONException {
        if (sessions != null) {
            //Now run through the sessions and save them in the db
            database.deleteSessionConferences();
            database.deleteSessionSpeakers();
            database.deleteSessionTracks();

            List<String> languages = new ArrayList<>();

            for (int i = 0; i < sessions.length(); i++) {
                JSONObject session = sessions.getJSONObject(i);
                insertSession(session);
                //Collect the distinct languages for the SharedPrefs
                if (session != null) {
                    // A language is added only the first time it appears, which keeps the list
                    // distinct and in order of first appearance.
                    if (!session.isNull("language") && !languages.contains(session.getString("language"))) {
                        languages.add(session.getString("language"));
                    }
                }
            }
            // The list is stored only when sessions use at least two languages, with "all"
            // appended: de, en, de gives "de,en,all". With zero or one language the stored value
            // is left as it was.
            if (languages.size() > 1) {
                languages.add("all");
                dataStore.setLanguages(TextUtils.join(",", languages));
            }
        }
    }

    /**
     * Only uniqueId is required. Unlike insertSession, this method leaves sessionIds untouched.
     */
    @Deprecated
    private void insertBreak(JSONObject breakJO) throws JSONException {
        if (breakJO != null) {
            ContentValues values = new ContentValues();
            values.put("uniqueId", breakJO.getString("uniqueId"));
            putIfPresent("name", values, "name", breakJO);
            putIfPresent("startDate", values, "startDate", breakJO);
            putIfPresent("endDate", values, "endDate", breakJO);
            putIfPresent("details", values, "details", breakJO);

            values.put("type", "break");
            database.updateSession(values);
        }
    }

    /**
     * uniqueId, name, shortname, street, zipCode, city and locationName are required: getString
     * throws on a missing key, and the import fails. The other fields fall back to defaults or are
     * left out.
     */
    private void insertConference(String conStart, String conEnd, JSONObject conference) throws JSONException {
        if (conference != null) {
            //Store the conference in the db of the device
            ContentValues values = new ContentValues();
            values.put("uniqueId", conference.getString("uniqueId"));
            values.put("name", conference.getString("name"));
            values.put("shortname", conference.getString("shortname"));
            values.put("startDate", conStart);
            values.put("endDate", conEnd);
            //When isSessionDatesFinalised is not in the JSON,
            // its value remains default, which is "finalised"
            values.put("sessionDatesFinalised", conference.optBoolean("sessionDatesFinalised", true));
            values.put("street", conference.getString("street"));
            values.put("zipCode", conference.getString("zipCode"));
            values.put("city", conference.getString("city"));
            values.put("locationName", conference.getString("locationName"));
            // Missing coordinates are stored as empty strings instead of being omitted.
            values.put("locationLat", conference.optString("locationLat", ""));
            values.put("locationLong", conference.optString("locationLong", ""));
            if (!conference.isNull("websiteUrl")) {
                // Suffix join example: "site/" plus "?ref=app" gives "site/?ref=app", and replace
                // turns every "/?" into "?", giving "site?ref=app".
                String urlWithSuffix = conference.getString("websiteUrl") + websiteSuffix;
                values.put("websiteUrl", urlWithSuffix.replace("/?", "?"));
            }
            // The logged values do not yet include twitterAccount, imageUrl or hashtag, which are
            // added below.
            AppLogger.logEvent("Downloader", "conValues: " + values);
            putIfPresent("twitterAccount", values, "twitterAccount", conference);
            //Let's see whether we have a @ at the beginning of the twitter account
            if (!conference.isNull("twitterAccount")) {
                String account = conference.getString("twitterAccount");
                // A missing "@" is only reported as a content error; the account is still stored
                // as given.
                if (!account.startsWith("@")) {
                    ErrorReporter.logContentError("Downloader", "Twitter Account Error: No \"@\" at the start of the twitter account: " + account);
                }
            }
            putIfPresent("imageUrl", values, "imageUrl", conference);
            if (conference.isNull("hashtag")) {
                AppLogger.logEvent("Downloader", "hashtag not in JSON.");
            } else {
                // The hashtags are stored as one comma-separated string built by joinHashtags.
                values.put("hashtag", joinHashtags(conference.getJSONArray("hashtag")));
            }

            // This runs once per conference object, so a multi-element array writes each
            // conference in turn.
            database.updateConference(values);
        }
    }

    /**
     * uniqueId, name, startDate and endDate are required. The other fields are optional and are
     * left out when missing.
     */
    private void insertSession(JSONObject session) throws JSONException {
        if (session != null) {
            ContentValues values = new ContentValues();
            String sessionUniqueId = session.getString("uniqueId");
            values.put("uniqueId", sessionUniqueId);
            values.put("name", session.getString("name"));
            values.put("startDate", session.getString("startDate"));
            values.put("endDate", session.getString("endDate"));
            putIfPresent("roomName", values, "roomName", session);
            putIfPresent("roomFloor", values, "roomFloor", session);
            putIfPresent("areaName", values, "areaName", session);
            putIfPresent("areaColor", values, "areaColor", session);
            putIfPresent("details", values, "details", session);
            putIfPresent("type", values, "type", session);
            putIfPresent("url", values, "url", session);
            putIfPresent("language", values, "language", session);
            database.updateSession(values);
            // Removing the id marks the session as still present, so the final deleteIds keeps it.
            sessionIds.remove(sessionUniqueId);

            // Every session must carry conferenceId, speakersUniqueIds and tracksUniqueIds as
            // arrays, even empty ones; otherwise linkItems throws.
            linkItems(session, sessionUniqueId, "conferenceId", "conferenceId", "sessionId", "sessionconference", SessionConferenceTable.COLUMNS);
            linkItems(session, sessionUniqueId, "speakersUniqueIds", "speakerId", "sessionId", "sessionspeaker", SessionSpeakerTable.COLUMNS);
            linkItems(session, sessionUniqueId, "tracksUniqueIds", "trackId", "sessionId", "sessiontrack", SessionTrackTable.COLUMNS);
            skipDetails(session, "details");
        }
    }

    /**
     * Session types are written but are not part of any id snapshot, so nothing in this class
     * removes types that have left the JSON.
     */
    private void insertSessionType(JSONObject sessionType) throws JSONException {
        if (sessionType != null) {
            ContentValues values = new ContentValues();
            values.put("uniqueId", sessionType.getString("uniqueId"));
            values.put("name", sessionType.getString("name"));
            putIfPresent("imageUrl", values, "imageUrl", sessionType);
            database.updateSessionType(values);
        }
    }

    /**
     * Only uniqueId is required. Every speaker also needs a conferenceId array for linkItems
     * below.
     */
    private void insertSpeaker(JSONObject speaker) throws JSONException {
        if (speaker != null) {
            ContentValues values = new ContentValues();
            String speakerUniqueId = speaker.getString("uniqueId");
            values.put("uniqueId", speakerUniqueId);
            putIfPresent("firstName", values, "firstName", speaker);
            putIfPresent("lastName", values, "lastName", speaker);
            putIfPresent("imageUrl", values, "imageUrl", speaker);
            putIfPresent("details", values, "details", speaker);
            putIfPresent("company", values, "company", speaker);
            speakerIds.remove(speakerUniqueId);
            database.updateSpeaker(values);

            linkItems(speaker, speakerUniqueId, "conferenceId", "conferenceId", "speakerId", "speakerconference", SpeakerConferenceTable.COLUMNS);
            skipDetails(speaker, "details");
        }
    }

    /**
     * The conferenceId parameter shadows the field of the same name, and the caller passes that
     * field.
     */
    private void insertSponsor(JSONObject sponsor, String conferenceId) throws JSONException {
        if (sponsor != null) {
            String conferencesString = sponsor.getString("conferenceId");
            // The id is matched as a whole JSON string of the list, so sponsors for other
            // conferences are skipped without being stored or marked.
            if (conferencesString.contains(JSONObject.quote(conferenceId))) {
                String sponsorUniqueId;
                ContentValues values = new ContentValues();
                sponsorUniqueId = sponsor.getString("uniqueId");
                values.put("uniqueId", sponsorUniqueId);
                putIfPresent("name", values, "name", sponsor);
                putIfPresent("details", values, "details", sponsor);
                putIfPresent("imageUrl", values, "imageUrl", sponsor);
                putIfPresent("url_title", values, "url_title", sponsor);
                putIfPresent("url_target", values, "url_target", sponsor);
                // Only matching sponsors are removed from the snapshot. A stored sponsor that is
                // now listed only for other conferences is therefore deleted at the end of the
                // import.
                sponsorIds.remove(sponsorUniqueId);
                database.updateSponsor(values);

                // sponsortype_unique_ids is required for matching sponsors. Each entry is inserted
                // through insertSponsorType, and no delete of this sponsor's earlier type rows
                // happens in this class.
                JSONArray sponsorTypeIds = sponsor.getJSONArray("sponsortype_unique_ids");
                for (int i = 0; i < sponsorTypeIds.length(); i++) {
                    String sponsorTypeId = sponsorTypeIds.getString(i);
                    ContentValues typeValues = new ContentValues();
                    typeValues.put("sponsorId", sponsorUniqueId);
                    typeValues.put("sponsorTypeId", sponsorTypeId);
                    database.insertSponsorType(typeValues);
                }
                skipDetails(sponsor, "details");
            }
        }
    }

    private void insertTrack(JSONObject track) throws JSONException {
        if (track != null) {
            ContentValues values = new ContentValues();
            values.put("name", track.getString("name"));
            String trackUniqueId = track.getString("uniqueId");
            values.put("uniqueId", trackUniqueId);
            // order is read as an int and stored as orderNr only when present. A missing order
            // leaves the column out.
            if (!track.isNull("order")) {
                values.put("orderNr", track.getInt("order"));
            }
            putIfPresent("details", values, "details", track);
            database.updateTrack(values);
            // Every track must carry a conferenceId array, or linkItems throws.
            linkItems(track, trackUniqueId, "conferenceId", "conferenceId", "trackId", "trackconference", TrackConferenceTable.COLUMNS);
        }
    }

    private void importSpeakers(JSONArray speakers) throws JSONException {
        if (speakers != null) {
            //First, reset the speaker-conference links
            database.deleteSpeakerConferences();
            for (int i = 0; i < speakers.length(); i++) {
                JSONObject speakerJO = speakers.getJSONObject(i);
                insertSpeaker(speakerJO);
            }
        }
    }

    /**
     * A null array is skipped. insertSponsor filters each sponsor by conferenceId.
     */
    private void importSponsors(JSONArray sponsors, String conferenceId) throws JSONException {
        if (sponsors != null) {
            for (int i = 0; i < sponsors.length(); i++) {
                JSONObject sponsor = sponsors.getJSONObject(i);
                insertSponsor(sponsor, conferenceId);
            }
        }
    }

    /**
     * Every sponsor type is saved. Only the orders of types whose conferenceId text contains this
     * conference's quoted id are collected, so they can be checked for uniqueness within this
     * conference.
     */
    private void importSponsorTypes(JSONArray sponsortypes, String conferenceId) throws JSONException {
        if (sponsortypes != null) {
            List<String> sponsorNrs = new ArrayList<>();
            for (int i = 0; i < sponsortypes.length(); i++) {
                JSONObject sponsorTypeJO = sponsortypes.getJSONObject(i);
                if (sponsorTypeJO != null) {
                    ContentValues values = new ContentValues();
                    values.put("uniqueId", sponsorTypeJO.getString("uniqueId"));
                    putIfPresent("name", values, "name", sponsorTypeJO);
                    // orderNr is stored from order in its string form, unlike tracks, which read
                    // order as an int.
                    putIfPresent("orderNr", values, "order", sponsorTypeJO);
                    if (!sponsorTypeJO.isNull("order")) {
                        String conferenceIds = sponsorTypeJO.getString("conferenceId");
                        if (conferenceIds.contains(JSONObject.quote(conferenceId))) {
                            String order = sponsorTypeJO.getString("order");
                            sponsorNrs.add(order);
                        }
                    }
                    database.updateSponsorTypes(values);
                }
            }
            // With collected orders 1, 2, 2, the set has size 2 against a list of 3, so a content
            // error with the whole array is reported. The import still goes on.
            Set<String> uniqueValues = new HashSet<>(sponsorNrs);
            if (uniqueValues.size() < sponsorNrs.size()) {
                ErrorReporter.logContentError("Downloader", "SponsorType Order Error: " + sponsortypes);
            }
        }
    }

    private void importTracks(JSONArray tracks) throws JSONException {
        if (tracks != null) {
            // Tracks and their conference links are cleared before re-insertion instead of being
            // tracked in an id snapshot.
            database.deleteTracks();
            database.deleteTrackConferences();
            for (int i = 0; i < tracks.length(); i++) {
                JSONObject track = tracks.getJSONObject(i);
                insertTrack(track);
            }
        }
    }

    //Remember the ids already stored, so that stale entries can be removed after the import
    private void loadExistingIds() {
        // The lists are created new on every run, so ids from an earlier import do not carry over.
        sessionIds = new ArrayList<>();
        speakerIds = new ArrayList<>();
        sponsorIds = new ArrayList<>();
        // The session snapshot holds only what getNonBreakSessions returns, so only those sessions
        // are candidates for pruning.
        Cursor sessionCursor = database.getNonBreakSessions();
        Cursor speakerCursor = database.getAllSpeakers();
        Cursor sponsorCursor = database.getSponsors();
        if (sessionCursor != null) {
            for (int i = 0; i < sessionCursor.getCount(); i++) {
                // A row that moveToPosition cannot reach is skipped instead of read.
                if (sessionCursor.moveToPosition(i)) {
                    String uniqueId = sessionCursor.getString(sessionCursor.getColumnIndex("uniqueId"));
                    sessionIds.add(uniqueId);
                }
            }
            sessionCursor.close();
        }
        if (speakerCursor != null) {
            for (int i = 0; i < speakerCursor.getCount(); i++) {
                if (speakerCursor.moveToPosition(i)) {
                    String uniqueId = speakerCursor.getString(speakerCursor.getColumnIndex("uniqueId"));
                    speakerIds.add(uniqueId);
                }
            }
            speakerCursor.close();
        }
        if (sponsorCursor != null) {
            for (int i = 0; i < sponsorCursor.getCount(); i++) {
                if (sponsorCursor.moveToPosition(i)) {
                    String uniqueId = sponsorCursor.getString(sponsorCursor.getColumnIndex("uniqueId"));
                    sponsorIds.add(uniqueId);
                }
            }
            sponsorCursor.close();
        }
        // The DAO is closed after reading, and putJsonInDatabase reopens it with open() before
        // importing.
        database.close();
    }

    /**
     * Compares the parsed dates but returns the endDate string as written in the JSON. Only a
     * strictly later date replaces the current result, so ties keep the first: 10:00, 12:00, 11:00
     * yields the 12:00 string. A null or empty array, or a result without text, throws
     * JSONException.
     */
    private static String findConferenceEnd(JSONArray sessionJSONArray) throws JSONException {
        String result = null;
        if (sessionJSONArray != null && sessionJSONArray.length() != 0) {
            Date conLastSessionDate = null;
            for (int i = 0; i < sessionJSONArray.length(); i++) {
                JSONObject session = sessionJSONArray.getJSONObject(i);
                if (session != null) {
                    String stringDate = session.getString("endDate");
                    Date date = TimeUtil.parseDate(stringDate);
                    if (conLastSessionDate == null) {
                        // A copy is taken so that setTime below changes only this running maximum,
                        // never the parsed date.
                        conLastSessionDate = new Date(date.getTime());
                        result = stringDate;
                    }
                    if (date.after(conLastSessionDate)) {
                        conLastSessionDate.setTime(date.getTime());
                        result = stringDate;
                    }
                }
            }
            if (UrlUtil.hasText(result)) {
                AppLogger.logEvent("Downloader", "Conference end set to " + result);
                return result;
            }
        }
        throw new JSONException("Could not get conference end from " + sessionJSONArray);
    }

    /**
     * Mirrors findConferenceEnd over startDate and keeps the earliest. With 09:00, 08:30, 08:30
     * the first 08:30 string wins, because only a strictly earlier date replaces it.
     */
    private static String findConferenceStart(JSONArray sessionJSONArray) throws JSONException {
        String result = null;
        if (sessionJSONArray != null && sessionJSONArray.length() != 0) {
            Date conFirstSessionDate = null;
            for (int j = 0; j < sessionJSONArray.length(); j++) {
                JSONObject session = sessionJSONArray.getJSONObject(j);
                if (session != null) {
                    String stringDate = session.getString("startDate");
                    Date date = TimeUtil.parseDate(stringDate);
                    if (conFirstSessionDate == null) {
                        conFirstSessionDate = new Date(date.getTime());
                        result = stringDate;
                    }
                    if (date.before(conFirstSessionDate)) {
                        conFirstSessionDate.setTime(date.getTime());
                        result = stringDate;
                    }
                }
            }
            if (UrlUtil.hasText(result)) {
                AppLogger.logEvent("Downloader", "Conference start set to " + result);
                return result;
            }
        }
        throw new JSONException("Could not get conference start from " + sessionJSONArray);
    }

    /**
     * ["#a", "#b"] gives "#a,#b", and an empty array gives an empty string. Each element is
     * appended by its string form, whatever its JSON type.
     */
    private static String joinHashtags(JSONArray hashArray) throws JSONException {
        StringBuilder hashtags = new StringBuilder();
        for (int i = 0; i < hashArray.length(); i++) {
            hashtags.append(hashArray.get(i));
            if (i + 1 < hashArray.length()) {
                hashtags.append(",");
            }
        }
        return hashtags.toString();
    }

    /**
     * Lets "conference" be either an array or a single object; an object is wrapped into a
     * one-element array by parsing its text again. Any other value, or a parse failure, gives
     * null, and importConferences then skips conferences.
     */
    private static JSONArray toJsonArray(Object node) {
        try {
            if (node instanceof JSONArray) {
                return (JSONArray) node;
            } else if (node instanceof JSONObject) {
                JSONArray ja = new JSONArray("[" + node.toString() + "]");
                AppLogger.logEvent("Downloader", "Forcing JSON object to be an array: " + ja);
                return ja;
            }
            AppLogger.logDetail("Downloader", "Neither JSONObject nor JSONArray: " + node);
        } catch (JSONException e) {
            AppLogger.logDebugException("Downloader", e);
        }
        return null;
    }

    /**
     * Expects an object such as {"versionCode": 12} and returns 12. Throws JSONException when the
     * text is not an object or versionCode is missing.
     */
    public static int parseVersionCode(String jsonVersionCode) throws JSONException {
        JSONObject versionObject = new JSONObject(jsonVersionCode);
        return versionObject.getInt("versionCode");
    }

    /**
     * Runs only while the stored flag is unset. The flag is set even when no duplicate speakers
     * are found, so the check is not repeated on later imports.
     */
    private void resetDatabaseIfNeeded() {
        if (!dataStore.isCleanedUp()) {
            //Now make sure the database is clean
            if (database.hasDuplicateSpeakers()) {
                database.deleteSpeakersAndSessions();
            }
            dataStore.setCleanedUp(true);
        }
    }

    /**
     * Returns true only when every step finished without a JSONException. A failure stops the
     * remaining steps and skips the pruning, but rows already written stay. The DAO is closed on
     * both outcomes.
     */
    public boolean putJsonInDatabase(String sessionsJsonString) {
        boolean success = false;
        try {
            // The id snapshot must be taken before any insert, because the inserts shrink these
            // lists.
            loadExistingIds();
            resetDatabaseIfNeeded();
            AppLogger.logEvent("Downloader", "opening db");
            database.open();
            //Convert the string into a JSON-Object
            JSONObject jsonObj;
            jsonObj = new JSONObject(sessionsJsonString);
            //Let's do the conference first
            JSONArray conferencesJSONArray = toJsonArray(jsonObj.get("conference"));
            //Create a variable session with the sessions (an array)
            JSONArray sessionJSONArray = jsonObj.getJSONArray("sessions");
            AppLogger.logEvent("Downloader", "Going for conference");
            importConferences(conferencesJSONArray, sessionJSONArray);
            //Now sessions
            AppLogger.logEvent("Downloader", "Going for sessions");
            importSessions(sessionJSONArray);

            //Session types
            AppLogger.logEvent("Downloader", "Going for sessionTypes");
            // sessionTypes, speakers, tracks, sponsors and sponsor-types are required arrays; a
            // missing one throws and ends the import unsuccessfully.
            JSONArray typesJSONArray = jsonObj.getJSONArray("sessionTypes");
            importSessionTypes(typesJSONArray);
            //Speakers
            AppLogger.logEvent("Downloader", "Going for speakers");
            JSONArray speakerJSONArray = jsonObj.getJSONArray("speakers");
            importSpeakers(speakerJSONArray);
            //Let's go for tracks
            AppLogger.logEvent("Downloader", "Going for tracks");
            JSONArray trackJSONArray = jsonObj.getJSONArray("tracks");
            importTracks(trackJSONArray);
            //Let's do sponsors now
            AppLogger.logEvent("Downloader", "Going for sponsors");
            JSONArray sponsorsJSONArray = jsonObj.getJSONArray("sponsors");
            importSponsors(sponsorsJSONArray, conferenceId);
            //Let's do sponsor-types
            AppLogger.logEvent("Downloader", "Going for sponsor-types");
            JSONArray sponsortypesJSONArray = jsonObj.getJSONArray("sponsor-types");
            importSponsorTypes(sponsortypesJSONArray, conferenceId);

            //Now import the breaks
            if (jsonObj.has("breaks")) {
                JSONArray breaksJSONArray = jsonObj.getJSONArray("breaks");
                importBreaks(breaksJSONArray);
            } else {
                AppLogger.logEvent("Downloader", "No breaks found in JSON's first level");
            }
            //Remove the stored entries that were not contained in the JSON
            database.deleteIds(sessionIds, "session", "uniqueId");
            database.deleteIds(speakerIds, "speaker", "uniqueId");
            database.deleteIds(sponsorIds, "sponsor", "uniqueId");
            success = true;
        } catch (JSONException e) {
            AppLogger.logException("Downloader", e);
            AppLogger.reportException("Downloader", e);
        }
        AppLogger.logEvent("Downloader", "closing db");
        database.close();
        AppLogger.logEvent("Downloader", "putJsonInDatabase finished. Saved: " + success);
        return success;
    }

    private void skipDetails(JSONObject item, String name) {

    }

}
