/*
 * Shows a fullscreen ad image whose resource id comes in the intent, with a skip button that acts
 * as back. When the URL extra is non-empty, tapping the image opens that URL. Entering and
 * stopping the activity are logged to analytics.
 */
package com.velrovia.apps.android.conference.lib.utils.ads;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.velrovia.apps.android.conference.basta.R;

import app.bitmaps.BitmapDecoder;
import app.logging.Analytics;
import app.logging.AppLogger;
import app.util.DeviceMemory;
import app.util.ViewFeedback;

public class FullScreenAdActivity extends Activity {

	private void loadFullscreenImage() {
		// A missing resource id extra defaults to 0, and the decode below is still attempted with
		// it.
		int imageResId = getIntent().getIntExtra("ad_fullscreen_image_res_id", 0);
		final String url = getIntent().getStringExtra("ad_fullscreen_url");

		final ImageView imageView = (ImageView) findViewById(R.id.fullscreen_ad_imageview);

		// The tap handler is attached only for a non-empty URL, the same test the out-of-memory
		// path applies before opening a browser.
		if (url != null && url.isEmpty() == false) {
			ViewFeedback.setClickWithHighlight(imageView, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
					Analytics.trackAdSelectedUrlOpened("FullScreenAdActivity", url);
				}
			});
		}

		// If decoding runs out of memory, the ad is shown by opening its URL, when it has one, in a
		// browser instead of the image.
		try {
			Bitmap bitmap = BitmapDecoder.decodeResourceScaled(getResources(), imageResId, DeviceMemory.getMaxBitmapSize(this));
			imageView.setImageBitmap(bitmap);
		} catch (OutOfMemoryError outOfMemory) {
			AppLogger.logEvent("FullScreenAdActivity", "Couldn't decode fullscreen ad, launching browser with url " + url);
			if (url != null && url.isEmpty() == false) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}
			AppLogger.reportOutOfMemory("FullScreenAdActivity", outOfMemory, Thread.currentThread().getStackTrace()[2]);
		}
	}

	private void bindSkipButton() {
		final View skipButton = findViewById(R.id.fullscreen_ad_skip_button);

		ViewFeedback.setClickWithHighlight(skipButton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping goes through onBackPressed, so it ends the activity the same way the
				// back key does.
				onBackPressed();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_ad);
		// Views are bound only after setContentView, since both helpers find their views in the
		// inflated layout.
		bindSkipButton();
		loadFullscreenImage();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analytics.logActivityEntered("FullScreenAdActivity", getIntent());
	}

	@Override
	protected void onStop() {
		super.onStop();
		Analytics.logActivityStopped("FullScreenAdActivity", getIntent());
	}

}
