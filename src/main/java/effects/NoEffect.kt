/*
 * Effect with zero duration whose draw leaves the canvas untouched.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF

object NoEffect : AnimationEffect {
    override val duration = 0

    override fun draw(bitmap: Bitmap, progress: Float, canvas: Canvas, rectF: RectF) {
    }
}
