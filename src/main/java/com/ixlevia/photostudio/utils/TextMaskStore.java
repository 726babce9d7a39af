/*
 * Maps mask ids to text mask file paths: default masks under ids 9000 to 9007 and user masks under
 * 10000 to 10025, each path saved in preferences keyed by its id. The single instance loads both
 * sets when it is created. Adding a user mask saves the path, bumps the stored count, maps it and
 * evicts any cached miniature for that id. User ids wrap around, so a new mask can overwrite an
 * earlier slot.
 */
package com.ixlevia.photostudio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import app.core.Lib;
import app.texture.ResourceItem;
import cache.CustomTextMaskCache;
import model.MediumMiniature;
import model.MiniatureModel;

public final class TextMaskStore {
    private static final String[] maskNames = {"A", "B", "C", "D", "0", "1", "2", "3"};
    /**
     * Eight names give 9008, one past the last default id.
     */
    private static final int defaultMaskEnd = 9000 + maskNames.length;

    private final static TextMaskStore instance = new TextMaskStore();

    private Map<Integer, ResourceItem> masks;

    /**
     * Slot for the next added user mask; stays at 10000 when no mask files exist.
     */
    private int nextUserMaskId = 10000;

    private TextMaskStore() {
        masks = new LinkedHashMap<>();
        load();
    }

    private void loadDefaultMasks() {
        try {
            SharedPreferences pref = Lib.getAppContext().getSharedPreferences("DEFAULT_MASK", Context.MODE_PRIVATE);
            for (int i = 9000; i < defaultMaskEnd; i++) {
                ResourceItem mask = new ResourceItem(i, pref.getString(String.valueOf(i), null));
                putMask(mask);
                // A default whose file is missing stays in the map; only its cached bitmap is
                // evicted.
                if (mask.getName() == null || !new File(mask.getName()).exists()) {
                    removeMaskFromStore(mask);
                }
            }
        } catch (Exception ignored) {}
    }

    private void loadUserMasks() {
        try {
            Context context = Lib.getAppContext();
            SharedPreferences pref = context.getSharedPreferences("USER_MASK", Context.MODE_PRIVATE);
            int count = 0;
            // nextUserMaskId ends one past the highest existing file, so files at 10000 and 10003
            // give 10004.
            for (int i = 10025; i >= 10000; i--) {
                ResourceItem mask = new ResourceItem(i, pref.getString(String.valueOf(i), null));
                if (mask.getName() != null && new File(mask.getName()).exists()) {
                    putMask(mask);
                    // The scan runs from high to low, so only the first hit sets the next id, and
                    // the min caps it at 10025, which addUserMask wraps to 10000.
                    if (count == 0) {
                        nextUserMaskId = Math.min(i + 1, 10025);
                    }
                    count++;
                } else {
                    removeMaskFromStore(mask);
                }
            }
            // The count saved is the number of user mask files that still exist.
            Lib.getMessenger().putInt("CUSTOM_TEXT_MASK_NUM", count);
        } catch (Exception ignored) {}
    }

    public static String getDefaultMaskName(int maskId) {
        int index = maskId - 9000;
        if (index >= 0 && index < maskNames.length) {
            return maskNames[index];
        }
        return null;
    }

    public static TextMaskStore getInstance() {
        return instance;
    }

    private void load() {
        // User masks load first, and both sets share one insertion-ordered map.
        loadUserMasks();
        loadDefaultMasks();
    }

    private void addMaskToStore(int maskId) {
        MiniatureModel miniature;
        ResourceItem mask = getMask(maskId);
        if (mask != null) {
            miniature = mask.getTexture();
        } else {
            miniature = new MediumMiniature(maskId);
        }
        CustomTextMaskCache.obtain().evictBitmap(miniature);
    }

    private void removeMaskFromStore(ResourceItem mask) {
        if (mask != null) {
            CustomTextMaskCache.obtain().evictBitmap(mask.getTexture());
        }
    }

    public void putMask(ResourceItem mask) {
        masks.put(mask.getId(), mask);
    }

    public int addUserMask(String path) {
        // At 10025 the slot wraps to 10000, so added masks use ids 10000 to 10024 and reuse them
        // in turn.
        if (10025 == nextUserMaskId) {
            nextUserMaskId = 10000;
        }

        Context context = Lib.getAppContext();
        SharedPreferences pref = context.getSharedPreferences("USER_MASK", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(String.valueOf(nextUserMaskId), path);
        ed.apply();

        int count = Lib.getMessenger().getInt("CUSTOM_TEXT_MASK_NUM");
        Lib.getMessenger().putInt("CUSTOM_TEXT_MASK_NUM", count + 1);

        putMask(new ResourceItem(nextUserMaskId, path));
        addMaskToStore(nextUserMaskId);

        // Returns the id just used and moves the slot on by one: with 10003 in, 10003 is returned
        // and the next is 10004.
        return ++nextUserMaskId - 1;
    }

    public ResourceItem getMask(int maskId) {
        return masks.get(maskId);
    }

    public void setDefaultMask(int maskId, String maskPath) {
        Context context = Lib.getAppContext();
        SharedPreferences pref = context.getSharedPreferences("DEFAULT_MASK", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString(String.valueOf(maskId), maskPath);
        ed.apply();

        putMask(new ResourceItem(maskId, maskPath));
    }

    public static boolean isDefaultMaskId(int id) {
        // User ids are at or above 9000 too, so this returns true for them as well.
        return id >= 9000;
    }

    public static boolean isUserMaskId(int id) {
        return id >= 10000 && id <= 10025;
    }
}
