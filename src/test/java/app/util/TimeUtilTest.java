/*
 * Checks TimeUtil's parsing, comparing and formatting of conference times. Parsing accepts ISO
 * text with Z or a numeric offset, and a day.month.year hours:minutes form read in the conference
 * zone; unparsable text gives roughly the current time. Formatting follows the default locale, and
 * comparisons must not depend on the device zone. Two tests therefore change the default zone or
 * locale and restore it in finally.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {
    /**
     * Epoch milliseconds shared by the three parse checks below.
     */
    private static final long MAY_12_2036_0700_UTC = 2094188400000L;

    @Test
    public void parsesIsoDatesAndTheOldGermanFormatInTheConferenceZone() {
        assertEquals(MAY_12_2036_0700_UTC, TimeUtil.parseDate("2036-05-12T07:00:00.000Z").getTime());
        // 09:00 at +0200 is 07:00 UTC, the same instant.
        assertEquals(MAY_12_2036_0700_UTC, TimeUtil.parseDate("2036-05-12T09:00:00.000+0200").getTime());
        // The plist's time zone is Europe/Berlin, in summer two hours ahead of UTC.
        assertEquals(MAY_12_2036_0700_UTC, TimeUtil.parseDate("12.05.2036 09:00").getTime());
        // Unparsable text falls back to the current time, checked to within a minute.
        assertTrue(Math.abs(TimeUtil.parseDate("soon").getTime() - System.currentTimeMillis()) < 60000);
        // The result is true when now lies before the given time, so a future time gives true and
        // a past one false.
        assertTrue(TimeUtil.isDateBeforeNow("2036-05-12T07:00:00.000Z"));
        assertFalse(TimeUtil.isDateBeforeNow("2020-05-12T07:00:00.000Z"));
    }

    @Test
    public void aDeviceInAnotherZoneComparesNowInTheConferenceZone() {
        TimeZone host = TimeZone.getDefault();
        // A zone far behind UTC: comparing a Z-suffixed time against local wall-clock time would
        // be off by hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
        try {
            // Writes UTC fields with a literal Z, the form the app parses.
            DateTimeFormatter iso = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
            assertFalse(TimeUtil.isDateBeforeNow(iso.format(Instant.now().minus(Duration.ofHours(1)))));
            assertTrue(TimeUtil.isDateBeforeNow(iso.format(Instant.now().plus(Duration.ofHours(1)))));
        } finally {
            TimeZone.setDefault(host);
        }
    }

    @Test
    public void formatsRangesWithOrdinalsOrGermanDaysAndTimes() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // Within one month, the month and year appear once, after English ordinals.
        assertEquals("11th - 23rd May 2036", TimeUtil.formatDateRange(resources, "2036-05-11T07:00:00.000Z", "2036-05-23T07:00:00.000Z"));
        // Across months, both months are named and the year once.
        assertEquals("31st May - 2nd Jun 2036", TimeUtil.formatDateRange(resources, "2036-05-31T07:00:00.000Z", "2036-06-02T07:00:00.000Z"));
        // Uses a 12-hour clock in the conference zone, so 07:00 UTC shows as 9:00 AM.
        assertEquals("9:00 AM - 10:30 AM", TimeUtil.formatTimeRange("2036-05-12T07:00:00.000Z", "2036-05-12T08:30:00.000Z"));
        Locale english = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            // German output uses "12." for ordinals, German month names, and a 24-hour clock with
            // leading zeros.
            assertEquals("12. - 13. Mai 2036", TimeUtil.formatDateRange(resources, "2036-05-12T07:00:00.000Z", "2036-05-13T07:00:00.000Z"));
            assertEquals("09:00 - 10:30", TimeUtil.formatTimeRange("2036-05-12T07:00:00.000Z", "2036-05-12T08:30:00.000Z"));
        } finally {
            Locale.setDefault(english);
        }
    }
}
