/*
 * Drives the session details screen for one sample session through Robolectric. It checks the
 * shown fields and taps the star, then confirms the favourite flag was stored. It then fills in
 * and submits the rating questions and reopens the screen to see the saved answers come back
 * read-only. Both screens are built by open(), so the second pass sees only what the first pass
 * wrote through the data access and preferences classes.
 */
package com.velrovia.apps.android.conference.lib.ui.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.velrovia.apps.android.conference.basta.R;


import app.schedule.data.ScheduleDao;
import app.util.AppPreferences;
import testsupport.AtTheConference;
import testsupport.SampleData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionDetailsTest {
    /**
     * Application context used for the data access object and preferences reads, so the assertions
     * look at the same storage the activity writes to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit applies the rule around each test method, so whatever it sets up is in place before
     * SampleData is loaded.
     */
    @Rule
    public final AtTheConference zone = new AtTheConference();

    @Test
    public void showsTheSessionStoresItsStarAndRemembersItsRating() throws Exception {
        // Sample data must be loaded before open(), because the assertions read the screen right
        // after setup() has run the lifecycle.
        SampleData.load();
        SessionDetailsActivity details = open();
        assertEquals("Opening keynote", text(details, R.id.sessionDetailTitle));
        // The expected string joins the short weekday and date with the start and end times, so a
        // change in date formatting or time zone breaks this line.
        assertEquals("Mon 5/12/36 / 9:00 AM - 10:00 AM", text(details, R.id.sessionDetailDate));
        assertEquals("Main: Hall A (1)", text(details, R.id.sessionDetailRoom));
        assertEquals("Anna Berg", text(details, R.id.sessionDetailSpeakers));
        WebView description = details.findViewById(R.id.sessionDetailDescription);
        // The description is rendered as HTML in a WebView, so the check looks at the data last
        // passed to loadDataWithBaseURL rather than at visible text.
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Welcome and outlook."));
        details.findViewById(R.id.sessionDetailFav).performClick();
        // A fresh data access object reads the session again, which proves the star was written to
        // storage and not just toggled in the view.
        assertTrue(ScheduleDao.isFavorite(new ScheduleDao(app).getSession("s-keynote")));

        // Three questions in the settings: two scores, then free text.
        ViewGroup questions = details.findViewById(R.id.sessionDetailRatingQuestions);
        ((RatingBar) questions.getChildAt(1)).setRating(4);
        ((RatingBar) questions.getChildAt(3)).setRating(5);
        ((EditText) questions.getChildAt(5)).setText("Clear, short");
        // Only children 1, 3 and 5 are treated as inputs here; submitting stores their values
        // together for the session id.
        details.findViewById(R.id.sessionDetailRatingSubmit).performClick();
        // Traced: ratings 4 and 5 become "4,5", and the free text is added after one more comma,
        // keeping its own comma.
        assertEquals("4,5,Clear, short", new AppPreferences(app).getSessionEvaluation(app, "s-keynote"));

        // A second activity instance has no in-memory state from the first, so what follows shows
        // state read back from preferences.
        details = open();
        questions = details.findViewById(R.id.sessionDetailRatingQuestions);
        // A delta of 0 demands the exact stored rating.
        assertEquals(4, ((RatingBar) questions.getChildAt(1)).getRating(), 0);
        assertEquals("Clear, short", ((EditText) questions.getChildAt(5)).getText().toString());
        // Once an evaluation exists, the free-text input is disabled and the submit button is
        // hidden.
        assertFalse(questions.getChildAt(5).isEnabled());
        assertEquals(View.GONE, details.findViewById(R.id.sessionDetailRatingSubmit).getVisibility());
        details.findViewById(R.id.actionbar_back_button).performClick();
        // The back button finishes this activity instead of starting another one.
        assertTrue(details.isFinishing());
    }

    /**
     * Each call runs a full create, start and resume lifecycle for the same session id extra.
     */
    private static SessionDetailsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SessionDetailsActivity.class).putExtra("sessionid", "s-keynote");
        return Robolectric.buildActivity(SessionDetailsActivity.class, intent).setup().get();
    }

    private static String text(SessionDetailsActivity details, int id) {
        return ((TextView) details.findViewById(id)).getText().toString();
    }
}
