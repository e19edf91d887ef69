package app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.velrovia.apps.android.conference.basta.R;

import java.io.File;

import app.schedule.data.ScheduleDao;
import app.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void upgradeDropsTheDataAndResetsTheDownloadState() {
        Application app = RuntimeEnvironment.getApplication();
        File file = app.getDatabasePath(app.getString(R.string.database_name));
        file.getParentFile().mkdirs();
        // A version 8 database with an old session table and row is built by hand, so opening it
        // through the DAO runs the upgrade.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table session( _id integer primary key autoincrement, uniqueId text, type text)");
        old.execSQL("insert into session (uniqueId, type) values ('s-old', 'talk')");
        old.setVersion(8);
        old.close();
        AppPreferences prefs = new AppPreferences(app);
        // Preferences are set to a finished download so that the reset is visible.
        prefs.setVersion(3);
        prefs.setLanguages("en,de,all");
        prefs.setDownloadFinished(true);

        ScheduleDao dao = new ScheduleDao(app);
        // The old row is gone: there are no non-break sessions, and the conferences table is
        // empty.
        assertNull(dao.getNonBreakSessions());
        assertEquals(0, dao.getConferences().size());
        // The upgrade resets the version to -1, the languages to empty and the download flag to
        // false.
        assertEquals(-1, prefs.getVersion());
        assertEquals("", prefs.getLanguages());
        assertFalse(prefs.isDownloadFinished());
    }
}
