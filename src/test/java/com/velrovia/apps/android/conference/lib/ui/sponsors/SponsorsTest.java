/*
 * Checks that the sponsor list groups sponsors by type in type order, showing the type label only
 * on the first row of a group. Tapping a row opens a detail screen whose links start a browser
 * intent. The intent the list starts is handed straight to a new detail activity. The same
 * controller is then given a new intent to check that the screen switches sponsor and keeps it
 * after resume.
 */
package com.velrovia.apps.android.conference.lib.ui.sponsors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrovia.apps.android.conference.basta.R;

import testsupport.SampleData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SponsorsTest {

    @Test
    public void sponsorsAreListedPerTypeInTypeOrderAndATapShowsTheSponsor() throws Exception {
        // Acme is also a silver sponsor, its link has no scheme, and Globex's is plain http.
        SampleData.load("[\"st-gold\"]", "[\"st-silver\", \"st-gold\"]", "\"https://acme.example.com/\"", "\"acme.example.com/\"",
                "https://globex", "http://globex");
        SponsorsActivity sponsors = Robolectric.buildActivity(SponsorsActivity.class).setup().get();
        ListView list = sponsors.findViewById(R.id.sponsorlist);
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView type = row.findViewById(R.id.sponsorItemType);
            // The type is prefixed only when its label is visible, so a row without a label
            // records just its name, as Globex does after silver Acme.
            rows += (type.getVisibility() == View.VISIBLE ? type.getText() + ":" : "") + text(row, R.id.sponsorItemName) + "|";
        }
        // Acme appears twice because it holds both types, and gold comes before silver.
        assertEquals("Gold:Acme|Silver:Acme|Globex|", rows);

        // Position 0 is the gold Acme row.
        list.performItemClick(null, 0, 0);
        Intent intent = shadowOf(sponsors).getNextStartedActivity();
        // The intent captured from the list becomes the detail activity's starting intent, so the
        // detail screen reads the extras the list put in.
        ActivityController<SponsorActivity> controller = Robolectric.buildActivity(SponsorActivity.class, intent).setup();
        SponsorActivity sponsor = controller.get();
        // The decor view is kept so that the reads after the new intent look at the same window.
        View screen = sponsor.getWindow().getDecorView();
        assertEquals("Acme", text(screen, R.id.sponsorDetailName));
        assertEquals("Gold", text(screen, R.id.sponsorDetailPartnerType));
        WebView description = sponsor.findViewById(R.id.sponsorDescription);
        assertTrue(shadowOf(description).getLastLoadDataWithBaseURL().data.contains("Tools for builders."));
        for (int link : new int[]{R.id.sponsorUrl, R.id.sponsorDetailImage}) {
            sponsor.findViewById(link).performClick();
            // Both the link text and the logo open the same address, and the expected value
            // carries a scheme although the sample link had none.
            assertEquals("https://acme.example.com/", shadowOf(sponsor).getNextStartedActivity().getDataString());
        }

        // A new intent for another sponsor stays shown after the next resume.
        controller.pause().newIntent(new Intent().putExtra("uniqueId", "spo-globex")).resume();
        assertEquals("Globex", text(screen, R.id.sponsorDetailName));
        sponsor.findViewById(R.id.sponsorUrl).performClick();
        // A plain http link stays http.
        assertEquals("http://globex.example.com/", shadowOf(sponsor).getNextStartedActivity().getDataString());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
