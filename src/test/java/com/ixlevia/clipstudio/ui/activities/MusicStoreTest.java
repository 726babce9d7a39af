package com.ixlevia.clipstudio.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.clipstudio.MusicServer;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.MusicPackRepository;

import java.time.Duration;

import musicstore.MusicPackageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The music store as a caller opens it: it lists the shipped tracks, and a tap downloads one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicStoreTest {

    @Test
    public void listsTheCatalogueAndATapDownloadsTheTrackIntoTheMusicCache() throws Exception {
        try (MusicServer server = new MusicServer()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicStoreActivity.class)
                    .putExtra(MusicStoreActivity.EXTRA_MUSIC_ID, -1);
            MusicStoreActivity store = Robolectric.buildActivity(MusicStoreActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            RecyclerView list = store.findViewById(R.id.recycler_view);
            assertEquals(3, list.getAdapter().getItemCount());
            TextView name = list.getChildAt(1).findViewById(R.id.music_name);
            assertEquals("City lights", name.getText().toString());

            list.getChildAt(1).performClick();
            for (int i = 0; i < 100 && !store.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
            assertEquals(502, shadowOf(store).getResultIntent().getIntExtra(MusicStoreActivity.EXTRA_MUSIC_ID, -1));
            assertTrue(MusicPackRepository.INSTANCE.getPack(502).isInstalled());
            assertTrue(MusicPackageCache.INSTANCE.findPackage(502).isInstalled());
        }
    }
}
