/*
 * Decodes images from files, byte arrays and app resources into RGB_565 bitmaps with density
 * scaling turned off, and builds solid-color tiles. The resource path takes two passes: a
 * bounds-only pass reads the image size, calculateInSampleSize turns it into a power-of-two
 * reduction, and a second pass decodes at that reduced size.
 */
package app.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class BitmapDecoder {
    private static final Bitmap.Config preferredConfig = Bitmap.Config.RGB_565; /* config.ARGB_8888 uses 2x of memory. */

    /**
     * Returns a power of two that keeps both halved dimensions above the request; for a 1000x800
     * image and a 100x100 request the halves are 500x400, the loop goes 1 to 2 (250x200), then 2
     * to 4 (125x100), and stops at 4 because 100 is not above 100, so the decode is 250x200. An
     * image that already fits gets 1.
     */
    private static int calculateInSampleSize(Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Always 48x48 and ARGB_8888, so the color's alpha is kept, unlike the RGB_565 decodes.
     */
    public static Bitmap createColorBitmap(int color) {
        int width = 48;
        int height = 48;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(0, 0, width, height, paint);
        return bitmap;
    }

    public static Bitmap decodeFile(String path) throws OutOfMemoryError {
        Options options = new Options();
        options.inPreferredConfig = preferredConfig;
        options.inScaled = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeByteArray(byte[] data) {
        Options options = new Options();
        options.inPreferredConfig = preferredConfig;
        options.inScaled = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static Bitmap decodeResourceScaled(Resources res, int resId, int reqSize) throws OutOfMemoryError {
        Options options = new Options();
        // Only fills outWidth and outHeight and allocates no pixels, which is all the sample size
        // needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqSize, reqSize);
        // Must be reset, or the second call would again return no bitmap.
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = preferredConfig;
        options.inScaled = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
