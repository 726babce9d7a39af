/*
 * Reveals the bitmap as horizontal blinds, each stripe a tenth of the rectangle's height, growing
 * up from its stripe's bottom edge.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import app.core.Lib

object BlindEffect : AnimationEffect {
    override val duration: Int
        get() = Lib.getMessenger().getInt("BLIND_ANIMATION_DURATION")

    private val bounds = Rect()

    override fun draw(bitmap: Bitmap, progress: Float, canvas: Canvas, rectF: RectF) {
        val stripeHeight = (rectF.height() / 10).toInt().coerceAtLeast(1)
        // With a 200-high rect, stripes are 20 high; at progress 0.25 each copies rows 15 to 20 of
        // its stripe.
        bounds.set(0, (stripeHeight * (1 - progress)).toInt(), canvas.width, stripeHeight)

        for (i in 0..<bitmap.height / stripeHeight) {
            canvas.drawBitmap(bitmap, bounds, bounds, null)
            bounds.offset(0, stripeHeight)
        }
    }
}
