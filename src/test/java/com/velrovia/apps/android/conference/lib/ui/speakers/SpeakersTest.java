/*
 * Checks the speaker list screen. Each row is grouped under the initial of the speaker's last
 * name, and the adapter's section mapping supports fast scrolling. Photos come from a local API
 * server, while speakers without one keep the placeholder. The server starts before the activity
 * so image requests made during setup can be answered, and it is stopped in finally so the port is
 * freed even when an assertion fails.
 */
package com.velrovia.apps.android.conference.lib.ui.speakers;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrovia.apps.android.conference.basta.R;

import java.nio.file.Paths;

import app.speakers.SpeakerCursorAdapter;
import conferenceapi.ConferenceApiServer;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import testsupport.Looping;
import testsupport.SampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpeakersTest {

    @Test
    public void listsEverySpeakerUnderTheInitialOfTheLastNameWithPhotoOrPlaceholder() throws Exception {
        SampleData.load();
        // Port 8089 matches the port in the JSON URL of the shipped configuration checked in
        // PlistTest, so the app's requests reach this server.
        ConferenceApiServer api = ConferenceApiServer.start(8089, Paths.get("stubs/conference-api/data"));
        try {
            SpeakersActivity speakers = Robolectric.buildActivity(SpeakersActivity.class).setup().get();
            StickyListHeadersListView list = speakers.findViewById(R.id.speakerList);
            SpeakerCursorAdapter adapter = (SpeakerCursorAdapter) list.getAdapter();
            String rows = "";
            // The row views are kept so the photo check later watches the same instances while the
            // images load.
            View[] views = new View[adapter.getCount()];
            for (int i = 0; i < views.length; i++) {
                views[i] = adapter.getView(i, null, list);
                // One string collects header initial, name and company per row, so order and
                // grouping are checked in a single assertion.
                rows += ((TextView) adapter.getHeaderView(i, null, list)).getText() + ":" + text(views[i], R.id.sessionSpeakerName)
                        + " (" + text(views[i], R.id.sessionSpeakerCompany) + ")|";
            }
            // Rows are sorted by last name: Adler, Berg, Kraus.
            assertEquals("A:Chris Adler (Cloud Ltd)|B:Anna Berg (Example GmbH)|K:Ben Kraus (Mobile AG)|", rows);
            // Fast scrolling jumps by the sections of the last names' initials.
            assertEquals(2, adapter.getPositionForSection(" ABCDEFGHIJK".indexOf('K')));
            assertEquals(" ABCDEFGHIJK".indexOf('B'), adapter.getSectionForPosition(1));

            // Anna's photo is fetched from the stand-in (16 px); Ben has none and keeps the placeholder.
            Looping.idleUntil(() -> width(views[1]) == 16);
            // Ben's row is compared with the placeholder drawable's bitmap width, so the check
            // fails if any other image was set for him.
            assertEquals(width(views[2]), ((BitmapDrawable) speakers.getDrawable(R.drawable.speaker_dummy)).getBitmap().getWidth());
        } finally {
            api.stop();
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Assumes the row's image is a BitmapDrawable; any other drawable type throws
     * ClassCastException.
     */
    private static int width(View row) {
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.sessionSpeakerImg)).getDrawable()).getBitmap().getWidth();
    }
}
