/*
 * Launches the app through StartApp and passes only if the latest dialog exists and is showing.
 */
package com.velrovia.apps.android.conference.lib;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void dashboardComesUpWithTheSetupDialog() {
        StartApp.launch();
        // This is null when no dialog was created, hence the null check before isShowing().
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
    }
}
