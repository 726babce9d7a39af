/*
 * Process-wide bitmap cache for text mask thumbnails, created once through obtain. Its store keeps
 * every model in memory but writes to disk only the ids that TextMaskStore.isUserMaskId accepts.
 * The inherited load and evictBitmap still read and remove disk entries for any id.
 */
package cache

import android.graphics.Bitmap
import app.core.Lib
import com.ixlevia.photostudio.utils.DiskBitmapCache
import com.ixlevia.photostudio.utils.TextMaskStore
import model.MiniatureModel

class CustomTextMaskCache private constructor(diskCache: DiskBitmapCache?) : BitmapCache(diskCache) {
    companion object {
        @Volatile
        private var instance: CustomTextMaskCache? = null
        private val thumbsDir = DiskBitmapCache.getDiskCacheFile(Lib.getAppContext(), "custom_text_masks_thumbs", true)
        /**
         * Opened while the companion object initialises, before any instance exists. The same
         * object is passed to the base class and used directly by store.
         */
        private val thumbsFile: DiskBitmapCache? = DiskBitmapCache.open(
            Lib.getAppContext(),
            thumbsDir,
            10485760L,
            true
        )

        @JvmStatic
        fun obtain(): CustomTextMaskCache =
            instance ?: synchronized(this) {
                // The second check inside the lock stops two threads that both saw null from
                // building two instances.
                instance ?: CustomTextMaskCache(thumbsFile).also { instance = it }
            }

    }

    override fun store(model: MiniatureModel, value: Bitmap) {
        memoryCache.put(model, value)
        // Only user masks are persisted to disk
        if (TextMaskStore.isUserMaskId(model.itemId)) {
            thumbsFile?.put(model.itemId.toString(), value)
        }
    }

}
