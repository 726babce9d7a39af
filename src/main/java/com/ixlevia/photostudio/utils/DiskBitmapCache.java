/*
 * Caches bitmaps as files in one directory, where each key maps to "cache_" followed by the
 * URL-encoded key with '*' removed. An access-ordered map tracks the entries known in this process
 * in least-recently-used order, with a running entry count and total byte size. open checks or
 * creates the directory and returns null when caching is off or the directory is unusable;
 * getDiskCacheFile chooses the base location. get and contains fall back to looking on disk and
 * register any file they find there. put writes PNG or JPEG and then trims. The public methods
 * lock on the entries map, so the map and the counters change together.
 */
package com.ixlevia.photostudio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DiskBitmapCache {
    /**
     * When true, trimCache evicts nothing; being static, it applies to every instance.
     */
    private static boolean evictionDisabled = false;

    private final File cacheDir;

    private int entryCount = 0;
    /**
     * Sum in bytes of the file lengths recorded by putEntry; evictions and removals subtract from
     * it, and trimCache compares it with maxSize.
     */
    private int totalSize = 0;

    private long maxSize;

    /**
     * With access order true, reads and writes move a key to the end, so the first entry in
     * iteration order is always the least recently used one.
     */
    private final Map<String, String> entries = Collections.synchronizedMap(new LinkedHashMap<String, String>(32, 0.75f, true));

    private DiskBitmapCache(File cacheDir, long maxSize) {
        this.cacheDir = cacheDir;
        this.maxSize = maxSize;
    }

    /**
     * Callers hold the entries lock; the file length is read from disk at insertion time, so the
     * file must already be written.
     */
    private void putEntry(String key, String path) {
        entries.put(key, path);
        entryCount = entries.size();
        totalSize += new File(path).length();
    }

    /**
     * Evicts at most 4 least-recently-used entries per call and stops early once there are at most
     * 500 entries and totalSize is within maxSize. For example, with 502 entries under the size
     * limit, two passes remove the two oldest entries and leave 500.
     */
    private void trimCache() {
        int limitingAttempts = 0;

        while (!evictionDisabled && limitingAttempts < 4
                && (entryCount > 500 || totalSize > maxSize)) {
            // get the least recently used cache file
            Map.Entry<String, String> entry = entries.entrySet().iterator().next();
            final File file = new File(entry.getValue());
            final long size = file.length();

            // remove entry and cache file
            entries.remove(entry.getKey());
            file.delete();

            entryCount = entries.size();
            totalSize -= size;
            limitingAttempts += 1;
        }
    }

    private boolean writeBitmap(Bitmap bitmap, String path)
            throws IOException {
        // Images with alpha are saved as PNG so transparency survives; others are saved as JPEG at
        // quality 75. Whenever the result is false, the partly written file is deleted.
        boolean b = false;
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(path), 1024);
            b = bitmap.compress(
                    bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    75, out);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // A failure on close counts as a failed write, so the inner finally deletes the
                // file before the exception propagates.
                b = false;
                throw e;
            } finally {
                if (!b) {
                    new File(path).delete();
                }
            }
        }
        return b;
    }

    /**
     * For example, key "a b*" becomes ".../cache_a+b". Keys that differ only by '*' share one
     * file, and null is returned only if UTF-8 encoding is unavailable.
     */
    public static String getCacheFilePath(File cacheDirectory, String key) {
        try {
            return cacheDirectory.getAbsolutePath() + File.separator
                    + "cache_" + URLEncoder.encode(key.replace("*", ""), "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        return null;
    }

    /**
     * Prefers the app data directory from FileIOTools. If that directory is null, missing or not
     * writable, it falls back to the external cache directory when external media is mounted, or
     * otherwise to the internal cache directory, and logs the problem as an error. Returns null
     * when use is false.
     */
    public static File getDiskCacheFile(Context context, String uniqueName, boolean use) {
        if (!use) {
            return null;
        }
        String cachePath = null;
        try {
            cachePath = FileIOTools.getDataDir(context);

            // True when the data directory was null; it only chooses which log message is written.
            boolean usedCacheDir = cachePath == null;

            if (cachePath == null || !new File(cachePath).exists() || !new File(cachePath).canWrite()) {
                if (cachePath != null) {
                    Logger.logBoolean("exists", new File(cachePath).exists());
                    Logger.logBoolean("canWrite", new File(cachePath).canWrite());
                }
                cachePath = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                        context.getExternalCacheDir().getPath() : context.getCacheDir().getPath();
                if (!usedCacheDir) {
                    Logger.logBoolean("cachePath was reset", true);
                } else {
                    Logger.logBoolean("cachePath was null", true);
                }
                Logger.logBoolean("media_mounted", Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
                Logger.error(new IllegalArgumentException("some problem with cashePath"));
            }
        } catch (Exception e) {
            Logger.error(e);
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        }

        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Returns null when caching is turned off, when no directory is given, or when the directory
     * cannot be made into a writable directory. The mkdirs result is not checked because the
     * isDirectory and canWrite test below covers that case.
     */
    public static DiskBitmapCache open(Context context, File cacheDirectory, long maxSize, boolean use) {
        if (!use) {
            if (DebugFlags.DEBUG) {
                System.out.println("::::Don't use disk cache");
            }
            return null;
        }

        if (cacheDirectory == null) {
            return null;
        }

        if (!cacheDirectory.exists()) {
            cacheDirectory.mkdirs();
        }

        if (!cacheDirectory.isDirectory() || !cacheDirectory.canWrite()) {
            Logger.logPair("disk_lru_cache_dir", cacheDirectory.getAbsolutePath());
            Logger.logBoolean("is_directory", cacheDirectory.isDirectory());
            Logger.logBoolean("can_write", cacheDirectory.canWrite());
            Logger.logBoolean("is_exists", cacheDirectory.exists());
            try {
                Logger.logBoolean("is_app_path_null", FileIOTools.getDataDir(context) == null);
            } catch (Exception e) {
                Logger.logBoolean("is_app_path_null_check_failed", true);
            }
            Logger.error(new Exception("Can't create cache dir."));
            return null;
        }

        return new DiskBitmapCache(cacheDirectory, maxSize);
    }

    /**
     * Builds the same file name as getCacheFilePath. The file's size is subtracted only when the
     * key is tracked, so deleting an untracked leftover file does not lower totalSize.
     */
    public void removeFile(File cacheDirectory, String key) {
        File file = null;
        try {
            file = new File(cacheDirectory.getPath() + File.separator
                    + "cache_" + URLEncoder.encode(key.replace("*", ""), "UTF-8"));
        } catch (Exception e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
        }

        if (file != null) {
            synchronized (entries) {
                if (entries.containsKey(key)) {
                    totalSize -= file.length();
                }
                file.delete();
                removeEntry(key);
                entryCount = entries.size();
            }
        }
    }

    public void remove(String key) {
        removeFile(cacheDir, key);
    }

    /**
     * A hit on disk registers the file, so files left by an earlier process become tracked and
     * counted the first time they are looked up.
     */
    public boolean contains(String key) {
        synchronized (entries) {
        // look up by key in the in-memory cache
        if (entries.containsKey(key)) {
            return true;
        }

        // look for cache file by key on disk if not in the cache
        final String path = getCacheFilePath(cacheDir, key);
        if (path != null) {
            final File file = new File(path);
            if (file.exists()) {
                putEntry(key, path);
                return true;
            }
        }

        return false;
        }
    }

    /**
     * Decodes the file while holding the lock; returns null when there is neither a tracked entry
     * nor a file on disk.
     */
    public Bitmap get(String string) {
        synchronized (entries) {

            // look up by key in the in-memory cache
            String path = entries.get(string);
            if (path != null) {
                return BitmapFactory.decodeFile(path);
            }

            // look for cache file by key on disk if not in the cache
            path = getCacheFilePath(cacheDir, string);
            if (path != null) {
                final File file = new File(path);
                if (file.exists()) {
                    putEntry(string, path);
                    return BitmapFactory.decodeFile(path);
                }
            }

            return null;
        }
    }

    /**
     * A key that is already tracked is not overwritten. A write that fails, including one that
     * throws IOException, leaves no entry behind and is otherwise ignored. Trimming runs only
     * after a successful write.
     */
    public void put(String key, Bitmap bitmap) {
        synchronized (entries) {
            // look up by key in the in-memory cache
            if (entries.get(key) == null) {
                try {
                    final String path = getCacheFilePath(cacheDir, key);
                    if (writeBitmap(bitmap, path)) {
                        putEntry(key, path);
                        trimCache();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Only drops the map entry; it does not delete the file or touch the counters, which
     * removeFile adjusts itself.
     */
    public void removeEntry(String key) {
        synchronized (entries) {
            entries.remove(key);
        }
    }
}
