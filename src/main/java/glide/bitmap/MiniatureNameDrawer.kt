/*
 * Draws a name label along the bottom of a bitmap. It first paints a translucent strip across the
 * full width, using a colour and height from resources, then draws the name centred horizontally
 * in white. Resources are read once, on first use, and the one shared Paint is changed on every
 * call, hence the synchronized method.
 */
package glide.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import app.core.Lib
import com.ixlevia.lib.R

object MiniatureNameDrawer {
    private val textPaint: Paint = TextPaint()
    private var backgroundColor: Int
    private var nameBackgroundHeight: Int

    /**
     * Needs Lib's application context to be available on first access.
     */
    init {
        val resources = Lib.getAppContext().resources
        val textSize = resources.getDimension(R.dimen.miniature_text_size)
        backgroundColor = resources.getColor(R.color.miniature_name_background_color)
        nameBackgroundHeight = resources.getDimensionPixelSize(R.dimen.miniature_name_background_height)

        textPaint.textSize = textSize
    }

    @JvmStatic
    @Synchronized
    fun drawName(name: String, bitmap: Bitmap) {
        val textWidth = textPaint.measureText(name)
        with(textPaint) {
            color = backgroundColor
            // Set after color, because setting a colour also sets alpha; 90 of 255 makes the strip
            // translucent.
            alpha = 90
        }

        // The bitmap must be mutable for Canvas to draw on it.
        val canvas = Canvas(bitmap)
        canvas.drawRect(
            0f,
            bitmap.height.toFloat() - nameBackgroundHeight,
            bitmap.width.toFloat(),
            bitmap.height.toFloat(),
            textPaint
        )
        // This resets alpha to opaque, so the text is solid white.
        textPaint.color = Color.WHITE
        // Example: height 200, strip 40, text size 24 puts the baseline at 184; width 200 and text
        // width 80 give x = 60.
        canvas.drawText(
            name,
            (bitmap.width - textWidth) / 2,
            bitmap.height - (nameBackgroundHeight - textPaint.textSize),
            textPaint
        )
    }
}
