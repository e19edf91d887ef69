/*
 * Lists all sponsors with their types and opens the detail screen for the row the user taps.
 * getDatabase creates a single ScheduleDao on first use. The list query, the adapter and the click
 * handler all share it, and onDestroy closes it. The list is built on the first resume that finds
 * no adapter, and later resumes keep the existing rows. The custom action bar shows a home button
 * and hides the back button.
 */
package com.velrovia.apps.android.conference.lib.ui.sponsors;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.ui.dashboard.DashboardActivity;

import java.util.List;
import java.util.Map;

import app.logging.Analytics;
import app.schedule.data.ScheduleDao;
import app.util.ViewFeedback;

import adapters.SponsorAdapter;

public class SponsorsActivity extends Activity {

    /**
     * Created on first use by getDatabase; null before that and after onDestroy.
     */
    private ScheduleDao database;

    private void populateSponsorList() {
        ListView listView = (ListView) findViewById(R.id.sponsorlist);
        // Because of the adapter check, the query runs once per view hierarchy. Later resumes do
        // not reload the data.
        if (listView.getAdapter() == null) {
            List<Map<String, String>> data = getDatabase().getSponsorsWithTypes();
            listView.setAdapter(new SponsorAdapter(getDatabase(), data));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView,
                                        View view,
                                        int position, long id) {
                    // Each item is a map of column names to strings from getSponsorsWithTypes. Its
                    // uniqueId and the resolved type name become the two extras that
                    // SponsorActivity's applyIntent reads.
                    Map<String, String> map = (Map<String, String>) adapterView.getItemAtPosition(position);
                    String uniqueId = map.get("uniqueId");
                    // The type id is turned into its display name at click time, so the detail
                    // screen only has to show the string it receives.
                    String sponsorTypeName = getDatabase().getSponsorTypeName(map.get("sponsorTypeId"));
                    Intent intent = new Intent(SponsorsActivity.this, SponsorActivity.class);
                    intent.putExtra("uniqueId", uniqueId);
                    intent.putExtra("sponsorType", sponsorTypeName);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Lazily opens the DAO so that every caller in this activity shares one instance.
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
        setContentView(R.layout.activity_sponsors);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.actionbar_title_centered);

        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.sponsorTypeList_title);

        View homeButton = findViewById(R.id.actionbar_home_button);
        ViewFeedback.setClickWithHighlight(homeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DashboardActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                Analytics.homeButtonClicked("SponsorsActivity");
            }
        });

        View backButton = findViewById(R.id.actionbar_back_button);
        // INVISIBLE, unlike GONE, still keeps the button's space in the custom title layout.
        backButton.setVisibility(View.INVISIBLE);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before getDatabase was ever called. Clearing
        // the field lets a later getDatabase call open a fresh DAO instead of reusing a closed
        // one.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        populateSponsorList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logActivityEntered("SponsorsActivity", getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.logActivityStopped("SponsorsActivity", getIntent());
    }
}
