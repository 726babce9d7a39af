/*
 * Writes a 6-second silent clip, starts the trim screen with a preset range of 0.1 to 0.5, and
 * checks that the range view shows those pins, that play halts just past the right pin, and that
 * Next returns the same range as its result.
 */
package com.ixlevia.clipstudio.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixlevia.clipstudio.ClipItems;
import com.ixlevia.clipstudio.coreclip.models.ClipItem;
import com.ixlevia.clipstudio.data.TrimVideoCookie;
import com.ixlevia.clipstudio.ui.views.ClipRangeView;
import com.ixlevia.lib.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

/** The trim screen as a caller starts it: a clip item with a preset range. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrimVideoTest {

    @Test
    public void presetRangeIsTheRangeReadAndPlayStopsAtTheRightPin() throws Exception {
        File media = ClipItems.wav(RuntimeEnvironment.getApplication().getCacheDir(), "clip.wav", 6000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimVideoActivity.class);
        ClipItem.putInIntent(intent, ClipItems.video(7, media, 6000));
        // The cookie carries id 7, the same as the clip item's.
        TrimVideoCookie.putInIntent(intent, new TrimVideoCookie(7, 0.1f, 0.5f));
        TrimVideoActivity trim = Robolectric.buildActivity(TrimVideoActivity.class, intent).setup().get();
        // Runs the main-thread work posted during setup, moving the looper's clock 500 ms, before
        // the pins are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        ClipRangeView range = trim.findViewById(R.id.range);
        // On this 6000 ms clip a tolerance of 0.005 is 30 ms.
        assertEquals(0.1f, range.getLeftPin(), 0.005f);
        assertEquals(0.5f, range.getRightPin(), 0.005f);

        // Play starts at the left pin (600 ms) and pauses at the right one (3000 ms).
        trim.findViewById(R.id.play).performClick();
        // The 35 steps move the looper clock 3500 ms, more than the 2400 ms between the pins, so
        // play has had time to reach the right pin.
        for (int i = 0; i < 35; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20); // ExoPlayer's own thread runs in real time
        }
        assertFalse(trim.player.isPlaying());
        int stop = trim.player.getCurrentPosition();
        // The window allows up to 200 ms past the right pin.
        assertTrue("stopped at " + stop, stop >= 3000 && stop < 3200);

        // Next is driven straight through onOptionsItemSelected, with no toolbar involved.
        trim.onOptionsItemSelected(new RoboMenuItem(R.id.next));
        assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
        TrimVideoCookie result = TrimVideoCookie.fromBundle(shadowOf(trim).getResultIntent().getExtras());
        assertEquals(0.1f, result.getTimeStart(), 0.005f);
        assertEquals(0.5f, result.getTimeEnd(), 0.005f);
    }
}
