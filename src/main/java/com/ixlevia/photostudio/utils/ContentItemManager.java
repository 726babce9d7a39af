package com.ixlevia.photostudio.utils;

import app.core.Lib;
import app.texture.StoreItem;
import com.ixlevia.photostudio.data.BasePackage;

/**
 * This class is designed for management of sticker, frame and texture packages.
 * One of the cases is to release the loaded items when they are no longer used.
 * Override methods for your needs.
 */
public class ContentItemManager {

    /**
     * Releases the loaded items of a sticker, frame or texture package
     *
     * @param pack  the package whose items are released
     */
    public void releaseItems(BasePackage pack) {
        int packId = pack.getPackId();

        // The type checks run in this order, and only the first match is released. A pack that
        // matches none of them is left untouched.
        if (Lib.getDataCache().isItemAvailable(packId, 4)) {
            for (StoreItem item : StickersStore.getInstance().getPackStickers(packId)) {
                item.removeFavorite();
            }
        } else if (Lib.getDataCache().isItemAvailable(packId, 8)) {
            for (StoreItem item : Lib.getFontManager().getPhotosByCategory(packId)) {
                item.removeFavorite();
            }
        } else if (Lib.getDataCache().isItemAvailable(packId, 5)) {
            for (StoreItem item : TextureManager.getInstance().getTexturesForPack(packId)) {
                item.removeFavorite();
            }
        }
    }

    public void removePackage(int pid) {
        // Type 8 is checked first. Types 5 and 7 share one unload path, and type 4 comes last.
        if (Lib.getDataCache().isItemAvailable(pid, 8)) {
            Lib.getFontManager().unloadPack(pid);
        } else if (Lib.getDataCache().isItemAvailable(pid, 5) || Lib.getDataCache().isItemAvailable(pid, 7)) {
            TextureManager.getInstance().unloadPack(pid);
        } else if (Lib.getDataCache().isItemAvailable(pid, 4)) {
            StickersStore.getInstance().removeStickerPack(pid);
        }
    }

    /**
     * Does nothing here. Subclasses override it to react when a package changes.
     */
    public void onItemChanged(BasePackage pack) {}
}
