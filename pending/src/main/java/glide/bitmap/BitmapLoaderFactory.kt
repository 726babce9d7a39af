package glide.bitmap

import android.graphics.Bitmap
import cache.BitmapStore
import com.ixlevia.photostudio.utils.glide.provider.MiniatureDecoder
import model.MiniatureModel
import s3.n_2
import s3.o_2
import s3.r_2

class BitmapLoaderFactory<Model : MiniatureModel>(
    private val provider: MiniatureDecoder<Model>,
    private val bitmapLoader: BitmapStore<in Model, Bitmap>?
) : o_2<Model, Bitmap> {
    /**
     * Every call returns a new loader sharing this decoder and the optional store.
     */
    override fun c(multiFactory: r_2): n_2<Model, Bitmap> = BitmapModelLoader(provider, bitmapLoader)
    override fun a() = Unit
}
