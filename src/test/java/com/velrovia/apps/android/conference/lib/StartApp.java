package com.velrovia.apps.android.conference.lib;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrovia.apps.android.conference.lib.ui.dashboard.DashboardActivity;

import java.io.FileOutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import conferenceapi.ConferenceApiServer;
import testsupport.Looping;

/**
 * The app's start (README): with the conference-API stand-in on its plist address, creates MyApp and
 * launches the dashboard as Android does, lets the looper run until the first download is stored,
 * then prints what the dashboard shows and saves a screenshot to target/dashboard.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /** Robolectric creates MyApp from the manifest; Android grants this normal permission at install. */
    static DashboardActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Parse checks this permission during start-up.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    @Test
    public void start() throws Exception {
        // Port 8089 must match the plist address, or the download goes nowhere.
        ConferenceApiServer api = ConferenceApiServer.start(8089, Paths.get("stubs/conference-api/data"));
        try {
            DashboardActivity dashboard = launch();
            // Runs the looper until the download is stored, so the printout shows the loaded
            // dashboard.
            Looping.settle();
            View screen = dashboard.getWindow().getDecorView();
            print(screen);
            // Dialogs shown earlier stay in this list, so only the ones still showing are printed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Robolectric's removeDialog forgets a managed dialog without dismissing it, as Android
                // would: the setup and update progress dialogs are gone once the download is stored.
                if (dialog.isShowing() && !(dialog instanceof ProgressDialog)) {
                    System.out.println("-- dialog --");
                    print(dialog.getWindow().getDecorView());
                }
            }
            // The decor view must be laid out, because createBitmap throws on a zero width or
            // height. NATIVE graphics mode makes draw render real pixels.
            Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(shot));
            // FileOutputStream does not create directories, so target must already exist.
            try (FileOutputStream out = new FileOutputStream("target/dashboard.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            // Stopped in finally so port 8089 is free for the next test.
            api.stop();
        }
    }

    /**
     * Prints visible, non-empty TextViews in tree order. A hidden group hides its whole subtree.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
