/*
 * Exercises small standalone helpers, one per test. They are a memoizing provider, a bundle
 * wrapper written to and read from a Parcel, an entry's expiry rule, a stream read into text, a
 * Base64 encoder checked against java.util.Base64, interpolation, an exception that requires a
 * message, and a token provider that keeps its first read. Only the token test touches shared
 * state, through the preferences store.
 */
package app.parcel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import app.animation.InterpolatorUtils;
import app.cache.ExpiringEntry;
import app.errors.DetailedException;
import app.text.StreamTextBuffer;
import app.token.LazyTokenProvider;
import app.util.AppPreferences;
import app.util.encoding.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

/** The library parts that offer public calls of their own. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    @Test
    public void memoizingProviderAsksItsDelegateOnceAndRejectsRecursiveResults() {
        // Counts delegate calls. The delegate returns null from the second call on, so any
        // repeated call would show up as a different result.
        final AtomicInteger calls = new AtomicInteger();
        Provider<Object> memo = d1.DoubleCheck.provider(new Provider<Object>() {
            public Object get() {
                return calls.incrementAndGet() > 1 ? null : new Object();
            }
        });
        assertSame(memo.get(), memo.get());
        assertEquals(1, calls.get());
        // Wrapping a provider that already memoizes returns that same provider.
        assertSame(memo, d1.DoubleCheck.provider(memo));
        final Provider<?>[] self = new Provider<?>[1];
        self[0] = d1.DoubleCheck.provider(new Provider<Object>() {
            public Object get() {
                // The counter is already 1, so the outer get makes it 2 and recurses. The inner
                // get makes it 3 and returns one object, then the outer returns another. The
                // provider rejects these two differing results with IllegalStateException.
                if (calls.incrementAndGet() == 2) {
                    self[0].get();
                }
                return new Object();
            }
        });
        try {
            self[0].get();
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void parcelableBundleRoundTripsThroughAParcel() {
        Bundle bundle = new Bundle();
        bundle.putString("name", "value");
        Parcel parcel = Parcel.obtain();
        new ParcelableBundle(bundle).writeToParcel(parcel, 0);
        // Rewinds before reading; otherwise createFromParcel would start at the end of the written
        // data.
        parcel.setDataPosition(0);
        Bundle read = ((ParcelableBundle) ParcelableBundle.CREATOR.createFromParcel(parcel)).bundle;
        assertEquals("value", read.getString("name"));
        parcel.recycle();
    }

    @Test
    public void expiringEntryIsLiveUpToItsExpiry() {
        // Worked example: expiry 1000 is still live at 1000 and expired at 1001. The other
        // constructor arguments play no part.
        ExpiringEntry entry = new ExpiringEntry(1000L, null, null, null, 0, 0);
        assertFalse(entry.isExpired(1000L));
        assertTrue(entry.isExpired(1001L));
    }

    @Test
    public void streamTextBufferReadsTheWholeStreamAsUtf8() throws Exception {
        StringBuilder text = new StringBuilder();
        // Builds over 3000 characters containing multi-byte letters, so a reader that stops early
        // or splits a character fails the comparison.
        while (text.length() < 3000) {
            text.append("Grüße, ");
        }
        ByteArrayInputStream body = new ByteArrayInputStream(text.toString().getBytes("UTF-8"));
        assertEquals(text.toString(), StreamTextBuffer.readStream(body).getBuffer().toString());
        // A null stream gives an empty buffer rather than an exception.
        assertEquals("", StreamTextBuffer.readStream(null).getBuffer().toString());
    }

    @Test
    public void base64EncodesWithAndWithoutHttpLineBreaks() {
        // Without line breaks the output must equal the standard encoder. "a" needs two padding
        // signs, while "" and "abc" need none.
        for (String plain : new String[] {"", "a", "abc"}) {
            assertEquals(java.util.Base64.getEncoder().encodeToString(plain.getBytes()),
                    new String(Base64.encode(plain.getBytes(), false)));
        }
        // 200 bytes encode to 268 characters, more than one 76-character MIME line, so the
        // line-break mode must insert CRLF at the same places.
        byte[] plain = new byte[200];
        for (int i = 0; i < plain.length; i++) {
            plain[i] = (byte) (i * 7);
        }
        assertEquals(java.util.Base64.getMimeEncoder().encodeToString(plain), new String(Base64.encode(plain, true)));
    }

    @Test
    public void lerpsExtrapolateAndClampedLerpPins() {
        // Worked example: 10 + (20 − 10) × 1.5 = 25, so lerp does not clamp beyond the end.
        assertEquals(25f, InterpolatorUtils.lerp(10, 20, 1.5f), 0f);
        // The output range is 0..100 and the input range is 10..20. Input 15 is halfway, giving
        // 50, and inputs 5 and 25 pin to 0 and 100.
        assertEquals(50f, InterpolatorUtils.clampedLerp(0, 100, 10, 20, 15), 0f);
        assertEquals(0f, InterpolatorUtils.clampedLerp(0, 100, 10, 20, 5), 0f);
        assertEquals(100f, InterpolatorUtils.clampedLerp(0, 100, 10, 20, 25), 0f);
    }

    @Test
    public void detailedExceptionNeedsAMessage() {
        assertEquals("detail", new DetailedException("detail").getMessage());
        try {
            // An empty message is rejected with IllegalArgumentException.
            new DetailedException("");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void lazyTokenProviderReadsTheStoreOnce() {
        Context context = RuntimeEnvironment.getApplication();
        new AppPreferences(context).setAppToken("first");
        LazyTokenProvider provider = new LazyTokenProvider(context);
        assertEquals("first", provider.getToken());
        new AppPreferences(context).setAppToken("second");
        // Once the first token has been read, later changes to the store are not seen.
        assertEquals("first", provider.getToken());
    }
}
