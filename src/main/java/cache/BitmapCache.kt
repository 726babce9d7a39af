/*
 * Caches bitmaps for miniature models in two levels: a 250-entry in-memory LRU that recycles the
 * bitmaps it evicts, over an optional disk cache. load falls back to disk and copies a hit into
 * memory, while store writes to both levels.
 */
package cache

import android.graphics.Bitmap
import com.ixlevia.photostudio.utils.DiskBitmapCache
import model.MiniatureModel

/**
 * Disk entries are keyed by item id alone, unlike memory entries, which also depend on class.
 */
open class BitmapCache(private val diskCache: DiskBitmapCache?) : BitmapStore<MiniatureModel, Bitmap> {

    protected val memoryCache: SizedLruCache<MiniatureModel, Bitmap> = ThumbnailLruCache()
    protected val recycledBitmaps = mutableListOf<Bitmap?>()

    open fun clearCache(c: Class<out MiniatureModel>?) {
        // A null class clears every memory entry, and in both cases the eviction hook recycles
        // each removed bitmap.
        memoryCache.removeByType(c)
        recycledBitmaps.forEach { it?.recycle() }
        recycledBitmaps.clear()
    }

    override fun load(model: MiniatureModel) =
        memoryCache[model] ?: diskCache?.get(model.itemId.toString())?.also { bitmap ->
            memoryCache.put(model, bitmap)
        }

    override fun store(model: MiniatureModel, value: Bitmap) {
        memoryCache.put(model, value)
        diskCache?.put(model.itemId.toString(), value)
    }

    fun evictBitmap(model: MiniatureModel?) {
        if (model == null) return
        val bitmap = memoryCache.remove(model)
        // The removed bitmap, which may be null, is not recycled here but is held until the next
        // clearCache recycles and empties the list.
        recycledBitmaps.add(bitmap)
        diskCache?.remove(model.itemId.toString())
    }

    private class ThumbnailLruCache : SizedLruCache<MiniatureModel, Bitmap>(250L) {
        override fun onEntryEvicted(model: MiniatureModel, bitmap: Bitmap?) {
            bitmap?.recycle()
        }
    }
}
