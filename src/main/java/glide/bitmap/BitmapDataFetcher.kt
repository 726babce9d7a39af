/*
 * Glide fetcher that produces a Bitmap for one miniature model. It asks the optional BitmapStore
 * first, decodes with the MiniatureDecoder on a miss, writes a fresh decode back to the store, and
 * reports the bitmap or the failure to Glide's callback.
 */
package glide.bitmap

import android.graphics.Bitmap
import cache.BitmapStore
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.ixlevia.photostudio.utils.glide.provider.MiniatureDecoder
import logging.Logger
import model.MiniatureModel

class BitmapDataFetcher<Model : MiniatureModel>(
    private val provider: MiniatureDecoder<Model>,
    private val bitmapLoader: BitmapStore<in Model, Bitmap>?,
    private val model: Model
) : DataFetcher<Bitmap> {
    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        try {
            var bitmap = bitmapLoader?.load(model)
            // A recycled cached bitmap counts as a miss and is decoded again.
            if (bitmap == null || bitmap.isRecycled) {
                bitmap = provider.decode(model)
                    ?: throw Exception("loadData failed $model bitmap null")
                if (bitmap.isRecycled) {
                    throw Exception("loadData failed $model bitmap recycled")
                }
                // Only freshly decoded, non-recycled bitmaps are stored.
                bitmapLoader?.store(model, bitmap)
            }
            callback.onDataReady(bitmap)
        } catch (e: Exception) {
            Logger.logError(e)
            callback.onLoadFailed(e)
        }
    }

    /**
     * All work finishes inside loadData, so there is nothing to release or interrupt.
     */
    override fun cleanup() = Unit
    override fun cancel() = Unit
    override fun getDataClass(): Class<Bitmap> = Bitmap::class.java
    override fun getDataSource(): DataSource = DataSource.LOCAL
}
