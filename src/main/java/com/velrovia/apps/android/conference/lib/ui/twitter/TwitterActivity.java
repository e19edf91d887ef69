/*
 * Looks up the current conference's Twitter account through a short-lived ScheduleDao, turns it
 * into a page address and loads it in the web view during onCreate. When no account is known the
 * view stays blank and no feed view is recorded. The action bar gets a centered title and a home
 * button that returns to the dashboard.
 */
package com.velrovia.apps.android.conference.lib.ui.twitter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.ui.dashboard.DashboardActivity;

import app.logging.Analytics;
import app.schedule.data.ScheduleDao;
import app.util.ViewFeedback;

import model.Conference;
import model.ConferenceManager;

/**
 * Shows the Twitter feed of the current conference: the page of its account, in a web view.
 */
public class TwitterActivity extends Activity {

    private static final String CLASS_NAME = "TwitterActivity";
    /**
     * Base of the page address; the account name is appended to it.
     */
    private static final String TWITTER_URL = "https://twitter.com/";

    /**
     * The stored account starts with "@", which the page address leaves out. Null when no
     * conference is loaded.
     */
    private String fetchAccountUrl() {
        // The DAO is opened only for this lookup and closed right after, before the result is
        // used.
        ScheduleDao scheduleDao = new ScheduleDao(this);
        Conference conference = ConferenceManager.getInstance().getCurrent(scheduleDao, getResources());
        scheduleDao.close();

        if (conference == null || conference.getTwitter() == null) {
            return null;
        }
        String account = conference.getTwitter();
        // Example: "@confname" becomes TWITTER_URL + "confname"; an account without "@" is used as
        // it is.
        if (account.startsWith("@")) {
            account = account.substring(1);
        }
        return TWITTER_URL + account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_twitter);

        final String url = fetchAccountUrl();
        // Without an address nothing is loaded and the feed view is not logged.
        if (url != null) {
            final WebView webView = (WebView) findViewById(R.id.twitter_webview);
            // The feed page needs scripts, and its links stay in this view instead of a browser.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(url);
            Analytics.twitterFeedViewed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final ActionBar actionBar = getActionBar();
        // getActionBar is null when the theme has no action bar; returning false then shows no
        // options menu.
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_title_centered);
            TextView title = (TextView) findViewById(R.id.actionbar_title);
            title.setText(R.string.twitter_title);
            ViewFeedback.setClickWithHighlight(findViewById(R.id.actionbar_home_button), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(view.getContext(), DashboardActivity.class);
                    // Returns to the existing dashboard and clears the screens above it, instead
                    // of starting a new dashboard.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    Analytics.homeButtonClicked(CLASS_NAME);
                }
            });
            // Opened from the dashboard, so like the other top-level screens it has no back button.
            findViewById(R.id.actionbar_back_button).setVisibility(View.INVISIBLE);
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the stop log in onStop under the same class name.
        Analytics.logActivityEntered(CLASS_NAME, getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.logActivityStopped(CLASS_NAME, getIntent());
    }
}
