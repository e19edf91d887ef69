/*
 * Checks that the feed screen loads the conference account's page in its WebView, titles its
 * action bar, and starts the dashboard from the home button. Sample data is loaded first because
 * setup() runs the whole lifecycle and the assertions read only what it produced.
 */
package com.velrovia.apps.android.conference.lib.ui.twitter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.ui.dashboard.DashboardActivity;

import testsupport.SampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {

    @Test
    public void showsTheFeedPageOfTheConferenceAccount() throws Exception {
        SampleData.load();
        TwitterActivity twitter = Robolectric.buildActivity(TwitterActivity.class).setup().get();
        // Robolectric's WebView shadow records the last URL passed to loadUrl, so no page is
        // fetched.
        assertEquals("https://twitter.com/springconf", shadowOf((WebView) twitter.findViewById(R.id.twitter_webview)).getLastLoadedUrl());
        assertEquals("Twitter", ((TextView) twitter.findViewById(R.id.actionbar_title)).getText().toString());
        twitter.findViewById(R.id.actionbar_home_button).performClick();
        // Only the component class of the started intent is checked, not its flags or extras.
        assertEquals(DashboardActivity.class.getName(), shadowOf(twitter).getNextStartedActivity().getComponent().getClassName());
    }
}
