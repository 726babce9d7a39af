/*
 * Fades the bitmap in at the canvas origin, with opacity following progress and the duration
 * looked up by key on each read.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import app.core.Lib

object FadeEffect : AnimationEffect {
    override val duration: Int
        get() = Lib.getMessenger().getInt("FADE_IN_ANIMATION_DURATION")

    private val paint = Paint()

    override fun draw(bitmap: Bitmap, progress: Float, canvas: Canvas, rectF: RectF) {
        // Progress 0.5 gives alpha 127.
        paint.alpha = (progress * 255).toInt()
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
    }
}
