/*
 * Tests the plist reader at two levels: the generic parser that turns plist XML into typed objects
 * with helper accessors, and the app getters that read configuration from the raw resource. The
 * serving helper replaces that resource with an inline body, so the getters can be fed a non-dict
 * root and incomplete entries. The links helper reads each banner's private link field by
 * reflection. When data is absent, the getters are expected to return an empty string, -1, an
 * empty list, false or null instead of throwing.
 */
package plist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Color;

import com.velrovia.apps.android.conference.lib.utils.ads.BannerRotator.BannerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.NamedFlag;
import plist.model.PlistArray;
import plist.model.PlistDate;
import plist.model.PlistDict;
import plist.model.PlistObject;
import plist.model.PlistReal;
import plist.model.PlistType;
import plist.parser.PlistParser;
import plist.parser.ConfAppPlistParser;

@RunWith(RobolectricTestRunner.class)
public class PlistTest {

    /**
     * Wraps the body in the plist root element and encodes it with the default charset, which is
     * enough for the ASCII bodies used here.
     */
    private static InputStream plist(String body) {
        return new ByteArrayInputStream(("<plist version=\"1.0\">" + body + "</plist>").getBytes());
    }

    /** Resources whose raw resource is the given plist body instead of the shipped one. */
    private static Resources serving(final String body) {
        // The subclass reuses the real assets, metrics and configuration, so only openRawResource
        // changes; every raw id gets a new stream over the same body.
        Resources real = RuntimeEnvironment.getApplication().getResources();
        return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return plist(body);
            }
        };
    }

    /**
     * Reads linkUrl by reflection because the banners are compared only by that field here; a
     * renamed field makes getDeclaredField throw NoSuchFieldException.
     */
    private static List<Object> links(List<BannerData> banners) throws Exception {
        Field link = BannerData.class.getDeclaredField("linkUrl");
        link.setAccessible(true);
        List<Object> links = new ArrayList<Object>();
        for (BannerData banner : banners) {
            links.add(link.get(banner));
        }
        return links;
    }

    @Test
    public void parsesEveryElementType() throws Exception {
        // One document holds every element type; the spaces around the string and integer values
        // test trimming.
        PlistDict root = (PlistDict) PlistParser.parseStream(plist("<dict><key>a</key><array><string> s </string>"
                + "<integer> 42 </integer><real>1.5</real><true/><false/><date>2024-05-01T10:00:00Z</date>"
                + "<data>aGk=</data></array><key>d</key><dict><key>k</key><string>v</string></dict></dict>")).getRoot();
        PlistArray array = root.getArray("a");
        List<PlistType> types = new ArrayList<PlistType>();
        for (PlistObject value : array) {
            types.add(value.getType());
        }
        assertEquals(Arrays.asList(PlistType.STRING, PlistType.INTEGER, PlistType.REAL, PlistType.TRUE, PlistType.FALSE,
                PlistType.DATE, PlistType.DATA), types);
        // The text is trimmed, so " s " becomes "s", and " 42 " parses to 42.
        assertEquals("s", PlistParser.toText(array.get(0)));
        assertEquals(42, PlistParser.toInt(array.get(1)));
        assertEquals(1.5f, ((PlistReal) array.get(2)).getValue(), 0f);
        // The expected Date comes from a pattern without a zone, so it is read in the JVM's
        // default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-01 10:00"), ((PlistDate) array.get(5)).getValue());
        assertTrue(PlistParser.isTrue(array.get(3)));
        // isTrue holds only for the true element; a false element and a string both give false.
        assertFalse(PlistParser.isTrue(array.get(4)) || PlistParser.isTrue(array.get(0)));
        // A dotted path walks nested dicts: first d, then k inside it.
        assertEquals("v", PlistParser.lookupString(root, "d.k"));
        // requireDict returns null when the root is an array rather than a dict.
        assertNull(PlistParser.requireDict(PlistParser.parseStream(plist("<array/>"))));
        // Malformed XML is logged and what was read before the error is kept.
        PlistObject partial = PlistParser.parseStream(plist("<dict><key>a</key><string>b</string><key>c")).getRoot();
        // The pair read before the truncated key survives the parse error.
        assertEquals("b", PlistParser.lookupString(partial, "a"));
    }

    @Test
    public void gettersReadTheShippedPlist() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        String utm = "?utm_source=conference_app&utm_medium=android";
        // The expected values are those in the shipped plist resource.
        assertEquals("conference", PlistParser.getConferenceKey(res));
        assertEquals("conf-spring", ConfAppPlistParser.getUniqueId(res));
        assertEquals("Europe/Berlin", ConfAppPlistParser.getTimeZone(res));
        assertEquals("http://127.0.0.1:8089/", ConfAppPlistParser.getJsonUrl(res));
        assertEquals(utm, ConfAppPlistParser.getUtm(res));
        assertEquals("conference-app-token", ConfAppPlistParser.getPetrolAppToken(res));
        assertEquals("conference-app-user", ConfAppPlistParser.getPetrolUserId(res));
        assertEquals("allMultiConference", ConfAppPlistParser.getFilterMode(res));
        assertEquals(Integer.valueOf(0), ConfAppPlistParser.getDefaultSelectedIndex(res));
        assertEquals(Color.WHITE, ConfAppPlistParser.getTextColor(res));
        assertEquals(0xFF1565C0, ConfAppPlistParser.getTintColor(res));
        // The collator ignores case, so "a" sorts before "B", while a plain String comparison puts
        // "B" (66) before "a" (97).
        assertTrue(ConfAppPlistParser.getCollator(res).compare("a", "B") < 0);
        assertTrue(ConfAppPlistParser.hasSelections(res));
        // Conference names must match exactly; the lowercase form of the same name gives null.
        assertEquals("conf-autumn", ConfAppPlistParser.getConferenceId(res, "Autumn Conference"));
        assertNull(ConfAppPlistParser.getConferenceId(res, "autumn conference"));
        // A null name gives the base event, a known name its own event, and an unknown name null.
        assertEquals("conference_survey", ConfAppPlistParser.getApptentiveEvent(res, null));
        assertEquals("conference_survey_spring", ConfAppPlistParser.getApptentiveEvent(res, "Spring Conference"));
        assertNull(ConfAppPlistParser.getApptentiveEvent(res, "Winter Conference"));
        assertEquals("English", ConfAppPlistParser.getLanguageName(res, "en"));
        assertEquals("language_de", ConfAppPlistParser.getLanguageDrawableName(res, "de"));
        // A language with no drawable entry gives null.
        assertNull(ConfAppPlistParser.getLanguageDrawableName(res, "fr"));
        assertEquals(Arrays.asList("How did you like the content?", "How did you like the speaker?",
                "Anything else you want to tell us?"), ConfAppPlistParser.getSessionRatings(res));
        NamedFlag ticket = ConfAppPlistParser.getTicket(res);
        assertEquals("https://conference.example.org/tickets", ticket.getName());
        assertTrue(ticket.getEnabled());
        // Index 1 and indexes above 10 get the UTM; an empty link and full image still make a banner.
        assertEquals(Arrays.asList("https://conference.example.org/" + utm, "https://partner.example.com/" + utm, ""),
                links(ConfAppPlistParser.getAdvertisements(res)));
    }

    @Test
    public void fallbacksForARootThatIsNoDictAndIncompleteEntries() throws Exception {
        // The root is an array, so every getter falls back to its default.
        Resources array = serving("<array><string>x</string></array>");
        assertEquals("", ConfAppPlistParser.getUniqueId(array));
        assertEquals(Integer.valueOf(-1), ConfAppPlistParser.getDefaultSelectedIndex(array));
        assertTrue(ConfAppPlistParser.getAdvertisements(array).isEmpty());
        assertTrue(ConfAppPlistParser.getSessionRatings(array).isEmpty());
        assertFalse(ConfAppPlistParser.hasSelections(array));
        assertNull(ConfAppPlistParser.getConferenceId(array, "x"));
        // A dict root without any selections also gives null.
        assertNull(ConfAppPlistParser.getConferenceId(serving("<dict/>"), "x"));
        assertNull(ConfAppPlistParser.getTicket(array));
        assertNull(ConfAppPlistParser.getLanguageName(array, "en"));

        // Each entry below lacks or blanks one field, so that each filter is tried on its own.
        Resources incomplete = serving("<dict><key>general_initialisation</key><dict><key>conference_utm</key>"
                + "<string>?u</string></dict><key>advertisements</key><array>"
                + "<dict><key>index</key><integer>11</integer><key>adBannerImage</key><string>b</string>"
                + "<key>adFullImage</key><string/><key>adLink</key><string>l</string></dict>"
                + "<dict><key>index</key><integer>5</integer><key>adBannerImage</key><string>c</string>"
                + "<key>adFullImage</key><string/><key>adLink</key><string>m</string></dict>"
                + "<dict><key>index</key><integer>1</integer><key>adBannerImage</key><string> </string>"
                + "<key>adFullImage</key><string>f</string><key>adLink</key><string>n</string></dict>"
                + "<string>not a banner</string></array><key>languages</key><dict><key>en</key><dict>"
                + "<key>name</key><string>English</string><key>icon1</key><string>i</string><key>icon2</key>"
                + "<string/></dict></dict><key>ticket</key><dict><key>ticket_button_url</key><string> </string></dict>"
                + "<key>conference_selections</key><array/><key>session_ratings</key><array><dict>"
                + "<key>question</key><string/></dict></array></dict>");
        // The initialisation dict holds only the query string, so the id is empty and the default
        // index is -1.
        assertEquals("", ConfAppPlistParser.getUniqueId(incomplete));
        assertEquals(Integer.valueOf(-1), ConfAppPlistParser.getDefaultSelectedIndex(incomplete));
        // Traced: index 11 gets the query string, giving "l?u"; index 5 keeps "m" despite its
        // empty full image; index 1 has a blank banner image and is dropped, and the plain string
        // in the array is skipped.
        assertEquals(Arrays.asList("l?u", "m"), links(ConfAppPlistParser.getAdvertisements(incomplete)));
        // With one icon entry empty, no drawable name comes back even though the language has a
        // name and another icon.
        assertNull(ConfAppPlistParser.getLanguageDrawableName(incomplete, "en"));
        // A blank ticket URL gives no ticket.
        assertNull(ConfAppPlistParser.getTicket(incomplete));
        // An empty selections array counts as none.
        assertFalse(ConfAppPlistParser.hasSelections(incomplete));
        // Without event data the result is an empty string, unlike the null returned for an
        // unknown name in the shipped plist.
        assertEquals("", ConfAppPlistParser.getApptentiveEvent(incomplete, "x"));
        // A question with empty text is left out, which leaves the list empty.
        assertTrue(ConfAppPlistParser.getSessionRatings(incomplete).isEmpty());
    }
}
