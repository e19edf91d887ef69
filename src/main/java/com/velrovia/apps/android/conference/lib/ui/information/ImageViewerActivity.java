/*
 * Shows the conference floorplan image in a zoomable view, loading it off the main thread when the
 * activity is created. onCreate starts FloorplanLoadTask: onPreExecute looks up the image URL,
 * doInBackground fetches the bitmap, and onPostExecute either displays it or, on failure, shows
 * progress dialog 1 while a FallbackTask decides which message to show in its place. Dialog 1 is
 * built in onCreateDialog, and both tasks are cancelled in onDestroy. The action bar gets a
 * centered custom title with home and back buttons.
 */
package com.velrovia.apps.android.conference.lib.ui.information;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import app.bitmaps.DrawableManager;
import app.logging.AppLogger;
import app.logging.Analytics;
import app.schedule.data.ScheduleDao;
import app.sync.FallbackTask;
import app.util.ViewFeedback;

import model.ConferenceManager;

import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.ui.common.widget.TouchImageView;
import com.velrovia.apps.android.conference.lib.ui.dashboard.DashboardActivity;

public class ImageViewerActivity extends Activity {

    /**
     * Asynchronous task that loads the floorplan image.
     */
    private class FloorplanLoadTask extends AsyncTask<Void, Void, Bitmap> {

        /**
         * Set in onPreExecute and read by doInBackground and the fallback; it is null when the
         * conference lookup failed.
         */
        private String imageUrl;

        @Override
        protected Bitmap doInBackground(Void... params) {
            // A null bitmap from this call is treated by onPostExecute as a failed load.
            return DrawableManager.getInstance().fetchBitmap(ImageViewerActivity.this, this.imageUrl, true);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            final TextView emptyView = (TextView) ImageViewerActivity.this.findViewById(R.id.empty_textview);
            final TouchImageView imageView = (TouchImageView) ImageViewerActivity.this.findViewById(R.id.image_touchview);

            // On failure dialog 1 stays up until the FallbackTask calls back; both callbacks hide
            // the image and differ only in the message shown.
            if (null == result) {
                ImageViewerActivity.this.showDialog(1);

                // Kept in the activity field so onDestroy can cancel it.
                fallbackTask = new FallbackTask(ImageViewerActivity.this, this.imageUrl, new FallbackTask.FallbackListener() {

                    @Override
                    public void onReachable() {
                        // removeDialog dismisses the dialog and also drops its saved state, so it
                        // is not recreated later.
                        ImageViewerActivity.this.removeDialog(1);

                        emptyView.setText(R.string.floorplan_notavailable);
                        emptyView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onUnreachable() {
                        ImageViewerActivity.this.removeDialog(1);

                        emptyView.setText(R.string.noInternetConnectionError_message);
                        emptyView.setVisibility(View.VISIBLE);
                        imageView.setVisibility(View.GONE);
                    }
                });
                fallbackTask.execute();
            }
            else {
                // A loading dialog restored with the activity is removed here too.
                ImageViewerActivity.this.removeDialog(1);
                emptyView.setVisibility(View.GONE);
                imageView.setImageBitmap(result);
                imageView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground starts, so the database lookup happens
            // on the UI thread.
            this.imageUrl = ImageViewerActivity.this.fetchImageUrl(ImageViewerActivity.this);
        }

    }

    private FloorplanLoadTask   loadTask;
    private FallbackTask fallbackTask;

    /**
     * Opens a ScheduleDao, asks ConferenceManager for the conference and reads its floorplan URL;
     * a NullPointerException anywhere in that chain yields null. The DAO is closed after the
     * lookup whether it produced a URL or null.
     */
    private String fetchImageUrl(ImageViewerActivity context) {
        ScheduleDao scheduleDao = new ScheduleDao(context);
        String result = null;

        try {
            result = ConferenceManager.getInstance().getConference(scheduleDao, context.getResources()).getFloorplanUrl();
        }
        catch (NullPointerException e) {
            // ignore this exception
            result = null;
        }

        scheduleDao.close();

        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageviewer);

        // Fetch the image in an asynchronous way
        this.loadTask = new FloorplanLoadTask();
        this.loadTask.execute();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        // Id 1 is the only dialog this activity builds, namely the load task's progress dialog;
        // any other id goes to the default handling.
        if (1 == id) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            final String dialogMessage = this.getString(R.string.imageviewer_dialog_load);

            progressDialog.setMessage(dialogMessage);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // nothing to do on cancel
                }
            });
            // Only touches outside are blocked; the back key can still cancel the dialog, and the
            // empty cancel listener lets the fallback keep running.
            progressDialog.setCanceledOnTouchOutside(false);

            dialog = progressDialog;

            // Managed dialogs are created once and reused until removeDialog, so this logs once
            // per creation rather than once per show.
            AppLogger.recordDialogShown("ImageViewerActivity", "", dialogMessage);
        }
        else {
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // get the action bar to configure the action menu in it
        final ActionBar actionBar = this.getActionBar();
        // Returning false when there is no action bar means no options menu is shown.
        if (null != actionBar) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.actionbar_title_centered);

            final TextView customTitleView = (TextView) this.findViewById(R.id.actionbar_title);
            customTitleView.setText(R.string.information_floorplanButton_title);

            ViewFeedback.setClickWithHighlight(this.findViewById(R.id.actionbar_home_button), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Context context = v.getContext();
                    final Intent intent = new Intent(context, DashboardActivity.class);
                    // CLEAR_TOP with SINGLE_TOP returns to an existing dashboard and finishes the
                    // activities above it, instead of stacking a new dashboard.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ImageViewerActivity.this.startActivity(intent);

                    Analytics.homeButtonClicked("ImageViewerActivity");
                }
            });

            ViewFeedback.setClickWithHighlight(this.findViewById(R.id.actionbar_back_button), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageViewerActivity.this.onBackPressed();
                }
            });

            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancel the async task when the activity ends
        if (null != this.loadTask) {
            // cancel(false) does not interrupt a running fetch, but a cancelled AsyncTask skips
            // onPostExecute, so the views of a destroyed activity are not touched.
            this.loadTask.cancel(false);
            this.loadTask = null;
        }
        if (null != this.fallbackTask) {
            // Cancelled the same way so its listener stops driving views after the activity ends.
            this.fallbackTask.cancel(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Analytics.logActivityEntered("ImageViewerActivity", this.getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();

        Analytics.logActivityStopped("ImageViewerActivity", this.getIntent());
    }

}
