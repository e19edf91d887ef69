/*
 * Runs the conference app's dashboard screen: it shows tiles for schedule, information, speakers,
 * sponsors, Twitter and tickets, a rotating banner and a countdown to the current conference, and
 * keeps the local data in step with the backend. On start, refreshData either runs a full fetch
 * behind a first-time dialog or asks the backend for a version number, and it fetches again only
 * when that number is higher than the stored one. A successful fetch writes the JSON into the
 * local database, stores the new version, and rebuilds the countdown and tiles from it. One lazily
 * opened ScheduleDao, one CountDownTimer and one BannerRotator are shared by the lifecycle
 * methods, which pause, resume, cancel and close them.
 */
package com.velrovia.apps.android.conference.lib.ui.dashboard;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;

import com.apptentive.android.sdk.Apptentive;
import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.ui.information.InformationActivity;
import com.velrovia.apps.android.conference.lib.ui.schedule.ScheduleActivity;
import com.velrovia.apps.android.conference.lib.ui.speakers.SpeakersActivity;
import com.velrovia.apps.android.conference.lib.ui.sponsors.SponsorsActivity;
import com.velrovia.apps.android.conference.lib.ui.twitter.TwitterActivity;
import com.velrovia.apps.android.conference.lib.utils.ads.AdImageView;
import com.velrovia.apps.android.conference.lib.utils.ads.BannerRotator;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.bitmaps.DrawableManager;
import app.logging.AppLogger;
import app.logging.Analytics;
import app.schedule.data.ScheduleDao;
import app.sync.Downloader;
import app.sync.InternetHelper;
import app.util.AppPreferences;
import app.util.DeviceMemory;
import app.util.NamedFlag;
import app.util.TimeUtil;
import app.util.UrlUtil;
import app.util.ViewFeedback;

import model.Conference;
import model.ConferenceManager;

import network.ApiSetup;
import api.ConferenceApi;
import com.google.gson.Gson;
import plist.parser.ConfAppPlistParser;
import payload.ApiPayload;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardActivity extends Activity {

    private static final String LOGTAG = "DashboardActivity";

    /**
     * Ids passed to showDialog and removeDialog and switched on in onCreateDialog, so each must
     * stay distinct; the two progress ids also tell the fetch callbacks which dialog to remove.
     */
    private static final int DIALOG_FETCH_DATA_FIRST_TIME_ID = 1;
    private static final int DIALOG_FETCH_DATA_FAILED_ID = 2;
    private static final int DIALOG_REFRESH_DATA_FAILED_ID = 3;
    private static final int DIALOG_FETCH_DATA_OUTDATED_SOFTWARE = 4;
    private static final int DIALOG_FETCH_DATA_ID = 5;

    /**
     * Values compared with the plist filter mode in fetchConferences to choose which backend list
     * to request.
     */
    private static final String CONFERENCE_FILTER_ALL = "all";
    private static final String CONFERENCE_FILTER_ALL_MULTI = "allMultiConference";
    /**
     * Stored as the track filter whenever it is empty, and again when a conference is picked.
     */
    private static final String TRACK_FILTER_ALL = "track_filter_all";
    private static final String DUMMY_EVENT = "this_event_doesnt_trigger_anything";

    /**
     * Millisecond units for the countdown; WEEKS / DAYS is 7 and DAYS / HOURS is 24, which are the
     * moduli that split the remaining time into weeks, days and hours.
     */
    private static final long MINS = 60000L;
    private static final long HOURS = 3600000L;
    private static final long DAYS = DateUtils.DAY_IN_MILLIS;
    private static final long WEEKS = 604800000L;

    /**
     * Opened on first use through getDatabase, and closed and set back to null in onDestroy; read
     * it through getDatabase rather than directly.
     */
    private ScheduleDao database;
    private BannerRotator adManager;
    /**
     * Text of the outdated-software alert, read when that dialog is built.
     */
    private String message;
    /**
     * Holds at most one live timer: startCountdown cancels the old one before replacing it, and
     * onDestroy cancels the last one so it stops writing to the view.
     */
    private CountDownTimer countDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setContentView(R.layout.activity_dashboard);
        // AlertDialog.show does not block, so initialize runs at once with whatever conference was
        // stored before; a choice made later updates the filters through applyDefaultFilter but
        // does not rerun initialize.
        showConferenceSelector();
        initialize();
    }

    // Engages a no-op Apptentive event when no interaction can be shown for the selected conference
    private void engageDummyEvent() {
        final AppPreferences prefs = new AppPreferences(this);
        // The Apptentive event name comes from the selected conference, so nothing is queried
        // until one is chosen. The query answers through the callback at a later time.
        if (prefs.getConferenceSelected() != null) {
            Apptentive.queryCanShowInteraction(
                    ConfAppPlistParser.getApptentiveEvent(getResources(), prefs.getConferenceSelected()),
                    new Apptentive.BooleanCallback() {
                        @Override
                        public void onFinish(boolean canShow) {
                            if (!canShow) {
                                AppLogger.logEvent(LOGTAG,
                                        "Calling Apptentive.engage on dummyEvent: " + DUMMY_EVENT);
                                Apptentive.engage(DashboardActivity.this, DUMMY_EVENT);
                            }
                        }
                    });
        }
    }

    private void initialize() {
        // The countdown text is cleared and the tiles and banners are built from the data already
        // stored, before refreshData starts any network work.
        clearCountdown();
        setupButtons();
        setupAds();
        empty();

        final AppPreferences prefs = new AppPreferences(this);

        // isCleanedUp is checked first, so the duplicate-speaker query is skipped once that flag
        // is set. Clearing download-finished makes refreshData take the full first-time fetch
        // path, which rewrites the stored data.
        if (!prefs.isCleanedUp() && getDatabase().hasDuplicateSpeakers()) {
            prefs.resetVersion();
            prefs.setLanguages("");
            prefs.setDownloadFinished(false);
        }

        ensureTrackFilter(prefs);
        refreshData();
    }

    private void setupAds() {
        // Banner data comes from the bundled plist, and the rotator that is kept is paused and
        // resumed in onPause and onResume.
        final AdImageView adImage = (AdImageView) findViewById(R.id.dashboard_ads);
        final List<BannerRotator.BannerData> bannerData = ConfAppPlistParser.getAdvertisements(
                getResources());
        adManager = new BannerRotator(adImage, bannerData, this, getPackageName());
    }

    private void empty() {
    }

    private void ensureTrackFilter(final AppPreferences prefs) {
        if (prefs.getTrackFilter().isEmpty()) {
            prefs.setTrackFilter(TRACK_FILTER_ALL);
        }
    }

    /**
     * Runs after the user picks a conference: the conference filter becomes the plist id for that
     * choice, and the track filter is reset to all tracks.
     */
    private void applyDefaultFilter() {
        engageDummyEvent();
        final AppPreferences prefs = new AppPreferences(this);
        prefs.setConferenceFilter(ConfAppPlistParser.getConferenceId(getResources(), prefs.getConferenceSelected()));
        prefs.setTrackFilter(TRACK_FILTER_ALL);
    }

    /**
     * Decides each tile's visibility from the database and plist. It runs in initialize and again
     * after a successful fetch, so tiles appear once data arrives. A conference can be null when
     * no data is stored yet, which leaves the URL and Twitter handle null and hides those entries.
     */
    private void setupButtons() {
        final View logo = findViewById(R.id.logo);
        final Conference conference = ConferenceManager.getInstance().getCurrent(getDatabase(), getResources());

        String url = null;
        String twitter = null;
        if (conference != null) {
            url = conference.getWebsiteUrl();
            twitter = conference.getTwitter();
        }

        // logo
        if (UrlUtil.hasText(url)) {
            final String link = url;
            ViewFeedback.setClickWithHighlight(logo, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(intent);
                    Analytics.conferenceLogoClicked(LOGTAG, link);
                }
            });
        }

        // schedule
        final Cursor scheduleCursor = getDatabase().getNonBreakSessions();
        // Only a null cursor hides the schedule and information tiles. The cursor's rows are not
        // read, so it is closed straight away, and information shares the schedule's visibility.
        if (scheduleCursor != null) {
            scheduleCursor.close();
            findViewById(R.id.schedule_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.information_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.schedule_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(v.getContext(), ScheduleActivity.class));
                    Analytics.trackMenuItemSelected("Schedule");
                }
            });
            findViewById(R.id.information_layout).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(v.getContext(), InformationActivity.class));
                    Analytics.trackMenuItemSelected("Info");
                }
            });
        } else {
            findViewById(R.id.schedule_layout).setVisibility(View.GONE);
            findViewById(R.id.information_layout).setVisibility(View.GONE);
        }

        // speakers
        final View speakersLayout = findViewById(R.id.speakers_layout);
        final Cursor speakersCursor = getDatabase().getAllSpeakers();
        // As with the schedule, only null-ness decides the tile, and the cursor is closed at once.
        if (speakersCursor != null) {
            speakersCursor.close();
            speakersLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(v.getContext(), SpeakersActivity.class));
                    Analytics.trackMenuItemSelected("Speakers");
                }
            });
            speakersLayout.setVisibility(View.VISIBLE);
        } else {
            speakersLayout.setVisibility(View.GONE);
        }

        // sponsors
        final View sponsorsLayout = findViewById(R.id.sponsors_layout);
        final List<?> sponsors = getDatabase().getSponsorsWithTypes();
        if (!sponsors.isEmpty()) {
            sponsorsLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(v.getContext(), SponsorsActivity.class));
                    Analytics.trackMenuItemSelected("Sponsors");
                }
            });
            sponsorsLayout.setVisibility(View.VISIBLE);
        } else {
            sponsorsLayout.setVisibility(View.GONE);
        }

        // twitter
        final View twitterLayout = findViewById(R.id.twitter_layout);
        // The Twitter tile depends only on the conference having a handle with text.
        if (UrlUtil.hasText(twitter)) {
            twitterLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(v.getContext(), TwitterActivity.class));
                    Analytics.trackMenuItemSelected("Twitter");
                }
            });
            twitterLayout.setVisibility(View.VISIBLE);
        } else {
            twitterLayout.setVisibility(View.GONE);
        }

        // tickets
        final View ticketsLayout = findViewById(R.id.tickets_layout);
        final NamedFlag ticket = ConfAppPlistParser.getTicket(getResources());
        // && binds tighter than ||, so the tile shows when the ticket has a name (used as the URL)
        // and either the ticket flag is off, or a conference exists whose sale is not closed and
        // for whose start date TimeUtil.isDateBeforeNow returns true. For example, with the flag
        // off the tile shows even when no conference is stored.
        if (ticket != null && ticket.getName() != null
                && (!ticket.getEnabled() || conference != null && !conference.isTicketSaleClosed() && TimeUtil.isDateBeforeNow(conference.getStartDate()))) {
            ticketsLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ticket.getName()));
                    startActivity(intent);
                    Analytics.trackMenuItemSelected("Tickets");
                }
            });
            ticketsLayout.setVisibility(View.VISIBLE);
        } else {
            ticketsLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Restarts the countdown from the current conference's dates, and does nothing when no
     * conference is stored.
     */
    private void updateCountdown() {
        Conference conference = ConferenceManager.getInstance().getCurrent(getDatabase(), getResources());
        if (conference != null) {
            startCountdown(conference.getStartDate(), conference.getEndDate());
        }
        empty();
    }

    /**
     * Runs from refreshData and on every onResume. It asks the backend only for a version number
     * and starts a full fetch with the updating dialog when that number is higher than the stored
     * one or none is stored.
     */
    private void checkForUpdate() {
        engageDummyEvent();
        ApiSetup.configure(getResources());
        ConferenceApi retrofitServicesApi = ConferenceApi.retrofit.create(ConferenceApi.class);
        Call<ApiPayload> callVersion = retrofitServicesApi.getVersion();
        callVersion.enqueue(new Callback<ApiPayload>() {
            @Override
            public void onResponse(Call<ApiPayload> call, Response<ApiPayload> response) {
                ApiPayload apiPayload;
                JSONObject versionJson;
                int version = -1;

                // A NullPointerException while reading the body is reported and ends the check
                // before any preference is read or changed.
                try {
                    apiPayload = response.body();
                    versionJson = new JSONObject(apiPayload);
                } catch (NullPointerException ex) {
                    AppLogger.reportMessage(LOGTAG,
                            "Got a null object response from the <getVersion> call to the backend");
                    return;
                }

                try {
                    // On a parse failure the version stays -1, so isNewer is false for any stored
                    // version of -1 or more; for example, stored 5 and parsed -1 give 5 < -1,
                    // which is false. Only an unset version then triggers a download.
                    version = Downloader.parseVersionCode(versionJson.toString());
                } catch (JSONException ex) {
                    Log.e(LOGTAG, "Could not parse JSON version");
                }

                final AppPreferences prefs = new AppPreferences(DashboardActivity.this);
                // Called before the stored version is read, so any preference reset it makes
                // affects the comparison below.
                InternetHelper.resetIfConferenceChanged(DashboardActivity.this, prefs);

                final int localVersion = prefs.getVersion();
                final boolean isNewer = localVersion < version;
                // For example, stored 3 and remote 4 make isNewer true and call
                // fetchConferences(true), which shows the updating dialog rather than the
                // first-time one.
                if ((prefs.isVersionUnset() || isNewer)) {
                    AppLogger.logEvent(LOGTAG, "Local version " + prefs.getVersion() + ", JSON version " + version + ". Downloading data...");

                    fetchConferences(true);
                }

            }

            @Override
            public void onFailure(Call<ApiPayload> call, Throwable t) {
                AppLogger.logEvent(LOGTAG, "Not checking for an update, no connection.");
            }
        });

    }

    /**
     * showProgress true means a refresh of existing data: the updating dialog is shown and the
     * countdown is redrawn at once. False means a first-time fetch behind the setup dialog. Both
     * dialogs are non-cancelable, so each callback path removes the same id it showed.
     */
    private void fetchConferences(final boolean showProgress) {
        if (showProgress) {
            showDialogSafely(DIALOG_FETCH_DATA_ID);
            updateCountdown();
        } else {
            showDialogSafely(DIALOG_FETCH_DATA_FIRST_TIME_ID);
        }
        ApiSetup.configure(getResources());
        final ConferenceApi retrofitServicesApi = ConferenceApi.retrofit.create(ConferenceApi.class);
        // All conferences is the default request; a multi-conference filter mode swaps the call,
        // and any other mode keeps the default. Nothing goes out until enqueue.
        Call<ApiPayload> call = retrofitServicesApi.getAllConferences();

        String conferenceFilterValue = ConfAppPlistParser.getFilterMode(getResources());
        if (conferenceFilterValue.equals(CONFERENCE_FILTER_ALL)) {
            call = retrofitServicesApi.getAllConferences();
        } else if (conferenceFilterValue.equals(CONFERENCE_FILTER_ALL_MULTI)) {
            call = retrofitServicesApi.getMultiConferences();
        }

        call.enqueue(new Callback<ApiPayload>() {
            @Override
            public void onResponse(Call<ApiPayload> call, Response<ApiPayload> response) {
                ApiPayload apiPayload;
                String json;

                // A null body removes the progress dialog opened by fetchConferences and returns.
                try {
                    apiPayload = response.body();
                    json = new Gson().toJson(apiPayload, ApiPayload.class);
                } catch (NullPointerException ex) {
                    AppLogger.reportMessage(LOGTAG,
                            "Got a null object response from the <callAllConferences> call to the backend");
                    Toast.makeText(DashboardActivity.this,
                            getResources().getString(R.string.retryDataError_message), Toast.LENGTH_LONG)
                            .show();
                    removeDialog(showProgress ? DIALOG_FETCH_DATA_ID : DIALOG_FETCH_DATA_FIRST_TIME_ID);
                    return;
                }

                AppLogger.logEvent(LOGTAG, "JSON: " + json);

                final AppPreferences prefs = new AppPreferences(DashboardActivity.this);

                try {
                    // The version is stored only when the write to the database succeeded.
                    final boolean isSuccessful = new Downloader(DashboardActivity.this).putJsonInDatabase(json);

                    if (isSuccessful) {
                        prefs.setVersion(Downloader.parseVersionCode(json));
                    }
                    // Once the download flag is true it stays true: a later failed write never
                    // clears it. For example, flag false and failure leave it false, while flag
                    // true and failure leave it true.
                    if (!prefs.isDownloadFinished()) {
                        prefs.setDownloadFinished(isSuccessful);
                    }
                    // The countdown and tiles are rebuilt when this write succeeded or earlier
                    // data is still present.
                    if (isSuccessful || prefs.isDownloadFinished()) {
                        updateCountdown();
                        setupButtons();
                    }
                } catch (NullPointerException ex) {
                    Toast.makeText(DashboardActivity.this,
                            getResources().getString(R.string.retryDataError_message), Toast.LENGTH_LONG)
                            .show();
                } catch (JSONException ex) {
                    Log.e(LOGTAG,
                            "Unable to get version from JSON: " + ex.toString());
                }

                if (showProgress) {
                    removeDialog(DIALOG_FETCH_DATA_ID);
                } else {
                    // The first-time dialog is removed after every first-time fetch, whatever its
                    // result.
                    removeDialog(DIALOG_FETCH_DATA_FIRST_TIME_ID);
                    // Clearing the first-start flag alone does not end first-time fetching,
                    // because refreshData also checks the download flag; a failed first fetch is
                    // retried with the setup dialog on the next refresh.
                    final boolean neverHadData = prefs.isFirstStart()
                            || !prefs.isDownloadFinished();
                    if (neverHadData) {
                        prefs.setFirstStart(false);
                    }
                }

            }

            @Override
            public void onFailure(Call<ApiPayload> call, Throwable t) {
                Toast.makeText(DashboardActivity.this,
                        getResources().getString(R.string.noInternetConnectionError_message), Toast.LENGTH_LONG)
                        .show();
                if (showProgress) {
                    removeDialog(DIALOG_FETCH_DATA_ID);
                } else {
                    removeDialog(DIALOG_FETCH_DATA_FIRST_TIME_ID);
                }
            }
        });
    }

    /**
     * The picker appears only when the plist offers choices, the selection array exists, and no
     * conference has been stored yet. It is not cancelable, so the user must pick one.
     */
    private void showConferenceSelector() {
        final AppPreferences prefs = new AppPreferences(this);
        final boolean hasConferenceChoices = ConfAppPlistParser.hasSelections(getResources());
        if (hasConferenceChoices && getResources().getStringArray(R.array.conference_selection) != null
                && prefs.getConferenceSelected() == null) {

            final String[] conferences = getResources().getStringArray(R.array.conference_selection);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_conf_sel_text))
                    .setCancelable(false);

            // The text string is set as the title first and is replaced by the title string only
            // when that string is non-empty.
            String dialogTitle = getString(R.string.dialog_conf_sel_title);
            if (dialogTitle != null && !dialogTitle.isEmpty()) {
                builder.setTitle(dialogTitle);
            }

            builder.setItems(conferences, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The stored selection is the chosen entry of the array itself, and that
                    // string is later passed to ConfAppPlistParser to look up ids and events.
                    prefs.setConferenceSelected(conferences[which]);
                    applyDefaultFilter(); // apply default filters on first use
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Skips the dialog while the activity is finishing, and logs a BadTokenException (the window
     * is already gone) instead of crashing, since a fetch can start from a network callback after
     * the screen has closed.
     */
    private void showDialogSafely(final int dialogId) {
        if (!isFinishing()) {
            try {
                showDialog(dialogId);
            } catch (WindowManager.BadTokenException ex) {
                AppLogger.logException(LOGTAG, ex);
            }
        }
    }

    /**
     * Creates the DAO on first use; after onDestroy sets the field to null, a later call would
     * open a new one.
     */
    protected ScheduleDao getDatabase() {
        if (database == null) {
            database = new ScheduleDao(this);
        }

        return database;
    }

    protected void refreshData() {
        final AppPreferences prefs = new AppPreferences(this);
        // The install state is updated before the fetch path is chosen. The retry buttons call
        // this method again, so it must stay safe to repeat.
        Analytics.updateInstallState(LOGTAG, prefs, getIntent());
        if (prefs.isFirstStart() || !prefs.isDownloadFinished()) {
            fetchConferences(false);
        } else {
            checkForUpdate();
        }
    }

    /**
     * The framework calls this once per id and caches the dialog it returns until removeDialog.
     * That is why the fetch paths call removeDialog, so the next showDialog rebuilds a fresh
     * progress dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_FETCH_DATA_ID: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setCancelable(false);
                dialog.setMessage(getString(R.string.dashboard_dialog_updating_data));
                AppLogger.recordDialogShown(LOGTAG, "", getString(R.string.dashboard_dialog_updating_data));
                return dialog;
            }
            case DIALOG_FETCH_DATA_FIRST_TIME_ID: {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setCancelable(false);
                dialog.setTitle(R.string.initialSetupAlert_title);
                dialog.setMessage(getString(R.string.initialSetupAlert_message));
                return dialog;
            }
            // The three alert cases show their dialog directly and return the Activity default
            // from super, so the framework neither manages nor caches them.
            case DIALOG_REFRESH_DATA_FAILED_ID: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.initialSetupAlert_title);
                builder.setMessage(R.string.refreshingDataError_message)
                        .setPositiveButton(R.string.try_again,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        refreshData();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Cancelling the refresh-failure alert, for example with back,
                                // closes the dashboard.
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                if (!isFinishing()) {
                    try {
                        alert.show();
                        AppLogger.recordDialogShown(LOGTAG, getString(R.string.initialSetupAlert_title), getString(R.string.refreshingDataError_message));
                    } catch (WindowManager.BadTokenException ex) {
                        AppLogger.logException(LOGTAG, ex);
                    }
                }
                return super.onCreateDialog(id);
            }
            case DIALOG_FETCH_DATA_FAILED_ID: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.initialSetupAlert_title);
                builder.setMessage(R.string.retryDataError_message)
                        .setPositiveButton(R.string.try_again,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Unlike the refresh-failure alert, this retry also
                                        // engages the Apptentive event before refreshing.
                                        engageDummyEvent();
                                        refreshData();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                if (!isFinishing()) {
                    try {
                        alert.show();
                        AppLogger.recordDialogShown(LOGTAG, getString(R.string.initialSetupAlert_title), getString(R.string.retryDataError_message));
                    } catch (WindowManager.BadTokenException ex) {
                        AppLogger.logException(LOGTAG, ex);
                    }
                }
                return super.onCreateDialog(id);
            }
            case DIALOG_FETCH_DATA_OUTDATED_SOFTWARE: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Both the OK button and cancelling only dismiss the
                                // outdated-software alert; the dashboard stays open.
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setCanceledOnTouchOutside(false);
                if (!isFinishing()) {
                    try {
                        alert.show();
                        AppLogger.recordDialogShown(LOGTAG, "", message);
                    } catch (WindowManager.BadTokenException ex) {
                        AppLogger.logException(LOGTAG, ex);
                    }
                }
                return super.onCreateDialog(id);
            }
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Hides the action bar, and returning false keeps the options menu from being shown at
        // all.
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the shared drawable cache, closes the database and cancels the timer, so nothing
        // left over touches this activity's views.
        DrawableManager.getInstance().clearCache();

        if (database != null) {
            database.close();
            database = null;
        }
        if (countDown != null) {
            countDown.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adManager != null) {
            adManager.pauseAt();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adManager != null) {
            // Banners restart from index 0 after every pause.
            adManager.resumeAt(0);
        }

        final AppPreferences prefs = new AppPreferences(this);
        // The countdown is redrawn only when data has been downloaded before. The version check
        // runs on every resume, so on launch it runs alongside the work that onCreate's
        // refreshData started.
        if (prefs.isDownloadFinished()) {
            updateCountdown();
        }
        checkForUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.logActivityEntered(LOGTAG, getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.logActivityStopped(LOGTAG, getIntent());
    }

    protected void clearCountdown() {
        final TextView counter = (TextView) findViewById(R.id.countdown_textView);
        counter.setText("");
    }

    protected void startCountdown(String startingDateTimeZ, String endingDateTimeZ) {
        // A start date in the past makes msDiff zero or negative.
        long msDiff = TimeUtil.toMillis(startingDateTimeZ) - System.currentTimeMillis();
        final String countdownMessage = TimeUtil.formatDateRange(getResources(), startingDateTimeZ, endingDateTimeZ);

        final TextView counter = (TextView) findViewById(R.id.countdown_textView);

        // On tablets the line scrolls as a single-line marquee; setSelected(true) is what starts
        // the scrolling, and buildSpannable then joins the parts with a tab instead of a newline.
        final boolean useMarquee = DeviceMemory.isTablet(this);
        if (useMarquee) {
            counter.setSingleLine();
            counter.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            counter.setSelected(true);
        }

        // Ticks once a minute until the start date. A start in the past gives a zero or negative
        // duration, so the timer finishes at once and onFinish shows the welcome text. A new timer
        // replaces the one made before, which is cancelled, so only one updates the view.
        if (countDown != null) {
            countDown.cancel();
        }
        countDown = new CountDownTimer(msDiff, MINS) {

            private String getCountdownText(long millisUntilFinished) {
                // Integer division drops minutes. For example, 10 days, 5 hours and 30 minutes
                // (883800000 ms) gives weeks = 1, days = 10 % 7 = 3, and hours = 245 % 24 = 5.
                long days = (millisUntilFinished / DAYS) % (WEEKS / DAYS);
                long weeks = millisUntilFinished / WEEKS;
                long hours = (millisUntilFinished / HOURS) % (DAYS / HOURS);
                String toReturn = "";
                // The text stays empty only when less than one hour remains, and onTick then
                // shows the welcome text instead of a countdown.
                if (weeks > 0 || days > 0 || hours > 0) {
                    StringBuilder countdownText = new StringBuilder();
                    if (weeks > 0) {
                        countdownText.append(weeks).append(" ");
                        if (weeks == 1) {
                            countdownText.append(getString(R.string.dashboard_counter_week));
                        } else {
                            countdownText.append(getString(R.string.dashboard_counter_weeks));
                        }
                        countdownText.append(" ");
                    }
                    if (days > 0) {
                        countdownText.append(days).append(" ");
                        if (days == 1) {
                            countdownText.append(getString(R.string.dashboard_counter_day));
                        } else {
                            countdownText.append(getString(R.string.dashboard_counter_days));
                        }
                        countdownText.append(" ");
                    }
                    // The joining word is added only when weeks or days are present, while hours
                    // are always written even when zero; exactly two days (172800000 ms) gives
                    // days 2 and hours 48 % 24 = 0, so the text ends in "0 hours".
                    if (days > 0 || weeks > 0) {
                        countdownText.append(getString(R.string.dashboard_counter_and)).append(" ");
                    }
                    countdownText.append(hours + " ");
                    if (hours == 1) {
                        countdownText.append(getString(R.string.dashboard_counter_hour));
                    } else {
                        countdownText.append(getString(R.string.dashboard_counter_hours));
                    }
                    final String hoursAndDaysText = countdownText.toString();
                    final String countdownTextTemp = getResources().getString(R.string.dashboard_counter_text);
                    // The resource format receives the whole weeks, days and hours phrase as its
                    // single argument.
                    toReturn = String.format(countdownTextTemp, hoursAndDaysText);
                }
                return toReturn;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                final String countdownText = getCountdownText(millisUntilFinished);
                SpannableString counterText = buildSpannable(countdownMessage, countdownText);
                // An empty countdown text means fewer than one hour remains, so the welcome text
                // replaces the bare range line.
                if (countdownText.isEmpty()) {
                    counterText = buildWelcome();
                }
                counter.setText(counterText);
            }

            private SpannableString buildWelcome() {
                final String appName = getString(R.string.app_label);
                // The year in the welcome text comes from the start date, not from the device
                // clock.
                final String year = String.valueOf(TimeUtil.getYear(startingDateTimeZ));
                final String welcomeText = String.format(getString(R.string.dashboard_counter_welcome), appName, year);
                return buildSpannable(countdownMessage, welcomeText);
            }

            // The date range is bold, coloured and medium sized, and the rest (separator included)
            // is small and grey. On tablets the range is small too, so both parts fit one marquee
            // line.
            private SpannableString buildSpannable(final String rangeText, final String welcomeOrDaysLeft) {
                SpannableString counterText = new SpannableString(rangeText + "\n" + welcomeOrDaysLeft);
                int rangeSize = getResources().getDimensionPixelSize(R.dimen.text_size_medium);
                int countdownTextSize = getResources()
                        .getDimensionPixelSize(R.dimen.text_size_small);

                if (useMarquee) {
                    counterText = new SpannableString(rangeText + "\t" + welcomeOrDaysLeft);
                    rangeSize = getResources().getDimensionPixelSize(R.dimen.text_size_small);
                }

                counterText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.conference_text_color)),
                        0, rangeText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                counterText.setSpan(new AbsoluteSizeSpan(rangeSize), 0, rangeText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                counterText.setSpan(new StyleSpan(Typeface.BOLD), 0, rangeText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                counterText.setSpan(new AbsoluteSizeSpan(countdownTextSize), rangeText.length(),
                        counterText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                counterText.setSpan(
                        new ForegroundColorSpan(getResources().getColor(R.color.gray)),
                        rangeText.length(), counterText.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return counterText;
            }

            @Override
            public void onFinish() {
                // Once the start time has passed the timer stops ticking, and the welcome text
                // with the date range stays in place.
                counter.setText(buildWelcome());
            }
        };

        countDown.start();
    }
}
