/*
 * Starts the music catalogue and download path, waits for the catalogue's three packs, then opens
 * the store and checks its list. A tap on a pack whose zip is gone from the server leaves the
 * store open behind an error dialog with the pack not installed. A tap on a served pack finishes
 * the store with that pack's id and installs its track under the data directory. A reopened store
 * shows that track's play button, whose tap reaches a native call that Robolectric cannot load.
 */
package com.ixlevia.clipstudio.ui.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.clipstudio.MusicServer;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.MusicPackage;
import com.ixlevia.photostudio.utils.FileIOTools;
import com.ixlevia.photostudio.utils.MusicPackRepository;
import contentserver.ContentFiles;

import java.io.File;
import java.time.Duration;

import musicstore.MusicPackageCache;

import org.junit.Test;
import touch.Finger;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The music store as a caller opens it: it lists the shipped tracks, and a tap downloads one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicStoreTest {

    @Test
    public void listsTheCatalogueAndATapDownloadsTheTrackIntoTheMusicCache() throws Exception {
        // The try-with-resources stops the server only after every step, the reopened store
        // included, has run.
        try (MusicServer server = new MusicServer()) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicStoreActivity.class)
                    .putExtra(MusicStoreActivity.EXTRA_MUSIC_ID, -1);
            // The catalogue fills from other threads, so each pass sleeps 50 ms of real time and
            // then runs what was posted to the main looper; after 100 passes (about 5 s) the test
            // goes on and the count assertion below reports any shortfall.
            for (int i = 0; i < 100 && MusicPackRepository.INSTANCE.getAllPacks().size() < 3; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            MusicStoreActivity store = Robolectric.buildActivity(MusicStoreActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            RecyclerView list = store.findViewById(R.id.recycler_view);
            assertEquals(3, list.getAdapter().getItemCount());
            TextView name = list.getChildAt(1).findViewById(R.id.music_name);
            assertEquals("City lights", name.getText().toString());

            // A track the server lacks: its download fails, and the store stays open, handing back nothing.
            new File(ContentFiles.ROOT, "ps_packs/music501.zip").delete();
            Finger.tap(store, list.getChildAt(0));
            // Besides running queued work, idleFor moves the main looper's clock 50 ms per pass,
            // so delayed posts also run while the failed download is awaited.
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(store.isFinishing());
            assertFalse(MusicPackRepository.INSTANCE.getPack(501).isInstalled());
            ShadowDialog.getLatestDialog().dismiss();

            Finger.tap(store, list.getChildAt(1));
            // The loop ends as soon as the store starts finishing, which the assertions below take
            // as the download being done and the result set.
            for (int i = 0; i < 100 && !store.isFinishing(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
            // The -1 default would show up here if the result intent lacked the extra.
            assertEquals(502, shadowOf(store).getResultIntent().getIntExtra(MusicStoreActivity.EXTRA_MUSIC_ID, -1));
            assertTrue(MusicPackRepository.INSTANCE.getPack(502).isInstalled());
            MusicPackage cached = MusicPackageCache.INSTANCE.findPackage(502);
            assertTrue(cached.isInstalled());
            File track = new File(FileIOTools.getDataDir(store), "music502/music502.mp3");
            // Canonical paths are compared, so two spellings of the same data-directory path still
            // match.
            assertEquals(track.getCanonicalPath(), new File(cached.getPath()).getCanonicalPath());

            // The installed track's play button hands its file to the player, which asks the native
            // library for the track's key (hidden; no library here).
            MusicStoreActivity reopened = Robolectric.buildActivity(MusicStoreActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View play = ((RecyclerView) reopened.findViewById(R.id.recycler_view)).getChildAt(1).findViewById(R.id.play_button);
            UnsatisfiedLinkError noKey = assertThrows(UnsatisfiedLinkError.class, () -> Finger.tap(reopened, play));
            // The message is passed as the assertion text, so a different link error shows what it
            // was.
            assertTrue(noKey.getMessage(), noKey.getMessage().contains("nativeGetKeyBySKU"));
        }
    }
}
