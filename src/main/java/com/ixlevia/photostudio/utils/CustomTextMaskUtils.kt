/*
 * Renders a mask's default name as black text centered on a white square bitmap, saves it to a
 * file and stores that file path as the default mask for the id. The square's side, text size and
 * typeface are computed once, when the object is first used.
 */
package com.ixlevia.photostudio.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import app.core.Lib
import com.ixlevia.lib.R

/**
 * Creates mask bitmaps filled with text.
 */
object CustomTextMaskUtils {

    private var canvasSize: Int
    private var textSize: Float

    init {
        val metrics = Lib.getAppContext().resources.displayMetrics
        canvasSize = metrics.widthPixels.coerceAtMost(metrics.heightPixels)
        // The text is ten dp smaller than the canvas side, e.g. a 1080 px side at 3 px per dp
        // gives 1050.
        textSize = (canvasSize - 10 * Lib.getAppContext().resources.getDimensionPixelSize(R.dimen.one_dp)).toFloat()
    }

    private val maskStore: TextMaskStore by lazy {
        TextMaskStore.getInstance()
    }

    private val typeface: Typeface by lazy {
       val photo = Lib.getFontManager().getPhoto(15)
       (photo ?: Lib.getFontManager().getPhoto(AbstractPhotoList.maxCount)).typeface
    }

    @JvmStatic
    fun createTextMask(maskId: Int): Bitmap? {
        val maskName = TextMaskStore.getDefaultMaskName(maskId)
        // Ids without a default mask name produce no bitmap and return null.
        if (maskName != null) {
            val bmp = Bitmap.createBitmap(canvasSize, canvasSize, Bitmap.Config.ARGB_8888)
            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
            paint.typeface = typeface
            paint.textSize = textSize
            paint.color = Color.BLACK
            val bounds = Rect()
            paint.getTextBounds(maskName, 0, maskName.length, bounds)
            val canvas = Canvas(bmp)
            canvas.drawColor(Color.WHITE)
            // x centers the measured width and y is the baseline, e.g. width 800, height 700, side
            // 1080 and size 1050 give x 140 and y 860.
            canvas.drawText(maskName, (canvasSize - bounds.width()) / 2f, textSize - (canvasSize - bounds.height()) / 2, paint)
            val maskPath = FileIOTools.saveCustomTextMask(bmp)
            maskStore.setDefaultMask(maskId, maskPath)
            return bmp
        }
        return null
    }

}
