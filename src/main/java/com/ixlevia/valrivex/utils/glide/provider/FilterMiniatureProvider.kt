/*
 * Renders a filter miniature by applying the filter with the given id to a mutable copy of a
 * shared preview image and drawing the result onto a square background the size of the effect_size
 * dimension; callers use the shared instance through decode.
 */
package com.ixlevia.valrivex.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.RectF
import androidx.core.content.ContextCompat
import com.ixlevia.photostudio.utils.glide.provider.MiniatureDecoder
import com.ixlevia.valrivex.R
import app.core.Lib
import effect.PipEffectUtils
import model.FilterMiniatureModel

class FilterMiniatureProvider : MiniatureDecoder<FilterMiniatureModel> {

    companion object Factory {
        @JvmStatic
        val instance = FilterMiniatureProvider()
    }

    private val effectSize = Lib.getAppContext().resources.getDimensionPixelSize(R.dimen.effect_size)

    /**
     * Decoded once on first use and never modified, because each render works on its own ARGB_8888
     * copy.
     */
    private val preview: Bitmap by lazy {
        BitmapFactory.decodeResource(Lib.getAppContext().resources, R.drawable.preview)
    }

    private fun renderMiniature(filterId: Int): Bitmap {
        val renderedBitmap: Bitmap
        var bitmap: Bitmap? = null
        try {
            bitmap = preview.copy(Bitmap.Config.ARGB_8888, true)

            PipEffectUtils.applyFilter(bitmap, filterId)

            val backgroundColor = ContextCompat.getColor(Lib.getAppContext(), R.color.preview_pip_bg)
            renderedBitmap = Bitmap.createBitmap(effectSize, effectSize, Bitmap.Config.ARGB_8888)

            val r = RectF(0f, 0f, renderedBitmap.width.toFloat(), renderedBitmap.height.toFloat())

            val canvas = Canvas(renderedBitmap)
            canvas.drawColor(backgroundColor)
            // A null source rect takes the whole filtered image and stretches it to fill the
            // square, so the preview's aspect ratio is not kept.
            canvas.drawBitmap(bitmap, null, r, null)

        } finally {
            // The copy is recycled even if filtering throws, while renderedBitmap is handed to the
            // caller.
            bitmap?.recycle()
        }

        return renderedBitmap
    }

    override fun decode(model: FilterMiniatureModel): Bitmap {
        return renderMiniature(model.id)
    }
}
