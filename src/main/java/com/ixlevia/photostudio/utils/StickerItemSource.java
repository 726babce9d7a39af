package com.ixlevia.photostudio.utils;

import android.util.SparseArray;

import app.texture.StickerItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A StickerSource over a list of stickers (the app's built-in ones, see DecorAssetList). This base
 * has none. Lookups by id read getStickers once.
 */
public class StickerItemSource implements StickerSource {
    private SparseArray<StickerItem> stickersById;
    private List<Integer> sourceIds;

    @Override
    public int count() {
        return getStickers().size();
    }

    @Override
    public List<Integer> getIds() {
        List<Integer> ids = new ArrayList<>();
        for (StickerItem item : getStickers()) {
            ids.add(item.getId());
        }
        return ids;
    }

    @Override
    public List<StickerItem> getStickers() {
        return Collections.emptyList();
    }

    /**
     * Built-in stickers are free.
     */
    @Override
    public boolean isLocked(int id) {
        return false;
    }

    @Override
    public boolean isInstalled(int id) {
        return find(id) != null;
    }

    @Override
    public boolean isAvailable(int id) {
        StickerItem item = find(id);
        return item != null && item.isAvailable();
    }

    /**
     * The position of the id among this source's stickers, 0 for an id it does not hold.
     */
    @Override
    public int getIndex(int id) {
        load();
        int index = sourceIds.indexOf(id);
        return index > 0 ? index : 0;
    }

    private StickerItem find(int id) {
        load();
        return stickersById.get(id);
    }

    private synchronized void load() {
        if (stickersById == null) {
            stickersById = new SparseArray<>();
            sourceIds = new ArrayList<>();
            for (StickerItem item : getStickers()) {
                stickersById.put(item.getId(), item);
                sourceIds.add(item.getId());
            }
        }
    }
}
