/*
 * Unloads a pack from the store that owns its content type, checking textures, then stickers, then
 * fonts. The first type for which the data cache reports the id available wins, and an id matching
 * none of them is ignored.
 */
package app.editor;

import com.ixlevia.photostudio.utils.ContentItemManager;
import com.ixlevia.photostudio.utils.StickersStore;
import com.ixlevia.photostudio.utils.TextureManager;

import app.core.Lib;
import app.pack.ContentTypes;

public class PackDeleter extends ContentItemManager {
    @Override
    public void removePackage(int packageId) {
        if (Lib.getDataCache().isItemAvailable(packageId, ContentTypes.TEXTURES)) {
            TextureManager.getInstance().unloadPack(packageId);
        } else if (Lib.getDataCache().isItemAvailable(packageId, ContentTypes.STICKERS)) {
            StickersStore.getInstance().removeStickerPack(packageId);
        } else if (Lib.getDataCache().isItemAvailable(packageId, ContentTypes.FONTS)) {
            Lib.getFontManager().unloadPack(packageId);
        }
    }
}
