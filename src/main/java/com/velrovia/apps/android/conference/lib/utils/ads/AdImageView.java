/*
 * Image view for banner ads that centers its image, fits its bounds to it and sets its own padding
 * when built, and holds a synchronized paused flag that banner rotators read and flip.
 */
package com.velrovia.apps.android.conference.lib.utils.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.util.DeviceMemory;

public class AdImageView extends ImageView {
	private boolean paused = false;

	public AdImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		configure(this);
	}

	private static void configure(AdImageView view) {
		view.setScaleType(ScaleType.CENTER);
		view.setAdjustViewBounds(true);
		setPadding(view);
	}

	private static void setPadding(ImageView view) {
		// Side padding doubles to 30 on large devices; in the layout editor the device check is
		// skipped and 15 is used.
		int side = view.isInEditMode() == false && DeviceMemory.isLargeDevice(view.getContext()) ? 30 : 15;
		view.setPadding(side, 15, side, 15);
	}

	public synchronized boolean isPaused() {
		return paused;
	}

	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
	}

}
