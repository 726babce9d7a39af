/*
 * Lazily created singleton holding favorite stickers keyed by id. On creation it reads
 * StickersStore's stickers and stores copies of the favorites that carry only id and index. Later
 * adds and removes work on that map alone, and getStickers returns a new Vector sorted by
 * ascending id on each call.
 */
package com.ixlevia.photostudio.utils;

import app.texture.StickerItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class StickerCache {
    private Hashtable<Integer, StickerItem> stickers = new Hashtable<>();
    private static StickerCache instance;

    private StickerCache() {
        loadStickers();
    }

    public static StickerCache getInstance() {
        if (instance == null) {
            instance = new StickerCache();
        }
        return instance;
    }

    private void loadStickers() {
        Vector<StickerItem> allStickers = StickersStore.getInstance().getStickersById();
        for (int i = 0; i < allStickers.size(); i++) {
            StickerItem sticker = allStickers.elementAt(i);
            if (sticker.isFavorite()) {
                sticker = allStickers.elementAt(i);
                // The copy keeps only id and index, so cached items are separate objects from the
                // store's.
                sticker = new StickerItem(sticker.getId(), sticker.getIndex());
                addSticker(sticker);
            }
        }
    }

    public void addSticker(StickerItem sticker) {
        // The first item stored for an id wins; later adds with the same id are ignored.
        if (!stickers.containsKey(sticker.getId())) {
            stickers.put(sticker.getId(), sticker);
        }
    }

    public Vector<StickerItem> getStickers() {
        Comparator stickerComparator = new Comparator<StickerItem>() {
            @Override
            public int compare(StickerItem obj1, StickerItem obj2) {
                // Ascending by id, e.g. ids 7 and 3 come out as 3, 7.
                return obj1.getId() - obj2.getId();
            }
        };

        final Vector<StickerItem> v = new Vector<>();
        final Enumeration<StickerItem> e = stickers.elements();
        while (e.hasMoreElements()) {
            final StickerItem sticker = e.nextElement();
            v.addElement(sticker);
        }
        Collections.sort(v, stickerComparator);
        return v;
    }

    public boolean isEmpty() {
        return stickers.isEmpty();
    }

    public void removeSticker(StickerItem sticker) {
        // Removal is by id, so the cached item with that id goes even if a different object is
        // passed.
        stickers.remove(sticker.getId());
    }
}
