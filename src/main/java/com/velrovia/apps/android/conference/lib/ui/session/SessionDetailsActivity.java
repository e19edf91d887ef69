/*
 * Reads the session row and its speakers through a lazily opened ScheduleDao, fills the detail
 * views and wires the favourite toggle. It then builds the rating form from the questions loaded
 * in onCreate. showRating and submitRating form a loop: submitting stores the answers and rebuilds
 * the form, which then finds them and turns read-only. The DAO stays open until onDestroy closes
 * it.
 */
package com.velrovia.apps.android.conference.lib.ui.session;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.ui.dashboard.DashboardActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.logging.Analytics;
import app.schedule.data.ScheduleDao;
import app.schedule.ui.SessionCursorAdapter;
import app.util.AppPreferences;
import app.util.DeviceUtil;
import app.util.TimeUtil;
import app.util.ViewFeedback;
import model.Speaker;
import plist.parser.ConfAppPlistParser;

/**
 * Detail screen for the session in the intent extra "sessionid", with its rating form. The
 * questions come from the settings plist: every question but the last takes a score, the last
 * takes free text. Answers are stored per session, comma separated, so a rated session shows
 * them instead of the form.
 */
public class SessionDetailsActivity extends Activity {

    /**
     * Created on the first getDatabase call and closed and cleared in onDestroy.
     */
    private ScheduleDao database;
    private String sessionId;
    /**
     * sessionName and speakerNames are filled by loadSession and only kept for the analytics call
     * in submitRating.
     */
    private String sessionName;
    private String speakerNames;
    /**
     * Set in onCreate before loadSession runs, because showRating reads it.
     */
    private List<String> ratingQuestions;

    protected ScheduleDao getDatabase() {
        if (database == null) {
            database = new ScheduleDao(this);
        }
        return database;
    }

    /**
     * getSession returns null for an unknown id; the screen then stays empty.
     */
    private void loadSession() {
        Cursor session = getDatabase().getSession(sessionId);
        if (session == null) {
            return;
        }
        // All columns are read before the cursor is closed further down.
        sessionName = session.getString(session.getColumnIndex("name"));
        ((TextView) findViewById(R.id.sessionDetailTitle)).setText(sessionName);
        ((TextView) findViewById(R.id.sessionDetailDate)).setText(TimeUtil.formatEventDate(this,
                session.getString(session.getColumnIndex("startDate")),
                session.getString(session.getColumnIndex("endDate"))));
        ((TextView) findViewById(R.id.sessionDetailRoom)).setText(SessionCursorAdapter.formatRoom(this, session));

        List<Speaker> speakers = getDatabase().getSpeakersForSession(sessionId);
        List<String> names = new ArrayList<String>();
        for (Speaker speaker : speakers) {
            names.add(speaker.getName());
        }
        ((TextView) findViewById(R.id.sessionDetailSpeakers)).setText(TextUtils.join(", ", names));
        speakerNames = Analytics.speakerNames(speakers);

        DeviceUtil.loadHtmlContent((WebView) findViewById(R.id.sessionDetailDescription),
                session.getString(session.getColumnIndex("details")));

        // The click listener runs after the toggle has flipped, so isChecked is the new state that
        // gets saved. Setting the initial state from the row does not fire the listener.
        final ToggleButton favoriteButton = (ToggleButton) findViewById(R.id.sessionDetailFav);
        favoriteButton.setChecked(ScheduleDao.isFavorite(session));
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDatabase().setFavorite("SessionDetailsActivity", sessionId, favoriteButton.isChecked());
            }
        });
        // Closed once every column is read; the rating form only uses preferences and the question
        // list.
        session.close();
        // Not reached for an unknown session, so the rating form is then never built.
        showRating();
    }

    /**
     * Builds the rating form. A session with stored answers shows them read-only and without the
     * submit button.
     */
    private void showRating() {
        LinearLayout questionsLayout = (LinearLayout) findViewById(R.id.sessionDetailRatingQuestions);
        // showRating runs again after every submit; without the clear, the questions would be
        // added a second time.
        questionsLayout.removeAllViews();
        if (ratingQuestions.isEmpty()) {
            findViewById(R.id.sessionDetailRating).setVisibility(View.GONE);
            return;
        }
        String stored = new AppPreferences(this).getSessionEvaluation(this, sessionId);
        // The limit keeps commas inside the free-text answer, which is the last one.
        String[] answers = stored.isEmpty() ? new String[0] : stored.split(",", ratingQuestions.size());
        // Example: with three questions, a stored "4,5,great, thanks" splits into "4", "5" and
        // "great, thanks", and rated is true.
        boolean rated = answers.length > 0;

        final List<RatingBar> scoreViews = new ArrayList<RatingBar>();
        // The single comment field is created before the loop so the submit listener can read it
        // after the loop.
        final EditText commentView = new EditText(this);
        // Index of the free-text question. With only one question, the loop builds just the
        // comment field and scoreViews stays empty.
        int last = ratingQuestions.size() - 1;
        for (int i = 0; i <= last; i++) {
            TextView questionView = new TextView(this);
            questionView.setText(ratingQuestions.get(i));
            questionsLayout.addView(questionView);
            // Questions beyond the stored answers get an empty answer.
            String answer = i < answers.length ? answers[i] : "";
            if (i < last) {
                RatingBar scoreView = new RatingBar(this);
                scoreView.setNumStars(5);
                // A step of one keeps scores whole stars, which the int cast in submitRating
                // matches.
                scoreView.setStepSize(1);
                if (rated) {
                    scoreView.setRating(Integer.parseInt(answer));
                    scoreView.setIsIndicator(true);
                }
                questionsLayout.addView(scoreView, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                scoreViews.add(scoreView);
            } else {
                if (rated) {
                    commentView.setText(answer);
                    commentView.setEnabled(false);
                }
                questionsLayout.addView(commentView);
            }
        }

        View submitButton = findViewById(R.id.sessionDetailRatingSubmit);
        // Hidden once rated. The listener is set on every rebuild and replaces the previous one,
        // so it always points at the current views.
        submitButton.setVisibility(rated ? View.GONE : View.VISIBLE);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRating(scoreViews, commentView.getText().toString());
            }
        });
    }

    /**
     * Keys of the saved ratings are the question indexes; scores are whole numbers.
     */
    private void submitRating(List<RatingBar> scoreViews, String comment) {
        HashMap<Integer, String> ratings = new HashMap<Integer, String>();
        List<String> answers = new ArrayList<String>();
        for (int i = 0; i < scoreViews.size(); i++) {
            // The cast drops any fraction; a bar left untouched is saved as "0".
            String score = String.valueOf((int) scoreViews.get(i).getRating());
            ratings.put(i, score);
            answers.add(score);
        }
        // The comment takes the key after the last score, which is the last question's index. With
        // two scores, keys 0 and 1 hold scores and key 2 holds the comment.
        ratings.put(scoreViews.size(), comment);
        answers.add(comment);

        Analytics.saveSessionRating("SessionDetailsActivity", sessionId, sessionName, speakerNames, ratings,
                ratingQuestions);
        // Same comma format that showRating splits; commas inside the comment survive because the
        // split limit keeps them in the last part.
        new AppPreferences(this).putSessionEvaluation(this, sessionId, TextUtils.join(",", answers));
        // Rebuilding now finds the stored answers and shows the form read-only.
        showRating();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_details);
        // The id and the questions must be set before loadSession, which uses both.
        sessionId = getIntent().getStringExtra("sessionid");
        ratingQuestions = ConfAppPlistParser.getSessionRatings(getResources());
        loadSession();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Replaces the default action bar content with the centered title layout.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(R.layout.actionbar_title_centered);

        TextView titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText(R.string.sessionDetail_title);

        View homeButton = findViewById(R.id.actionbar_home_button);
        ViewFeedback.setClickWithHighlight(homeButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), DashboardActivity.class);
                // CLEAR_TOP with SINGLE_TOP returns to the existing dashboard and removes the
                // screens above it, instead of stacking a new dashboard.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                Analytics.homeButtonClicked("SessionDetailsActivity");
            }
        });
        View backButton = findViewById(R.id.actionbar_back_button);
        ViewFeedback.setClickWithHighlight(backButton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Behaves like the system back key.
                onBackPressed();
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The DAO exists only if getDatabase ran; nulling it lets a later call open a fresh one.
        if (database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logActivityEntered("SessionDetailsActivity", getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.logActivityStopped("SessionDetailsActivity", getIntent());
    }
}
