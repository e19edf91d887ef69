/*
 * Tests banner rotation on the dashboard and in a list scroll listener, and the full-screen ad a
 * banner leads to. Robolectric does not draw views, so each change of banner is driven by playing
 * the view's animation to its end by hand. The first test follows one full cycle, a pause and a
 * resume. The second stores a conference in the database before the dashboard starts so that a
 * date-bound banner is filtered out. The third checks which of two views keeps rotating after a
 * fling.
 */
package com.velrovia.apps.android.conference.lib.utils.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.ui.dashboard.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.schedule.data.ScheduleDao;

@RunWith(RobolectricTestRunner.class)
public class BannersTest {

    /**
     * Query string expected on outgoing banner links; each expected URL is the plain link followed
     * by it.
     */
    private static final String UTM = "?utm_source=conference_app&utm_medium=android";

    /**
     * Application context for the database write and for the views built by hand.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Identifies the banner by the resource id its drawable was created from, which Robolectric's
     * drawable shadow records.
     */
    private static int shownBanner(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Plays the banner's animation to its end, as drawing the view would. */
    private static void endAnimation(ImageView view) {
        // The first call fixes the start time if none is set yet; the second lands 10000 ms later,
        // past the end, so the animation reports its end and the next banner is shown.
        Animation animation = view.getAnimation();
        long now = SystemClock.uptimeMillis();
        animation.getTransformation(now, new Transformation());
        animation.getTransformation(now + 10000, new Transformation());
    }

    @Test
    public void dashboardRotatesThePlistBannersAndOpensTheirTargets() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        AdImageView ad = dashboard.findViewById(R.id.dashboard_ads);
        // The conference banner comes first, and a click on it opens the in-app full-screen ad
        // instead of a browser.
        assertEquals(R.drawable.banner_conference, shownBanner(ad));
        ad.performClick();
        // The intent is kept to start the full-screen activity later in the test.
        Intent fullScreen = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(FullScreenAdActivity.class.getName(), fullScreen.getComponent().getClassName());

        endAnimation(ad);
        // The partner banner links out directly, with the query string added.
        assertEquals(R.drawable.banner_partner, shownBanner(ad));
        ad.performClick();
        assertEquals("https://partner.example.com/" + UTM, shadowOf(dashboard).getNextStartedActivity().getDataString());
        endAnimation(ad);
        assertEquals(R.drawable.banner_workshop, shownBanner(ad));
        endAnimation(ad);
        // Three banners then wrap back to the first: conference, partner, workshop, conference.
        assertEquals(R.drawable.banner_conference, shownBanner(ad));
        endAnimation(ad);

        // The extra end above moved on to the partner banner; pausing keeps it shown and makes the
        // view unclickable.
        controller.pause();
        assertTrue(ad.isPaused());
        assertFalse(ad.isClickable());
        assertEquals(R.drawable.banner_partner, shownBanner(ad));
        // The dashboard restarts the rotation from the first banner on resume.
        controller.resume();
        assertFalse(ad.isPaused());
        assertEquals(R.drawable.banner_conference, shownBanner(ad));

        // Started from the intent captured at the first click, this screen shows the conference
        // banner's full image.
        FullScreenAdActivity adScreen = Robolectric.buildActivity(FullScreenAdActivity.class, fullScreen).setup().get();
        ImageView image = adScreen.findViewById(R.id.fullscreen_ad_imageview);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The full image is expected to decode at 160 by 240 pixels.
        assertEquals(160, bitmap.getWidth());
        assertEquals(240, bitmap.getHeight());
        image.performClick();
        Intent link = shadowOf(adScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://conference.example.org/" + UTM, link.getDataString());
        adScreen.findViewById(R.id.fullscreen_ad_skip_button).performClick();
        assertTrue(adScreen.isFinishing());
    }

    @Test
    public void bannersThatDisappearOnConferenceStartAreLeftOutBeforeTheEndDate() {
        // The conference is stored before the dashboard is built, so the banner filter sees its
        // dates when the rotation starts.
        ContentValues conference = new ContentValues();
        conference.put("uniqueId", "conf-spring");
        conference.put("name", "Spring Conference");
        conference.put("shortname", "Spring");
        conference.put("startDate", "2099-05-01T09:00:00.000Z");
        conference.put("endDate", "2099-05-03T17:00:00.000Z");
        ScheduleDao dao = new ScheduleDao(app);
        // The database is opened for the write and closed again before the dashboard reads it.
        dao.open();
        dao.updateConference(conference);
        dao.close();

        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        AdImageView ad = dashboard.findViewById(R.id.dashboard_ads);
        // The rotation runs from conference to partner and back to conference, so the workshop
        // banner is the one left out.
        endAnimation(ad);
        assertEquals(R.drawable.banner_partner, shownBanner(ad));
        endAnimation(ad);
        assertEquals(R.drawable.banner_conference, shownBanner(ad));
    }

    @Test
    public void aFlingHandsTheRotationToTheOtherView() {
        // Two bare views fill the upper and lower banner slots that the factory wires together.
        AdImageView upper = new AdImageView(app, null);
        AdImageView lower = new AdImageView(app, null);
        AbsListView.OnScrollListener listener = BannerScrollListenerFactory.createScrollListener(upper, lower, app, app.getPackageName());
        // A one-element array lets the anonymous ListView return a position that the test changes
        // between calls.
        final int[] firstVisible = {0};
        ListView list = new ListView(app) {
            @Override
            public int getFirstVisiblePosition() {
                return firstVisible[0];
            }
        };
        // Ending the lower view's animation moves it from the first banner to the partner banner
        // before any hand-over.
        endAnimation(lower);

        // Scrolled away from the top, the lower view pauses and the upper one takes over at the
        // partner banner the lower had reached.
        firstVisible[0] = 5;
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        assertTrue(lower.isPaused());
        assertFalse(upper.isPaused());
        assertEquals(R.drawable.banner_partner, shownBanner(upper));

        endAnimation(upper);
        firstVisible[0] = 0;
        // Back at position 0 the roles swap again; the upper view had advanced to the workshop
        // banner, so the lower view continues there.
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_FLING);
        assertTrue(upper.isPaused());
        assertFalse(lower.isPaused());
        assertEquals(R.drawable.banner_workshop, shownBanner(lower));
    }
}
