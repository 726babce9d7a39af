/*
 * Renders an effect miniature for a given id: a reused square background sized by
 * Lib.getMiniatureSize is filled with the preview color and its pixels are copied into a pooled
 * int buffer. A PipEffectTask then runs the effect over them, and the result is scaled onto a
 * pooled RGB_565 bitmap. bgBitmap, pixelCount and paint are shared across calls on the single
 * instance.
 */
package com.ixlevia.valrivex.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import androidx.core.content.ContextCompat
import com.ixlevia.photostudio.utils.BitmapPool
import com.ixlevia.photostudio.utils.IntBufferPool
import com.ixlevia.photostudio.utils.glide.provider.MiniatureDecoder
import com.ixlevia.valrivex.R
import com.ixlevia.valrivex.data.PIPEffectCookie
import app.core.Lib
import pip.effect.PipEffectTask
import model.PipEffectMiniatureModel

class PipEffectMiniatureProvider : MiniatureDecoder<PipEffectMiniatureModel> {

    companion object Factory {
        @JvmStatic
        val instance = PipEffectMiniatureProvider()
    }

    /**
     * Creating the bitmap also sets pixelCount, so bgBitmap must be touched before pixelCount is
     * read; renderEffect does this by reading its width first.
     */
    private val bgBitmap: Bitmap by lazy {
        val size = Lib.getMiniatureSize()
        val b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444)
        pixelCount = size * size
        b
    }
    private var pixelCount = 0
    private val paint = Paint()

    private fun renderEffect(effectId: Int): Bitmap {
        var bmp1Index = 0
        var bmp2Index = 0
        var task: PipEffectTask? = null
        try {
            val bgWidth = bgBitmap.width
            val bgHeight = bgBitmap.height
            IntBufferPool.preallocate(pixelCount)
            bmp1Index = IntBufferPool.getAvailableCount()
            bmp2Index = IntBufferPool.getAvailableCount()
            val buffer1 = IntBufferPool.acquireBuffer(bmp1Index)
            val buffer2 = IntBufferPool.acquireBuffer(bmp2Index)
            val backgroundColor = ContextCompat.getColor(Lib.getAppContext(), R.color.preview_pip_bg)
            bgBitmap.eraseColor(backgroundColor)
            bgBitmap.getPixels(buffer1, 0, bgWidth, 0, 0, bgWidth, bgHeight)

            val cookie = PIPEffectCookie.create(effectId)

            task = PipEffectTask(buffer1, null, null, bgWidth, bgHeight, cookie, null)

            task.run()
            val result = task.pixels
            val bmpSize = Lib.getMiniatureSize()
            val bitmap = BitmapPool.obtain(bmpSize, bmpSize, Bitmap.Config.RGB_565)!!
            val canvas = Canvas(bitmap)
            canvas.drawColor(backgroundColor)
            // Scale the result so that it covers the whole miniature
            val scale = kotlin.math.max(bmpSize.toFloat() / task.width, bmpSize.toFloat() / task.height)
            canvas.save()
            canvas.scale(scale, scale)
            canvas.drawBitmap(result, 0, task.width, 0, 0,
                task.width, task.height, false, paint)
            canvas.restore()
            return bitmap
        } finally {
            IntBufferPool.releaseBuffer(bmp1Index)
            IntBufferPool.releaseBuffer(bmp2Index)
            task?.release()
        }
    }

    override fun decode(model: PipEffectMiniatureModel): Bitmap {
        return renderEffect(model.id)
    }
}
