/*
 * Supplies bitmaps to image views through a lazily created singleton that looks first in an
 * in-memory LRU cache, then the disk cache, then the network. Display calls tag the view with its
 * URL, show an optional placeholder resource and start a worker thread; the worker posts its
 * result to a Handler on the calling thread, which saves it to disk and applies it only if the
 * view's tag still equals that URL, so a view reused for another URL keeps its newer image.
 * Resource drawables share the same memory cache, keyed by their id as a string. Network bytes are
 * Base64-decoded unless they start like a PNG.
 */
package app.bitmaps;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.LruCache;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.velrovia.apps.android.conference.basta.R;
import com.velrovia.apps.android.conference.lib.MyApp;

import app.logging.AppLogger;
import model.SessionInfo;
import app.sync.InternetHelper;
import app.util.DeviceMemory;

public final class DrawableManager {

    /**
     * Created on first call to getInstance.
     */
    private static DrawableManager instance = null;
    /**
     * Keys are URLs or resource ids written as strings; sizes are counted in kilobytes.
     */
    private final LruCache<String, Bitmap> memoryCache;
    /**
     * Views without a valid URL get this tag, so a result still arriving for their earlier URL no
     * longer matches and is dropped.
     */
    private String placeholderTag = "no_tag";

    private static void log(String msg) {
        AppLogger.logEvent("DrawableManager", msg);
    }

    /**
     * The budget is one eighth of the heap limit in KB: a 256 MB limit gives 262144 KB and a 32768
     * KB cache. Because sizeOf also reports KB, the cache evicts least recently used entries once
     * the sum of those values passes the budget.
     */
    private static LruCache<String, Bitmap> createMemoryCache() {
        final int maxMemoryKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int MEMORY_CACHE_SIZE_KB = maxMemoryKb / 8;  // Use 1/8 of the available memory for this memory cache.

        log("Total RAM: " + maxMemoryKb + "K");
        log("Creating a cached map of size: " + MEMORY_CACHE_SIZE_KB);

        return new LruCache<String, Bitmap>(MEMORY_CACHE_SIZE_KB) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Integer division rounds down, so a bitmap under 1 KB counts as 0 toward the
                // budget.
                return (bitmap.getByteCount()) / 1024;
            }
        };
    }

    private DrawableManager() {
        memoryCache = createMemoryCache();
    }

    private static boolean isValidUrl(String url) {
        if (!URLUtil.isValidUrl(url)) {
            log("Invalid URL: " + url);
            return false;
        } else
            return true;
    }

    private boolean isCached(String url) {
        return getCachedBitmap(url) != null;
    }

    private Bitmap getCachedBitmap(String key) {
        return memoryCache.get(key);
    }

    /**
     * Compares the view's current tag with url so a result for an earlier request is dropped once
     * the view has been retagged; the view must already carry a String tag. A null bitmap leaves
     * the current image untouched.
     */
    protected static void applyBitmap(final String url, final ImageView imageView, final Bitmap bitmap) {
        // Only set the image if the view is still tagged with this url.
        if (((String) imageView.getTag()).equals(url)) {
            if (bitmap != null) { // Bitmap could be null, if loading/decoding image fails.
                imageView.setImageBitmap(bitmap);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The key ignores scale, so whichever variant of a resource is decoded first is returned for
     * both scaled and unscaled requests afterwards.
     */
    protected Bitmap decodeResourceBitmap(Resources res, int resId, boolean scale) {
        // Check the cache first.
        String key = String.valueOf(resId);

        if (!isCached(key)) {
            try {
                Bitmap bitmap;
                if (scale) {
                    // Target edge length comes from DeviceMemory and feeds the sample-size
                    // calculation in BitmapDecoder.
                    final int REQUIRED_SIZE = DeviceMemory.getRequiredImageSize(MyApp.getInstance().getApplicationContext());
                    bitmap = BitmapDecoder.decodeResourceScaled(res, resId, REQUIRED_SIZE);
                } else {
                    bitmap = BitmapFactory.decodeResource(res, resId);
                }
                if (bitmap != null) {
                    addToCache(key, bitmap);
                    return bitmap;
                }
            } catch (OutOfMemoryError e) {
                AppLogger.reportOutOfMemory("DrawableManager", e, Thread.currentThread().getStackTrace()[2]);
            }
            // Reached after a null decode or an out-of-memory error; nothing is cached then, so
            // the next call tries again.
            return null;
        } else {
            return getCachedBitmap(key);
        }
    }

    private Bitmap loadResource(Resources res, int resId, boolean scale) {
        // decode it
        return decodeResourceBitmap(res, resId, scale);
    }

    public static DrawableManager getInstance() {
        if (instance == null) {
            instance = new DrawableManager();
        }
        return instance;
    }

    /**
     * The bytes are first read as URL-safe Base64; if that throws, the raw bytes are decoded
     * instead. Scaled decodes use RGB_565 through BitmapDecoder, unscaled ones keep BitmapFactory
     * defaults.
     */
    private static Bitmap decodeBytes(byte[] bytes, boolean scale) {
        try {
            byte[] content;
            try {
                content = Base64.decode(bytes, Base64.URL_SAFE);
                // Input starting with the PNG signature byte is an image already: Base64 skips the
                // bytes outside its alphabet instead of rejecting them, so it is used as it is.
                if (bytes.length > 0 && bytes[0] == (byte) 0x89) {
                    content = bytes;
                }
            } catch (IllegalArgumentException e) {
                AppLogger.logEvent("DrawableManager", "Decoding failed: " + e.getMessage() + ". Trying without decoding.");
                content = bytes;
            }
            return scale ? BitmapDecoder.decodeByteArray(content) : BitmapFactory.decodeByteArray(content, 0, content.length);
        } catch (OutOfMemoryError e) {
            AppLogger.reportOutOfMemory("DrawableManager", e, Thread.currentThread().getStackTrace()[2]);
        }
        return null;
    }

    /**
     * Runs the full memory, disk and network lookup off the calling thread, then hands the result
     * to the handler.
     */
    private class BitmapFetchThread extends Thread {
        private final Handler handler;
        private final String url;
        private final Context context;
        private final boolean useScaling;

        public BitmapFetchThread(final Context context, final String url, final boolean useScaling, final Handler handler) {
            this.context = context;
            this.url = url;
            this.useScaling = useScaling;
            this.handler = handler;
        }

        public void run() {
            final Bitmap bitmap = getBitmap(context, url, useScaling);
            // The message carries the bitmap, possibly null, as obj with what set to 1;
            // ImageResultHandler reads only obj.
            final Message message = handler.obtainMessage(1, bitmap);
            handler.sendMessage(message);
        }
    }

    /**
     * Holding the cache lock makes the check and the put one step among callers of this method; an
     * existing entry for the key is kept, not replaced, and null bitmaps are ignored.
     */
    protected void addToCache(String url, Bitmap bitmap) {
        synchronized (memoryCache) {
            if (!isCached(url) && bitmap != null) {
                memoryCache.put(url, bitmap);
                log("added to cache map: " + url);
                log("mMemoryCache size: " + memoryCache.size());
                log("   Cache max size: " + memoryCache.maxSize());
            }
        }
    }

    protected Bitmap decodeData(byte[] data, boolean scale) {
        if (data != null) {
            return decodeBytes(data, scale);
        }
        return null;
    }

    /**
     * Hits from disk or network are put in the memory cache, but nothing is written to disk here;
     * fetchBitmap and ImageResultHandler do that. Returns null when all three sources fail.
     */
    protected Bitmap getBitmap(Context context, String url, boolean scale) {
        // Check in memory cache first.
        Bitmap bitmap = isCached(url) ? getCachedBitmap(url) : null;

        if (bitmap == null) {
            // Check in disk cache.
            bitmap = DiskCache.load(context, url, scale);
            if (bitmap != null) {
                addToCache(url, bitmap);
            } else {
                // Search on the internet.
                byte[] data = InternetHelper.fetchImage(context, url);

                // decode it
                bitmap = decodeData(data, scale);
                if (bitmap != null)
                    addToCache(url, bitmap);
            }
        }

        return bitmap;
    }

    /**
     * Blocks for disk and possibly network access, so it suits callers already off the UI thread.
     * Returns null for a null or invalid URL.
     */
    public Bitmap fetchBitmap(Context context, String url, boolean scale) {
        if (url == null || !isValidUrl(url)) {
            return null;
        }
        Bitmap bitmap = getBitmap(context, url, scale);
        // The disk copy is decoded again only to test whether it exists; a bitmap already on disk
        // is not saved twice.
        Bitmap bitmapFromDisk = DiskCache.load(context, url, scale);
        if (bitmap != null && bitmapFromDisk == null) {
            // Save the bitmap to disk if it is not there yet.
            DiskCache.save(context, url, bitmap);
        }
        return bitmap;
    }

    /**
     * Created on the thread that calls a display method and bound to that thread's Looper, so
     * handleMessage runs there and may touch the view.
     */
    static private class ImageResultHandler extends Handler {
        final private String url;
        final private ImageView view;

        public ImageResultHandler(String url, ImageView view) {
            super();
            this.url = url;
            this.view = view;
        }

        public void handleMessage(Message message) {
            final Bitmap bitmap = (Bitmap) message.obj;
            final Context context = view.getContext();

            // The save happens even if the view has since been given another URL; DiskCache skips
            // null bitmaps and names that already exist.
            DiskCache.save(context, url, bitmap);
            applyBitmap(url, view, bitmap);
        }
    }

    private void loadImage(final String url, final ImageView view, final int resId, boolean scale) {
        // A hit is applied at once; setImage has already tagged the view with url, so the tag
        // check in applyBitmap passes.
        if (isCached(url)) {
            final Bitmap bitmap = getCachedBitmap(url);
            applyBitmap(url, view, bitmap);
            view.setVisibility(View.VISIBLE);
        } else {

            // resId 0 means no placeholder, so the view keeps whatever image it showed before
            // until the result arrives.
            if (resId > 0) { // Place placeholder drawable.
                Bitmap dummyImage = decodeResourceBitmap(view.getResources(), resId, scale);
                view.setImageBitmap(dummyImage);
            }

            final Handler handler = new ImageResultHandler(url, view);
            final Context context = view.getContext();
            // Start the thread.
            new BitmapFetchThread(context, url, scale, handler).start();
        }
    }

    /**
     * The tag is set before loadImage so both the immediate cache hit and the later handler result
     * match it. The placeholder is decoded even when the URL is valid, and reused only in the
     * invalid case.
     */
    private void setImage(String url, int resId, ImageView view, boolean scale) {
        Bitmap dummyImage = null;
        if (resId > 0) {
            dummyImage = decodeResourceBitmap(view.getResources(), resId, scale);
        }
        if (url == null || !isValidUrl(url)) {
            view.setTag(placeholderTag);
            view.setImageBitmap(dummyImage);
        } else {
            view.setTag(url);
            loadImage(url, view, resId, scale);
        }
    }

    /**
     * Speaker images are scaled and get the speaker placeholder while loading.
     */
    public void displaySpeakerImage(final String url, final ImageView imageView) {
        setImage(url, R.drawable.speaker_dummy, imageView, true);
    }

    public void clearCache() {
        synchronized (memoryCache) {
            memoryCache.evictAll();
        }
    }

    /**
     * Same as displayUrlImage: no placeholder and no scaling.
     */
    public void displayImage(String url, ImageView imageView) {
        setImage(url, 0, imageView, false);
    }

    public void displayUrlImage(String url, ImageView imageView) {
        setImage(url, 0, imageView, false);
    }

    /**
     * Breaks get the break icon; sessions with a valid icon URL load it with the session icon as
     * placeholder; other sessions get the session icon. Without a session, a type id yields a gray
     * tile and a log note, otherwise the session icon. Each local case tags the view with a
     * non-URL string, so any pending remote result for this view is dropped by applyBitmap.
     */
    public void displaySessionIcon(ImageView bitmapImageView, SessionInfo session, final String sessionTypeId) {
        Resources res = bitmapImageView.getContext().getResources();
        if (session != null) {
            if (session.isBreak()) {
                bitmapImageView.setTag(String.valueOf(R.drawable.break_icon));
                bitmapImageView.setImageBitmap(loadResource(res, R.drawable.break_icon, false));
            } else if (URLUtil.isValidUrl(session.getIconUrl())) {
                setImage(session.getIconUrl(), R.drawable.session_icon, bitmapImageView, false);
            } else {
                bitmapImageView.setTag(String.valueOf(R.drawable.session_icon));
                bitmapImageView.setImageBitmap(loadResource(res, R.drawable.session_icon, false));
            }
        } else {
            if (sessionTypeId != null) {
                bitmapImageView.setTag(String.valueOf(R.color.gray));
                final int grayColor = res.getColor(R.color.gray);
                bitmapImageView.setImageBitmap(BitmapDecoder.createColorBitmap(grayColor));
                AppLogger.logNote("SessionType", "SessionTypeId: " + sessionTypeId + " not registered as valid Id!!");
            } else {
                bitmapImageView.setTag(String.valueOf(R.drawable.session_icon));
                bitmapImageView.setImageBitmap(loadResource(res, R.drawable.session_icon, false));
            }
        }
    }
}
