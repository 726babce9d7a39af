/*
 * Runs the add-on store against a content server started before each test and stopped after it. A
 * pack's card is found by searching the window's view tree, and await polls until a card shows, a
 * pack is installed, or its items reach the sticker and font stores. The test first visits all
 * four tabs, then downloads packs 401 and 402 from tabs 0 and 1 and checks that each one's item
 * resolves to a file on disk.
 */
package com.ixlevia.photostudio.visual.activities;

import static com.ixlevia.valrivex.StartServicesTest.await;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager2.widget.ViewPager2;
import app.core.Lib;
import com.ixlevia.photostudio.utils.StickersStore;
import com.ixlevia.photostudio.visual.components.AddOnsListElement;
import com.ixlevia.valrivex.R;
import contentserver.ContentFiles;
import contentserver.ContentServer;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The add-on store with the content server stand-in: each tab (stickers, fonts, textures,
 * backgrounds) lists its free pack; the sticker and the font pack download from their cards and
 * their items are then held where the sticker and font stores read them.
 */
@RunWith(RobolectricTestRunner.class)
public class PackDownloadStoreTest {
    private ContentServer server;

    @Before
    public void serve() throws Exception {
        server = ContentFiles.serve();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Depth-first search for the given pack's card. isShown is true only for a view whose
     * ancestors are all visible and attached, so cards on pages not on screen are passed over.
     * Returns null when nothing matches, which the await conditions poll on.
     */
    private static AddOnsListElement card(View view, int packId) {
        if (view instanceof AddOnsListElement && ((AddOnsListElement) view).getPack().getPackId() == packId && view.isShown()) {
            return (AddOnsListElement) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                AddOnsListElement card = card(((ViewGroup) view).getChildAt(i), packId);
                if (card != null) return card;
            }
        }
        return null;
    }

    /**
     * Passing false switches the tab without a scroll animation.
     */
    private static void download(AddOnsSwipeyTabsActivity store, int tab, int packId) throws Exception {
        ((ViewPager2) store.findViewById(R.id.view_pager)).setCurrentItem(tab, false);
        await("the tab shows", () -> card(store.getWindow().getDecorView(), packId) != null);
        // A card of a pack not installed starts its download (options 2).
        card(store.getWindow().getDecorView(), packId).performClick();
        // Installation is read from the library's data cache, the same repository whose packs the
        // cards show.
        await("pack " + packId + " is installed", () -> Lib.getDataCache().getPack(packId).isInstalled());
    }

    @Test
    public void storeTabsListTheirPacksAndDownloadThem() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddOnsSwipeyTabsActivity.class).putExtra("tab", 100);
        AddOnsSwipeyTabsActivity store = Robolectric.buildActivity(AddOnsSwipeyTabsActivity.class, intent).setup().get();
        await("the downloader is set", () -> Lib.getMiniatureProvider() != null);
        int[] packs = {401, 402, 403, 404}; // stickers, fonts, textures, backgrounds
        for (int tab = 0; tab < packs.length; tab++) {
            ((ViewPager2) store.findViewById(R.id.view_pager)).setCurrentItem(tab, false);
            int packId = packs[tab];
            // Each tab's card is awaited before the next tab is shown, so a tab that never lists
            // its pack fails with its own message.
            await("tab " + tab + " lists pack " + packId, () -> card(store.getWindow().getDecorView(), packId) != null);
        }

        download(store, 0, 401);
        // The id checked, 40100, is pack 401 times 100; it is awaited on its own rather than taken
        // as given once the pack is marked installed.
        await("the sticker store holds the pack's stickers", () -> StickersStore.getInstance().getStickerById(40100) != null);
        String sticker = StickersStore.getInstance().getStickerById(40100).getFullPath();
        assertTrue(sticker, new File(sticker).isFile());

        download(store, 1, 402);
        // As with the sticker, 40200 is pack 402 times 100, and the font is awaited after the
        // install.
        await("the font store holds the pack's font", () -> Lib.getFontManager().getPhoto(40200) != null);
        assertTrue(new File(Lib.getFontManager().getPhoto(40200).getFilePath()).isFile());
    }
}
