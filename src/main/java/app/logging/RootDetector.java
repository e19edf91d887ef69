/*
 * Decides whether the device looks rooted from build tags and the presence of known files.
 * isDeviceRooted runs the checks in a fixed order and stops at the first positive one, so later
 * checks and their event logs are skipped. Each positive check reports what it found through
 * AppLogger.logEvent under this class's tag.
 */
package app.logging;

import android.os.Build;

import java.io.File;

public class RootDetector {
    private static final String logTag = "e";

    private boolean hasTestKeys() {
        String buildTags = Build.TAGS;
        // Build.TAGS may be null, which counts as no test keys.
        boolean retval = buildTags != null && buildTags.contains("test-keys");
        if (retval) {
            AppLogger.logEvent(logTag, "Contains Build Tag: " + "test-keys");
        }
        return retval;
    }

    private boolean hasSuperuserApk() {
        try {
            final String file = "/system/app/Superuser.apk";
            boolean retval =  new File(file).exists();
            if (retval) {
                AppLogger.logEvent(logTag,"Found file: " + file);
            }
            return retval;
        } catch (Exception ex) {
            // Ignore
        }
        // Reached only when the file probe threw; that case counts as not found.
        return false;
    }

    private boolean checkRootPackages() {
        return false;
    }

    private boolean checkSuBinary() {
        return hasFileInSystemPaths("su");
    }

    private static boolean hasFileInSystemPaths(String binaryName) {
        // Only the first directory holding the binary is logged, because the loop breaks on the
        // first match.
        String[] paths = { "/sbin/", "/system/bin/", "/system/xbin/", "/data/local/xbin/", "/data/local/bin/",
                "/system/sd/xbin/", "/system/bin/failsafe/", "/data/local/" };
        boolean retval = false;
        for (String path : paths) {
            String file = path + binaryName;
            if (new File(file).exists()) {
                AppLogger.logEvent(logTag, "Found file: " + file);
                retval = true;
                break;
            }
        }
        return retval;
    }

    public boolean  isDeviceRooted() {
        return hasTestKeys() ||
                hasSuperuserApk() ||
                checkRootPackages() ||
                checkSuBinary();
    }
}
