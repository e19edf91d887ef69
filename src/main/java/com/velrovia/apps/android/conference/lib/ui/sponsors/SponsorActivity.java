/*
 * Shows the details of one sponsor, picked by the "uniqueId" extra of the intent that started the
 * activity or most recently reached it. On each resume, applyIntent reads that intent. loadSponsor
 * then fetches the sponsor's row through ScheduleDao and passes four columns to showSponsor, which
 * fills the name, link, HTML description and image views. The link text and the image both get a
 * click handler that hands the sponsor's URL to an ACTION_VIEW activity. A custom action bar
 * offers a home button back to the dashboard and a back button.
 */
package com.velrovia.apps.android.conference.lib.ui.sponsors;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.ui.dashboard.DashboardActivity;

import java.net.URISyntaxException;

import app.bitmaps.DrawableManager;
import app.logging.AppLogger;
import app.logging.Analytics;
import app.schedule.data.ScheduleDao;
import app.util.DeviceUtil;
import app.util.UrlUtil;
import app.util.ViewFeedback;

public class SponsorActivity extends Activity {

    /**
     * The two extras are optional and handled separately. Without "uniqueId" the detail views keep
     * their layout or earlier content. The partner type label changes only when "sponsorType" is
     * present.
     */
    private void applyIntent(Intent intent) {
        if (intent.hasExtra("uniqueId")) {
            loadSponsor(intent.getStringExtra("uniqueId"));
        }

        if (intent.hasExtra("sponsorType")) {
            String partnerType = intent.getStringExtra("sponsorType");
            TextView partnerTypeField = (TextView) findViewById(R.id.sponsorDetailPartnerType);
            partnerTypeField.setText(partnerType);
        }
    }

    private static View.OnClickListener makeLinkClickListener(final String url, final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String localUrl = url;
                // Prefix the link with https:// unless it already has an http or https scheme
                if (UrlUtil.hasText(localUrl) && !URLUtil.isNetworkUrl(localUrl)) {
                    localUrl = "https://" + localUrl;
                }
                if (URLUtil.isValidUrl(localUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(localUrl));
                    context.startActivity(intent);
                } else {
                    // The exception is built only to carry the rejected URL into the log. It is
                    // never thrown, so the tap has no visible effect.
                    AppLogger.logException("SponsorActivity", new URISyntaxException("", "URL is '" + localUrl + "'"));
                }
            }
        };
    }

    private void loadSponsor(String sponsorUniqueId) {
        ScheduleDao scheduleDao = new ScheduleDao(this);
        // The columns are read without moving the cursor, so getSponsor must return it already
        // positioned on the sponsor's row. A null cursor leaves the views untouched.
        Cursor sponsorCursor = scheduleDao.getSponsor(sponsorUniqueId);
        if (sponsorCursor != null) {
            showSponsor(
                    sponsorCursor.getString(sponsorCursor.getColumnIndex("name")),
                    sponsorCursor.getString(sponsorCursor.getColumnIndex("details")),
                    sponsorCursor.getString(sponsorCursor.getColumnIndex("imageUrl")),
                    sponsorCursor.getString(sponsorCursor.getColumnIndex("url_target"))
            );
            sponsorCursor.close();
        }
        // The DAO is opened for each load and closed here whether or not a row was found.
        scheduleDao.close();
    }

    private void showSponsor(String sponsorName,
                             String details,
                             final String sponsorImageUrl,
                             final String urlTarget) {
        TextView nameField = (TextView) findViewById(R.id.sponsorDetailName);
        TextView urlTargetField = (TextView) findViewById(R.id.sponsorUrl);
        WebView descriptionField = (WebView) findViewById(R.id.sponsorDescription);
        ImageView imageField = (ImageView) findViewById(R.id.sponsorDetailImage);

        nameField.setText(sponsorName);

        urlTargetField.setText(urlTarget);
        // One urlTarget value drives both the visible link text and the click target. The listener
        // is rebuilt on each load, so a newer intent replaces the old target.
        urlTargetField.setOnClickListener(makeLinkClickListener(urlTarget, this));

        DeviceUtil.loadHtmlContent(descriptionField, details);

        DrawableManager imageManager = DrawableManager.getInstance();
        imageManager.displayImage(sponsorImageUrl, imageField);
        // Tapping the image opens the same URL as tapping the link text.
        ViewFeedback.setClickWithHighlight(imageField, makeLinkClickListener(urlTarget, this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is inflated here. The views are filled later in onResume, once
        // findViewById can find them.
        setContentView(R.layout.activity_sponsordetails);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The standard title is replaced by a centered custom view, and its ids are then looked up
        // through the activity. Returning true lets the menu be shown.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.actionbar_title_centered);

        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.sessionDetail_title);

        View homeButton = findViewById(R.id.actionbar_home_button);
        ViewFeedback.setClickWithHighlight(homeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DashboardActivity.class);
                // CLEAR_TOP together with SINGLE_TOP goes back to an existing dashboard instance
                // and finishes the activities above it, instead of stacking a new dashboard.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                Analytics.homeButtonClicked("SponsorActivity");
            }
        });
        View backButton = findViewById(R.id.actionbar_back_button);
        ViewFeedback.setClickWithHighlight(backButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the intent makes getIntent return it from now on. That matters for onResume and
        // for the onStop analytics call.
        setIntent(intent);
        applyIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This reloads from the database on every resume, not only once in onCreate. onNewIntent
        // stores its intent, so a later resume reapplies the newest one.
        applyIntent(getIntent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onStop log entered and stopped events in pairs under the same screen name,
        // each with the current intent.
        Analytics.logActivityEntered("SponsorActivity", getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.logActivityStopped("SponsorActivity", getIntent());
    }
}
