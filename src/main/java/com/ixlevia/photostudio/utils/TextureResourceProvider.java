package com.ixlevia.photostudio.utils;

import android.content.Context;

import app.core.Lib;

import java.util.Locale;

/**
 * The catalog of built-in textures TextureManager uses until the app sets its own (TextureList).
 * Texture n is the drawable named by getItemName with n put in; this base lists no ids, so none
 * counts as built-in.
 */
public class TextureResourceProvider implements ItemCatalog {
    @Override
    public int getItemCount() {
        return getItemIds().length;
    }

    /**
     * The drawable of the texture id, or -1 when the app has no such drawable.
     */
    @Override
    public int getItemId(int textureId) {
        Context context = Lib.getAppContext();
        String name = String.format(Locale.ENGLISH, getItemName(context), textureId);
        int resId = context.getResources().getIdentifier(name, null, null);
        return resId != 0 ? resId : -1;
    }

    @Override
    public int[] getItemIds() {
        return new int[0];
    }

    @Override
    public String getItemName(Context context) {
        return context.getPackageName() + ":drawable/tex%1$s";
    }

    /**
     * Listed ids are the built-in ones.
     */
    @Override
    public boolean isItemPurchased(int textureId) {
        for (int id : getItemIds()) {
            if (id == textureId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isItemDownloaded(int textureId) {
        return getItemId(textureId) != -1;
    }
}
