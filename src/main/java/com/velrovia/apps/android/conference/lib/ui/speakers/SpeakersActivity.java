package com.velrovia.apps.android.conference.lib.ui.speakers;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.ui.dashboard.DashboardActivity;

import app.logging.Analytics;
import app.schedule.data.ScheduleDao;
import app.speakers.SpeakerCursorAdapter;
import app.util.ViewFeedback;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * List of all speakers, by last name, under the initial of the last name, with fast scrolling
 * through the initials.
 */
public class SpeakersActivity extends Activity {

    /**
     * Created lazily by getDatabase and closed in onDestroy, together with the list's cursor.
     */
    private ScheduleDao database;

    /**
     * Runs on every resume; the adapter check inside keeps repeat calls cheap.
     */
    private void populateSpeakerList() {
        StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.speakerList);
        // The adapter is built only once. Later resumes keep the existing cursor.
        if (listView.getAdapter() == null) {
            Cursor speakers = getDatabase().getAllSpeakers();
            // The dashboard opens this screen only when there are speakers; a null cursor leaves
            // the list empty.
            if (speakers != null) {
                listView.setAdapter(new SpeakerCursorAdapter(this, speakers));
            }
        }
    }

    /**
     * Created lazily and closed in onDestroy.
     */
    protected ScheduleDao getDatabase() {
        if (database == null) {
            database = new ScheduleDao(this);
        }
        return database;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is filled in onResume, not here.
        setContentView(R.layout.activity_speakers);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.actionbar_title_centered);

        // The title can only be looked up after setCustomView has added it to the window.
        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.speakerList_title);

        View homeButton = findViewById(R.id.actionbar_home_button);
        ViewFeedback.setClickWithHighlight(homeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DashboardActivity.class);
                // Returns to the existing dashboard and closes the screens above it, instead of
                // starting a second dashboard.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                Analytics.homeButtonClicked("SpeakersActivity");
            }
        });

        // This is a top-level list, so the back button is hidden; INVISIBLE keeps the title
        // centered.
        findViewById(R.id.actionbar_back_button).setVisibility(View.INVISIBLE);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list's cursor is released before the database that produced it is closed.
        StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.speakerList);
        if (listView.getAdapter() != null) {
            ((SpeakerCursorAdapter) listView.getAdapter()).changeCursor(null);
        }
        // Null when the list was never filled, or after a previous close.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        populateSpeakerList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with logActivityStopped in onStop, under the same class name.
        Analytics.logActivityEntered("SpeakersActivity", getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.logActivityStopped("SpeakersActivity", getIntent());
    }
}
