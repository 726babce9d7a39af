package effects

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import com.ixlevia.posters.ui.animation.Animation

object AnimationRenderer {
    private val paint = Paint()
    var cachedBitmap: Bitmap? = null
    private var cachedCanvas: Canvas? = null

    /**
     * Every caller shares one cached bitmap, which is rebuilt at progress 0 so each new run starts
     * from a fresh frame.
     */
    fun render(animation: Animation, progress: Float, canvas: Canvas, rectF: RectF, unCachedBitmap: Bitmap? = null, drawFunction: (Canvas) -> Unit) {
        if (unCachedBitmap != null) {
            // A supplied bitmap is used as it is, and drawFunction is not called for it.
            animation.animator.draw(unCachedBitmap, progress, canvas, rectF)
            return
        } else if (cachedBitmap == null || cachedBitmap!!.isRecycled || cachedCanvas == null || progress == 0f) {
            // Redraw the frame when there is no usable cache or the animation starts over
            cachedBitmap = Bitmap.createBitmap(canvas.width, canvas.height, Bitmap.Config.ARGB_8888)
            cachedCanvas = Canvas(cachedBitmap!!)
            drawFunction(cachedCanvas!!)
        }

        // Reached only when cachedBitmap holds a usable frame.
        animation.animator.draw(cachedBitmap!!, progress, canvas, rectF)
    }
}
