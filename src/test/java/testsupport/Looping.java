package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import api.ConferenceApi;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/** Lets the main looper run, as Android would, while background work (network calls) finishes. */
public final class Looping {

    private Looping() {}

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs what background work posted to the main thread, such as response callbacks.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met at the deadline still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                // Gives the background threads time to finish between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the looper run until no call to the conference API is running and every answer is handled. */
    public static void settle() {
        final Dispatcher calls = ((OkHttpClient) ConferenceApi.retrofit.callFactory()).dispatcher();
        do {
            // Handling an answer on the main looper can start another call, so this repeats until
            // none is running after an idle.
            idleUntil(() -> calls.runningCallsCount() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (calls.runningCallsCount() > 0);
    }
}
