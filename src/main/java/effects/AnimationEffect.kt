/*
 * Contract for effects that draw a bitmap at some progress, with a duration.
 */
package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF

interface AnimationEffect {
    fun draw(bitmap: Bitmap, progress: Float, canvas: Canvas, rectF: RectF)
    val duration: Int
}
