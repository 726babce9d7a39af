/*
 * Draws one photo layer of a poster inside a style's mask shape, lets the user pan and pinch-zoom
 * the photo within that mask, and plays a transition through a list of extra photos. applyStyle is
 * the entry point: it stores the mask and rotation, derives bounds and the hit region, decodes the
 * style's bitmap or video frame, then calls updateBounds and updateMatrix. Those two calls fix the
 * crop rectangle rect, in bitmap pixels, and the view rectangle rectF. Touch handling in onTouchUp
 * moves or resizes rect and rebuilds matrix, which the draw paths feed to the shader paint and,
 * for video styles, to an attached VideoView. drawContent chooses between the plain masked draw,
 * animation frames through AnimationRenderer, and the last animation photo.
 */
package com.ixlevia.posters.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.graphics.Shader
import android.view.MotionEvent

import androidx.core.content.ContextCompat

import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.PhotoPath
import com.ixlevia.photostudio.utils.BitmapUtils
import com.ixlevia.photostudio.utils.DebugFlags
import com.ixlevia.posters.data.cookie.PhotoCookie
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationType
import com.ixlevia.posters.ui.animation.PhotoAnimation
import com.ixlevia.posters.ui.layer.PhotoLayer
import com.ixlevia.posters.ui.view.VideoView

import app.core.Lib
import effects.AnimationRenderer
import app.texture.RotationInfo
import app.texture.Vector2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import kotlin.math.abs

/**
 * viewWidth and viewHeight are the layer's on-screen size, and pageWidth is the width that style
 * coordinates are expressed in. resize replaces all three and clears bounds, so the next
 * updateBounds rebuilds it.
 */
class LayerMaskedPhotoDelegate(
    private val context: Context,
    private var viewWidth: Int,
    private var viewHeight: Int,
    private var pageWidth: Int
) : BaseLayer(context) {

    /**
     * Set by startAnimation. drawContent reads it to choose between the plain masked draw and
     * animation frames.
     */
    override var animation: PhotoAnimation? = null
    /**
     * Animation segment drawn last time, or -1 before any. When the segment changes,
     * AnimationRenderer's cached bitmap is dropped.
     */
    private var lastIndex = -1

    /**
     * Center of the unrotated mask path, captured in applyStyle. The matrices undo the style
     * rotation around this point.
     */
    private val pivot = PointF()
    /**
     * True when the style bitmap's rotation info reports swapped sides. updateBounds then
     * exchanges the width and height of rectF, and drags exchange their axes.
     */
    private var rotated = false

    /**
     * Layer area in view coordinates: the enlarged, rotated mask's bounds, or the whole view when
     * there is no mask. updateBounds treats an empty value as not yet computed.
     */
    private var bounds = RectF()
    /**
     * Scratch rectangle, used only by centerBoundsAt to size the zoomed crop.
     */
    private val cropRect = Rect()
    /**
     * bounds shrunk by half the selection stroke on each side, so the outline stroke lies inside
     * bounds. computeBounds returns this same instance.
     */
    private val strokeBounds = RectF()

    /**
     * Mask shape in view coordinates. An empty path switches drawing to the rectangular bounds or
     * strokeBounds.
     */
    private var maskPath = Path()
    /**
     * With a mask, applyStyle sets this to the unrotated mask path clipped by the rotated,
     * enlarged bounds.
     */
    private val hitRegion = Region()
    /**
     * Copied from StyleFile.isVideo. It switches decoding to a video frame, drawing to the
     * shader-only branch, and matrix updates to also reach the VideoView.
     */
    private var videoStyle = false

    /**
     * Recompute view bounds based on content ratio
     * Also calculates position of crop rectangle
     */
    private fun updateBounds() {
        // Only the first call after construction or resize falls back to the full view. When a
        // mask is present, applyStyle has already filled bounds before calling this.
        if (bounds.isEmpty) {
            bounds.set(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
            hitRegion.set(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt())
        }
        // Exclude border width from bounds
        strokeBounds.set(bounds)
        strokeBounds.inset(selectionPaint.strokeWidth / 2, selectionPaint.strokeWidth / 2)

        // With swapped sides the bitmap is drawn rotated, so rectF keeps the center of bounds but
        // exchanges its width and height. For example, bounds of 300x200 give a rectF of 200x300
        // around the same center.
        if (rotated) {
            rectF.left = bounds.centerX() - bounds.height() / 2
            rectF.top = bounds.centerY() - bounds.width() / 2
            rectF.right = bounds.centerX() + bounds.height() / 2
            rectF.bottom = bounds.centerY() + bounds.width() / 2
        } else {
            rectF.set(bounds)
        }
        // Fit the crop rectangle into the bitmap keeping the aspect ratio of the bounds
        bitmap?.let {
            // offsetX and offsetY hold the bitmap size in pixels; moveBounds clamps rect against
            // them.
            offsetX = it.width.toFloat()
            offsetY = it.height.toFloat()

            // The crop covers the bitmap fully along the side that limits the fit. Example: a
            // 1000x500 bitmap with a 200x200 rectF has aspect 1 < 2, so ratio = 500/200 = 2.5 and
            // the crop is 500x500.
            val ratio =  if (rectF.width() / rectF.height() >= offsetX / offsetY) {
                offsetX / rectF.width()
            } else {
                offsetY / rectF.height()
            }
            scaledWidth = rectF.width() * ratio
            scaledHeight = rectF.height() * ratio

            // By construction one side equals the bitmap side and the other is not larger, so
            // these clamps guard against float rounding.
            if (scaledWidth > offsetX) {
                scaledWidth = offsetX
            }
            if (scaledHeight > offsetY) {
                scaledHeight = offsetY
            }
            // rect is laid out at scaledWidth x scaledHeight with the current scale, then shifted
            // by half the unused bitmap size. In the example above the shift is (250, 0).
            PhotoLayer.centerRect(rect, scaledWidth, scaledHeight, scale)
            moveBounds(abs((offsetX - scaledWidth) / 2).toInt(), abs((offsetY - scaledHeight) / 2).toInt())
        }
    }

    /**
     * Crop size in bitmap pixels at scale 1, computed by updateBounds. centerBoundsAt divides it
     * by scale, and applyStyle compares it with rect.
     */
    private var scaledWidth = 0f
    private var scaledHeight = 0f

    /**
     * Shifts the crop by (dx, dy) bitmap pixels and keeps it inside the bitmap without changing
     * its size; originalWidth and originalHeight accumulate the same shift. Right and bottom are
     * checked after left and top, so a crop larger than the bitmap ends flush with the bitmap's
     * right and bottom edges.
     */
    private fun moveBounds(dx: Int, dy: Int) {
        originalWidth += dx
        originalHeight += dy
        rect.offset(dx, dy)
        val w = rect.width()
        val h = rect.height()
        if (rect.left < 0) {
            rect.left = 0
            rect.right = rect.left + w
        }
        if (rect.top < 0) {
            rect.top = 0
            rect.bottom = rect.top + h
        }
        if (rect.right > offsetX) {
            rect.right = offsetX.toInt()
            rect.left = rect.right - w
        }
        if (rect.bottom > offsetY) {
            rect.bottom = offsetY.toInt()
            rect.top = rect.bottom - h
        }
    }

    /**
     * Resizes the crop to scaledWidth/scale by scaledHeight/scale, centers it on (x, y) in bitmap
     * pixels, then clamps it with a zero move. Example: scaledWidth 500 at scale 2 gives a 250 px
     * wide crop with cropRect.left 125.
     */
    private fun centerBoundsAt(x: Int, y: Int) {
        cropRect.left = ((scaledWidth - scaledWidth / scale) / 2).toInt()
        cropRect.top = ((scaledHeight - scaledHeight / scale) / 2).toInt()
        cropRect.right = cropRect.left + (scaledWidth / scale).toInt()
        cropRect.bottom = cropRect.top + (scaledHeight / scale).toInt()
        val w = cropRect.width()
        val h = cropRect.height()
        rect.left = x - w / 2
        rect.top = y - h / 2
        rect.right = rect.left + w
        rect.bottom = rect.top + h
        moveBounds(0, 0)
    }

    /**
     * Fills the bounds rectangle with the shader paint. drawMaskLayer calls it for video styles
     * that have no mask.
     */
    private fun drawBoundsOutline(canvas: Canvas) {
        val rPath = Path()

        rPath.addRect(bounds, Path.Direction.CW)

        val cp = canvas.save()
        try {
            canvas.drawPath(rPath, paint)
        } finally {
            canvas.restoreToCount(cp)
        }
    }

    /**
     * Draws one animation photo, read from AnimationPhotosBitmapCache by path, into bounds. When
     * the cache has no bitmap or no EXIF parameters for the path, only the optional outline is
     * drawn. The locals scale, offsetX, offsetY, scaledWidth and scaledHeight shadow the layer's
     * fields, so the layer's own crop state is untouched.
     */
    private fun drawBitmapLayer(canvas: Canvas, bitmapPath: String, drawOutline: Boolean) {
        val bmp = AnimationPhotosBitmapCache.getBitmap(bitmapPath)
        val exifParams = AnimationPhotosBitmapCache.getExifParams(bitmapPath)
        if (bmp != null && exifParams != null) {
            val onCanvas = RectF()
            // Photos whose EXIF rotation swaps sides are fitted into bounds with width and height
            // exchanged, then rotated by the EXIF angle when drawn.
            if (exifParams.isSwapped) {
                onCanvas.left = bounds.centerX() - bounds.height() / 2
                onCanvas.top = bounds.centerY() - bounds.width() / 2
                onCanvas.right = bounds.centerX() + bounds.height() / 2
                onCanvas.bottom = bounds.centerY() + bounds.width() / 2
            } else {
                onCanvas.set(bounds)
            }

            val drawRect = Rect()
            val offsetX: Float = bmp.width.toFloat()
            val offsetY: Float = bmp.height.toFloat()

            // Same center-crop fit as updateBounds, but always at scale 1 and centered on the
            // bitmap, so photos ignore the user's pan and zoom.
            val scale = if (onCanvas.width() / onCanvas.height() >= offsetX / offsetY) {
                offsetX / onCanvas.width()
            } else {
                offsetY / onCanvas.height()
            }
            var scaledWidth = onCanvas.width() * scale
            var scaledHeight = onCanvas.height() * scale

            if (scaledWidth > offsetX) {
                scaledWidth = offsetX
            }
            if (scaledHeight > offsetY) {
                scaledHeight = offsetY
            }
            PhotoLayer.centerRect(drawRect, scaledWidth, scaledHeight, 1f)
            // Moves the crop so its center matches the bitmap center; the clamps that follow trim
            // any edge that lands outside the bitmap.
            drawRect.offset((offsetX / 2).toInt() - drawRect.centerX(), (offsetY / 2).toInt() - drawRect.centerY())
            if (drawRect.left < 0) {
                drawRect.left = 0
            }
            if (drawRect.top < 0) {
                drawRect.top = 0
            }
            if (drawRect.right > offsetX) {
                drawRect.right = offsetX.toInt()
            }
            if (drawRect.bottom > offsetY) {
                drawRect.bottom = offsetY.toInt()
            }

            // With a mask, the photo is painted through a shader so it fills only the mask shape.
            // The shader matrix moves the crop origin to zero, scales by the side that limits the
            // fit, moves to onCanvas, then applies the EXIF angle around the bounds center and
            // undoes the style rotation around pivot.
            if (!maskPath.isEmpty) {
                val tempPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
                tempPaint.shader = BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)

                val m = Matrix()
                m.postTranslate(-drawRect.left.toFloat(), -drawRect.top.toFloat())
                // Example: a 1000x500 photo in a 200x200 onCanvas has aspect 2, which is not below
                // 1, so both axes scale by 200/500 = 0.4.
                if ((bmp.width.toFloat() / bmp.height) < (onCanvas.width() / onCanvas.height())) {
                    m.postScale(onCanvas.width() / bmp.width, onCanvas.width() / bmp.width)
                } else {
                    m.postScale(onCanvas.height() / bmp.height, onCanvas.height() / bmp.height)
                }
                m.postTranslate(onCanvas.left, onCanvas.top)
                val a = exifParams.angle
                if (a != 0 || rotation != 0f) {
                    m.postRotate(a.toFloat(), bounds.centerX(), bounds.centerY())
                    m.postRotate(-rotation, pivot.x, pivot.y)
                }
                tempPaint.shader.setLocalMatrix(m)
                canvas.drawPath(maskPath, tempPaint)
            } else {
                // Without a mask, the cropped bitmap is drawn directly into onCanvas, rotated by
                // the EXIF angle around the bounds center, and the canvas state is restored
                // afterwards.
                val checkpoint = canvas.save()
                if (exifParams.angle != 0) {
                    canvas.rotate(exifParams.angle.toFloat(), bounds.centerX(), bounds.centerY())
                }
                canvas.drawBitmap(bmp, drawRect, onCanvas, selectionPaint)
                canvas.restoreToCount(checkpoint)
            }
        }
        if (drawOutline) {
            drawOutline(canvas)
        }
    }

    /**
     * Draws the layer's own style bitmap or video area, limited to the mask when there is one,
     * then the optional selection outline.
     */
    private fun drawMaskLayer(canvas: Canvas, drawOutline: Boolean) {
        // draw overlay
        if (videoStyle) {
            // Video styles draw only when a shader exists: the mask path, or the whole bounds
            // without a mask. Without a shader, only the outline can appear.
            val s = paint.shader
            if (s != null) {
                // The shader is positioned by the matrix that updateMatrix built from the current
                // crop.
                s.setLocalMatrix(matrix)
                if (!maskPath.isEmpty) {
                    val checkpoint = canvas.save()
                    try {
                        canvas.drawPath(maskPath, paint)
                    } finally {
                        canvas.restoreToCount(checkpoint)
                    }
                } else {
                    drawBoundsOutline(canvas)
                }
            }
        } else {
            val checkpoint = canvas.save()
            try {
                // Image styles: the shader through the mask, a placeholder when there is no shader
                // yet, or, without a mask, the bitmap drawn from the crop rect into rectF.
                if (!maskPath.isEmpty) {
                    if (paint.shader != null) {
                        paint.shader.setLocalMatrix(matrix)
                        canvas.drawPath(maskPath, paint)
                    } else {
                        // The placeholder icon is drawn at its intrinsic size, centered in bounds,
                        // over a flat fill that clipPath limits to the mask.
                        val width = placeholder.intrinsicWidth
                        val height = placeholder.intrinsicHeight
                        canvas.clipPath(maskPath)
                        canvas.drawColor(0x20000000)
                        placeholder.setBounds(bounds.centerX().toInt() - width / 2,
                            bounds.centerY().toInt() - height / 2,
                            bounds.centerX().toInt() + width / 2,
                            bounds.centerY().toInt() + height / 2)
                        placeholder.draw(canvas)
                    }
                } else if (bitmap != null) {
                    // The canvas is rotated only for a nonzero rotation-info angle; the restore in
                    // finally undoes the rotation.
                    if (index != 0) {
                        canvas.rotate((angle + index), bounds.centerX(), bounds.centerY())
                    }
                    bitmap?.let {
                        canvas.drawBitmap(it, rect, rectF, selectionPaint)
                    }
                }
            } finally {
                canvas.restoreToCount(checkpoint)
            }
        }
        if (drawOutline) {
            drawOutline(canvas)
        }
    }

    /**
     * Strokes the selection outline along the mask path, or along strokeBounds when there is no
     * mask.
     */
    private fun drawOutline(canvas: Canvas) {
        // draw selection rectange
        if (!maskPath.isEmpty) {
            canvas.drawPath(maskPath, selectionPaint)
        } else {
            canvas.drawRect(strokeBounds, selectionPaint)
        }
    }

    /**
     * Rebuilds matrix, which maps bitmap pixels to view coordinates. It moves the crop origin to
     * zero, scales the crop onto rectF, moves to rectF's origin, then applies the rotation-info
     * angle around the bounds center and undoes the style rotation around pivot. Nothing changes
     * when there is no bitmap.
     */
    private fun updateMatrix() {
        bitmap?.let {
            matrix.reset()
            matrix.postTranslate(-rect.left.toFloat(), -rect.top.toFloat())
            // Each branch scales twice, and the product is rectF.width / rect.width (or the
            // heights). Example: a 250 px wide crop into a 200 px wide rectF gives 0.8.
            if ((it.width.toFloat() / it.height) < (rectF.width() / rectF.height())) {
                matrix.postScale(rectF.width() / it.width, rectF.width() / it.width)
                matrix.postScale(it.width.toFloat() / rect.width(), it.width.toFloat() / rect.width())
            } else {
                matrix.postScale(rectF.height() / it.height, rectF.height() / it.height)
                matrix.postScale(it.height.toFloat() / rect.height(), it.height.toFloat() / rect.height())
            }
            matrix.postTranslate(rectF.left, rectF.top)
            if (index != 0 || rotation != 0f) {
                matrix.postRotate(index.toFloat(), bounds.centerX(), bounds.centerY())
                matrix.postRotate(-rotation, pivot.x, pivot.y)
            }
            // For video, the VideoView gets the same matrix moved into its own coordinates, whose
            // origin is rectF's top-left. The copy is made when the launched block runs on the
            // main dispatcher. Nothing happens while no view is attached or no scope exists.
            if (videoStyle) {
                coroutineScope?.launch(Dispatchers.Main) {
                    videoView?.let { view ->
                        view.setVideoMatrix(Matrix(matrix).also {
                            it.postTranslate(-rectF.left, -rectF.top)
                        })
                        view.invalidate()
                    }
                }
            }
        }
    }

    /**
     * True while exactly two fingers are down; on ACTION_MOVE it selects zoom instead of drag.
     */
    private var pinching = false

    /**
     * Pointer indices within the event, not pointer ids, of the first and second finger; -1 before
     * any touch.
     */
    private var firstPointer = -1
    private var secondPointer = -1
    /**
     * Last seen position of the first finger, used for drag deltas and for the previous pinch
     * vector.
     */
    private var touchX = 0f
    private var touchY = 0f
    /**
     * Last seen position of the second finger during a pinch.
     */
    private var secondTouchX = 0f
    private var secondTouchY = 0f
    /**
     * Style rotation in degrees, set by applyStyle; the matrices rotate by its negative around
     * pivot.
     */
    private var rotation = 0f

    /**
     * Finger-to-finger vectors before and after a move; the ratio of their lengths gives the pinch
     * factor.
     */
    private val prevVector: Vector2 = Vector2(0f, 0f)
    private val currVector: Vector2 = Vector2(0f, 0f)

    /**
     * Hits are tested against hitRegion: the mask's region, or without a mask the whole view.
     */
    override fun onTouchDown(event: MotionEvent): Boolean {
        return hitRegion.contains(event.x.toInt(), event.y.toInt())
    }

    /**
     * Despite its name, this handles the whole gesture. It records fingers on down events,
     * switches between drag and pinch, and on each ACTION_MOVE updates rect and scale and rebuilds
     * matrix. It returns true for every event and ignores all of them when the bitmap is missing
     * or recycled.
     */
    override fun onTouchUp(event: MotionEvent): Boolean {
        if (bitmap == null || bitmap!!.isRecycled) {
            return true
        }

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // An ACTION_DOWN event has a single pointer, so actionIndex is 0 here.
                firstPointer = event.actionIndex
                touchX = event.getX(firstPointer)
                touchY = event.getY(firstPointer)
            }
            MotionEvent.ACTION_UP -> pinching = false
            MotionEvent.ACTION_POINTER_UP -> {
                // Only the change from two fingers to one is tracked; with three or more fingers
                // down, the lifted pointer is ignored.
                if (event.pointerCount == 2) {
                    pinching = false
                    if (event.actionIndex == secondPointer) {
                        // The second finger is lifted: keep following the first one
                        val pointer = if (firstPointer > -1 && firstPointer < event.pointerCount) firstPointer else 0
                        touchX = event.getX(pointer)
                        touchY = event.getY(pointer)
                    } else {
                        // The first finger is lifted: the second one takes its place
                        firstPointer = secondPointer
                        touchX = event.getX(secondPointer)
                        touchY = event.getY(secondPointer)
                    }
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A third or later finger neither starts nor changes the pinch.
                if (event.pointerCount == 2) {
                    secondPointer = event.actionIndex
                    secondTouchX = event.getX(secondPointer)
                    secondTouchY = event.getY(secondPointer)
                    pinching = true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (pinching && event.pointerCount == 2)  {
                    // Both stored indices must still be valid for this event before their
                    // coordinates are read.
                    if (firstPointer in 0 until event.pointerCount && secondPointer in 0 until event.pointerCount) {
                        prevVector.x = (touchX - secondTouchX)
                        prevVector.y = (touchY - secondTouchY)

                        touchX = event.getX(firstPointer)
                        touchY = event.getY(firstPointer)

                        secondTouchX = event.getX(secondPointer)
                        secondTouchY = event.getY(secondPointer)

                        currVector.x = (touchX - secondTouchX)
                        currVector.y = (touchY - secondTouchY)

                        val w = offsetX * scale
                        val h = offsetY * scale
                        val startScale = scale

                        // Half the change is applied, and the result must stay strictly between 1
                        // and 4. Example: at scale 1.5, a finger distance going from 200 to 240 px
                        // gives 1.5 + 0.2 / 2 = 1.6. A step that would reach 4 keeps the old
                        // scale.
                        val resultScale = (currVector.length() / prevVector.length()).toFloat()
                        val calculatedScale = startScale + (resultScale - 1f) / 2
                        if (calculatedScale > 1 && calculatedScale < 4) {
                            scale = calculatedScale
                        }
                        val newWidth = offsetX * scale
                        val newHeight = offsetY * scale

                        // originalWidth and originalHeight move by half the change in scaled
                        // bitmap size, then the crop is resized around its current center.
                        originalWidth += ((w - newWidth) / 2).toInt()
                        originalHeight += ((h - newHeight) / 2).toInt()
                        centerBoundsAt(rect.centerX(), rect.centerY())
                    }
                } else if (!pinching) {
                    val dx = event.x
                    val dy = event.y
                    if (rotated) {
                        if (index > 0) {
                            moveBounds((touchY - dy).toInt(), (dx - touchX).toInt())
                        } else {
                            moveBounds((-touchY + dy).toInt(), (-dx + touchX).toInt())
                        }
                    } else {
                        if (index > 0) {
                            moveBounds((-touchX + dx).toInt(), (-touchY + dy).toInt())
                        } else {
                            moveBounds((touchX - dx).toInt(), (touchY - dy).toInt())
                        }
                    }
                    // The new position becomes the reference for the next move event.
                    touchX = dx
                    touchY = dy
                }
                // Runs on every move, including moves that changed nothing.
                updateMatrix()
            }
        }
        return true
    }

    /**
     * A null animation clears the field; otherwise the animation is wrapped as a PhotoAnimation.
     */
    override fun startAnimation(animation: Animation?) {
        this.animation = animation?.let { PhotoAnimation(it) }
    }

    /**
     * Returns the live strokeBounds instance, so callers see later changes to it.
     */
    override fun computeBounds(): RectF {
        return strokeBounds
    }

    override fun resize(viewWidth: Int, viewHeight: Int, pageWidth: Int) {
        this.viewWidth = viewWidth
        this.viewHeight = viewHeight
        this.pageWidth = pageWidth
        // Clearing bounds makes the next updateBounds fall back to the new view size; nothing is
        // recomputed here.
        bounds = RectF()
    }

    private var videoView: VideoView? = null

    /**
     * Hands the current crop state to a VideoView: source size from the bitmap (0 when there is
     * none), destination rectF, clipping to the bounds size, and matrix shifted so rectF's
     * top-left is its origin. Later updateMatrix calls keep the view's matrix in sync.
     */
    @SuppressLint("NewApi")
    fun attachVideoView(videoView: VideoView) {
        this.videoView = videoView
        videoView.videoWidth = bitmap?.width ?: 0
        videoView.videoHeight = bitmap?.height ?: 0
        videoView.setDstRect(rectF)
        videoView.clipBounds = Rect(0, 0, bounds.width().toInt(), bounds.height().toInt())
        videoView.setVideoMatrix(Matrix(matrix).also {
            it.postTranslate(-rectF.left, -rectF.top)
        })
    }

    override fun applyCookie(cookie: PhotoCookie) {
        // Cookie rect values are fractions of the view size. Example: left 0.25 with viewWidth 400
        // gives 100. The restored rect and scale then rebuild matrix.
        rect.set(
            (cookie.rect.left * viewWidth).toInt(),
            (cookie.rect.top * viewHeight).toInt(),
            (cookie.rect.right * viewWidth).toInt(),
            (cookie.rect.bottom * viewHeight).toInt()
        )
        scale = cookie.scale
        updateMatrix()
    }

    /**
     * Created by each applyStyle call and cancelled by recycleBitmap; it carries the VideoView
     * matrix updates.
     */
    private var coroutineScope: CoroutineScope? = null

    /**
     * When the layer is selected with an active animation whose speed is not 1, speed serves as
     * progress. A speed of -1 draws nothing; otherwise the range is split into one segment per
     * animation photo plus one. Segment 0 renders the layer's own content through
     * AnimationRenderer with rising progress, and segment 1 draws the layer and renders the first
     * photo over it. Each later segment draws the previous photo and renders the next one over it.
     * With speed exactly 1, the last photo is drawn alone; in every other case, the plain masked
     * layer is drawn.
     */
    override fun drawContent(canvas: Canvas, drawOutline: Boolean) {
        val animation = animation
        if (isSelected && animation != null && animation.type != AnimationType.NONE && animation.speed != 1F) {
            if (animation.speed == -1F) {
                return
            }
            val animationPhotos = animation.animationPhotos
            if (animationPhotos.isNotEmpty()) {
                // Example: three photos give delta 4, so speed 0.3 falls in segment floor(1.2) =
                // 1. For any speed below 1, the overlay index segment - 1 stays within the list.
                val delta = animationPhotos.size + 1
                var segment = (animation.speed * delta).toInt()
                // Entering a new segment drops the renderer's cached bitmap so it is not reused
                // for different content.
                if (segment != lastIndex) {
                    AnimationRenderer.cachedBitmap?.let {
                        it.recycle()
                        AnimationRenderer.cachedBitmap = null
                    }
                }

                if (segment == 0) {
                    // Progress runs at twice the segment rate and is capped at 1, so it completes
                    // halfway through the segment. Example: speed 0.1 with delta 4 gives 0.8.
                    val alphaPart = 2f * delta * animation.speed
                    AnimationRenderer.render(
                        animation = animation,
                        progress = if (alphaPart > 1f) 1f else alphaPart ,
                        canvas = canvas,
                        rectF = computeBounds()) {
                        drawMaskLayer(it, drawOutline)
                    }
                } else {
                    val bmpIndex = segment - 2
                    // Progress within the current segment, doubled and capped. Example: delta 4,
                    // speed 0.3 and segment 1 give 8 * (0.3 - 0.25) = 0.4.
                    val alphaPart = 2f * delta * (animation.speed - segment / delta.toFloat())
                    val alpha = if (alphaPart > 1f) 1f else alphaPart
                    // Segment 1 has no previous photo, so the layer itself is the base. bmpIndex
                    // is -1 there and serves only to reach the overlay at index 0.
                    if (segment == 1) {
                        drawMaskLayer(canvas, drawOutline)
                    } else {
                        drawBitmapLayer(canvas, animationPhotos[bmpIndex], drawOutline)
                    }
                    AnimationRenderer.render(
                        animation = animation,
                        progress = alpha,
                        canvas = canvas,
                        rectF = computeBounds()) {
                        drawBitmapLayer(it, animationPhotos[bmpIndex + 1], drawOutline)
                    }
                }
                lastIndex = segment
            } else {
                // Without photos, the renderer animates the layer's own content with speed as
                // progress.
                AnimationRenderer.render(
                    animation = animation,
                    progress = animation.speed,
                    canvas = canvas,
                    rectF = computeBounds()) {
                    drawMaskLayer(it, drawOutline)
                }
            }
        } else if (isSelected && animation != null && animation.type != AnimationType.NONE && animation.speed == 1F &&
            animation.animationPhotos.isNotEmpty()) {
            val animationPhotos = animation.animationPhotos
            val bitmapPath = animationPhotos.last()
            drawBitmapLayer(canvas, bitmapPath, drawOutline)
        } else {
            drawMaskLayer(canvas, drawOutline)
        }
    }

    override fun drawClearing(canvas: Canvas, drawOutline: Boolean) {
        // Everything drawn with paint erases instead of painting while CLEAR is set. Draws that
        // use selectionPaint or their own Paint are not affected, and the mode is reset
        // afterwards.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        drawContent(canvas, drawOutline)
        paint.xfermode = null
    }

    override fun recycleBitmap() {
        // Besides the base recycling, this drops the shader that holds the bitmap and cancels
        // pending VideoView matrix updates.
        super.recycleBitmap()
        paint.shader = null
        coroutineScope?.cancel()
    }

    /**
     * Sets up the layer for a style, and the order matters. bounds, pivot and hitRegion come from
     * the mask first, because the decode size reads bounds. Next come the bitmap and rotation
     * info, then updateBounds at scale 1, and finally the style rectangle and scale before
     * updateMatrix.
     */
    override fun applyStyle(styleFile: StyleFile, maskPath: Path, rotation: Float) {
        this.maskPath = maskPath
        this.rotation = rotation
        this.coroutineScope = MainScope()

        this.videoStyle = styleFile.isVideo

        // A nonzero style id replaces cipherId; zero keeps the current value.
        if (styleFile.simpleStyleId != 0) {
            cipherId = styleFile.simpleStyleId
        }
        // Style coordinates are in pageWidth units. For example, viewWidth 540 with pageWidth 1080
        // gives 0.5.
        val shrinkRatio = viewWidth / pageWidth.toFloat()
        val styleRect = RectF(styleFile.x1 * shrinkRatio, styleFile.y1 * shrinkRatio,
            styleFile.x2 * shrinkRatio, styleFile.y2 * shrinkRatio)
        if (!maskPath.isEmpty) {
            // bounds first holds the plain mask bounds. Its center becomes pivot and the origin
            // for rotating and enlarging a copy of the path.
            maskPath.computeBounds(bounds, true)

            // Rotate the path and enlarge it slightly
            val matrix = Matrix()
            matrix.postRotate(rotation, bounds.centerX(), bounds.centerY())

            // Video styles without a style rectangle grow only marginally; all others grow by 1 %.
            // Either way, bounds slightly exceeds the mask.
            if (videoStyle && styleRect.isEmpty) {
                matrix.postScale(1.0001f, 1.0001f,bounds.centerX(), bounds.centerY())
            } else {
                matrix.postScale(1.01f, 1.01f, bounds.centerX(), bounds.centerY())
            }

            pivot.x = bounds.centerX()
            pivot.y = bounds.centerY()

            val p = Path(maskPath)
            p.transform(matrix)
            p.computeBounds(bounds, true)
            // maskPath itself stays untransformed; only its copy p was rotated and enlarged to
            // produce bounds.
            hitRegion.setPath(this.maskPath, Region(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt()))
        }

        val styleFilePath = styleFile.path + styleFile.fileName
        // True for asset files without a uri; the flag is passed to loadStyleFileBitmap.
        val restore = styleFile.uri.isEmpty() && styleFile.path.startsWith("file:///android_asset/")
        val photo = PhotoPath.create(styleFilePath, styleFile.uri)

        // Video styles get an identity rotation, while image styles read theirs during loading. A
        // null result means angle 0 and no swap.
        val rotationInfo = if (styleFile.isVideo) {
            RotationInfo(Matrix(), 0, false)
        } else {
            loadStyleFileBitmap(context, styleFile, restore)
        }

        // The bitmap is decoded no larger than bounds, or than the view when there is no mask.
        val maxWidth = if (bounds.isEmpty) viewWidth else bounds.width().toInt()
        val maxHeight = if (bounds.isEmpty) viewHeight else bounds.height().toInt()
        // The first matching case wins. Image sources always get a key, a style id gets one when
        // the theme check is off, and video sources get one only when the debug flag is on;
        // otherwise decoding runs with a null key. A zero cipherId selects the current style key.
        val key = when {
            StyleMediaHelper.isImageSource(photo) -> if (cipherId == 0) StyleMediaHelper.getCurrentStyleKey() else StyleMediaHelper.getStyleKey(cipherId)
            cipherId != 0 && !Lib.isThemeCheckEnabled() -> StyleMediaHelper.getStyleKey(cipherId)
            StyleMediaHelper.isVideoSource(photo) && DebugFlags.isEnabled -> if (cipherId == 0) StyleMediaHelper.getCurrentStyleKey() else StyleMediaHelper.getStyleKey(cipherId)
            else -> null
        }
        bitmap = if (styleFile.isVideo) {
            VideoMetadata.getFrameBitmap(photo, maxWidth, maxHeight, styleFile.videoStart, key)
        } else {
            BitmapUtils.decodeScaledBitmap(photo, 0, maxWidth, maxHeight, false, null, key)
        }

        index = rotationInfo?.angle ?: 0
        rotated = rotationInfo?.isSwapped ?: false

        if (bitmap != null) {
            // The shader repeats the bitmap, and matrix later positions it so the crop fills
            // rectF.
            paint.shader = BitmapShader(bitmap!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }
        // scale must be 1 here, because updateBounds lays out rect with it.
        scale = 1.0f
        updateBounds()

        // When present, the style rectangle scaled by shrinkRatio replaces the crop computed by
        // updateBounds.
        if (!styleRect.isEmpty) {
            rect.set(styleRect.left.toInt(), styleRect.top.toInt(), styleRect.right.toInt(), styleRect.bottom.toInt())
        }

        // Example: scaledWidth 500 with a 250 px wide rect gives 2. A zero-width rect yields
        // infinity or NaN, which fall back to 1.
        scale = scaledWidth / rect.width().toFloat()
        if (scale.isInfinite() || scale.isNaN()) {
            scale = 1.0f
        }
        updateMatrix()
    }

    /**
     * Shader paint for the masked fill; drawClearing switches its transfer mode for one draw.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    /**
     * mutate keeps the color filter set in init from affecting other users of the same drawable.
     */
    private val placeholder = ContextCompat.getDrawable(context, R.drawable.lib_ic_add)!!.mutate()
    /**
     * Bitmap-to-view mapping, rebuilt by updateMatrix and shared with the shader and the
     * VideoView.
     */
    private val matrix = Matrix()

    init {
        // SRC_IN keeps the icon's shape and replaces its colors with the filter color.
        placeholder.setColorFilter(-0x1, PorterDuff.Mode.SRC_IN)
    }
}
