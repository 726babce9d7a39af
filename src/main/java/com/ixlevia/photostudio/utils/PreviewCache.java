/*
 * Singleton wrapper over a 25 MB disk bitmap cache named preview_cache, keyed by strings, with int
 * resource ids turned into their decimal text. Writes and containsKey checks apply only while the
 * messenger flag USE_CACHE3 is on, but getBitmapByKey reads regardless of it.
 */
package com.ixlevia.photostudio.utils;

import android.graphics.Bitmap;

import app.core.Lib;

import java.io.File;

public class PreviewCache {
    private DiskBitmapCache cache;
    
    private static final PreviewCache INSTANCE = new PreviewCache();
    
    private PreviewCache() {
        File diskCacheDir = DiskBitmapCache.getDiskCacheFile(Lib.getAppContext(), "preview_cache", true);
        
        // Every method treats a null cache as empty.
        cache = DiskBitmapCache.open(Lib.getAppContext(), diskCacheDir, 25L * 1024 * 1024, true);
    }
    
    public static PreviewCache getInstance() {
        return INSTANCE;
    }

    public void putBitmap(int resId, Bitmap bitmap) {
        putBitmapByKey(String.valueOf(resId), bitmap);
    }

    public void putBitmapByKey(String key, Bitmap bitmap) {
        if (cache != null && Lib.getMessenger().getBoolean("USE_CACHE3")) {
            // The old entry is removed first so the new bitmap replaces it.
            cache.removeEntry(key);
            cache.put(key, bitmap);
        }
    }

    public boolean hasBitmap(int resId) {
        return containsKey(String.valueOf(resId));
    }

    public boolean containsKey(String key) {
        return cache != null && Lib.getMessenger().getBoolean("USE_CACHE3") && cache.contains(key);
    }

    public Bitmap getBitmap(int resId) {
        return getBitmapByKey(String.valueOf(resId));
    }

    public Bitmap getBitmapByKey(String key) {
        return cache != null ? cache.get(key) : null;
    }
}
