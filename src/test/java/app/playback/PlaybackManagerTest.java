/*
 * Robolectric tests of PlaybackManager over a clip of one photo. openPreview builds the clip, a
 * host activity and a preview view before each test, and each test builds its own manager on them.
 * The first test records listener events and checks the last one after startAt and after stop. The
 * second counts live threads named "Async Handler" to show that a render surface starts exactly
 * one render thread and that refreshPreview adds no second one.
 */
package app.playback;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import com.ixlevia.clipstudio.ClipItems;
import com.ixlevia.clipstudio.coreclip.ClipModel;
import com.ixlevia.clipstudio.ui.views.MultiItemPreviewView;
import com.ixlevia.clipstudio.ui.views.clip.RenderTextureView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Clip playback as its screen follows it: the preview starting is told as play, a stop as pause;
 * one render thread draws, also after the preview is refreshed.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackManagerTest {
    private ClipModel clip;
    private Activity host;
    private MultiItemPreviewView preview;

    /** A clip of one photo item, previewed on a screen. */
    @Before
    public void openPreview() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        clip = new ClipModel(app);
        // The item has id 3 and is a green PNG written into the cache directory, shown for 1000
        // ms.
        clip.addItem(ClipItems.image(3, ClipItems.png(app.getCacheDir(), "photo.png", Color.GREEN), 1000));
        host = Robolectric.buildActivity(Activity.class).setup().get();
        preview = new MultiItemPreviewView(host);
        host.setContentView(preview);
    }

    @Test
    public void startIsToldAsPlayAndStopAsPause() throws Exception {
        // No render surface is passed here, so only listener events are checked.
        PlaybackManager playback = new PlaybackManager(host, clip, preview, null);
        List<String> heard = new ArrayList<>();
        playback.setListener(new PlaybackManager.PlaybackListener() {
            public void onPlay() { heard.add("play"); }
            public void onPause() { heard.add("pause"); }
            public void onStop() { heard.add("stop"); }
            public void onProgress(long position, long duration) { }
        });
        playback.startAt(0);
        // Only the last event is compared, so extra events before it do not fail the test.
        assertEquals("play", heard.get(heard.size() - 1));
        playback.stop();
        assertEquals("pause", heard.get(heard.size() - 1));
    }

    @Test
    public void oneRenderThreadRunsAfterARefresh() throws Exception {
        // Threads still alive from earlier tests are counted first, so only the difference is
        // asserted.
        long before = renderThreads();
        PlaybackManager playback = new PlaybackManager(host, clip, preview, new RenderTextureView(host, null));
        Thread.sleep(200); // the render thread makes its handler when it starts
        assertEquals(1, renderThreads() - before);
        playback.refreshPreview();
        Thread.sleep(200);
        assertEquals(1, renderThreads() - before);
    }

    private static long renderThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.isAlive() && thread.getName().equals("Async Handler")).count();
    }
}
