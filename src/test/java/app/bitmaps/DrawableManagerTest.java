package app.bitmaps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.velrovia.apps.android.conference.basta.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import conferenceapi.ConferenceApiServer;
import model.SessionInfo;
import testsupport.Looping;

@RunWith(RobolectricTestRunner.class)
public class DrawableManagerTest {
    /**
     * The port must match the one the server is started on in startServer.
     */
    private static final String URL = "http://127.0.0.1:8089/images/plan.png";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The manager is a shared instance, so its memory cache is cleared before every test.
     */
    private final DrawableManager manager = DrawableManager.getInstance();
    private Path images;
    private ConferenceApiServer server;

    @Before
    public void startServer() throws Exception {
        manager.clearCache();
        // Undecodable bytes give no bitmap, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        images = Files.createDirectories(temp.getRoot().toPath().resolve("images"));
        serve("floorplan-spring.png", "plan.png");
        // Serves files under the temp root, so /images/plan.png maps to the images folder filled
        // by serve.
        server = ConferenceApiServer.start(8089, temp.getRoot().toPath());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Serves one of the sample images (32x24 floor plan, 16x16 speaker) under the name. */
    private void serve(String sample, String name) throws Exception {
        Files.copy(Paths.get("stubs/conference-api/data/images", sample), images.resolve(name), StandardCopyOption.REPLACE_EXISTING);
    }

    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static String size(Bitmap bitmap) {
        return bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void looksInMemoryThenOnDiskThenOnTheServerAndUnwrapsJsonImages() throws Exception {
        assertEquals("32x24", size(manager.fetchBitmap(app, URL, true)));
        // Disk cache name: the URL path and "?" plus query, URL-encoded and without the host. With
        // no query the query part is "null".
        File onDisk = new File(app.getCacheDir(), "%2Fimages%2Fplan.png%3Fnull");
        // Swapping in a 16x16 image shows which layer answered: 32x24 means a cache, 16x16 means
        // the server.
        serve("speaker-anna.png", "plan.png");
        manager.clearCache();
        // Memory is empty but the disk file remains, so the old 32x24 is returned.
        assertEquals("32x24", size(manager.fetchBitmap(app, URL, true)));
        onDisk.delete();
        // The disk file is gone, but the previous call refilled memory.
        assertEquals("32x24", size(manager.fetchBitmap(app, URL, true)));
        manager.clearCache();
        onDisk.delete();
        // Both caches are empty, so the new image comes from the server.
        assertEquals("16x16", size(manager.fetchBitmap(app, URL, true)));
        Files.write(images.resolve("empty.png"), new byte[0]);
        // An empty body gives null, not an exception.
        assertNull(manager.fetchBitmap(app, "http://127.0.0.1:8089/images/empty.png", true));

        JSONArray buffer = new JSONArray();
        for (byte b : Files.readAllBytes(Paths.get("stubs/conference-api/data/images/floorplan-spring.png"))) {
            // Java bytes are signed; the mask stores each byte as 0 to 255.
            buffer.put(b & 0xff);
        }
        String wrapped = new JSONObject().put("binaryImage", new JSONObject().put("buffer", buffer)).toString();
        Files.write(images.resolve("wrapped.json"), wrapped.getBytes(StandardCharsets.UTF_8));
        assertEquals("32x24", size(manager.fetchBitmap(app, "http://127.0.0.1:8089/images/wrapped.json", false)));
    }

    @Test
    public void placeholderTagsKeepLateResultsOffTheView() throws Exception {
        ImageView view = new ImageView(app);
        // A null URL shows the placeholder and tags the view "no_tag".
        manager.displaySpeakerImage(null, view);
        assertEquals("no_tag", view.getTag());
        Bitmap placeholder = shown(view);

        manager.displaySpeakerImage(URL, view);
        // The tag is set to the URL at once, while the placeholder stays up until the download
        // ends.
        assertEquals(URL, view.getTag());
        assertSame(placeholder, shown(view));
        // Retagging the view before plan.png arrives means that result no longer matches the tag
        // and must not be shown.
        manager.displaySpeakerImage("no url", view);
        ImageView other = new ImageView(app);
        serve("speaker-anna.png", "other.png");
        manager.displaySpeakerImage("http://127.0.0.1:8089/images/other.png", other);
        // Waits until both downloads have been written to disk, so both results have come back.
        Looping.idleUntil(() -> new File(app.getCacheDir(), "%2Fimages%2Fplan.png%3Fnull").exists() && new File(app.getCacheDir(), "%2Fimages%2Fother.png%3Fnull").exists());
        assertSame(placeholder, shown(view));
        assertEquals("16x16", size(shown(other)));

        // Session icons tag the view with the chosen resource id: break_icon for a break,
        // session_icon when the URL is unusable, gray when there is no session info.
        manager.displaySessionIcon(view, new SessionInfo("break", "Break", null), "break");
        assertEquals(String.valueOf(R.drawable.break_icon), view.getTag());
        manager.displaySessionIcon(view, new SessionInfo("talk", "Talk", "no url"), "talk");
        assertEquals(String.valueOf(R.drawable.session_icon), view.getTag());
        manager.displaySessionIcon(view, null, "unknown");
        assertEquals(String.valueOf(R.color.gray), view.getTag());
    }

    @Test
    public void savingANewVersionRemovesTheStaleFilesOfThatPathOnly() {
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // A 3x3 bitmap on another path with the same file name; it has to survive the saves below.
        DiskCache.save(app, "http://h/b/plan.png?v=1", Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
        for (String url : new String[]{"http://h/a/plan.png?v=1", "http://h/b/other.png?v=1", "http://h/a/plan.png?v=2", "http://h/a/plan.png"}) {
            // v=2 removes the v=1 file of /a/plan.png. The query-less save that follows leaves the
            // v=2 file in place.
            DiskCache.save(app, url, bitmap);
        }
        // Only .png names, so other files in the cache folder do not count.
        String[] files = app.getCacheDir().list((dir, name) -> name.contains(".png"));
        Arrays.sort(files);
        assertArrayEquals(new String[]{"%2Fa%2Fplan.png%3Fnull", "%2Fa%2Fplan.png%3Fv%3D2", "%2Fb%2Fother.png%3Fv%3D1",
                "%2Fb%2Fplan.png%3Fv%3D1"}, files);
        // The b path's file is still the 3x3 saved first.
        assertEquals("3x3", size(DiskCache.load(app, "http://h/b/plan.png?v=1", false)));
    }
}
