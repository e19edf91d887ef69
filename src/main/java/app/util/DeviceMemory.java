package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen facts that decide layout choices and how large decoded bitmaps may be.
 */
public class DeviceMemory {

    /**
     * True for screens of the large or xlarge size class.
     */
    public static boolean isLargeDevice(Context context) {
        // The mask keeps only the size-class bits of screenLayout, which also holds other flags.
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The >= test also accepts xlarge, the next size class up.
        return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * True when the shorter screen side is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The longer screen side in pixels; a full-screen image needs no more.
     */
    public static int getMaxBitmapSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // On a 1080 x 1920 screen this returns 1920, whatever the orientation.
        return Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * List images such as speaker photos take at most a quarter of the screen width.
     */
    public static int getRequiredImageSize(Context context) {
        // A 1080-pixel-wide screen gives 270; integer division drops any remainder.
        return getScreenWidth(context) / 4;
    }
}
