/*
 * Manages the app's SQLite schema through Android's SQLiteOpenHelper. On first open it creates all
 * thirteen tables. When the schema version rises, it drops and recreates them and resets stored
 * download preferences. Three static arrays list table names, create statements and drop
 * statements in matching order. createTables and dropTables run those statements one by one. The
 * version number given to the superclass decides whether onCreate or onUpgrade runs.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import columns.SessionTypeColumns;
import columns.SponsorColumns;
import columns.SponsorTypeColumns;
import schema.SponsorTypesSchema;

import com.velrovia.apps.android.conference.basta.R;

import app.util.AppPreferences;

import app.logging.AppLogger;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Public list of table names, in the same order as the create and drop arrays; this class
	 * never reads it.
	 */
	public static String[] tableNames= new String[]{
		"sponsor",
		"sponsorType",
		"sponsorTypes",
		"conference",
		"session",
		"sessionType",
		"speaker",
		"speakerconference",
		"track",
		"trackconference",
		"sessionconference",
		"sessionspeaker",
		"sessiontrack"
	};
	/**
	 * The literal statements use plain create table without IF NOT EXISTS, so they fail if their
	 * tables already exist; for that reason onUpgrade drops everything before calling onCreate.
	 */
	private static String[] createStatements= new String[]{
		SponsorColumns.CREATE_TABLE,
		SponsorTypeColumns.CREATE_TABLE,
		SponsorTypesSchema.CREATE_TABLE,
		"create table conference( _id integer primary key autoincrement, name text not null, shortname text not null, uniqueId text not null, startDate text not null, endDate text not null, sessionDatesFinalised integer, websiteUrl text, twitterAccount text, hashtag text, street text, zipCode text, city text, locationName text, locationLat text, locationLong text, imageUrl text );",
		"create table session( _id integer primary key autoincrement, uniqueId text not null, name text not null, startDate text not null, endDate text not null, type text, details text, roomName text, roomFloor text, areaName text, areaColor text, url text, language text, favorite BOOLEAN );",
		SessionTypeColumns.CREATE_TABLE,
		"create table speaker( _id integer primary key autoincrement, uniqueId text not null, firstName text not null, lastName text not null, company text not null, details text, imageUrl text );",
		"create table speakerconference( _id integer primary key autoincrement, speakerId text not null, conferenceId text not null);",
		"create table track( _id integer primary key autoincrement, uniqueId text not null, name text not null, details text, orderNr integer );",
		"create table trackconference( _id integer primary key autoincrement, trackId text not null, conferenceId text not null);",
		"create table sessionconference( _id integer primary key autoincrement, sessionId text not null, conferenceId text not null);",
		"create table sessionspeaker( _id integer primary key autoincrement, sessionId text not null, speakerId text not null);",
		"create table sessiontrack( _id integer primary key autoincrement, sessionId text not null, trackId text not null);"
	};
	/**
	 * The literal drops use IF EXISTS, so a missing table raises no error during an upgrade.
	 */
	private static String[] dropStatements= new String[]{
		SponsorColumns.DROP_TABLE,
		SponsorTypeColumns.DROP_TABLE,
		SponsorTypesSchema.DROP_TABLE,
		"DROP TABLE IF EXISTS conference",
		"DROP TABLE IF EXISTS session",
		SessionTypeColumns.DROP_TABLE,
		"DROP TABLE IF EXISTS speaker",
		"DROP TABLE IF EXISTS speakerconference",
		"DROP TABLE IF EXISTS track",
		"DROP TABLE IF EXISTS trackconference",
		"DROP TABLE IF EXISTS sessionconference",
		"DROP TABLE IF EXISTS sessionspeaker",
		"DROP TABLE IF EXISTS sessiontrack"
	};
	/**
	 * Kept so onUpgrade can build AppPreferences.
	 */
	private Context context;
	
	/**
	 * If any statement throws, the loop stops and the tables listed after it are not created.
	 */
	private static  void createTables(SQLiteDatabase db) {
		for (String statement : createStatements)
			db.execSQL(statement);
	}
	
	private static  void dropTables(SQLiteDatabase db) {
		for (String statement : dropStatements)
			db.execSQL(statement);
	}
	
	public DatabaseHelper(Context context) {
		// The file name comes from a string resource; schema version 9 makes SQLiteOpenHelper call
		// onCreate for a new database and onUpgrade when the stored version is lower.
		super(context, context.getString(R.string.database_name), null, 9);
		this.context= context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}
	
	// Upgrades drop all tables and reset the stored download state before recreating the schema.
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// For example, an upgrade from 8 to 9 yields "from version 8 to 9".
		String message= (("from version " + oldVersion) + " to ") + newVersion;
		AppLogger.logEvent("SQLiteHelper", ("Upgrading database " + message));
		dropTables(db);
		AppPreferences preference= new AppPreferences(context);
		// The preferences are reset in the same pass as the tables, so download-related state
		// starts over together with the empty schema.
		preference.resetVersion();
		preference.setLanguages("");
		preference.setDownloadFinished(false);
		// Rebuilds the schema through the same path a fresh install uses.
		onCreate(db);
		AppLogger.logEvent("SQLiteHelper", ("Successfully upgraded database " + message));
	}
}
