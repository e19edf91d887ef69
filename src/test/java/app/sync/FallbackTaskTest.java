/*
 * Checks FallbackTask, which tests whether the host and port taken from a URL can be reached and
 * tells a listener the outcome. probe() runs a task and spins the looper until a callback has
 * stored its answer. target() reads the parsed host and port fields by reflection. A real loopback
 * socket is the reachable host, and clearing the active network makes the same URL unreachable.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import testsupport.Looping;

@RunWith(RobolectricTestRunner.class)
public class FallbackTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String probe(String url) {
        // A one-element array lets the anonymous listener hand its answer back.
        final String[] result = new String[1];
        new FallbackTask(app, url, new FallbackTask.FallbackListener() {
            @Override
            public void onReachable() {
                result[0] = "reachable";
            }

            @Override
            public void onUnreachable() {
                result[0] = "unreachable";
            }
        }).execute();
        // Blocks until either callback has stored a value.
        Looping.idleUntil(() -> result[0] != null);
        return result[0];
    }

    private String target(String url) {
        FallbackTask task = new FallbackTask(app, url, null);
        return ReflectionHelpers.getField(task, "host") + ":" + ReflectionHelpers.getField(task, "port");
    }

    @Test
    public void probesTheHostAndPortOfTheUrlWhileTheNetworkIsUp() throws Exception {
        // Port 0 picks a free port. The system accepts connections into the backlog even though
        // accept() is never called, and try-with-resources closes the socket.
        try (ServerSocket host = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + host.getLocalPort() + "/getVersion";
            assertEquals("reachable", probe(url));
            // With no active network the same open socket reports unreachable, so connectivity
            // decides before any connection attempt.
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            assertEquals("unreachable", probe(url));
        }
    }

    @Test
    public void takesThePortOfTheSchemeUnlessTheUrlNamesOneAndFallsBackToAKnownHost() {
        // The scheme's default port is used (80 for http, 443 for https) unless the URL names its
        // own port.
        assertEquals("example.org:80", target("http://example.org/plan.png"));
        assertEquals("example.org:443", target("https://example.org/plan.png"));
        assertEquals("example.org:8443", target("https://example.org:8443/plan.png"));
        // A null URL, a missing scheme and a space in the host all fall back to the same fixed
        // host on port 80.
        for (String broken : new String[]{null, "example.org/plan.png", "http://exa mple.org/"}) {
            assertEquals("www.google.com:80", target(broken));
        }
    }
}
