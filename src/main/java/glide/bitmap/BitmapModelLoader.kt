/*
 * Glide model loader that accepts any miniature model and, per request, pairs an ObjectKey of the
 * model with a new BitmapDataFetcher. Cache identity therefore rests on the model's equals and
 * hashCode.
 */
package glide.bitmap

import android.graphics.Bitmap
import cache.BitmapStore
import com.ixlevia.photostudio.utils.glide.provider.MiniatureDecoder
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey
import model.MiniatureModel

class BitmapModelLoader<Model : MiniatureModel>(
    private val provider: MiniatureDecoder<Model>,
    private val bitmapLoader: BitmapStore<in Model, Bitmap>?
) : ModelLoader<Model, Bitmap> {
    /**
     * No model is ever rejected.
     */
    override fun handles(model: Model) = true
    /**
     * Width, height and options are ignored; only the model reaches the ObjectKey and the fetcher.
     */
    override fun buildLoadData(model: Model, width: Int, height: Int, options: Options) = ModelLoader.LoadData(
        ObjectKey(model),
        BitmapDataFetcher(provider, bitmapLoader, model)
    )
}
