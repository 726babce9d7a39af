/*
 * Grows the bitmap from nothing to full size around the rectangle's center as progress goes from 0
 * to 1.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import app.core.Lib

object ScaleEffect : AnimationEffect {
    override val duration: Int
        get() = Lib.getMessenger().getInt("SCALE_IN_ANIMATION_DURATION")

    override fun draw(bitmap: Bitmap, progress: Float, canvas: Canvas, rectF: RectF) {
        // Restore afterwards undoes the scale for later draws.
        canvas.save()
        canvas.scale(progress, progress, rectF.centerX(), rectF.centerY())
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        canvas.restore()
    }
}
