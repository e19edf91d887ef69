/*
 * Keeps shared interpolator instances as static constants so that callers reuse them, and offers
 * float interpolation helpers. clampedLerp turns a value in a range into a fraction and passes it
 * to lerp.
 */
package app.animation;

import android.animation.TimeInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/** Utility class housing shared interpolator instances and interpolation methods. */
public class InterpolatorUtils {
    public static final TimeInterpolator linearInterpolator = new LinearInterpolator();
    public static final TimeInterpolator fastOutSlowInInterpolator = new androidx.interpolator.view.animation.FastOutSlowInInterpolator();
    public static final TimeInterpolator fastOutLinearInInterpolator = new androidx.interpolator.view.animation.FastOutLinearInInterpolator();
    public static final TimeInterpolator linearOutSlowInInterpolator = new androidx.interpolator.view.animation.LinearOutSlowInInterpolator();
    public static final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();

    /**
     * Linear blend in which percentage 0 gives from and 1 gives to. Values outside 0..1
     * extrapolate, e.g. lerp(10, 20, 0.25) = 12.5 and lerp(10, 20, 2) = 30.
     */
    public static float lerp(float from, float to, float percentage) {
        return from + (percentage * (to - from));
    }

    /**
     * Values below rangeLow return from and values above rangeHigh return to. Otherwise value is
     * normalised to a fraction, e.g. value 15 in 10..20 gives 0.5, so clampedLerp(0, 100, 10, 20,
     * 15) = 50.
     */
    public static float clampedLerp(float from, float to, float rangeLow, float rangeHigh, float value) {
        if (value < rangeLow) {
            return from;
        } else if (value > rangeHigh) {
            return to;
        }
        return lerp(from, to, (value - rangeLow) / (rangeHigh - rangeLow));
    }
}
