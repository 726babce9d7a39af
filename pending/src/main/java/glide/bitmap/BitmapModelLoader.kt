package glide.bitmap

import android.graphics.Bitmap
import cache.BitmapStore
import com.ixlevia.photostudio.utils.glide.provider.MiniatureDecoder
import f4.c_2
import model.MiniatureModel
import o3.d_2
import s3.n_2

class BitmapModelLoader<Model : MiniatureModel>(
    private val provider: MiniatureDecoder<Model>,
    private val bitmapLoader: BitmapStore<in Model, Bitmap>?
) : n_2<Model, Bitmap> {
    override fun a(model: Model) = true
    /**
     * Width, height and options are ignored; only the model reaches c_2 and the fetcher.
     */
    override fun b(model: Model, width: Int, height: Int, options: d_2) = n_2.a_2(
        c_2(model),
        BitmapDataFetcher(provider, bitmapLoader, model)
    )
}
