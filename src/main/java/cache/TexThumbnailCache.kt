/*
 * Process-wide bitmap cache for texture thumbnails, created once through obtain, with its disk
 * level in the tex_thumbnails3 directory. Memory always holds stored bitmaps, but disk receives
 * only the ids that TextureManager.isCustomTexture accepts.
 */
package cache

import android.graphics.Bitmap
import app.core.Lib
import com.ixlevia.photostudio.utils.DiskBitmapCache
import com.ixlevia.photostudio.utils.TextureManager
import model.MiniatureModel

class TexThumbnailCache private constructor(diskCache: DiskBitmapCache?) : BitmapCache(diskCache) {
    companion object {
        @Volatile
        private var instance: TexThumbnailCache? = null
        private val thumbsDir = DiskBitmapCache.getDiskCacheFile(Lib.getAppContext(), "tex_thumbnails3", true)
        private val thumbsFile: DiskBitmapCache? = DiskBitmapCache.open(
            Lib.getAppContext(),
            thumbsDir,
            10485760L,
            true,
        )

        @JvmStatic
        fun obtain(): TexThumbnailCache =
            instance ?: synchronized(this) {
                // Rechecked under the lock so that concurrent first calls share one instance.
                instance ?: TexThumbnailCache(thumbsFile).also { instance = it }
            }
    }

    override fun clearCache(c: Class<out MiniatureModel>?) {
        // Unlike the base class, this ignores the class argument and drops every memory entry,
        // each recycled by the eviction hook.
        memoryCache.clear()
        recycledBitmaps.forEach { it?.recycle() }
        recycledBitmaps.clear()
    }

    override fun store(model: MiniatureModel, value: Bitmap) {
        memoryCache.put(model, value)
        // Only custom textures are persisted to disk
        if (TextureManager.isCustomTexture(model.itemId)) {
            thumbsFile?.put(model.itemId.toString(), value)
        }
    }
}
