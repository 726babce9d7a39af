/*
 * Query interface over a sticker collection: count, ids, items, and per-id lock, install,
 * availability and index.
 */
package com.ixlevia.photostudio.utils;

import app.texture.StickerItem;

import java.util.List;

public interface StickerSource {
    int count();
    List<Integer> getIds();
    List<StickerItem> getStickers();
    boolean isLocked(int id);
    boolean isInstalled(int id);
    boolean isAvailable(int id);
    int getIndex(int id);
}
