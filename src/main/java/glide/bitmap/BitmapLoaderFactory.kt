/*
 * Glide factory that hands each build call a BitmapModelLoader sharing the same decoder and
 * optional store. The MultiModelLoaderFactory is not used, and teardown has nothing to release.
 */
package glide.bitmap

import android.graphics.Bitmap
import cache.BitmapStore
import com.ixlevia.photostudio.utils.glide.provider.MiniatureDecoder
import model.MiniatureModel
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

class BitmapLoaderFactory<Model : MiniatureModel>(
    private val provider: MiniatureDecoder<Model>,
    private val bitmapLoader: BitmapStore<in Model, Bitmap>?
) : ModelLoaderFactory<Model, Bitmap> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<Model, Bitmap> = BitmapModelLoader(provider, bitmapLoader)
    override fun teardown() = Unit
}
