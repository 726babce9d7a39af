/*
 * Singleton that maps a package id and an operation type to a number: a sticker's kind for type 4,
 * a texture's id for type 3, and 0 otherwise or when nothing is found.
 */
package com.ixlevia.photostudio.utils;

import app.texture.StickerItem;
import app.texture.TextureItem;

public class StoreItemResolver {

    protected static StoreItemResolver instance;
    
    /**
     * Setting the shared instance here means constructing a subclass replaces what getInstance
     * returns.
     */
    protected StoreItemResolver() {
        instance = this;
    }
    
    public static StoreItemResolver getInstance() {
        if (instance == null) {
            new StoreItemResolver();
        }
        return instance;
    }

    public int getStoreItemValue(int packageId, int operationType) {
        int value = 0;
        if (operationType == 4) {
            StickerItem sticker = StickersStore.getInstance().getStickerById(packageId);
            value = (sticker != null) ? sticker.getKind() : 0;
        } else if (operationType == 3) {
            TextureItem freeTexture = TextureManager.getInstance().getTexture(packageId);
            value = (freeTexture != null) ? freeTexture.getId() : 0;
        }
        return value;
    }
}
