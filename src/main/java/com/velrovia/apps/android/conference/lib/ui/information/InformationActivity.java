/*
 * Drives an information screen: buttons open the venue on a map, a privacy page and a floor plan;
 * ad banners rotate; and a conference feedback block follows the evaluation from not yet open,
 * through an in-app survey, to a QR code of the device id. The feedback block's state is rebuilt
 * from the conference dates in the schedule database and from flags in AppPreferences. Network
 * work goes through FallbackTask reachability probes, and failed or unready steps are retried on a
 * Handler after a delay while the activity is not finishing. Stored flags are shared across those
 * callbacks: the evaluation was submitted locally, submitted to the server, or the privacy survey
 * is set.
 */
package com.velrovia.apps.android.conference.lib.ui.information;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import model.Conference;
import model.ConferenceManager;
import app.logging.Analytics;
import app.logging.AppLogger;
import qr.QrCodeEncoder;
import app.schedule.data.ScheduleDao;
import app.sync.FallbackTask;
import app.sync.InternetHelper;
import plist.parser.ConfAppPlistParser;
import app.util.AppPreferences;
import app.util.DeviceMemory;
import app.util.TimeUtil;
import app.util.ViewFeedback;

import com.apptentive.android.sdk.Apptentive;
import com.apptentive.android.sdk.module.survey.OnSurveyFinishedListener;
import com.parse.ParseException;
import com.parse.SaveCallback;
import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.MyApp;
import com.velrovia.apps.android.conference.lib.ui.dashboard.DashboardActivity;
import com.velrovia.apps.android.conference.lib.utils.ads.AdImageView;
import com.velrovia.apps.android.conference.lib.utils.ads.BannerRotator;

import java.util.List;

public class InformationActivity extends Activity {
	
	/**
	 * Tag passed to every AppLogger and Analytics call in this class.
	 */
	private static final String CLASS_NAME = "InformationActivity";
	/**
	 * Stays null unless loadAds found at least two banners, so the lifecycle methods check it
	 * before use.
	 */
	private BannerRotator adController;
	private LinearLayout feedbackLayout;
	private Button mapButton, privacyButton, feedbackButton, roomPlanButton;
	
	/**
	 * Opened lazily by getDatabase and closed in onDestroy.
	 */
	private ScheduleDao database;

    /**
     * Creates the DAO on first use and returns the same instance after that; because onDestroy
     * resets the field to null, a later call would open a new one.
     */
    private ScheduleDao getDatabase()
    {
        if (database == null)
        {
            database = new ScheduleDao(this);
        }
        return database;
    }

	/**
	 * The label keeps only commas and spaces encoded, as %2C and %20. Other characters in the
	 * venue name pass through unescaped. Latitude is placed before longitude, as geo URIs take them.
	 */
	private static Uri buildMapUri(String event, String city, String state, String postalCode, String latitude, String longitude) {
	    String map = event + "," + city + "," + state + " " + postalCode;
        String location = latitude + "," + longitude;
	    String label = map.replace(",", "%2C").replace(" ", "%20");
	    String uriString = "geo:"+location+"?q=" + label;
	    return Uri.parse(uriString);
	}

    /**
     * Runs only while the local evaluation flag is unset. It probes the API host and, if the host
     * answers, asks Analytics whether the server already holds this device's evaluation. A true
     * result sets both the server and the local flag and redraws the button. A false result ends
     * the check with no retry. A missing record or an unreachable host schedules the whole check
     * again after 1000 ms, and this repeats until one of those ends is reached or the activity
     * finishes.
     */
    static void checkSurveyEligibility(final InformationActivity activity, final Button feedbackButton)
    {
        if (!new AppPreferences(activity).isEvaluationSubmittedLocally()) {
            FallbackTask.FallbackListener listener = new FallbackTask.FallbackListener() {
                @Override
                public void onReachable() {
                    Analytics.fetchConferenceEvaluation(new Analytics.EvaluationCallback() {
                        @Override
                        public void onEvaluationLoaded(boolean status) {
                            if (status) {
                                AppPreferences prefs = new AppPreferences(activity);
                                AppLogger.logEvent(CLASS_NAME, "Conference Evaluation Is In Parse.");
                                // The server flag is set as well as the local one, so showQrDialog
                                // will not resubmit an evaluation the server already has.
                                prefs.markEvaluationSubmittedInServer();
                                prefs.markEvaluationSubmittedLocally();
                                // The callback can arrive after the user has left the screen, so
                                // views are only touched while the activity is alive.
                                if (!activity.isFinishing())
                                    activity.setupFeedbackButton(feedbackButton);
                            }
                        }

                        @Override
                        public void onEvaluationMissing() {
                            // Re-entering the static method repeats the flag check and the probe;
                            // if the local flag was set in the meantime, the retry chain stops.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (!activity.isFinishing())
                                        checkSurveyEligibility(activity, feedbackButton);
                                }
                            }, 1000);
                        }
                    });
                }

                @Override
                public void onUnreachable() {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (!activity.isFinishing())
                                checkSurveyEligibility(activity, feedbackButton);
                        }
                    }, 1000);
                }
            };
            // The activity doubles as the Context for the probe; the listener above receives its
            // result.
            new FallbackTask(activity, InternetHelper.getApiUrl(), listener).execute();
        }
    }

	private void loadAds() {
		List<BannerRotator.BannerData> banners = ConfAppPlistParser.getAdvertisements(getResources());
		
		// A single banner, or none, leaves adController null, so nothing rotates and onPause and
		// onResume skip it.
		if (banners.size() > 1) {
			AdImageView ads = (AdImageView) findViewById(R.id.location_ads);
			adController = new BannerRotator(ads, banners, this,getPackageName());
		}
	}
	
	
	/**
	 * Needs the content view already set, since every button is looked up by id; onCreate keeps
	 * that order.
	 */
	private void setupButtons()
	{
		// map button
		mapButton = (Button) findViewById(R.id.location_map);
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				openMap();
			}
		});

		privacyButton = (Button) findViewById(R.id.locationPrivacy);
		privacyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				openPrivacy(v);
			}
		});
		
		roomPlanButton = (Button) findViewById(R.id.locationRoomPlan);
		roomPlanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				openFloorPlan(v);
			}
		});
        
        // feedback button -- might not be shown
		feedbackLayout = (LinearLayout) findViewById(R.id.information_feedback_layout);

        // When the privacy survey flag is set, the feedback block is hidden and feedbackButton
        // stays null, so onResume skips checkSurveyEligibility.
        final boolean isPrivacy = new AppPreferences(this).isPrivacySurvey();
		if (!isPrivacy) {
			feedbackLayout.setVisibility(View.VISIBLE);
			feedbackButton = (Button) findViewById(R.id.information_feedback);
			setupFeedbackButton(feedbackButton);
            // On tablets the top information block loses its margins while the feedback block is
            // shown.
            if(DeviceMemory.isTablet(InformationActivity.this)){
                LinearLayout topBlock=(LinearLayout)findViewById(R.id.top_information_block);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topBlock.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                topBlock.setLayoutParams(layoutParams);
            }
			// Starts the server check once at creation; onResume starts another whenever
			// feedbackButton is set, so on first launch two checks run.
			checkSurveyEligibility(this, feedbackButton);
		} else {
			feedbackLayout.setVisibility(View.GONE);
		}
	}

    /**
     * When no conference loads, the defaults (eventInFuture true, eventInPast false) send
     * updateFeedbackState into its first branch: the "before active" heading and a disabled
     * button.
     */
    final void setupFeedbackButton(final Button feedbackButton) {
        boolean eventInFuture = true, eventInPast = false;

        final TextView feedbackHeader = (TextView) findViewById(R.id.information_feedback_header);

        Conference conference = ConferenceManager
                .getInstance()
                .loadConference(getDatabase(), getResources());
        if (conference != null) {
            eventInFuture = TimeUtil.isDateBeforeNow(conference.getStartDate());
            eventInPast = TimeUtil.isTodayOrLater(conference.getFeedbackDeadline());
        }

        final AppPreferences prefs = new AppPreferences(this);
        updateFeedbackState(feedbackButton, feedbackHeader, eventInFuture, eventInPast, prefs);
    }

    /**
     * Branches are tested in order, and the first true condition decides the state: before active,
     * after deadline, already submitted, or pending. Only the submitted state ends enabled. The
     * pending state is disabled here, and the Apptentive callback may enable it later. The two
     * lines after the branches apply the enabled state to both the button and its parent.
     */
    final void updateFeedbackState(final Button feedbackButton, final TextView feedbackHeader, final boolean eventInFuture, final boolean eventInPast, final AppPreferences prefs) {
        boolean enableFeedbackButton;
        final boolean evaluationSubmitted = prefs.isEvaluationSubmittedLocally();

        if (eventInFuture) { // feedback not yet active
            feedbackHeader.setText(R.string.conferenceEvaluation_heading_beforeActive);
            enableFeedbackButton = false;
        } else if (eventInPast) { // feedback not active anymore
            feedbackHeader.setText("");
            feedbackHeader.setVisibility(View.GONE);
            ((View) feedbackButton.getParent().getParent()).setVisibility(View.GONE);
            enableFeedbackButton = false;
        } else if (evaluationSubmitted) { // feedback submitted
            feedbackHeader.setText(R.string.conferenceEvaluation_heading_sent);
            enableFeedbackButton = true;
            feedbackButton.setText(R.string.information_surveyButton_completedTitle);
            // After submission the button no longer opens the survey; it shows the QR code
            // instead.
            feedbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQrCode(v.getContext());
                }
            });
        } else { // feedback pending
            feedbackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    launchSurvey();
                }
            });

            AppPreferences preferences = new AppPreferences(this);
            // The survey event name depends on which conference is selected in preferences.
            final String surveyName = ConfAppPlistParser.getApptentiveEvent(getResources(), preferences.getConferenceSelected());
            // When the survey can show, this enables the button and its parent. Otherwise it
            // disables them, waits 1000 ms and asks Apptentive again. If the answer is still no,
            // it calls updateFeedbackState again, which issues a fresh query. So the pending state
            // keeps polling until the survey becomes available or the activity finishes.
            Apptentive.BooleanCallback booleanCallback = new Apptentive.BooleanCallback() {
                @Override
                public void onFinish(boolean canShow) {
                        AppLogger.logEvent(CLASS_NAME, surveyName + " survey will show: " + canShow);
                    if (canShow) {
                        feedbackHeader.setText(R.string.conferenceEvaluation_heading_active);
                        ((View) feedbackButton.getParent()).setEnabled(true);
                        feedbackButton.setEnabled(true);
                    } else {
                        feedbackHeader.setText("");
                        ((View) feedbackButton.getParent()).setEnabled(false);
                        feedbackButton.setEnabled(false);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Apptentive.BooleanCallback callback = new Apptentive.BooleanCallback() {
                                    @Override
                                    public void onFinish(boolean canShow) {
                                        if (canShow) {
                                            feedbackHeader.setText(R.string.conferenceEvaluation_heading_active);
                                            ((View) feedbackButton.getParent()).setEnabled(true);
                                            feedbackButton.setEnabled(true);
                                        } else if (!((Activity)feedbackButton.getContext()).isFinishing()){
                                                updateFeedbackState(feedbackButton, feedbackHeader, eventInFuture, eventInPast, prefs);

                                                // This probe does not change the UI; it only records
                                                // whether the device was online when the survey
                                                // could not be shown.
                                                new FallbackTask(feedbackButton.getContext(), InternetHelper.getApiUrl(), new FallbackTask.FallbackListener() {
                                                    @Override
                                                    public void onReachable() {
                                                        AppLogger.reportWarning(CLASS_NAME, "Survey will not show. Device is connected to the network.");
                                                    }

                                                    @Override
                                                    public void onUnreachable() {
                                                        AppLogger.reportWarning(CLASS_NAME, "Survey will not show. Device is not connected to the network.");
                                                    }
                                                }).execute();
                                            }
                                    }
                                };
                                Apptentive.queryCanShowInteraction(surveyName, callback);
                            }
                        }, 1000);
                    }
                }
            };
            Apptentive.queryCanShowInteraction(surveyName, booleanCallback);
            // Set after the asynchronous query is issued, so the button is disabled until the
            // callback decides; the callback cannot run before this line finishes on the same
            // thread.
            enableFeedbackButton = false;
        }

        ((View) feedbackButton.getParent()).setEnabled(enableFeedbackButton);
        feedbackButton.setEnabled(enableFeedbackButton);
    }

    /**
     * The context must be an Activity, because the retry path casts it to check isFinishing. The
     * method probes the API host, then asks Analytics to mark the conference evaluated. A save
     * without an error sets the server flag and turns the layout from red to black. An error or an
     * unreachable host retries after 1000 ms while the activity is alive.
     */
    static void submitEvaluation(final Context context, final AppPreferences prefs, final LinearLayout layout) {
        FallbackTask.FallbackListener listener = new FallbackTask.FallbackListener() {
            @Override
            public void onReachable() {
                SaveCallback saveCallback = new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e == null) {
                            AppLogger.logEvent(CLASS_NAME, "Successfully submitted to parse.");
                            prefs.markEvaluationSubmittedInServer();
                            // The black background is the visible sign that the server accepted
                            // the evaluation; showQrDialog sets red until then.
                            layout.setBackgroundColor(context.getResources().getColor(android.R.color.black));
                        } else {
                            AppLogger.logEvent(CLASS_NAME, "Failed to submit to parse: " + e.getMessage());
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    if (!((Activity)context).isFinishing())
                                        submitEvaluation(context, prefs, layout);
                                }
                            }, 1000);
                        }
                    }
                };
                Analytics.markConferenceEvaluated(saveCallback);
            }

            @Override
            public void onUnreachable() {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (!((Activity)context).isFinishing())
                            submitEvaluation(context, prefs, layout);
                    }
                }, 1000);
            }
        };
        new FallbackTask(context, InternetHelper.getApiUrl(), listener).execute();
	}

    /**
     * Both declared throwables are caught by showQrCode. The same layout params object is shared
     * by the image and the header, so both span the width and wrap their height.
     */
    private static void showQrDialog(Context context, Bitmap qrCode) throws OutOfMemoryError, WindowManager.BadTokenException {
        final AppPreferences prefs = new AppPreferences(context);
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(qrCode);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        imageView.setLayoutParams(layoutParams);
        TextView header = new TextView(context);
        header.setText(R.string.conferenceEvaluation_QRText_heading);
        header.setTextColor(context.getResources().getColor(android.R.color.white));
        header.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_size_medium));
        header.setLayoutParams(layoutParams);
        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerParams);
        container.setOrientation(LinearLayout.VERTICAL);
        // If the server has not yet confirmed the evaluation, the dialog starts red and a
        // submission begins; submitEvaluation recolors this container when it succeeds.
        if (!prefs.isEvaluationSubmittedInServer()) {
            container.setBackgroundColor(context.getResources().getColor(android.R.color.holo_red_dark));
            submitEvaluation(context, prefs, container);
        }
        container.addView(imageView);
        container.addView(header);
        container.setPadding(10, 10, 10, 10);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(container);
        AlertDialog dialog = alert.create();
        // Tapping outside the dialog dismisses it; there are no buttons.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

	private static void showQrCode(Context context) {
		int padding = 50;
		// The QR bitmap is sized from the screen width less 50 pixels; on a 1080-pixel-wide screen
		// the side is 1030.
		int displaySize = DeviceMemory.getScreenWidth(context) - padding;

        try {
            MyApp app = MyApp.getInstance();
            // The encoded content is the app's unique device id from MyApp.
            final String deviceId = app.getUniqueId();
            QrCodeEncoder encoder = new QrCodeEncoder(displaySize, deviceId);
            final Bitmap qrCode = encoder.encode();
            // A null bitmap from the encoder means no dialog is shown and nothing is logged.
            if (qrCode != null) {
                showQrDialog(context, qrCode);
			}
		} catch (WriterException e) {
			AppLogger.logException(CLASS_NAME, e);
		} catch (OutOfMemoryError e) {
            // An out-of-memory error during encoding or display is reported with a stack frame of
            // the current thread instead of crashing the screen.
            AppLogger.reportOutOfMemory(CLASS_NAME, e, Thread.currentThread().getStackTrace()[2]);
        } catch (WindowManager.BadTokenException e) {
            AppLogger.logException(CLASS_NAME, e);
        }
    }

    /**
     * Registered with Apptentive in launchSurvey. A completed survey sets the local flag and shows
     * the QR code at once. In either case, while the activity is alive, the feedback state is
     * recomputed from fresh conference dates so the button moves to its new state.
     */
    public OnSurveyFinishedListener surveyFinishedListener = new OnSurveyFinishedListener() {
        @Override
        public void onSurveyFinished(boolean completed) {
            if (completed) {
                AppLogger.logEvent(CLASS_NAME, "Survey completed, saving in settings.");
                new AppPreferences(InformationActivity.this).markEvaluationSubmittedLocally();
                InformationActivity.showQrCode(InformationActivity.this);
            } else {
                AppLogger.logEvent(CLASS_NAME, "Survey was not completed");
            }
            if (!isFinishing()) {
                TextView feedbackHeader = (TextView) findViewById(R.id.information_feedback_header);
                Conference conference = ConferenceManager
                        .getInstance()
                        .loadConference(getDatabase(), getResources());
                boolean eventInFutureBinding = TimeUtil.isDateBeforeNow(conference.getStartDate());
                boolean eventInPastBinding = TimeUtil.isTodayOrLater(conference.getFeedbackDeadline());
                AppPreferences prefs = new AppPreferences(InformationActivity.this);
                // Uses the feedbackButton field, which setupButtons assigned when the feedback
                // block was shown.
                updateFeedbackState(feedbackButton, feedbackHeader, eventInFutureBinding, eventInPastBinding, prefs);
            }
        }
    };

    /**
     * The finish listener is registered before engaging, so a survey that ends quickly is still
     * reported.
     */
    private void launchSurvey() {
        Apptentive.setOnSurveyFinishedListener(surveyFinishedListener);
        final String surveyName = ConfAppPlistParser.getApptentiveEvent(getResources(), new AppPreferences(this).getConferenceSelected());
        Apptentive.BooleanCallback booleanCallback = new Apptentive.BooleanCallback() {
            @Override
            public void onFinish(boolean shown) {
                AppLogger.logEvent(CLASS_NAME, surveyName + " survey was shown: " + shown);
                // While the survey is up, the button is disabled; 3000 ms later it is rebuilt from
                // the dates and flags. If the survey finished in that time, the button now offers
                // the QR code.
                if (shown) {
                    ((View) feedbackButton.getParent()).setEnabled(false);
                    feedbackButton.setEnabled(false);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                setupFeedbackButton(feedbackButton);
                            }
                        }
                    }, 3000);
                }
            }
        };
        Apptentive.engage(this, surveyName, booleanCallback);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setupButtons, which looks up views in this layout.
		setContentView(R.layout.activity_information);
		setupButtons();
		
		loadAds();
		
	}

	/**
	 * Replaces the action bar title with a centered custom view. The home control returns to the
	 * dashboard, reusing an existing instance and clearing the activities above it, and the back
	 * control is hidden. Returns false when there is no action bar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_title_centered);
			TextView title = (TextView) findViewById(R.id.actionbar_title);
			title.setText(R.string.information_title);
			View.OnClickListener homeButtonListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(view.getContext(), DashboardActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					Analytics.homeButtonClicked(CLASS_NAME);
				}
			};
			ViewFeedback.setClickWithHighlight(findViewById(R.id.actionbar_home_button), homeButtonListener);
			findViewById(R.id.actionbar_back_button).setVisibility(View.INVISIBLE);
			return true;
		}
		return false;
	}

	@Override
	@SuppressWarnings("unused")
	protected void onDestroy() {
		super.onDestroy();
        // The field is cleared after closing so a later getDatabase call reopens a DAO instead of
        // using a closed one.
        if (database != null) {
            database.close();
            database = null;
        }
	}

	@Override
	@SuppressWarnings("unused")
	protected void onPause() {
		super.onPause();
		// Pauses banner rotation while the screen is not visible; onResume restarts it.
		if (adController != null)
			adController.pauseAt();
	}

	@Override
	@SuppressWarnings("unused")
	protected void onResume() {
		super.onResume();
		if (adController != null)
			adController.resume();
		
		final AppPreferences prefs = new AppPreferences(this);
        final boolean isPrivacy = prefs.isPrivacySurvey();
		// Re-reads the privacy flag because it may have changed while the screen was in the
		// background; the block is only hidden here, never shown again.
		if (isPrivacy) {
			feedbackLayout.setVisibility(View.GONE);
		}
		// feedbackButton is null when the feedback block was hidden at creation, so no server
		// check runs in that case.
		if (feedbackButton != null)
			checkSurveyEligibility(this, feedbackButton);
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// onStart and onStop record entry and exit for analytics with the launching intent.
		Analytics.logActivityEntered(CLASS_NAME, getIntent());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Analytics.logActivityStopped(CLASS_NAME, getIntent());
	}
	
    /**
     * Does nothing when no conference loads. Otherwise it sends a geo URI built from the venue
     * coordinates and address to a map app. Both the menu selection and the map view are logged
     * after either the geo intent or the browser fallback starts.
     */
    protected void openMap() {
        Conference conference = ConferenceManager.getInstance().loadConference(getDatabase(), getResources());
        if (conference != null) {
        	String latitude = conference.getLatitude();
            String longitude = conference.getLongitude();
            String venueName = conference.getVenueName();
        	Uri location = buildMapUri(venueName, conference.getCity(), conference.getState(), conference.getPostalCode(), latitude, longitude);
        	Intent mapApp = new Intent(Intent.ACTION_VIEW, location);
            try {
                startActivity(mapApp);
            } catch (ActivityNotFoundException e) {
                // no app handles geo URIs, fall back to the browser
                String url = "https://www.google.com/maps/place/" + venueName + "/@" + latitude + "," + longitude;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            Analytics.trackMenuItemSelected("Location");
            Analytics.mapViewed();
        }
    }

	protected void openPrivacy(View v) {
		// Opens PrivacyActivity, then records the selection and the view in analytics.
		Intent privacyIntent = new Intent(v.getContext(), PrivacyActivity.class);
		startActivity(privacyIntent);
        Analytics.trackMenuItemSelected("Privacy");
		Analytics.privacyViewed();
	}
	
	protected void openFloorPlan(View v) {
		// Opens ImageViewerActivity with no extras, then records the selection and the view in
		// analytics.
		Intent floorPlanImageIntent = new Intent(v.getContext(), ImageViewerActivity.class);
		startActivity(floorPlanImageIntent);
        Analytics.trackMenuItemSelected("FloorPlan");
		Analytics.floorplanViewed();
	}
}
