/*
 * Loads sample data and checks the DAO's session filter, whose conference, language, track,
 * favourites and day conditions must all hold at once, plus the sponsor-type lookups and their
 * defaults for unknown ids. filtered() turns the result into a space-separated id list, so result
 * order is checked too.
 */
package app.schedule.data;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import testsupport.SampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDaoTest {
    private final ScheduleDao dao = new ScheduleDao(RuntimeEnvironment.getApplication());

    @Test
    public void filteredSessionsMatchEveryGivenFilter() throws Exception {
        SampleData.load();
        // With no filter, four sessions come back in this order, and the lunch break is not among
        // them.
        assertEquals("s-keynote s-kotlin s-testing s-cloud ", filtered(null, null, null, false, null));
        assertEquals("s-cloud ", filtered("conf-autumn", null, null, false, null));
        assertEquals("s-kotlin s-testing ", filtered(null, null, "tr-mobile", false, null));
        assertEquals("s-kotlin s-cloud ", filtered(null, "de", null, false, null));
        // Conference, language and track combine: only sessions matching all three remain.
        assertEquals("s-keynote s-testing ", filtered("conf-spring", "en", "tr-web", false, null));
        // A combination no session meets gives a null cursor, read here as an empty string.
        assertEquals("", filtered("conf-autumn", "en", null, false, null));
        // A day brings its breaks too.
        assertEquals("s-keynote s-kotlin s-lunch ", filtered(null, null, null, false, "2036-05-12"));
        assertEquals("s-keynote ", filtered("conf-spring", null, "tr-web", false, "2036-05-12"));
        // Marks one session as a favourite. Favourites-only then keeps just that session, and
        // still combines with the other filters and the day.
        dao.setFavorite("ScheduleDaoTest", "s-testing", true);
        assertEquals("s-testing ", filtered(null, null, null, true, null));
        assertEquals("s-testing ", filtered("conf-spring", "en", "tr-mobile", true, "2036-05-13"));
        assertEquals("", filtered(null, null, null, true, "2036-05-12"));
    }

    @Test
    public void unknownSponsorTypesHaveNoNameAndOrderMinusOne() throws Exception {
        SampleData.load();
        assertEquals("Silver", dao.getSponsorTypeName("st-silver"));
        assertEquals(2, dao.getSponsorTypeOrder("st-silver"));
        // An unknown type id gives an empty name and order −1, not null or an exception.
        assertEquals("", dao.getSponsorTypeName("st-none"));
        assertEquals(-1, dao.getSponsorTypeOrder("st-none"));
    }

    /** The ids of the sessions found, each followed by a space; empty when none (a null cursor). */
    private String filtered(String conferenceId, String language, String trackId, boolean favoritesOnly, String day) {
        Cursor sessions = dao.getFilteredSessions(conferenceId, language, trackId, favoritesOnly, day);
        String ids = "";
        // The loop reads before moving, so it relies on the DAO returning a cursor already on its
        // first row.
        while (sessions != null && !sessions.isAfterLast()) {
            ids += sessions.getString(sessions.getColumnIndex("uniqueId")) + " ";
            sessions.moveToNext();
        }
        return ids;
    }
}
