/*
 * Shows a privacy settings screen with a button that opens a privacy web address, four checkboxes
 * tied to stored consent flags in AppPreferences, and a centered custom action bar with home and
 * back buttons. onCreate inflates the layout before setupViews runs, because setupViews looks up
 * views in it. Each checkbox change inverts its stored flag and then shows a notice dialog. Start
 * and stop of the screen are reported to Analytics under a fixed screen name.
 */
package com.velrovia.apps.android.conference.lib.ui.information;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.ui.dashboard.DashboardActivity;

import app.util.ViewFeedback;
import app.util.AppPreferences;

import app.logging.Analytics;

public class PrivacyActivity extends Activity {

	private Button urlButton;
	private CheckBox surveyCheckBox;
	private CheckBox analyticsCheckBox;
	private CheckBox notificationsCheckBox;
	private CheckBox issuesCheckBox;
	
	/**
	 * Must run after setContentView, since every lookup here expects the privacy layout; a missing
	 * id returns null and the next call on it throws NullPointerException.
	 */
	private void setupViews() {
		
		// This instance only supplies the initial checkbox states; each listener builds its own
		// instance at change time, so it reads the stored value current then.
		final AppPreferences appPreferences = new AppPreferences(this);
		
		urlButton =(Button)findViewById(R.id.privacy_url_button);
		urlButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // The address comes from a string resource; if no installed app handles the view
				 // intent, startActivity throws ActivityNotFoundException.
				 Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_link_url)));
				    startActivity(openUrlIntent);
			}
		});
		
		surveyCheckBox = (CheckBox)findViewById(R.id.privacy_survey_checkbox);
		// The initial state is set before the listener is attached, so this call does not fire it;
		// reversing the two steps would invert the stored flag each time the screen opens.
		surveyCheckBox.setChecked(appPreferences.isPrivacySurvey());

		// Each listener toggles the stored preference and then shows the privacy notice
		surveyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final AppPreferences appPreferences = new AppPreferences(PrivacyActivity.this);
				// Writes the inverse of the stored flag and does not read isChecked; with true
				// stored, false is saved whichever way the box moved.
				appPreferences.setPrivacySurvey(!appPreferences.isPrivacySurvey());
				showPrivacyAlert();
			}
		});

		// Same order as the survey box: initial state from preferences first, listener second.
		analyticsCheckBox = (CheckBox)findViewById(R.id.privacy_analytics_checkbox);
		analyticsCheckBox.setChecked(appPreferences.isPrivacyAnalytics());

		analyticsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final AppPreferences appPreferences = new AppPreferences(PrivacyActivity.this);
				appPreferences.setPrivacyAnalytics(!appPreferences.isPrivacyAnalytics());
				showPrivacyAlert();
			}
		});

		notificationsCheckBox = (CheckBox)findViewById(R.id.privacy_notifications_checkbox);
		notificationsCheckBox.setChecked(appPreferences.isPrivacyNotifications());

		notificationsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final AppPreferences appPreferences = new AppPreferences(PrivacyActivity.this);
				appPreferences.setPrivacyNotifications(!appPreferences.isPrivacyNotifications());
				showPrivacyAlert();
			}
		});

		issuesCheckBox = (CheckBox)findViewById(R.id.privacy_issues_checkbox);
		issuesCheckBox.setChecked(appPreferences.isPrivacyIssues());

		issuesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final AppPreferences appPreferences = new AppPreferences(PrivacyActivity.this);
				appPreferences.setPrivacyIssues(!appPreferences.isPrivacyIssues());
				showPrivacyAlert();
			}
		});

	}

	/**
	 * A new dialog is built on each call, so changing two boxes in a row stacks two dialogs.
	 */
	private void showPrivacyAlert() {

        final AlertDialog privacyAlertDialog = new AlertDialog.Builder(this)
                .setMessage(getString(R.string.privacyAlert_message))
                .setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // The dialog is dismissed only while the activity is not finishing.
                        if (!isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        // Cancelling by back press or an outside touch takes the same guard as the
                        // OK button.
                        if (!isFinishing()) {
                            dialog.dismiss();
                        }
                    }
                })
                .create();
        privacyAlertDialog.show();	    	    	
	}
	
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);
        
        setupViews();
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // getActionBar returns null when the theme has no action bar; then false is returned and
        // no options menu is shown.
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_title_centered);
            // The title view belongs to the custom view set just above, which is attached to the
            // window, so the activity's findViewById can reach it.
            final TextView titleView = (TextView) findViewById(R.id.actionbar_title);
            titleView.setText(R.string.privacy_title);
            ViewFeedback.setClickWithHighlight(findViewById(R.id.actionbar_home_button), new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final Intent intent = new Intent(v.getContext(), DashboardActivity.class);
                    // CLEAR_TOP with SINGLE_TOP returns to an existing dashboard, closes the
                    // activities above it and hands it this intent instead of creating a new
                    // instance.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    Analytics.homeButtonClicked("PrivacyActivity");
                }

            });
            ViewFeedback.setClickWithHighlight(findViewById(R.id.actionbar_back_button), new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Delegates to the standard back handling, which finishes this activity by
                    // default.
                    onBackPressed();
                }
            });

            return true;
        }
        return false;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Entry is logged here and stop in onStop, so each visible period of the screen logs one
        // of each.
        Analytics.logActivityEntered("PrivacyActivity", getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.logActivityStopped("PrivacyActivity", getIntent());
    }
}
