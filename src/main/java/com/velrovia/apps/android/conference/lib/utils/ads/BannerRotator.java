/*
 * Builds drawable-backed banners from banner data and cycles them on one AdImageView: each banner
 * gets a fade animation whose end listener moves the index on, wrapping to the first, and shows
 * the next. Building drops banners whose image is missing, and banners that allow fullscreen once
 * the conference end date has passed. pauseAt and resumeAt freeze and restart the cycle through
 * the view's paused flag, so two rotators can hand a position between them. With no banners the
 * view is hidden; with one it is shown once without cycling.
 */
package com.velrovia.apps.android.conference.lib.utils.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.util.ArrayList;
import java.util.List;

import animation.AnimationFactory;
import model.Conference;
import model.ConferenceManager;
import app.schedule.data.ScheduleDao;
import app.logging.Analytics;
import app.logging.ErrorReporter;
import app.util.TimeUtil;
import app.util.ViewFeedback;

public class BannerRotator {
	private int currentIndex = 0;
	/**
	 * Passed unchanged to setRepeatCount, where -1 is Animation.INFINITE; 0 marks a single banner,
	 * which gets no fade-out and whose end listener does not advance.
	 */
	private int repeatCount = -1;
	private Banner[] banners;
	private AdImageView adView;
	private ScheduleDao database;

	public static class BannerData {
		/**
		 * Image names are looked up as drawable resources in the given package; linkUrl is tested
		 * with isEmpty, so it must be non-null, and an empty one means no link.
		 */
		String imageName;
		String linkUrl;
		String fullImageName;
		boolean allowFullscreen;

		public BannerData(String imageName, String linkUrl, String fullImageName, boolean allowFullscreen) {
			this.imageName = imageName;
			this.linkUrl = linkUrl;
			this.fullImageName = fullImageName;
			this.allowFullscreen = allowFullscreen;
		}

	}

	private class Banner {
		protected int imageRes;
		/**
		 * Chooses, in showBanner and resumeAt, between the touch highlight and a pass-through
		 * touch listener; false only when the banner has neither a link nor a full image.
		 */
		protected boolean hasTarget;
		protected View.OnClickListener clickListener;

		public Banner(int imageRes, View.OnClickListener clickListener, boolean hasTarget) {
			this.imageRes = imageRes;
			this.hasTarget = hasTarget;
			this.clickListener = clickListener;
		}
	}

	public BannerRotator(final AdImageView adView, List<BannerData> banners, final Context context, String packageName) {
		this.adView = adView;
		this.banners = createBanners(banners, context, packageName);
		// The DAO is only opened inside createBanners' loop, so for an empty list it stays null
		// and nothing is closed.
		if (database != null)
			database.close();
		prepareBanners(adView.getContext(), this.banners);

		if (this.banners.length == 0)
			adView.setVisibility(View.GONE);
		else {
			if (this.banners.length == 1)
				// a single banner is shown without rotating
				repeatCount = 0;

			showBanner(getCurrentIndex());
		}
	}

	private static Animation.AnimationListener createAnimationListener(final BannerRotator rotator, final int index) {
		return new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (rotator.repeatCount != 0) {
					int newIndex;

					// Example: with three banners, index 2 wraps to 0 and index 0 moves to 1.
					if (rotator.banners.length - 1 > index)
						newIndex = index + 1;
					else
						newIndex = 0;
					rotator.setCurrentIndex(newIndex);
					rotator.showBanner(rotator.getCurrentIndex());
				}
			}
		};
	}

	private AnimationSet createAnimationSet(int index) {
		AnimationSet animations = new AnimationSet(false);
		animations.addAnimation(AnimationFactory.fadeIn());

		if (repeatCount != 0)
			animations.addAnimation(AnimationFactory.fadeOut());

		animations.setRepeatCount(repeatCount);
		animations.setFillAfter(true);
		animations.setAnimationListener(createAnimationListener(this, index));
		return animations;
	}

	private static Banner[] toBannerArray(ArrayList<Banner> banners) {
		return banners.toArray(new Banner[banners.size()]);
	}

	private Banner getBanner(int index) {
		Banner banner = null;
		// An empty array yields a placeholder with resource 0, no click listener and no target, so
		// showing still proceeds; a non-empty array needs index to be in range.
		if (banners.length == 0 || banners[index] == null) {
			String message = "No banner at " + index + " of " + banners.length;
			ErrorReporter.logThrowable("BannerUtil", new ErrorReporter.ReportedException(message));
			banner = new Banner(0, null, false);
		} else
			banner = banners[index];
		return banner;
	}

	/**
	 * The DAO is created once on first use and reused for every banner afterwards; the
	 * constructor closes it once the banners are made.
	 */
	private ScheduleDao getDatabase(Context context) {
		if (database == null)
			database = new ScheduleDao(context);
		return database;
	}

	private static int getDrawableId(String name, Resources resources, String packageName) {
		return resources.getIdentifier(name, "drawable", packageName);
	}

	private static View.OnClickListener createClickListener(final String url, final int fullImageResId) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getIdentifier returns 0 when no full image was found, so only the URL is opened
				// then; an empty URL makes the click do nothing.
				if (fullImageResId == 0) {
					if (url.isEmpty() == false) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						v.getContext().startActivity(intent);
						Analytics.bannerSelectedUrlOpened("BannerUtil", url);
					}
				} else {
					Intent intent = new Intent(v.getContext(), FullScreenAdActivity.class);
					// These extra keys are the ones FullScreenAdActivity reads back.
					intent.putExtra("ad_fullscreen_image_res_id", fullImageResId);
					intent.putExtra("ad_fullscreen_url", url);
					v.getContext().startActivity(intent);
					((Activity) v.getContext()).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					Analytics.bannerSelectedAdOpened("BannerUtil", url);
				}
			}
		};
	}

	private Banner[] createBanners(List<BannerData> banners, Context context, String packageName) {
		ArrayList<Banner> bannerList = new ArrayList<Banner>();

		for (BannerData data : banners) {
			int imageResId = getDrawableId(data.imageName, context.getResources(), packageName);
			int fullImageResId = getDrawableId(data.fullImageName, context.getResources(), packageName);
			boolean hasError = imageResId == 0;
			// The conference is asked for again on each pass, but getDatabase hands back the same
			// DAO.
			Conference loader = ConferenceManager.getInstance().getConference(getDatabase(context), context.getResources());
			// Fullscreen-capable banners are dropped once the loaded conference's end date is
			// past; when no conference loads they are kept.
			boolean previousFullscreen = data.allowFullscreen && loader != null && TimeUtil.isDateBeforeNow(loader.getEndDate());

			if (hasError) {
				String message = "Invalid banner for link: " + data.linkUrl + ", image " + imageResId + ", full image " + fullImageResId;
				ErrorReporter.logThrowable("BannerUtil", new ErrorReporter.ReportedException(message));
			} else if (previousFullscreen) {
				Log.i("BannerUtil", "Not showing banner + " + data.linkUrl);
			} else {
				// Example: an empty linkUrl with an unresolved full image name gives noTarget
				// true, so hasTarget is false.
				boolean noTarget = data.linkUrl.isEmpty() && fullImageResId == 0;
				bannerList.add(new Banner(imageResId, createClickListener(data.linkUrl, fullImageResId), !noTarget));
			}

		}

		return toBannerArray(bannerList);
	}

	private static void prepareBanners(Context context, Banner[] banners) {
	}

	private View.OnTouchListener createTouchListener() {
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false leaves each touch to the view's normal handling; setting it
				// replaces any touch listener set earlier on the view.
				return false;
			}
		};
	}

	protected void showBanner(int index) {
		Banner banner = getBanner(index);
		adView.setImageResource(banner.imageRes);
		adView.setOnClickListener(banner.clickListener);
		// setAnimation only attaches the set; resumeAt calls startAnimation instead so the set
		// starts at once.
		adView.setAnimation(createAnimationSet(index));
		if (banner.hasTarget) {
			ViewFeedback.applyTouchHighlight(adView);
		} else {
			adView.setOnTouchListener(createTouchListener());
		}

		Analytics.bannerImpression("BannerUtil", index);
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public int pauseAt() {
		// A second pause does nothing; the current index is returned either way so a caller can
		// resume another rotator at the same banner.
		if (adView.isPaused() == false) {
			adView.setPaused(true);
			adView.setAnimation(AnimationFactory.stillAnimation());
			adView.setOnClickListener(null);
			// Must follow setOnClickListener, which marks the view clickable even when given null.
			adView.setClickable(false);
		}

		return getCurrentIndex();
	}

	public void resume() {
		resumeAt(getCurrentIndex());
	}

	public void resumeAt(int newIndex) {
		// Only a paused view is resumed; unlike showBanner, no impression is logged, and setting
		// the click listener makes the view clickable again.
		if (adView.isPaused()) {
			adView.setPaused(false);
			setCurrentIndex(newIndex);
			Banner banner = getBanner(getCurrentIndex());
			adView.setImageResource(banner.imageRes);
			adView.setOnClickListener(banner.clickListener);
			if (banner.hasTarget) {
				ViewFeedback.applyTouchHighlight(adView);
			} else {
				adView.setOnTouchListener(createTouchListener());
			}
			AnimationSet animations = createAnimationSet(getCurrentIndex());
			adView.startAnimation(animations);
		}
	}

	public synchronized void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

}
