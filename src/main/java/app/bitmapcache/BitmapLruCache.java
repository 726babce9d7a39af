package app.bitmapcache;

import android.util.LruCache;

import com.bumptech.glide.load.engine.Resource;

/**
 * Memory cache of decoded resources by key, bounded by their total size in bytes.
 */
public class BitmapLruCache extends LruCache<String, Resource> {

    public BitmapLruCache(int maxSizeBytes) {
        super(maxSizeBytes);
    }

    @Override
    protected int sizeOf(String key, Resource value) {
        return value.getSize();
    }
}
