/*
 * Slides the bitmap in horizontally from the side nearer the rectangle, ending unshifted at
 * progress 1.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import app.core.Lib

object MoveEffect : AnimationEffect {
    override val duration: Int
        get() = Lib.getMessenger().getInt("MOVE_ANIMATION_DURATION")

    override fun draw(bitmap: Bitmap, progress: Float, canvas: Canvas, rectF: RectF) {
        // For a left-half rect with right edge 100, fromX is -110, so the shift is -55 at progress
        // 0.5.
        val fromX =
            if (rectF.centerX() > canvas.width * .5f)
                bitmap.width.toFloat() - rectF.left * .9f
            else
                -rectF.right * 1.1f
        canvas.save()
        canvas.translate(fromX * (1 - progress), 0f)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        canvas.restore()
    }
}
