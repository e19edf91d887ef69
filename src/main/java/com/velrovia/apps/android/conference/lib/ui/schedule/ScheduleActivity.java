/*
 * Shows a conference schedule as a horizontal pager with one session list per conference day, plus
 * a side drawer of conference, language and track filters. Filter choices and the favorites toggle
 * are written to AppPreferences. Each day page then has its loader restarted through loadDay, with
 * the loader id equal to the page index, and ScheduleCursorLoader reads the preferences again to
 * query ScheduleDao for that day. onLoadFinished binds the cursor to the page's list, or shows a
 * no-entries message when the cursor is null. The drawer is built in onCreate and the pager in
 * onResume, while currentItem keeps the selected page across session detail visits and saved
 * instance state.
 */
package com.velrovia.apps.android.conference.lib.ui.schedule;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.ViewPager;

import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.ui.common.widget.SegmentedGroup;
import com.velrovia.apps.android.conference.lib.ui.dashboard.DashboardActivity;
import com.velrovia.apps.android.conference.lib.ui.session.SessionDetailsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import model.Conference;
import model.ConferenceManager;
import model.Track;
import filter.FilterAdapter;
import filter.FilterAdapter.FilterItem;
import app.schedule.ui.DayPagerAdapter;
import app.schedule.ui.SessionCursorAdapter;

import app.logging.AppLogger;
import app.logging.Analytics;
import app.logging.ErrorReporter;
import app.schedule.data.CursorResultLoader;
import app.schedule.data.ScheduleDao;
import app.util.AppPreferences;
import app.util.TimeUtil;
import app.util.UrlUtil;
import plist.parser.ConfAppPlistParser;
import app.util.ViewFeedback;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ScheduleActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private ViewPager pager;
    private DrawerLayout drawer;
    private StickyListHeadersListView filterList;
    private List<FilterItem> filterItems;
    /**
     * Index of the selected day page; -1 means none has been chosen or restored yet, which lets
     * setupPager try to jump to today's date.
     */
    private int currentItem = -1;

    /**
     * Copies the filter preferences in its constructor, so each restartLoader call queries with
     * the filters in force at that moment. The day is the tag that buildDayViews stored on the
     * page, or null for the placeholder page.
     */
    private static final class ScheduleCursorLoader extends CursorResultLoader {
        private ScheduleDao database;
        private String conferenceId;
        private String trackId;
        private String language;
        private boolean favoritesOnly;
        private String day;

        public ScheduleCursorLoader(Context context, ScheduleDao database, String day) {
            super(context);
            this.database = database;
            AppPreferences pref = new AppPreferences(context);
            this.conferenceId = pref.getConferenceFilter();
            this.language = pref.getLanguageFilter();
            this.trackId = pref.getTrackFilter();
            this.favoritesOnly = pref.isShowingOnlyFavorites();
            this.day = day;
        }

        @Override
        public Cursor loadInBackground() {

            // Calling getFilteredSessions can return a null cursor
            Cursor sessions = null;
            String filterLanguage = null;
            // An empty language or the "all" key both mean no language filter, so filterLanguage
            // stays null.
            if (UrlUtil.hasText(this.language) && !this.language.equals("all")) {
                filterLanguage = this.language;
            }
            // The sentinel keys for all conferences and all tracks become null arguments, giving
            // four combinations; for example, conference "conference_filter_all" with track "t1"
            // calls getFilteredSessions(null, filterLanguage, "t1", favoritesOnly, day).
            if (this.conferenceId.equals("conference_filter_all")) {
                if (this.trackId.equals("track_filter_all")) {
                    sessions = database.getFilteredSessions(null, filterLanguage, null, favoritesOnly, day);
                } else {
                    sessions = database.getFilteredSessions(null, filterLanguage, this.trackId, favoritesOnly, day);
                }
            } else {
                if (this.trackId.equals("track_filter_all")) {
                    sessions = database.getFilteredSessions(this.conferenceId, filterLanguage, null, favoritesOnly, day);
                } else {
                    sessions = database.getFilteredSessions(this.conferenceId, filterLanguage, this.trackId, favoritesOnly, day);
                }
            }
            return sessions;
        }
    }

    /**
     * Only onPageSelected acts: it stores the index in currentItem, so the page survives
     * onSaveInstanceState and a return from session details.
     */
    private ViewPager.OnPageChangeListener pageChangeListener(DayPagerAdapter adapter) {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int index) {
                currentItem = index;
                adapter.showPageToast(index);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    /**
     * Runs on every resume. The adapter and listener are created only while the pager has none, so
     * later calls keep the existing pages but still restart each page's loader through
     * updateHeaders.
     */
    private void setupPager() {
        List<View> views = buildDayViews();
        pager = findViewById(R.id.schedulePager);
        if (pager.getAdapter() == null) {
            final DayPagerAdapter adapter = new DayPagerAdapter(views);
            pager.setAdapter(adapter);
            // Restores a saved or remembered page before the listener is attached; a second
            // setCurrentItem follows once today's page may have been found.
            pager.setCurrentItem(this.currentItem);
            pager.setOnPageChangeListener(pageChangeListener(adapter));
            if (adapter.getCount() == 0) {
                ErrorReporter.logCorruptSchedule("ScheduleActivity", "Adapter count zero. No data to display");
            }
            // The first toast is for page 0 even when currentItem points elsewhere.
            adapter.showPageToast(0);

            // Today's page is looked up only when no page was restored or remembered, so returning
            // from session details keeps the page the user left.
            if (this.currentItem == -1) {
                Conference conference = ConferenceManager.getInstance().getCurrentConference(getDatabase(), getResources());
                if (conference != null) {
                    String startDate = conference.getStartDate();
                    String endDate = conference.getEndDate();
                    if (!startDate.isEmpty() && !endDate.isEmpty()) {
                        selectCurrentDay(startDate, endDate);
                    }
                }
            }
            pager.setCurrentItem(this.currentItem);
        }
        // Uses the freshly built view list only for its tags and indices; loaders are keyed by
        // page index, which matches the pages the pager already holds.
        updateHeaders(views);
    }

    /**
     * Builds one page of the day pager. pageNumber is 1-based here and pageIndex is the 0-based
     * pager position, so the arrows move to pageIndex - 1 and pageIndex + 1.
     */
    private View createDayView(String day, final Iterator<String> dates, int pageNumber) {
        // Takes the next date from the iterator shared with buildDayViews, so the hasNext check
        // below tells whether this is the last page.
        String date = dates.next();
        // For the third page, pageNumber 3 gives pageIndex 2, so the arrows jump to pages 1 and 3.
        int pageIndex = pageNumber - 1;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.schedule_list, null, true);

        TextView titleView = v.findViewById(R.id.scheduleTitle);
        titleView.setText(date);

        ImageView leftImageView = v.findViewById(R.id.scheduleLeft);
        // The first page has no previous day, so its left arrow is hidden rather than wired.
        if (pageNumber == 1) {
            leftImageView.setVisibility(View.INVISIBLE);
        } else {
            View.OnClickListener linkLeftClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(pageIndex - 1, true);
                }
            };
            ViewFeedback.setClickWithHighlight(leftImageView, linkLeftClickListener);
        }
        ImageView rightImageView = v.findViewById(R.id.scheduleRight);
        if (dates.hasNext()) {
            View.OnClickListener linkRightClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(pageIndex + 1, true);
                }
            };
            ViewFeedback.setClickWithHighlight(rightImageView, linkRightClickListener);
        } else {
            rightImageView.setVisibility(View.INVISIBLE);
        }
        // The tag carries the day key that updateHeaders, refreshListSelections and the favorite
        // toggle read back and pass to loadDay.
        v.setTag(day);
        return v;
    }

    /**
     * Construct a view for each day of the conference, or a single
     * date placeholder view when a conference has no tracks.
     */
    private List<View> buildDayViews() {
        // Two parallel lists: dayTags holds the day key given to the loader, dates holds the title
        // text; both get one entry per day, in the same order.
        List<String> dayTags = new ArrayList<String>();
        List<String> dates = new ArrayList<String>();
        Conference conference = ConferenceManager.getInstance().getCurrentConference(getDatabase(), getResources());
        if (conference == null) {
            ErrorReporter.logCorruptSchedule("ScheduleActivity", "Conference is null.");
            return new ArrayList<View>();
        }
        // A single conference without tracks makes the whole schedule fall back to one placeholder
        // page.
        if (allConferencesHaveTracks()) {
            String startDate = conference.getStartDate();
            String endDate = conference.getEndDate();
            if (!startDate.isEmpty() && !endDate.isEmpty()) {
                // build view list for each day
                Date start = TimeUtil.parseDate(startDate);
                Date end = TimeUtil.parseDate(endDate);
                dayTags.add(TimeUtil.formatIsoDate(start));
                dates.add(TimeUtil.formatFullDate(start));
                // Steps one day at a time while a further full day still fits before the end; with
                // end two days after start the loop runs twice, giving three entries. It moves
                // start forward in place.
                while (start.getTime() + DateUtils.DAY_IN_MILLIS <= end.getTime()) {
                    start.setTime(start.getTime() + DateUtils.DAY_IN_MILLIS);
                    dayTags.add(TimeUtil.formatIsoDate(start));
                    dates.add(TimeUtil.formatFullDate(start));
                }
                Iterator<String> tagIterator = dayTags.iterator();
                Iterator<String> dateIterator = dates.iterator();
                List<View> views = new ArrayList<View>();
                int pageNumber = 1;
                // tagIterator is advanced here, while dateIterator is advanced inside
                // createDayView, keeping both lists in step.
                while (dateIterator.hasNext()) {
                    String date = tagIterator.next();
                    View view = createDayView(date, dateIterator, pageNumber);
                    views.add(view);
                    pageNumber += 1;
                }
                return views;
            }
            // Reached only when the start or end date string is empty; the pager then has no
            // pages.
            ErrorReporter.logCorruptSchedule("ScheduleActivity", "Cursor is empty.");
            return new ArrayList<View>();
        }
        // at least one conference has no tracks.
        // create date placeholder.
        List<View> views = new ArrayList<View>();
        views.add(createEmptyDayView());
        return views;
    }

    /**
     * Create the "empty" state of the day view. This is the
     * date placeholder view, without navigation arrows.
     */
    private View createEmptyDayView() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.schedule_list, null, true);
        TextView titleView = view.findViewById(R.id.scheduleTitle);
        titleView.setText(R.string.sessionDateTBA_title);
        ImageView leftImageView = view.findViewById(R.id.scheduleLeft);
        leftImageView.setVisibility(View.INVISIBLE);
        ImageView rightImageView = view.findViewById(R.id.scheduleRight);
        rightImageView.setVisibility(View.INVISIBLE);
        // A null tag makes loadDay pass a null day to the loader for this page.
        view.setTag(null);
        return view;
    }

    private ScheduleDao database = null;
    /**
     * Creates the DAO lazily and keeps one instance for loaders, listeners and filters until
     * onDestroy closes it.
     */
    private ScheduleDao getDatabase() {
        if (this.database == null) {
            this.database = new ScheduleDao(this);
        }
        return this.database;
    }

    /**
     * The day argument is a page index, the same number used as loader id, so loader callbacks can
     * find their list; the pager must already have an adapter.
     */
    private ListView getDayListView(int day) {
        DayPagerAdapter adapter = (DayPagerAdapter)this.pager.getAdapter();
        View dayView = adapter.viewAt(day);
        return dayView.findViewById(R.id.scheduleList);
    }

    /**
     * Tracks follow the conference filter: the sentinel key lists every track, any other key lists
     * only that conference's tracks.
     */
    private List<Track> loadTracks() {
        AppPreferences pref = new AppPreferences(this);
        String conference = pref.getConferenceFilter();
        if (conference.equals("conference_filter_all")) {
            return getDatabase().getAllTracks();
        } else {
            return getDatabase().getTracks(conference);
        }
    }
    
    /**
     * Appends an "All" item plus one item per conference to filterItems, sorted together, and
     * returns the position to check. A stored key that matches a conference wins, then the stored
     * "All" key, then a default index from resources; otherwise the count fallback is used.
     */
    public static int buildConferenceFilters(Context context, List<Conference> conferences,
            final List<FilterAdapter.FilterItem> filterItems) {
        AppPreferences pref = new AppPreferences(context);
        String selectedKey = pref.getConferenceFilter();
        
        FilterItem selectedFilter = null;
        FilterItem allItem = null;
        List<FilterItem> newFilter = new ArrayList<FilterAdapter.FilterItem>(); 

        // The "All" item carries the sentinel key that ScheduleCursorLoader and loadTracks treat
        // as no conference filter.
        allItem = new FilterItem(R.string.conference_list_title, "conference_filter_all",
                context.getString(R.string.conference_list_all), false, false);
            newFilter.add(allItem);

        for (Conference conference: conferences) {
            final FilterItem item = new FilterAdapter.FilterItem(R.string.conference_list_title, conference.getId(),
                    conference.getName(), false, false);
            newFilter.add(item);
            if (selectedKey.equals(conference.getId())) {
                selectedFilter = item;
            }
        }
        
        // Sorting happens before the positions are read, so indexOf returns positions after
        // sorting.
        Collections.sort(newFilter, FilterAdapter.conferenceComparator(ConfAppPlistParser.getCollator(context.getResources())));
        
        filterItems.addAll(newFilter);
        
        // Fallback if nothing else matches: one conference gives 0, three conferences give 3.
        int initialPosition = conferences.size() == 1 ? 0 : conferences.size();
        
        if (selectedFilter != null) {
            initialPosition = filterItems.indexOf(selectedFilter);
        } else if (selectedKey.equals(allItem.key)) {
            initialPosition = filterItems.indexOf(allItem);
        } else {
            // -1 from the resources means no default, leaving the fallback in place.
            Integer defaultPosition = ConfAppPlistParser.getDefaultSelectedIndex(context.getResources());
            if (defaultPosition != -1) {
                initialPosition = defaultPosition;
            }
        }
        
        return initialPosition;
    }
    
    /**
     * Rebuilds filterItems from scratch each call: conference items only with more than one
     * conference, language items only with more than one configured language, then track items
     * always. The positions returned by the builders index into that combined list.
     */
    private void setupDrawer(boolean performFiltering) {
    	drawer = findViewById(R.id.drawer_layout);
        filterList = findViewById(R.id.left_drawer);
        
        final List<Conference> conferences = getDatabase().getConferences();
        
        filterItems = new ArrayList<FilterItem>();
        
        int confCount = conferences.size();
        
        int confPosition = -1;
        int langPosition = -1;
        
        if (confCount > 1) {
        	// get the conference and add the filter items
        	confPosition = buildConferenceFilters(this, conferences, filterItems);
        	// Called again once the adapter is set.
        	filterList.setItemChecked(confPosition, true);
        }
        
        // Languages are stored as one comma-separated string; a single language yields no language
        // section.
        String[] languages = TextUtils.split(new AppPreferences(this).getLanguages(), ",");
        if (languages.length > 1) {
        	langPosition = buildLanguageFilters(this, languages, filterItems);
        	filterList.setItemChecked(langPosition, true);
        }
        final int trackIndex = buildTrackFilters(this, loadTracks(), filterItems);
        
        final FilterAdapter filterAdapter = new FilterAdapter(this, filterItems);
        filterList.setAdapter(filterAdapter);

        // Checks are applied again after setAdapter so they hold for the new adapter.
        if (confPosition >= 0) {
        	filterList.setItemChecked(confPosition, true);
        }

        if (langPosition >= 0) {
        	filterList.setItemChecked(langPosition, true);        	
        }
        
        filterList.setItemChecked(trackIndex, true);
        filterList.setOnItemClickListener(new FilterItemClickListener());
        
        // Only onCreate passes true, which writes the initially checked conference into the
        // preferences through applyFilter; applyFilter's own rebuild passes false to avoid
        // recursion.
        if (performFiltering) {
	        if (conferences.size() > 1) {
	        	applyFilter(confPosition);
	        }
        }              
    }

    private static int buildLanguageFilters(Context context, String[] languages,
            List<FilterItem> filterItems) {
        AppPreferences pref = new AppPreferences(context);
        String selectedLanguage = pref.getLanguageFilter();

        FilterItem selectedFilter = null;
        List<FilterItem> newFilter = new ArrayList<FilterAdapter.FilterItem>();
        // Arrays.asList is backed by the array, so this sort also reorders the passed array.
        List<String> languagesList = Arrays.asList(languages);
        Collections.sort(languagesList);

        for (String language: languagesList) {
            // The "all" key gets the localized "all" label; other codes are turned into language
            // names from the resources.
            String languageName = context.getString(R.string.language_list_all);
            if (!language.equals("all")) {
                languageName = ConfAppPlistParser.getLanguageName(context.getResources(), language);
            }
            final FilterItem item = new FilterAdapter.FilterItem(R.string.language_list_title, language,
                    languageName, true, false);
            newFilter.add(item);
            if (selectedLanguage.equals(language)) {
                selectedFilter = item;
            }
        }
        
        // Must not be called with an empty array: the fallback below reads newFilter.get(0).
        // setupDrawer only calls it with more than one language.
        Collections.sort(newFilter, FilterAdapter.languageComparator());
        
        filterItems.addAll(newFilter);

        int languagePosition;

        if (selectedFilter != null) {
            languagePosition = filterItems.indexOf(selectedFilter);
        } else {
            // fall back to the first language item after sorting
            languagePosition = filterItems.indexOf(newFilter.get(0));
        }
        
        return languagePosition;
    }

    private static int buildTrackFilters(Context context, List<Track> tracks,
			final List<FilterItem> filterItems) {

    	AppPreferences pref = new AppPreferences(context);
    	String selectedKey = pref.getTrackFilter();
    	// A missing track preference is treated as the all-tracks sentinel, so the "All" item is
    	// checked.
    	if (selectedKey == null || selectedKey.isEmpty()) {
    		selectedKey = "track_filter_all";
    	}
    	
    	FilterItem selectedFilter = null;
    	FilterItem allItem = null;
    	List<FilterItem> newFilter = new ArrayList<FilterAdapter.FilterItem>(); 

    	// Track items are flagged as tracks, which is how applyFilter knows to write the track
    	// preference.
    	allItem = new FilterItem(R.string.trackList_title, "track_filter_all", 
    			context.getString(R.string.trackList_allTracks), false, true);
    	newFilter.add(allItem);
    	
    	for (Track track: tracks) {
    		final FilterItem item = new FilterAdapter.FilterItem(R.string.trackList_title, track.getId(),
    				track.getName(), false, true);
    		newFilter.add(item);
    		if (selectedKey.equals(track.getId())) {
    			selectedFilter = item;
    		}
    	}

        Collections.sort(newFilter, FilterAdapter.trackComparator());
    	
        filterItems.addAll(newFilter);

        // If neither a track nor the "All" item matches, 0 is returned, which is position 0 of the
        // whole combined list, not of the track section.
        int initialPosition = 0;

        if (selectedFilter != null) {
            initialPosition = filterItems.indexOf(selectedFilter);
        } else if (selectedKey.equals(allItem.key)) {
            initialPosition = filterItems.indexOf(allItem);
        }

        return initialPosition;
	}

    /**
     * Restarts one loader per page, using the page's position as loader id and its tag as day;
     * each view object is distinct, so indexOf yields its position.
     */
    private void updateHeaders(List<View> views) {
        for (View v: views) {
            int pageIndex = views.indexOf(v);
            String day = (String)v.getTag();
            loadDay(day, pageIndex);
        }
    }

    /**
     * Counts days after the start and sets currentItem to the page whose date matches today's
     * year, month and day. For a three-day conference with today as the third day, the loop checks
     * day 2 (days 1) and then day 3 (days 2), so currentItem becomes 2. A date before, on or after
     * the span leaves currentItem unchanged.
     */
    private void selectCurrentDay(String startDate, String endDate) {
        Calendar calendar = Calendar.getInstance();
        
        Date start = TimeUtil.parseDate(startDate);
        Date end = TimeUtil.parseDate(endDate);
        int days = 0;
        while (start.getTime() + DateUtils.DAY_IN_MILLIS <= end.getTime()) {
            days += 1;
            start.setTime(start.getTime() + DateUtils.DAY_IN_MILLIS);
            // A fresh Calendar per step, so the comparison uses the default time zone.
            Calendar c = Calendar.getInstance();
            c.setTime(start);
            if (calendar.get(Calendar.YEAR) == c.get(Calendar.YEAR) && 
                    calendar.get(Calendar.MONTH) == c.get(Calendar.MONTH) && 
                    calendar.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH)) {
                currentItem = days;
                break;
            }
        }
    }
    
    private void refreshListSelections() {
        // applyFilter can run from onCreate before onResume has built the pager, so both null
        // checks are needed.
        if (this.pager != null && this.pager.getAdapter() != null) {
            DayPagerAdapter adapter = (DayPagerAdapter)this.pager.getAdapter();
            for (int inx = 0; inx < adapter.getCount(); ++inx) {
                View view = adapter.viewAt(inx);
                String day = (String)view.getTag();
                loadDay(day, inx);
                // Scrolls each list back to the top so results under a new filter start at the
                // first entry.
                getDayListView(inx).setSelectionAfterHeaderView();
            }
        }
    }

    private void applyFilter(int position) {
        // position indexes filterItems directly, since the drawer adapter was built from this
        // list.
        FilterItem filter = this.filterItems.get(position);
        AppLogger.logEvent("ScheduleActivity", "filter: " + filter);
        String key = filter.key;
        // set preference
        AppPreferences pref = new AppPreferences(this);
        // Language and track choices close the drawer; a conference choice keeps it open so a
        // track can be picked next.
        if (filter.isLanguage) {
            pref.setLanguageFilter(key);
            drawer.closeDrawer(this.filterList);
        } else if (filter.isTrack) {
            pref.setTrackFilter(key);
            drawer.closeDrawer(this.filterList);
        } else {
            // Compared before writing the new value; choosing the conference that is already
            // selected keeps the current track filter.
            final boolean conferenceChanged = !key.equals(pref.getConferenceFilter());
            pref.setConferenceFilter(key);
            // default to "All" when another conference is chosen
            if (conferenceChanged)
                pref.setTrackFilter("track_filter_all");
        }
        // Preferences are written first, so the restarted loaders and the rebuilt drawer read the
        // new values; rebuilding the drawer refreshes the track list for the chosen conference.
        refreshListSelections();
        setupDrawer(false);

        Analytics.filterChoice(filter.isTrack, filter.label);

    }

    private class FilterItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            applyFilter(position);
        }
    }

    /**
     * Returns true for an empty conference list; otherwise true only if every conference reports
     * tracks.
     */
    private Boolean allConferencesHaveTracks() {
        Boolean result = true;
        for (Conference conference: getDatabase().getConferences()) {
            if (!conference.hasTracks()) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Called when the favorites toggle in the action bar changes.
     */
    protected void onFilterChanged() {
        AppPreferences pref = new AppPreferences(this);
        // The new flag is read by the loaders that refreshListSelections restarts.
        pref.toggleShowingOnlyFavorites();
        refreshListSelections();
        if (drawer.isDrawerOpen(this.filterList)) {
            drawer.closeDrawer(this.filterList);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader id is the page index, so the reset cursor is detached from that page's list
        // only.
        SessionCursorAdapter adapter = (SessionCursorAdapter)getDayListView(loader.getId()).getAdapter();
        if (adapter != null) {
            // Remove cursor from the adapter
            adapter.changeCursor(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // args always comes from loadDay, which puts the page's day tag under "day".
        String day = args.getString("day");
        return new ScheduleCursorLoader(this, this.getDatabase(), day);
    }

    @Override
    public void onBackPressed() {
        if (this.drawer.isDrawerOpen(this.filterList)) {
            this.drawer.closeDrawer(this.filterList);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);
        if (savedInstanceState != null) {
            // Restores the page chosen before the activity was recreated; setupPager applies it in
            // onResume.
            this.currentItem = savedInstanceState.getInt("mCurrentItem", -1);
        }
        // The drawer is built here once; the pager is built later in onResume.
        setupDrawer(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_schedule);

            // The home and filter buttons are looked up only after the custom view is set on the
            // action bar.
            View viewHome = findViewById(R.id.actionbar_home_button);
            View.OnClickListener homeClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DayPagerAdapter adapter = (DayPagerAdapter)pager.getAdapter();
                    // Cancels the day toast before leaving for the dashboard.
                    adapter.cancelToast();
                    Intent intent = new Intent(ScheduleActivity.this, DashboardActivity.class);
                    // Brings an existing dashboard to the front and clears activities above it,
                    // rather than stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Analytics.homeButtonClicked("ScheduleActivity");
                }
            };
            ViewFeedback.setClickWithHighlight(viewHome, homeClickListener);

            View viewFilter = findViewById(R.id.actionbar_filter_button);
            View.OnClickListener filterClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (drawer.isDrawerOpen(filterList)) {
                        drawer.closeDrawer(filterList);
                    } else {
                        drawer.openDrawer(filterList);
                    }
                    Analytics.filterClicked("ScheduleActivity");
                }
            };
            ViewFeedback.setClickWithHighlight(viewFilter, filterClickListener);

            SegmentedGroup group = findViewById(R.id.titleSegmented);
            AppPreferences pref = new AppPreferences(this);
            // The favorites button is checked before the listener is attached, so restoring its
            // state does not call onFilterChanged and flip the preference.
            if (pref.isShowingOnlyFavorites()) {
                RadioButton favoriteBtn = group.findViewById(R.id.favoriteBtn);
                favoriteBtn.setChecked(true);
            }
            RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    onFilterChanged();
                }
            };
            group.setOnCheckedChangeListener(listener);
        } else {
            // Without an action bar there is no menu to show, so false is returned.
            return false;
        }

        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.database != null) {
            // Cleared after closing so getDatabase would open a new DAO rather than reuse the
            // closed one.
            this.database.close();
            this.database = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pager is built and every day reloaded on each resume, so favorites changed in
        // session details appear on return.
        setupPager();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mCurrentItem", this.currentItem);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logActivityEntered("ScheduleActivity", getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.logActivityStopped("ScheduleActivity", getIntent());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The loader id is the page index set in loadDay.
        int day = loader.getId();
        ListView dayView = getDayListView(day);
        // The no-entries text is a sibling of the list inside the same page layout.
        TextView noFavoritesTextView = (TextView)((View)dayView.getParent()).findViewById(R.id.no_favorites_textview);
        if (cursor != null) {
        	SessionCursorAdapter adapter = (SessionCursorAdapter)dayView.getAdapter();
            // The adapter is created on the first load for a page; later loads reuse it and only
            // swap the cursor.
            if (adapter == null) {
                adapter = new SessionCursorAdapter(getDatabase(), this, cursor);
                dayView.setAdapter(adapter);
            }
            Log.d("ScheduleActivity", "Cursor Results: " + DatabaseUtils.dumpCursorToString(cursor));
            DayPagerAdapter dayAdapter = (DayPagerAdapter)this.pager.getAdapter();
            dayView.setItemsCanFocus(true);
            // The click listener is replaced on every load; dayAdapter is captured so the toast
            // can be cancelled from inside it.
            dayView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dayAdapter.cancelToast();
                    // Remembers the visible page so setupPager restores it on return from the
                    // details screen.
                    currentItem = pager.getCurrentItem();
                    Intent intent = new Intent(ScheduleActivity.this, SessionDetailsActivity.class);
                    String sessionId = (String)view.getTag(R.id.TAG_SESSIONID);
                    intent.putExtra("sessionid", sessionId);
                    startActivity(intent);
                    Cursor session = getDatabase().getSession(sessionId);
                    try {
                        String name = session.getString(session.getColumnIndex("name"));
                        session.close();
                        Analytics.logSessionDetailViewed("ScheduleActivity", name);
                    } catch (NullPointerException e) {
                        // the session cursor may be missing
                    }
                }    
            });
            // Replaced on every load; the toggle writes the favorite for the session id in the
            // button tag.
            adapter.setCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only user presses count; programmatic setChecked calls while rows are bound
                    // also fire this listener and must not change favorites.
                    if (buttonView.isPressed()) {
                        String tag = (String)buttonView.getTag();
                        getDatabase().setFavorite("ScheduleActivity",
                        		tag, isChecked);
                        View dayView = dayAdapter.viewAt(day);
                        String date = (String)dayView.getTag();
                        // Reloads only this page, so the list reflects the new favorite under the
                        // favorites-only filter.
                        loadDay(date, day);
                    }
                }
            });
            adapter.changeCursor(cursor);
            adapter.rebuildHeaders();
            noFavoritesTextView.setVisibility(View.GONE);
            dayView.setVisibility(View.VISIBLE);
            // With a trackless conference, favorites are disabled in the list as well.
            if (!allConferencesHaveTracks()) {
                adapter.disableFavorites();
            }
        } else {
            // A null cursor means no sessions for this day and filter, so the list is hidden and a
            // message is shown.
            AppPreferences pref = new AppPreferences(this);
            boolean isShowingOnlyFavorites = pref.isShowingOnlyFavorites();

            if (!isShowingOnlyFavorites) {
                String trackName = getString(R.string.trackList_allTracks);
                // Finds the label of the item whose key equals the stored track filter; if none
                // matches, the "all tracks" label stays.
                for (FilterItem item: this.filterItems) {
                    if (item.key.equals(pref.getTrackFilter())) {
                        trackName = item.label;
                        break;
                    }
                }
                // An empty or "all" language gives the message without a language name.
                if (!pref.getLanguageFilter().isEmpty() && !pref.getLanguageFilter().equals("all")){
                    noFavoritesTextView.setText(String.format(getString(R.string.schedule_no_entries_with_language),
                            trackName, ConfAppPlistParser.getLanguageName(getResources(), pref.getLanguageFilter())));
                }
                else {
                    noFavoritesTextView.setText(String.format(getString(R.string.schedule_no_entries), trackName));
                }
                noFavoritesTextView.setVisibility(View.VISIBLE);
                dayView.setVisibility(View.GONE);
            } else {
                noFavoritesTextView.setText(R.string.favorites_no_entries);
                noFavoritesTextView.setVisibility(View.VISIBLE);
                dayView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * restartLoader discards any earlier loader with this id and starts a new one, so the new
     * query uses the preferences as they are now.
     */
    protected void loadDay(String day, int loaderIndex) {
        Bundle args = new Bundle();
        args.putString("day", day);
        getSupportLoaderManager().restartLoader(loaderIndex, args, this);
    }

}
