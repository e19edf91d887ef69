/*
 * Stores bitmaps as PNG files in the app cache directory and reads them back, naming each file
 * after the encoded path and query of its URL. Saving first deletes files that share the URL's
 * path but carry another query, so a changed query replaces the older copy, and it writes only
 * when no file of the current name exists yet. Loading looks up that name in the cache directory
 * and decodes it either through BitmapDecoder or plainly with OutOfMemoryError caught.
 */
package app.bitmaps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import app.logging.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

public final class DiskCache {
    private final static String TAG = "c";

    public static void save(Context context, String url, Bitmap bitmap) {
        if (bitmap != null) {
            final File cacheDirectory = getCacheDirectory(context);
            removeStaleFiles(cacheDirectory, url); // Delete stale images.
            final File cacheFile = getCacheFile(cacheDirectory, url);
            if (!cacheFile.exists()) {
                writeBitmap(bitmap, cacheFile);
            }
        }
    }

    private static void writeBitmap(Bitmap bitmap, File file) {
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            AppLogger.logException(TAG, e);
        } catch (IOException e) {
            AppLogger.logException(TAG, e);
        }
    }

    private static Bitmap decodeFileSafe(String file) {
        try {
            return BitmapFactory.decodeFile(file);
        } catch (OutOfMemoryError e) {
            // The error is reported and null returned, so a failed decode shows up to callers as a
            // missing image rather than a crash.
            AppLogger.reportOutOfMemory(TAG, e, Thread.currentThread().getStackTrace()[2]);
            return null;
        }
    }

    /**
     * Returns null when no file of the URL's cache name is found.
     */
    public static Bitmap load(Context context, String url, boolean scale) {
        final File cacheDirectory = context.getCacheDir();
        final String targetName = toCacheFileName(url);
        final File imageFile = FileFinder.findFile(new File(cacheDirectory.getPath()), targetName);

        if (imageFile != null) {
            // With scale the file decodes as RGB_565 and an OutOfMemoryError reaches the caller;
            // without it the default config is used and the error is caught.
            return scale ? BitmapDecoder.decodeFile(imageFile.getPath()) : decodeFileSafe(imageFile.getPath());
        }
        return null;
    }

    private static String toCacheFileName(String url) {
        final URI uri = URI.create(url);
        // Cache name is the whole path joined with the query, encoded as one file name, so equal
        // names in other folders stay apart. Example: "/img/a.png?v=2" gives
        // "%2Fimg%2Fa.png%3Fv%3D2"; without a query the suffix is "%3Fnull".
        return Uri.encode(uri.getPath() + "?" + uri.getQuery());
    }

    private static File getCacheFile(File cacheDirectory, String url) {
        final String cacheFileName = toCacheFileName(url);
        return new File(cacheDirectory, cacheFileName);
    }

    private static void removeStaleFiles(final File cacheDirectory, final String url) {
        URI uri = URI.create(url);
        if (uri == null)
            return;
        String filename = uri.getPath();
        if (filename == null)
            return;
        // Prefix shared by every cache name for this path under any query; "/img/a.png" gives
        // "%2Fimg%2Fa.png%3F", which matches "%2Fimg%2Fa.png%3Fv%3D1" as well as the current name.
        filename = Uri.encode(filename + "?");
        String query = uri.getQuery();
        String currentName = toCacheFileName(url);
        File[] files = cacheDirectory.listFiles();
        // A URL without a query deletes nothing, so it never clears older versions of its path.
        if (files == null || query == null)
            return;
        for (File file : files) {
            if (file == null || file.isDirectory())
                continue;
            String cachedFileName = file.getName();
            // A file of the same path but not the current query is treated as an older version.
            if (cachedFileName.startsWith(filename) && !cachedFileName.equals(currentName)) { // Stale file.
                file.delete();
            }
        }
    }

    private static File getCacheDirectory(Context context) {
        File cacheDirectory = new File(context.getCacheDir().getPath());
        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdir();
        }
        return cacheDirectory;
    }

    private static class FileFinder {
        static ArrayList<String> searchedDirectories = new ArrayList<String>();

        /**
         * Walks the entries in listing order and returns the first plain file whose name equals
         * targetName, so only direct entries of the given folder can be returned; null when the
         * folder cannot be listed or has no match.
         */
        static File findFile(File folder, String targetName) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        // The result of the nested search is not used.
                        findFile(f, targetName);
                    } else if (f.getName().equals(targetName)) {
                        return f;
                    }
                }
            }
            return null;
        }
    }
}
