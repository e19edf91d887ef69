/*
 * Tests ScheduleActivity's day pages, session rows, filter drawer and favourites, and checks
 * SessionCursorAdapter headers and FilterAdapter sort order directly. SampleData.load stores the
 * sample, optionally with text replaced in pairs of old and new, and open() builds the activity
 * and waits until every day's loader has delivered. rows() and drawer() flatten what is visible
 * into "|"-separated strings so whole lists compare in one assertion.
 */
package com.velrovia.apps.android.conference.lib.ui.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.MatrixCursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.ui.session.SessionDetailsActivity;

import java.text.Collator;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import app.schedule.data.ScheduleDao;
import app.schedule.ui.DayPagerAdapter;
import app.schedule.ui.SessionCursorAdapter;
import app.util.AppPreferences;
import columns.SessionColumns;
import filter.FilterAdapter;
import filter.FilterAdapter.FilterItem;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import testsupport.AtTheConference;
import testsupport.Looping;
import testsupport.SampleData;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);
    private ScheduleActivity schedule;
    /**
     * The pager's adapter, set by open(); viewAt gives the page view of a day.
     */
    private DayPagerAdapter days;

    @Rule
    public final AtTheConference zone = new AtTheConference();

    @Test
    public void eachConferenceDayHasAPageWithItsSessionsUnderTimeHeaders() throws Exception {
        SampleData.load();
        open();
        // The sample spreads its sessions over two days.
        assertEquals(2, days.getCount());
        assertEquals("Monday, 12 May 2036", text(days.viewAt(0), R.id.scheduleTitle));
        assertEquals("9:00 AM - 10:00 AM|Opening keynote|Main: Hall A (1)|Anna Berg|☆|10:30 AM - 11:30 AM|Kotlin im Alltag|"
                + "Room Room 2|Ben Kraus|☆|12:00 PM - 1:00 PM|Lunch|", rows(0));
        assertEquals("9:00 AM - 11:00 AM|Testing on the JVM|Room Lab|Chris Adler, Anna Berg|☆|", rows(1));
        // The first day has no left arrow and the last day no right arrow.
        assertEquals(View.INVISIBLE, days.viewAt(0).findViewById(R.id.scheduleLeft).getVisibility());
        assertEquals(View.INVISIBLE, days.viewAt(1).findViewById(R.id.scheduleRight).getVisibility());
        days.viewAt(0).findViewById(R.id.scheduleRight).performClick();
        assertEquals(1, pager().getCurrentItem());
        // A click on row 0 with a real row view opens the keynote's details, its id passed as
        // "sessionid".
        list(0).performItemClick(list(0).getAdapter().getView(0, null, list(0)), 0, 0);
        Intent details = shadowOf(schedule).getNextStartedActivity();
        assertEquals(SessionDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("s-keynote", details.getStringExtra("sessionid"));

        // During the conference (yesterday to tomorrow) today's page is selected.
        DateTimeFormatter iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
        // Pairs of old and new text: the spring start becomes yesterday and its end tomorrow,
        // which with the other sessions gives three days, today being page 1.
        SampleData.load("2036-05-12T07:00:00.000Z", iso.format(Instant.now().minus(Duration.ofDays(1))),
                "2036-05-13T15:00:00.000Z", iso.format(Instant.now().plus(Duration.ofDays(1))));
        open();
        assertEquals(3, days.getCount());
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void sessionDatesNotFinalShowOneDateTbaPageWithoutStars() throws Exception {
        // Only the autumn conference is marked as having no final session dates, which folds every
        // day into one page.
        SampleData.load("\"uniqueId\": \"conf-autumn\",", "\"uniqueId\": \"conf-autumn\", \"sessionDatesFinalised\": false,");
        open();
        assertEquals(1, days.getCount());
        assertEquals(app.getString(R.string.sessionDateTBA_title), text(days.viewAt(0), R.id.scheduleTitle));
        // The sessions of every day and conference, breaks left out.
        assertEquals(4, list(0).getAdapter().getCount());
        // Sessions without final dates cannot be starred.
        assertFalse(rows(0).contains("☆"));
    }

    @Test
    public void chosenFiltersAreStoredAndReloadEveryDay() throws Exception {
        SampleData.load();
        open();
        assertEquals("Conferences:All conferences|Autumn Conference 2036|Spring Conference 2036|"
                + "Languages:All languages|Deutsch|English|Tracks:All tracks|Cloud|Mobile|Web|", drawer());
        // Choosing a conference narrows the track section to that conference's tracks.
        choose("Spring Conference 2036");
        assertEquals("conf-spring", prefs.getConferenceFilter());
        assertTrue(drawer().endsWith("Tracks:All tracks|Mobile|Web|"));
        choose("Mobile");
        assertEquals("tr-mobile", prefs.getTrackFilter());
        assertEquals("10:30 AM - 11:30 AM|Kotlin im Alltag|Room Room 2|Ben Kraus|☆|", rows(0));
        choose("English");
        assertEquals("en", prefs.getLanguageFilter());
        // Day 0 has no Mobile session in English, so the message replaces the list, while day 1
        // still has one.
        assertEquals("No sessions for Mobile in English.", text(days.viewAt(0), R.id.no_favorites_textview));
        assertEquals(View.GONE, list(0).getVisibility());
        assertEquals("9:00 AM - 11:00 AM|Testing on the JVM|Room Lab|Chris Adler, Anna Berg|☆|", rows(1));
    }

    @Test
    public void oneConferenceAndOneLanguageListOnlyTheTracks() throws Exception {
        // Every German session becomes English, leaving one language.
        JSONObject json = SampleData.json("\"de\"", "\"en\"");
        // Replaces the conference array with its first object, leaving one conference, so the
        // drawer skips both sections.
        json.put("conference", json.getJSONArray("conference").getJSONObject(0));
        SampleData.load(json);
        open();
        assertEquals("Tracks:All tracks|Cloud|Mobile|Web|", drawer());
    }

    @Test
    public void theStarStoresAFavouriteAndTheFavouritesSegmentShowsOnlyThose() throws Exception {
        SampleData.load();
        open();
        // Row 0 is the keynote.
        View row = list(0).getAdapter().getView(0, null, list(0));
        View star = row.findViewById(R.id.scheduleItemFav);
        // Left pressed so the recycled row below keeps a pressed star.
        star.setPressed(true);
        star.performClick();
        assertTrue(ScheduleDao.isFavorite(new ScheduleDao(app).getSession("s-keynote")));
        // The row, its star still pressed, recycled for the lunch break keeps neither the keynote's listener nor its language image.
        assertNull(((ImageView) list(0).getAdapter().getView(2, row, list(0)).findViewById(R.id.scheduleItemLanguageImg)).getDrawable());
        assertTrue(ScheduleDao.isFavorite(new ScheduleDao(app).getSession("s-keynote")));
        // Shows only favourites; the loaders reload, so the test waits.
        schedule.findViewById(R.id.favoriteBtn).performClick();
        idle();
        assertTrue(prefs.isShowingOnlyFavorites());
        assertEquals("9:00 AM - 10:00 AM|Opening keynote|Main: Hall A (1)|Anna Berg|★|", rows(0));
        // Day 1 has no favourite, so it shows the empty-favourites text.
        assertEquals(app.getString(R.string.favorites_no_entries), text(days.viewAt(1), R.id.no_favorites_textview));
    }

    @Test
    public void aTimeRangeGetsOneHeaderAtItsFirstRow() {
        // Rows follow the projection the adapter reads.
        MatrixCursor cursor = new MatrixCursor(SessionColumns.PROJECTION);
        // Same start for all three; ends 08, 08 and 09 make rows 0 and 1 share a time range and
        // row 2 start a new one, giving "H-H".
        for (String end : new String[]{"08", "08", "09"}) {
            cursor.addRow(new Object[]{cursor.getCount(), "s", "Talk", "2036-05-12T07:00:00.000Z",
                    "2036-05-12T" + end + ":00:00.000Z", "talk", null, "Lab", null, null, null, null, null, 0});
        }
        SessionCursorAdapter adapter = new SessionCursorAdapter(new ScheduleDao(app), app, cursor);
        // The headers are computed here, before any getView call.
        adapter.rebuildHeaders();
        String headers = "";
        for (int i = 0; i < 3; i++) {
            headers += adapter.getView(i, null, new ListView(app)).findViewById(R.id.scheduleItemTimeRow).getVisibility() == View.VISIBLE ? "H" : "-";
        }
        assertEquals("H-H", headers);
    }

    @Test
    public void filterItemsSortTheAllItemFirstThenByLabel() {
        // The German collator puts Äpfel between Abc and Zebra, and the all item sorts first by
        // its key, not its label.
        assertEquals("All conferences|Abc|Äpfel|Zebra|", sorted(FilterAdapter.conferenceComparator(Collator.getInstance(Locale.GERMAN)),
                "conference_filter_all", "Zebra", "Äpfel", "All conferences", "Abc"));
        // deutsch sorting before English shows that case does not decide the order, since a plain
        // String comparison would put English first; the same holds for mobile before Web.
        assertEquals("All languages|Afrikaans|deutsch|English|", sorted(FilterAdapter.languageComparator(), "all",
                "English", "deutsch", "All languages", "Afrikaans"));
        assertEquals("All tracks|Agile|mobile|Web|", sorted(FilterAdapter.trackComparator(), "track_filter_all",
                "Web", "All tracks", "mobile", "Agile"));
    }

    private static String sorted(Comparator<FilterItem> order, String allKey, String... labels) {
        List<FilterItem> items = new ArrayList<FilterItem>();
        for (String label : labels) {
            // Labels starting with "All" get the comparator's all key; every other item uses its
            // label as the key.
            items.add(new FilterItem(0, label.startsWith("All") ? allKey : label, label, false, false));
        }
        items.sort(order);
        String result = "";
        for (FilterItem item : items) {
            result += item.label + "|";
        }
        return result;
    }

    private void open() {
        schedule = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        days = (DayPagerAdapter) pager().getAdapter();
        idle();
    }

    /** Lets the looper run until every day's loader has delivered. */
    private void idle() {
        // The helper loops the looper until no loader of the activity is running.
        Looping.idleUntil(() -> !schedule.getSupportLoaderManager().hasRunningLoaders());
    }

    private ViewPager pager() {
        return schedule.findViewById(R.id.schedulePager);
    }

    private ListView list(int day) {
        return days.viewAt(day).findViewById(R.id.scheduleList);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The visible texts of a day's rows, each followed by "|". */
    private String rows(int day) {
        StringBuilder texts = new StringBuilder();
        // A fresh row is built for each position, so no recycled view carries state over.
        for (int i = 0; i < list(day).getAdapter().getCount(); i++) {
            visibleTexts(list(day).getAdapter().getView(i, null, list(day)), texts);
        }
        return texts.toString();
    }

    private static void visibleTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('|');
        }
        // The loop runs only for view groups, walking the children in order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            visibleTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The drawer's items, each section after its header and ":". */
    private String drawer() {
        StickyListHeadersListView drawer = schedule.findViewById(R.id.left_drawer);
        FilterAdapter adapter = (FilterAdapter) drawer.getAdapter();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A section header is written where the header id changes from the previous item.
            if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                items.append(((TextView) adapter.getHeaderView(i, null, drawer)).getText()).append(':');
            }
            items.append(adapter.getItem(i).label).append('|');
        }
        return items.toString();
    }

    private void choose(String label) {
        StickyListHeadersListView drawer = schedule.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((FilterItem) drawer.getAdapter().getItem(i)).label.equals(label)) {
                // The drawer's inner list takes the click; a null view is enough for the item
                // click.
                drawer.getWrappedList().performItemClick(null, i, i);
            }
        }
        // Choosing a filter reloads every day, so the test waits for the loaders.
        idle();
    }
}
