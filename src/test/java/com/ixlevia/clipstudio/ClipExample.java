/*
 * Runs the clip library end to end under Robolectric as one test that prints what happens instead
 * of asserting it. A trim screen plays its preset range and returns it, and the music store lists
 * its catalogue and returns a tapped track. A two-item clip then plays onto a surface that counts
 * frames. main runs the test through JUnitCore, so it also works as a plain program, and time
 * passes only through run.
 */
package com.ixlevia.clipstudio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.playback.PlaybackManager;
import com.ixlevia.clipstudio.coreclip.ClipModel;
import com.ixlevia.clipstudio.coreclip.models.ClipItem;
import com.ixlevia.clipstudio.data.TrimVideoCookie;
import com.ixlevia.clipstudio.ui.activities.MusicStoreActivity;
import com.ixlevia.clipstudio.ui.activities.TrimVideoActivity;
import com.ixlevia.clipstudio.ui.views.MultiItemPreviewView;
import com.ixlevia.clipstudio.ui.views.clip.RenderTextureView;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.MusicPackRepository;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

import musicstore.MusicPackageCache;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/**
 * README's clip example (mvn -q -B test-compile exec:exec@clip): the clip library as a caller uses
 * it, under Robolectric: trim a clip item, pick a track in the music store, play a clip of two
 * items through PlaybackManager and its render thread. Media files are made at run time.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClipExample {
    public static void main(String[] args) {
        // Each failure's stack trace is printed, and the exit code is 0 only when the run
        // succeeded, so a script can check it.
        Result result = JUnitCore.runClasses(ClipExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Advances the main looper in 50 ms steps and sleeps 10 ms of real time after each, so the
     * player and render threads keep pace. For example, run(500) is ten steps: 500 ms of looper
     * time and about 100 ms of wall time.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10); // players and the render thread run on their own threads
        }
    }

    @Test
    public void clipStudio() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = app.getCacheDir();

        // 1. Trim: a 6 s clip item with a preset range 0.25..0.75; play, then NEXT.
        ClipItem video = ClipItems.video(1, ClipItems.wav(dir, "clip1.wav", 6000), 6000);
        Intent trimIntent = new Intent(app, TrimVideoActivity.class);
        ClipItem.putInIntent(trimIntent, video);
        // The range is given as fractions of the item's length: 0.25 and 0.75 of 6000 ms give the
        // 1500..4500 ms printed below.
        TrimVideoCookie.putInIntent(trimIntent, new TrimVideoCookie(1, 0.25f, 0.75f));
        TrimVideoActivity trim = Robolectric.buildActivity(TrimVideoActivity.class, trimIntent).setup().get();
        run(500);
        trim.findViewById(R.id.play).performClick();
        // Playing from the left pin at 1500 ms to the right pin at 4500 ms takes 3000 ms, so 3500
        // ms leaves room for playback to stop there.
        run(3500);
        System.out.println("Trim: play from the left pin stopped at " + position(trim) + " ms (range 1500..4500 ms)");
        trim.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        // The result extras carry the cookie that NEXT returns, read back here to print its range.
        TrimVideoCookie cookie = TrimVideoCookie.fromBundle(shadowOf(trim).getResultIntent().getExtras());
        System.out.println("Trim: NEXT gives result " + (shadowOf(trim).getResultCode() == Activity.RESULT_OK ? "OK" : "CANCELED")
                + " with range " + cookie.getTimeStart() + ".." + cookie.getTimeEnd());

        // 2. Music store: the shipped catalogue; a tap downloads the track and returns its id.
        try (MusicServer server = new MusicServer()) {
            Intent musicIntent = new Intent(app, MusicStoreActivity.class).putExtra(MusicStoreActivity.EXTRA_MUSIC_ID, -1);
            MusicStoreActivity store = Robolectric.buildActivity(MusicStoreActivity.class, musicIntent).setup().get();
            // Lets the list load and lay out its rows before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = store.findViewById(R.id.recycler_view);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.music_name);
                System.out.println("Music store lists: " + name.getText());
            }
            list.getChildAt(0).performClick();
            // Waits for the store to finish after the tap, for at most 100 rounds of 50 ms of
            // looper time.
            for (int i = 0; i < 100 && !store.isFinishing(); i++) {
                run(50);
            }
            int picked = shadowOf(store).getResultIntent().getIntExtra(MusicStoreActivity.EXTRA_MUSIC_ID, -1);
            System.out.println("Music store: picked track " + picked + " (" + MusicPackRepository.INSTANCE.getPack(picked).getName()
                    + "), in the music cache installed=" + MusicPackageCache.INSTANCE.findPackage(picked).isInstalled());
        }

        // 3. Playback: a clip of a 1.5 s video item and a 1 s photo item, drawn by the render thread.
        ClipModel clip = new ClipModel(app);
        clip.addItem(ClipItems.video(2, ClipItems.wav(dir, "clip2.wav", 1500), 1500));
        clip.addItem(ClipItems.image(3, ClipItems.png(dir, "photo.png", Color.GREEN), 1000));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(host);
        MultiItemPreviewView preview = new MultiItemPreviewView(host);
        FrameSurface surface = new FrameSurface(host);
        // The surface is added after the preview, so it lies on top, and both fill the root.
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        host.setContentView(root);

        PlaybackManager playback = new PlaybackManager(host, clip, preview, surface);
        playback.setListener(new PlaybackManager.PlaybackListener() {
            public void onPlay() { }
            public void onPause() { }
            public void onStop() { System.out.println("Playback: stopped at the end of the clip"); }
            public void onProgress(long position, long duration) { }
        });
        Thread.sleep(200); // the render thread makes its handler when it starts
        playback.startAt(0);
        // The clip lasts 1.5 s plus 1 s, 2.5 s in all, so 3000 ms covers its end and the stop
        // callback.
        run(3000);
        System.out.println("Playback: the render thread drew " + surface.framesByColor);
    }

    private static int position(TrimVideoActivity trim) throws Exception {
        // The player is a private field of the activity's base class, so it is read by reflection.
        java.lang.reflect.Field player = Class.forName("com.ixlevia.clipstudio.ui.activities.BasePreviewActivity").getDeclaredField("player");
        player.setAccessible(true);
        return ((app.videopreview.PreviewPlayer) player.get(trim)).getCurrentPosition();
    }

    /**
     * The host's surface: Robolectric has no GPU texture layer behind a TextureView, so frames go
     * to a bitmap; each posted frame is counted by the colour at its centre.
     */
    static class FrameSurface extends RenderTextureView {
        /**
         * Every frame is drawn into this one 320 by 240 bitmap, so its centre (160, 120) is the
         * sample point.
         */
        private final Bitmap frame = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        /**
         * A TreeMap keeps the counts in key order for the printed summary.
         */
        final Map<String, Integer> framesByColor = new TreeMap<>();

        FrameSurface(Context context) {
            super(context, null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // Returns a new canvas over the shared bitmap whatever dirty rect is given, so each
            // frame draws over the last one.
            return new Canvas(frame);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            int pixel = frame.getPixel(160, 120);
            // Only the two colours the code names count as items, and any other centre pixel
            // counts as nothing.
            String item = pixel == Color.rgb(0xE5, 0x39, 0x35) ? "item 1 (video)"
                    : pixel == Color.rgb(0x1E, 0x88, 0xE5) ? "item 2 (photo)" : "nothing";
            // Frames are posted from the render thread, so the map update is synchronized on the
            // map itself.
            synchronized (framesByColor) {
                framesByColor.merge(item + " frames", 1, Integer::sum);
            }
        }
    }
}
