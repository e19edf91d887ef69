package model;

import android.content.res.Resources;

import com.velrovia.apps.android.conference.lib.MyApp;

import app.schedule.data.ScheduleDao;
import app.util.AppPreferences;
import plist.parser.ConfAppPlistParser;

/**
 * Finds the conference the app shows: the one chosen from the plist's conference selections, or
 * else the plist's own conference_unique_id.
 */
public class ConferenceManager {
    private static ConferenceManager instance;

    public static ConferenceManager getInstance() {
        if (instance == null) {
            instance = new ConferenceManager();
        }
        return instance;
    }

    /**
     * Returns null while the conference is not in the database.
     */
    public Conference getCurrent(ScheduleDao database, Resources resources) {
        String selected = new AppPreferences(MyApp.getInstance()).getConferenceSelected();
        String conferenceId = selected != null
                ? ConfAppPlistParser.getConferenceId(resources, selected)
                : ConfAppPlistParser.getUniqueId(resources);
        return database.getConference(conferenceId);
    }

    public Conference getCurrentConference(ScheduleDao database, Resources resources) {
        return getCurrent(database, resources);
    }

    public Conference loadConference(ScheduleDao database, Resources resources) {
        return getCurrent(database, resources);
    }

    public Conference getConference(ScheduleDao database, Resources resources) {
        return getCurrent(database, resources);
    }
}
