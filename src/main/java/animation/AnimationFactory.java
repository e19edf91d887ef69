package animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Builds the alpha animations a rotating banner plays: it fades in, stays on screen, then fades
 * out. BannerRotator puts fadeIn and fadeOut in one set per banner; stillAnimation holds a paused
 * banner.
 */
public class AnimationFactory {

    /**
     * Both durations are in milliseconds.
     */
    private static final long FADE_DURATION = 1000L;
    private static final long SHOW_DURATION = 5000L;

    public static Animation fadeIn() {
        Animation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(FADE_DURATION);
        return fadeIn;
    }

    /**
     * Starts once the fade-in has ended and the banner has been shown for SHOW_DURATION.
     */
    public static Animation fadeOut() {
        Animation fadeOut = new AlphaAnimation(1f, 0f);
        // With these values the fade-out runs from 6000 ms to 7000 ms after the set starts.
        fadeOut.setStartOffset(FADE_DURATION + SHOW_DURATION);
        fadeOut.setDuration(FADE_DURATION);
        return fadeOut;
    }

    /**
     * Keeps the paused banner fully visible and replaces the running set, so no animation end
     * advances the rotation.
     */
    public static Animation stillAnimation() {
        Animation still = new AlphaAnimation(1f, 1f);
        still.setFillAfter(true);
        return still;
    }
}
