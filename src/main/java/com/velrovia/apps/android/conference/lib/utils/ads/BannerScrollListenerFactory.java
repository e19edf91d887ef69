/*
 * Builds a scroll listener that swaps banner rotation between two ad views as a list is flung up
 * or down. With more than one advertisement, one rotator starts on ad at once and a second is made
 * on adPaused at the first fling. Each fling pauses one rotator and resumes the other at the index
 * it returns. With one advertisement or none, both views are hidden and null is returned, so
 * callers must handle a null listener.
 */
package com.velrovia.apps.android.conference.lib.utils.ads;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import java.util.List;

import plist.parser.ConfAppPlistParser;

public class BannerScrollListenerFactory {

	public static AbsListView.OnScrollListener createScrollListener(AdImageView adPaused, AdImageView ad, Context context, String packageName) {
		AbsListView.OnScrollListener listener = null;

		List<BannerRotator.BannerData> banners = ConfAppPlistParser.getAdvertisements(context.getResources());

		if (banners.size() > 1) {
			listener = createTrackingListener(adPaused, banners, context, packageName, new BannerRotator(ad, banners, context, packageName));
		} else {
			adPaused.setVisibility(View.GONE);
			ad.setVisibility(View.GONE);
		}

		return listener;
	}

	private enum ScrollDirection {
		UP, DOWN, NONE,
	}

	private static AbsListView.OnScrollListener createTrackingListener(final AdImageView adView, final List<BannerRotator.BannerData> banners, final Context context, final String packageName, final BannerRotator rotator) {
		return new AbsListView.OnScrollListener() {
			private BannerRotator lazyRotator;
			private int lastPosition;
			private ScrollDirection direction = ScrollDirection.NONE;

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				int position = view.getFirstVisiblePosition();
				// Direction changes only when the first visible position moved since the last
				// state change; an unchanged position keeps the previous direction.
				if (position > lastPosition) {
					direction = ScrollDirection.DOWN;
				} else if (position < lastPosition) {
					direction = ScrollDirection.UP;
				}
				lastPosition = position;

				if (scrollState == SCROLL_STATE_FLING) {
					if (direction == ScrollDirection.UP) {
						if (lazyRotator == null) {
							lazyRotator = new BannerRotator(adView, banners, context, packageName);
						}

						int newIndex = lazyRotator.pauseAt();
						rotator.resumeAt(newIndex);
					} else if (direction == ScrollDirection.DOWN) {
						if (lazyRotator == null) {
							lazyRotator = new BannerRotator(adView, banners, context, packageName);
							// A rotator made on a downward fling is paused first, because resumeAt
							// acts only on a paused view.
							lazyRotator.pauseAt();
						}

						int newIndex = rotator.pauseAt();
						lazyRotator.resumeAt(newIndex);
					}
				}
			}
		};
	}

}
