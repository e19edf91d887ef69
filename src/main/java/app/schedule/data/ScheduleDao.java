/*
 * Reads and writes the conference schedule in a local SQLite database: conferences, sessions,
 * speakers, tracks, sponsors and the tables that link them. Queries go through queryCursor, which
 * opens the connection on demand and returns a cursor already on its first row, or null when
 * nothing matched. List getters walk such cursors with the row readers and close them. Writes go
 * through upsert, insertRow and the delete methods, each in a transaction that logs exceptions
 * instead of throwing them. Many of these writes use the connection without opening it, so callers
 * call open() before them and close() after.
 */
package app.schedule.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import app.database.DatabaseHelper;

import app.logging.Analytics;
import app.logging.AppLogger;
import app.logging.ErrorReporter;
import app.util.UrlUtil;

import columns.SessionColumns;
import columns.SessionTypeColumns;
import columns.SpeakerColumns;
import columns.SponsorColumns;
import columns.SponsorTypeColumns;

import model.Conference;
import model.SessionInfo;
import model.Speaker;
import model.Track;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds methods to access the Database.
 */
public class ScheduleDao {

	private static final String EQUALS = "=";

	/**
	 * Opened lazily by openDatabase, and reopened whenever it is null or closed. closeDatabase
	 * closes it but keeps the reference.
	 */
	private SQLiteDatabase database;

	private DatabaseHelper dbHelper;

	public ScheduleDao(Context context) {
		super();
		dbHelper = new DatabaseHelper(context);
	}

	/**
	 * Builds a Conference from the cursor's current row by column name. Every column read here
	 * except sessionDatesFinalised must be in the row.
	 */
	private Conference readConference(Cursor cursor) {
		Conference conference = new Conference();

		conference.setUniqueId(cursor.getString(cursor.getColumnIndex("uniqueId")));
		conference.setName(cursor.getString(cursor.getColumnIndex("name")));
		conference.setShortName(cursor.getString(cursor.getColumnIndex("shortname")));
		conference.setStartDate(cursor.getString(cursor.getColumnIndex("startDate")));
		conference.setEndDate(cursor.getString(cursor.getColumnIndex("endDate")));
		int sessionDatesFinalisedIndex = cursor.getColumnIndex("sessionDatesFinalised");
		if (sessionDatesFinalisedIndex == -1) {
			// column missing: default to true
			conference.setSessionDatesFinalised(true);
		} else {
			// Only a stored 1 counts as finalised. 0 or any other number gives false.
			conference.setSessionDatesFinalised(cursor.getInt(cursor.getColumnIndex("sessionDatesFinalised")) == 1);
		}
		conference.setWebsiteUrl(cursor.getString(cursor.getColumnIndex("websiteUrl")));
		conference.setTwitterAccount(cursor.getString(cursor.getColumnIndex("twitterAccount")));
		conference.setHashtag(cursor.getString(cursor.getColumnIndex("hashtag")));

		conference.setStreet(cursor.getString(cursor.getColumnIndex("street")));
		conference.setZipCode(cursor.getString(cursor.getColumnIndex("zipCode")));
		conference.setCity(cursor.getString(cursor.getColumnIndex("city")));
		conference.setLocationName(cursor.getString(cursor.getColumnIndex("locationName")));
		conference.setLocationLat(cursor.getString(cursor.getColumnIndex("locationLat")));
		conference.setLocationLong(cursor.getString(cursor.getColumnIndex("locationLong")));

		conference.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));
		return conference;
	}

	/**
	 * These helpers pass null for each missing argument down to the five-argument queryCursor, so
	 * they share its null-on-empty result.
	 */
	private Cursor queryColumns(String from, String[] projection) {
		return queryWhere(from, projection, null);
	}

	private Cursor queryWhere(String table, String[] projection, String where) {
		return queryCursor(table, projection, where, null);
	}

	private Cursor queryWhere(String table, String[] projection, String where, String[] whereArgs) {
		return queryCursor(table, projection, where, whereArgs, null);
	}

	/**
	 * Copies the values into a new array of ? arguments. A null value becomes the text "null"
	 * through String.valueOf.
	 */
	private static String[] selectionArgs(String... values) {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = String.valueOf(values[i]);
		}
		return result;
	}

	private Cursor queryCursor(String table, String[] projection, String where, String sortKey) {
		return queryCursor(table, projection, where, null, sortKey);
	}

	/**
	 * Returns the cursor already moved to its first row, so callers read that row before calling
	 * moveToNext and loop until isAfterLast. An empty result is closed and turned into null, so
	 * callers check for null rather than for a zero count.
	 */
	private Cursor queryCursor(String table, String[] projection, String where, String[] whereArgs, String sortKey) {
		openDatabase();

		final String dbTag = "Dao";

		Cursor c = database.query(table, projection, where, whereArgs, null, null, sortKey);
		if (c == null) {
			AppLogger.logEvent(dbTag, "Cursor null for selection " + where + " in table " + table);
			return null;
		}
		// moveToFirst both positions the cursor and reveals whether the result is empty.
		if (!c.moveToFirst()) {
			c.close();
			AppLogger.logEvent(dbTag, "Cursor empty for selection " + where + " in table " + table);
			return null;
		}
		return c;
	}

	private final static String favoritesOnlySuffix = " AND favorite = 1";

	private Cursor querySessions(String conferenceId, String language, String trackId, boolean favoritesOnly,
								 String sortKey, final String[] startingProjection, String from, String where) {
		return querySessions(conferenceId, language, trackId, favoritesOnly, sortKey, startingProjection, from,
				where, new ArrayList<String>());
	}

	/**
	 * Appends each optional filter as "AND ... ?" and adds its argument to whereArgs in
	 * placeholder order. The incoming where must already hold a condition, because every filter
	 * starts with AND. Example: conferenceId c1, trackId t1 and language en give the tables
	 * session s, sessionconference st and sessiontrack sessionTrackAlias, joined on s.uniqueId,
	 * with arguments c1, t1, en after any already in whereArgs.
	 */
	private Cursor querySessions(String conferenceId, String language, String trackId, boolean favoritesOnly,
								 String sortKey, final String[] startingProjection, String from, String where,
								 List<String> whereArgs) {
		String[] projection = startingProjection;
		String tableNames = from;
		// With a conference or track filter the query joins link tables. The projection then
		// switches to fixed s.-prefixed columns and the caller's projection is not used.
		if (UrlUtil.hasText(conferenceId) || UrlUtil.hasText(trackId)) {
			final String sessionTableAlias = "s";
			final String sessionTrackTableAlias = "sessionTrackAlias";
			final String sessionTableName = "session";
			final String sessionTrackTableName = "sessiontrack";
			final String sessionConferenceTableName = "sessionconference";
			final String sessionTableAliasDot = sessionTableAlias + ".";

			projection = new String[]{sessionTableAliasDot + "_id",
					sessionTableAliasDot + "uniqueId", sessionTableAliasDot + "name",
					sessionTableAliasDot + "startDate", sessionTableAliasDot + "endDate",
					sessionTableAliasDot + "type", sessionTableAliasDot + "roomName",
					sessionTableAliasDot + "roomFloor", sessionTableAliasDot + "areaName",
					sessionTableAliasDot + "areaColor", sessionTableAliasDot + "language",
					sessionTableAliasDot + "favorite"};
			if (UrlUtil.hasText(conferenceId)) {
				tableNames = sessionTableName + " " + sessionTableAlias + ", " + sessionConferenceTableName + " st";
				where = where + " AND st.sessionId" + EQUALS + sessionTableAliasDot + "uniqueId AND st.conferenceId"
						+ EQUALS + "?";
				whereArgs.add(conferenceId);
			}
			if (UrlUtil.hasText(trackId)) {
				// Detects that the conference join already built the table list, so the track
				// table is appended to it instead of replacing it.
				if (tableNames.contains(sessionTableName + " " + sessionTableAlias + ", ")) { // if there was conference
					// id
					tableNames = tableNames + ", " + sessionTrackTableName + " " + sessionTrackTableAlias;
				} else {
					tableNames = sessionTableName + " " + sessionTableAlias + ", " + sessionTrackTableName + " "
							+ sessionTrackTableAlias;
				}

				where = where + " AND  " + sessionTrackTableAlias + ".sessionId" + EQUALS
						+ sessionTableAliasDot + "uniqueId AND  " + sessionTrackTableAlias + ".trackId"
						+ EQUALS + "?";
				whereArgs.add(trackId);
			}
		}

		if (favoritesOnly) {
			where += favoritesOnlySuffix;
		}
		String languageFilter = " AND language = ?";

		// A language only filters when UrlUtil.hasText accepts it; otherwise sessions in every
		// language match.
		if (UrlUtil.hasText(language)) {
			where += languageFilter;
			whereArgs.add(language);
		}
		// The list becomes an array in the same order as the placeholders. An empty list gives an
		// empty array.
		return queryCursor(tableNames, projection, where, whereArgs.toArray(new String[whereArgs.size()]), sortKey);
	}

	/**
	 * Reads the current row into a SessionInfo. The cursor must carry uniqueId, name and imageUrl.
	 */
	private SessionInfo readSessionType(Cursor cursor) {
		String id = cursor.getString(cursor.getColumnIndex("uniqueId"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String iconUrl = cursor.getString(cursor.getColumnIndex("imageUrl"));
		return new SessionInfo(id, name, iconUrl);
	}

	// TODO Should this really be public?
	public static Speaker readSpeaker(Cursor cursor) {
		// Reads the current row. uniqueId, firstName, lastName, company and imageUrl must be in
		// the projection; details is optional.
		Speaker speaker = new Speaker(cursor.getString(cursor.getColumnIndex("uniqueId")));

		speaker.setFirstName(cursor.getString(cursor.getColumnIndex("firstName")));
		speaker.setLastName(cursor.getString(cursor.getColumnIndex("lastName")));

		int detailsIndex = cursor.getColumnIndex("details");
		if (detailsIndex > -1) {
			// the details column is not part of every projection
			speaker.setDetails(cursor.getString(detailsIndex));
		}

		speaker.setCompany(cursor.getString(cursor.getColumnIndex("company")));
		speaker.setImageUrl(cursor.getString(cursor.getColumnIndex("imageUrl")));

		return speaker;
	}

	private Track readTrack(Cursor cursor) {
		Track track = new Track();

		track.setUniqueId(cursor.getString(cursor.getColumnIndex("uniqueId")));
		track.setName(cursor.getString(cursor.getColumnIndex("name")));

		return track;
	}

	public static boolean isFavorite(Cursor cursor) {
		// Any non-zero stored value counts as a favourite.
		return cursor.getInt(cursor.getColumnIndex("favorite")) != 0;
	}

	/**
	 * Closes only an open connection. The field keeps the closed object, and openDatabase replaces
	 * it on the next query.
	 */
	private void closeDatabase() {
		final String dbTag = "Dao";
		AppLogger.logEvent(dbTag, "closeDatabase()");

		if (database != null && database.isOpen()) {
			AppLogger.logEvent(dbTag, "closing db");
			database.close();
			AppLogger.logEvent(dbTag, "db closed");
		}
	}

	/**
	 * Inserts only when exists is false. With exists true the transaction ends without being
	 * marked successful, so nothing is written. A failed insert is logged, not thrown, and is
	 * rolled back. The connection must already be open.
	 */
	private void insertRow(ContentValues values, String table, boolean exists) {
		final String dbTag = "Dao";

		try {
			database.beginTransaction();
			if (!exists) {
				database.insert(table, null, values);
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			AppLogger.logException(dbTag, e);
		} finally {
			database.endTransaction();
		}
	}

	private void openDatabase() {
		final String dbTag = "Dao";
		AppLogger.logEvent(dbTag, "openDatabase()");

		if (database == null || !database.isOpen()) {
			AppLogger.logEvent(dbTag, "opening db");
			// The one writable connection serves both reads and writes through this shared field.
			database = dbHelper.getWritableDatabase();
			AppLogger.logEvent(dbTag, "db opened");
		}

	}

	/**
	 * Checks the key first, then updates the row whose keyCol matches or inserts a new row.
	 * Example: values with uniqueId u7 for table track update track where uniqueId=u7 if that row
	 * exists, and are inserted otherwise. The lookup runs outside the transaction, and like the
	 * write it needs an open connection. A failed write is logged and rolled back rather than
	 * thrown.
	 */
	private void upsert(ContentValues values, String table, String keyCol) {
		final String dbTag = "Dao";
		boolean exists = existsByKey(values.getAsString(keyCol), table, keyCol);

		try {
			database.beginTransaction();
			if (exists) { // update the existing row
				String key = values.getAsString(keyCol);
				database.update(table, values, keyCol + "=?", selectionArgs(key));
			} else { // insert a new row
				database.insert(table, null, values);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AppLogger.logException(dbTag, e);
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Wraps a column or literal in UPPER so a comparison ignores case, as in
	 * UPPER(type)!=UPPER('break').
	 */
	private static String upperCase(String col) {
		return "UPPER(" + col + ")";
	}

	/**
	 * True when a row matches both key values taken from values. Example: sponsorId and
	 * sponsorTypeId give sponsorId=? AND sponsorTypeId=? with those two values as arguments.
	 */
	private boolean existsByTwoKeys(ContentValues values, String table, String[] columns, String keyCol, String sndKeyCol) {
		String where = keyCol + "=? AND " + sndKeyCol + "=?";
		return exists(table, columns, where,
				selectionArgs(values.getAsString(keyCol), values.getAsString(sndKeyCol)));
	}

	private boolean exists(String table, String[] columns, String where) {
		return exists(table, columns, where, null);
	}

	/**
	 * Counts matching rows on the current connection and closes the cursor before returning. Any
	 * positive count means the row exists.
	 */
	private boolean exists(String table, String[] columns, String where, String[] whereArgs) {
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables(table);
		Cursor c = sqLiteQueryBuilder.query(database, columns, where, whereArgs, null, null, null);
		boolean exists = c.getCount() > 0;

		c.close();
		return exists;
	}

	private boolean existsByKey(String key, String table, String keyCol) {
		return exists(table, new String[]{keyCol}, keyCol + "=?", selectionArgs(key));
	}

	@Deprecated
	/**
	 * return all sessions, except sessions with type BREAK
	 */
	public Cursor getNonBreakSessions() {
		// Comparing in upper case drops break in any letter case. Under SQL rules a row with a
		// NULL type also fails the != test and is left out.
		return queryCursor("session", null, upperCase("type") +
				"!=" + upperCase("'break'"), "startDate ASC, endDate ASC");
	}

	public Cursor getAllSpeakers() {
		// A null conference id selects the plain speaker table with no join.
		final String conferenceId = null;
		return getSpeakers(conferenceId);
	}

	/**
	 * Without a conference id, lists every speaker. With one, joins speakerconference on speakerId
	 * to keep only that conference's speakers. Both sort by last name ignoring case and return
	 * null when nothing matches.
	 */
	public Cursor getSpeakers(String conferenceId) {
		String[] projection = new String[]{"_id", "uniqueId", "firstName", "company", "lastName", "imageUrl"};
		String from = "speaker";
		String where = null;
		if (UrlUtil.hasText(conferenceId)) {
			final String speakerTableAlias = "s";
			final String speakerTableAliasDot = speakerTableAlias + ".";
			final String speakerConferenceTableName = "speakerconference";
			projection = new String[]{speakerTableAliasDot + "_id", speakerTableAliasDot + "uniqueId",
					speakerTableAliasDot + "firstName", speakerTableAliasDot + "company",
					speakerTableAliasDot + "lastName", speakerTableAliasDot + "imageUrl"};
			from = "speaker " + speakerTableAlias + ", " + speakerConferenceTableName + " st";
			where = "st.speakerId" + EQUALS + speakerTableAliasDot
					+ "uniqueId AND st.conferenceId" + EQUALS
					+ "?";
			return queryCursor(from, projection, where, selectionArgs(conferenceId), "lastName COLLATE NOCASE ASC");
		}

		return queryCursor(from, projection, where, "lastName COLLATE NOCASE ASC");
	}

	public Cursor getSponsors() {
		String[] projection = new String[]{"_id", "uniqueId"};
		// Only ids are returned, or null when there are no sponsors.
		return queryCursor("sponsor", projection, null, null);
	}

	/**
	 * @return list of all tracks (all conferences)
	 */
	public List<Track> getAllTracks() {
		final String conferenceId = null;
		return getTracks(conferenceId);
	}

	/**
	 * Uses the same join pattern as getSpeakers, through trackconference, ordered by orderNr. The
	 * cursor is read to the end and closed, so no match gives an empty list, not null.
	 */
	public List<Track> getTracks(String conferenceId) {
		String from = "track";
		String[] projection = new String[]{"_id", "name", "uniqueId", "orderNr"};
		String where = null;
		String[] whereArgs = null;
		if (UrlUtil.hasText(conferenceId)) {
			final String trackTableAlias = "s";
			final String trackTableAliasDot = trackTableAlias + ".";
			final String trackConferenceTableName = "trackconference";
			projection = new String[]{trackTableAliasDot + "_id", trackTableAliasDot + "uniqueId",
					trackTableAliasDot + "name", trackTableAliasDot + "orderNr"};

			from = "track " + trackTableAlias + ", " + trackConferenceTableName + " st";
			where = "st.trackId" + EQUALS + trackTableAliasDot
					+ "uniqueId AND st.conferenceId" + EQUALS
					+ "?";
			whereArgs = selectionArgs(conferenceId);
		}

		Cursor tracksCursor = queryCursor(from, projection, where, whereArgs, "orderNr ASC");
		List<Track> trackList = new ArrayList<Track>();
		if (tracksCursor != null) {
			while (!tracksCursor.isAfterLast()) {
				trackList.add(readTrack(tracksCursor));
				tracksCursor.moveToNext();
			}
			tracksCursor.close();
		}

		return trackList;
	}

	/**
	 * @param conferenceId
	 * @return A conference with the given id
	 */
	public Conference getConference(String conferenceId) {
		// Loads every conference and scans for a matching id. Returns null and logs when none
		// matches.
		Conference conference = null;
		List<Conference> conferences = getConferences();
		for (Conference conf : conferences) {
			if (conf.getUniqueId().equals(conferenceId)) {
				conference = conf;
				break;
			}
		}
		if (conference == null) {
			AppLogger.logDetail("Dao", "No conference found with id " + conferenceId);
		}
		return conference;
	}

	public List<Conference> getConferences() {
		List<Conference> conferenceList = new ArrayList<Conference>();
		// Reads every conference row in storage order. An empty table gives an empty list.
		Cursor conferencesCursor = queryCursor("conference", null, null, null);
		if (conferencesCursor != null) {
			while (!conferencesCursor.isAfterLast()) {
				conferenceList.add(readConference(conferencesCursor));
				conferencesCursor.moveToNext();
			}
			conferencesCursor.close();
		}
		return conferenceList;
	}

	public List<Map<String, String>> getSponsorsWithTypes() {
		// One entry per sponsor type of each sponsor,
		// so a sponsor with multiple sponsortypes appears multiple times.
		List<String> projection = new ArrayList<String>(Arrays.asList("_id", "uniqueId", "name", "imageUrl", "url_target"));
		// Each sponsor triggers its own sponsorType query on its uniqueId. A sponsor with no type
		// rows gets a null cursor and adds no entry. Example: a sponsor with two type rows yields
		// two maps that share name, imageUrl and url_target but differ in sponsorTypeId.
		Cursor sponsors = queryColumns("sponsor", projection.toArray(new String[]{}));
		ArrayList<Map<String, String>> sponsorsList = new ArrayList<Map<String, String>>();
		String uniqueIdStr;

		if (sponsors != null) {
			while (!sponsors.isAfterLast()) {
				uniqueIdStr = sponsors.getString(sponsors.getColumnIndex("uniqueId"));
				String where = "sponsorId = ?";
				Cursor sponsortypes = queryWhere("sponsorType", SponsorTypeColumns.PROJECTION, where,
						selectionArgs(uniqueIdStr));
				if (sponsortypes != null) { // we have to join sponsor with all the types
					while (!sponsortypes.isAfterLast()) {
						// Finally, add one to the list
						String name = sponsors.getString(sponsors.getColumnIndex("name"));
						String logoUrl = sponsors.getString(sponsors.getColumnIndex("imageUrl"));
						String sponsorUrl = sponsors.getString(sponsors.getColumnIndex("url_target"));
						String sponsorTypeId = sponsortypes.getString(sponsortypes.getColumnIndex("sponsorTypeId"));
						Map<String, String> map = new HashMap<String, String>();
						map.put("uniqueId", uniqueIdStr);
						map.put("name", name);
						map.put("imageUrl", logoUrl);
						map.put("url_target", sponsorUrl);
						map.put("sponsorTypeId", sponsorTypeId);
						sponsorsList.add(map);

						sponsortypes.moveToNext();
					}
					sponsortypes.close();
				}
				sponsors.moveToNext();
			}
			sponsors.close();
		}
		onSponsorsListed(sponsorsList);

		return sponsorsList;
	}

	private void onSponsorsListed(ArrayList<Map<String, String>> sponsorsList) {
		// no-op
	}

	public Cursor getFilteredSessions(String conferenceId, String language, String trackId, boolean favoritesOnly, String dayId) {
		final String sortKey = "startDate ASC, endDate ASC";
		final String[] projection = SessionColumns.PROJECTION;
		final String table = "session";

		// By default, break sessions in any letter case are left out.
		String where = upperCase("type") + "!=" + upperCase("'break'");
		List<String> whereArgs = new ArrayList<String>();
		// A dayId replaces that default with a substring match on startDate; dayId 3 gives the
		// argument %3%. This argument comes before any that the join filters add.
		if (dayId != null) {
			where = "startDate LIKE ?";
			whereArgs.add("%" + dayId + "%");
		}
		return querySessions(conferenceId, language, trackId, favoritesOnly, sortKey, projection, table, where,
				whereArgs);
	}

	/**
	 * Returns the matching session on its first row, or null when the id is unknown.
	 */
	public Cursor getSession(String id) {
		String where = "uniqueId = ?";
		return queryWhere("session", SessionColumns.PROJECTION, where, selectionArgs(id));
	}

	/**
	 * Finds session type info for the given ID. Returns null if it can't be found.
	 *
	 * @param sessionTypeId
	 * @return
	 */
	public SessionInfo getSessionType(String sessionTypeId) {
		// Reads every session type on each call and returns the first one whose id is equal.
		for (SessionInfo sessionType : getSessionTypes()) {
			if (sessionType.getId().equals(sessionTypeId)) {
				return sessionType;
			}
		}
		// A break id in any letter case gets a stand-alone type with no name or icon when the
		// table has no entry for it.
		if ("break".equalsIgnoreCase(sessionTypeId)) {
			return new SessionInfo("break", null, null);
		}
		AppLogger.logEvent("Dao", "No session type found with id " + sessionTypeId);
		return null;
	}

	/**
	 * Joins sessionspeaker to list a speaker's sessions in time order. Returns null when the
	 * speaker has none.
	 */
	public Cursor getSessionsForSpeaker(String speakerId) {
		final String table = "session";
		final String sessionTableAlias = "s";
		final String sessionTableAliasDot = sessionTableAlias + ".";
		// TODO take this away from here
		final String speakersTableName = "sessionspeaker";
		String[] projection = new String[]{sessionTableAliasDot + "_id", sessionTableAliasDot + "uniqueId",
				sessionTableAliasDot + "type", sessionTableAliasDot + "name",
				sessionTableAliasDot + "favorite", sessionTableAliasDot + "startDate",
				sessionTableAliasDot + "endDate", sessionTableAliasDot + "language"};

		String from = table + " " + sessionTableAlias + ", " + speakersTableName + " st";
		String where = "st.sessionId" + EQUALS + sessionTableAliasDot + "uniqueId"
				+ " AND st.speakerId" + EQUALS + "?";
		String orderBy = sessionTableAliasDot + "startDate ASC, " + sessionTableAliasDot + "endDate ASC";

		return queryCursor(from, projection, where, selectionArgs(speakerId), orderBy);
	}

	/**
	 * Reads the one matching row into a Speaker and closes the cursor. Returns null when no row
	 * matches.
	 */
	public Speaker getSpeaker(String speakerId) {
		String where = "uniqueId = ?";
		Cursor speaker = queryWhere("speaker", SpeakerColumns.PROJECTION, where, selectionArgs(speakerId));
		if (speaker != null) {
			Speaker speakerDto = readSpeaker(speaker);
			speaker.close();
			return speakerDto;
		} else {
			return null;
		}
	}

	/**
	 * Joins sessionspeaker to collect a session's speakers ordered by last name. The cursor is
	 * read to the end and closed, so no speakers gives an empty list.
	 */
	public List<Speaker> getSpeakersForSession(String sessionUId) {
		final String speakersTableAlias = "s";
		final String speakersTableAliasDot = speakersTableAlias + ".";
		final String table = "speaker";
		final String speakerSessionTableName = "sessionspeaker";
		String[] projection = new String[]{speakersTableAliasDot + "_id", speakersTableAliasDot + "uniqueId",
				speakersTableAliasDot + "firstName", speakersTableAliasDot + "lastName",
				speakersTableAliasDot + "company", speakersTableAliasDot + "imageUrl"};
		String from = table + " " + speakersTableAlias + ", " + speakerSessionTableName + " st";
		String where = "st.speakerId" + EQUALS + speakersTableAliasDot
				+ "uniqueId AND st.sessionId" + EQUALS
				+ "?";
		String orderBy = speakersTableAliasDot + "lastName ASC";

		Cursor speakersCursor = queryCursor(from, projection, where, selectionArgs(sessionUId), orderBy);
		List<Speaker> speakerList = new ArrayList<Speaker>();

		if (speakersCursor != null) {
			while (!speakersCursor.isAfterLast()) {
				speakerList.add(readSpeaker(speakersCursor));
				speakersCursor.moveToNext();
			}
			speakersCursor.close();
		}
		return speakerList;
	}

	public Cursor getSponsor(String sponsorId) {
		String where = "uniqueId = ?";
		return queryWhere("sponsor", SponsorColumns.PROJECTION, where, selectionArgs(sponsorId));
	}

	/**
	 * Reads name from the sponsorTypes table, which is a different table from the sponsorType link
	 * table used by getSponsorsWithTypes. A missing row or a stored empty name returns the empty
	 * string and reports a content error.
	 */
	public String getSponsorTypeName(String sponsortypeid) {
		String where = "uniqueId = ?";
		Cursor sponsorTypes = queryWhere("sponsorTypes", new String[]{"uniqueId", "name"}, where,
				selectionArgs(sponsortypeid));

		String name = "";
		int index;
		if (sponsorTypes != null && (index = sponsorTypes.getColumnIndex("name")) >= 0 && sponsorTypes.getCount() > 0) {
			name = sponsorTypes.getString(index);
			sponsorTypes.close();
		}
		if (name.isEmpty()) {
			ErrorReporter.logContentError("Dao", "Couldn't get name for sponsortypeid  " + sponsortypeid);
		}
		return name;
	}

	/**
	 * Returns orderNr for the type, or -1 when the row or the column is missing. Any -1, stored or
	 * missing, triggers a content error report.
	 */
	public int getSponsorTypeOrder(String sponsortypeid) {
		String where = "uniqueId = ?";
		Cursor sponsorTypes = queryWhere("sponsorTypes", new String[]{"uniqueId", "orderNr"}, where,
				selectionArgs(sponsortypeid));

		int order = -1, index = 0;
		if (sponsorTypes != null) {
			if ((index = sponsorTypes.getColumnIndex("orderNr")) >= 0 && sponsorTypes.getCount() > 0) {
				order = sponsorTypes.getInt(index);
			}
			sponsorTypes.close();
		}
		if (order == -1) {
			ErrorReporter.logContentError("Dao", "Couldn't get order for sponsorTypeId " + sponsortypeid);
		}
		return order;
	}

	/**
	 * Cleans Database Tables
	 */
	public void cleanDatabase() {
		final String dbTag = "Dao";
		openDatabase();
		try {
			AppLogger.logEvent(dbTag, "cleaning Database");

			// All tables listed by DatabaseHelper are emptied in one transaction, so a failure on
			// any table rolls back every delete. The tables themselves remain.
			database.beginTransaction();
			for (String table : DatabaseHelper.tableNames) {
				database.delete(table, null, null);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AppLogger.logException(dbTag, e);
		} finally {
			database.endTransaction();
		}
		AppLogger.logEvent(dbTag, "cleaned Database");
		// The connection is closed here, so later writes need open() again.
		closeDatabase();
	}

	/**
	 * Compares the number of distinct first and last name pairs with the total number of speaker
	 * rows. Example: 10 rows with 9 distinct pairs returns true and reports both counts. The
	 * connection is closed on both paths.
	 */
	public boolean hasDuplicateSpeakers() {
		openDatabase();
		Cursor distinct = database.rawQuery("SELECT DISTINCT firstName,lastName FROM speaker", null);
		Cursor all = database.query("speaker", null, null, null, null, null, null);
		if (distinct.getCount() != all.getCount()) {
			ErrorReporter.logThrowable("Dao", new ErrorReporter.ReportedException(distinct.getCount() + " unique-all " + all.getCount()));
			distinct.close();
			all.close();
			closeDatabase();
			return true;
		} else {
			distinct.close();
			all.close();
			closeDatabase();
			return false;
		}
	}

	/**
	 * Closes the database.
	 */
	public void close() {
		closeDatabase();
	}

	/**
	 * Opens the database.
	 */
	public void open() {
		openDatabase();
	}

	/**
	 * Inserts only when no row already has the same pair of key values. An existing row is left as
	 * it is, not updated.
	 */
	public void saveIfNotExists(ContentValues values, String table, String[] keyProjection, String twinKeyCol1, String twinKeyCol2) {
		boolean exists = this.existsByTwoKeys(values, table, keyProjection, twinKeyCol1, twinKeyCol2);
		insertRow(values, table, exists);
	}

	/**
	 * Sets the favorite flag in its own transaction, then reads the session and its speakers again
	 * to report the change to Analytics.
	 */
	public void setFavorite(String conferenceId, String sessionId, boolean favorite) {
		final String table = "session";
		// TODO test if sessions exists
		openDatabase();

		final String dbTag = "Dao";
		ContentValues values = new ContentValues();
		values.put("favorite", favorite);

		try {
			AppLogger.logEvent(dbTag, "setting a favorite");
			database.beginTransaction();
			String where = "uniqueId = ?";
			database.update(table, values, where, selectionArgs(sessionId));
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AppLogger.logException(dbTag, e);
		} finally {
			database.endTransaction();
		}

		// The update is already committed at this point, so a failing analytics call cannot undo
		// it. getSession returns null for an unknown id, and the exception that follows is logged.
		Cursor session = getSession(sessionId);

		try {
			Analytics.toggleSessionFavourite(conferenceId, sessionId, session.getString(session.getColumnIndex("name")),
					Analytics.speakerNames(getSpeakersForSession(sessionId)), favorite);
		} catch (NullPointerException e) {
			AppLogger.logException(dbTag, e);
		}
		if (session != null) {
			session.close();
		}
	}

	/**
	 * Each update method below upserts one row keyed by uniqueId into its table. The connection
	 * must already be open.
	 */
	public void updateConference(ContentValues data) {
		upsert(data, "conference", "uniqueId");
	}

	public void updateSession(ContentValues data) {
		upsert(data, "session", "uniqueId");
	}

	public void updateSessionType(ContentValues data) {
		upsert(data, "sessionType", "uniqueId");
	}

	public void updateSpeaker(ContentValues data) {
		upsert(data, "speaker", "uniqueId");
	}

	public void updateSponsorTypes(ContentValues data) {
		upsert(data, "sponsorTypes", "uniqueId");
	}

	public void updateSponsor(ContentValues data) {
		upsert(data, "sponsor", "uniqueId");
	}

	public void updateTrack(ContentValues data) {
		upsert(data, "track", "uniqueId");
	}

	/**
	 * Link rows are keyed by the pair sponsorId and sponsorTypeId; a pair that already exists is
	 * not inserted again.
	 */
	public void insertSponsorType(ContentValues data) {
		insertRow(data, "sponsorType", existsByTwoKeys(data, "sponsorType", SponsorTypeColumns.PROJECTION, "sponsorId", "sponsorTypeId"));
	}

	/**
	 * Deletes each id in its own transaction, so a failing delete is logged and the others still
	 * go through. An empty list does nothing and logs nothing. The connection must already be
	 * open.
	 */
	public void deleteIds(List<String> ids, String table, String uidCol) {
		final String dbTag = "Dao";
		if (!ids.isEmpty()) {
			AppLogger.logEvent(dbTag, "Deleting this IDs from table " + table + ": " + ids);
			for (String id : ids) {
				try {
					database.beginTransaction();
					String where = uidCol + " = ?";
					database.delete(table, where, selectionArgs(id));
					database.setTransactionSuccessful();
				} catch (Exception e) {
					AppLogger.logException(dbTag, e);
				} finally {
					database.endTransaction();
				}
			}
			AppLogger.logEvent(dbTag, ids.size() + " IDs were deleted.");
		}

	}

	/**
	 * Each of these single-table delete methods empties its table in a transaction on an already
	 * open connection. Errors are logged, not thrown.
	 */
	public void deleteSessionConferences() {
		final String dbTag = "Dao";
		try {
			database.beginTransaction();
			database.delete("sessionconference", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AppLogger.logException(dbTag, e);
		} finally {
			database.endTransaction();
		}
	}

	public void deleteSessionSpeakers() {
		final String dbTag = "Dao";
		try {
			database.beginTransaction();
			database.delete("sessionspeaker", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AppLogger.logException(dbTag, e);
		} finally {
			database.endTransaction();
		}
	}

	public void deleteSessionTracks() {
		final String dbTag = "Dao";
		try {
			database.beginTransaction();
			database.delete("sessiontrack", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AppLogger.logException(dbTag, e);
		} finally {
			database.endTransaction();
		}
	}

	public void deleteSpeakerConferences() {
		final String dbTag = "Dao";
		try {
			database.beginTransaction();
			database.delete("speakerconference", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AppLogger.logException(dbTag, e);
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Opens the connection itself and clears session and speaker in one transaction, so both
	 * tables are emptied or neither is. Then it closes the connection.
	 */
	public void deleteSpeakersAndSessions() {
		final String dbTag = "Dao";
		openDatabase();
		try {
			AppLogger.logEvent(dbTag, "deleting Speakers And Sessions");
			database.beginTransaction();
			database.delete("session", null, null);
			database.delete("speaker", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AppLogger.logException(dbTag, e);
		} finally {
			database.endTransaction();
		}
		AppLogger.logEvent(dbTag, "Speakers And Sessions deleted");
		closeDatabase();
	}

	public void deleteTrackConferences() {
		final String dbTag = "Dao";
		try {
			database.beginTransaction();
			database.delete("trackconference", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AppLogger.logException(dbTag, e);
		} finally {
			database.endTransaction();
		}
	}

	public void deleteTracks() {
		final String dbTag = "Dao";
		try {
			database.beginTransaction();
			database.delete("track", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			AppLogger.logException(dbTag, e);
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Reads every session type in storage order. An empty table gives an empty list.
	 * getSessionType calls this on every lookup.
	 */
	public List<SessionInfo> getSessionTypes() {
		final String[] projection = SessionTypeColumns.PROJECTION;
		final String from = "sessionType";
		final String where = null;
		final String orderBy = null;
		Cursor sessionTypesCursor = queryCursor(from, projection, where, orderBy);
		List<SessionInfo> sessionTypeList = new ArrayList<SessionInfo>();
		if (sessionTypesCursor != null) {
			while (!sessionTypesCursor.isAfterLast()) {
				sessionTypeList.add(readSessionType(sessionTypesCursor));
				sessionTypesCursor.moveToNext();
			}
			sessionTypesCursor.close();
		}
		return sessionTypeList;
	}
}
