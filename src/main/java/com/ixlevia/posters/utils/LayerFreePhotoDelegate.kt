/*
 * Places one photo layer on the poster canvas and lets the user drag, pinch-scale, rotate or
 * handle-scale it. Its placement is held in rectF (the unscaled bitmap size), scale, the pixel
 * offset in originalWidth/originalHeight, and angle plus index. updateDrawRect turns these into
 * photoRect, updateRotatedBounds rotates that into rotatedRect, and updateHandleRects builds the
 * four corner hit areas from the polygon, so these three calls must run in that order after any
 * change. applyStyle and applyCookie set the initial placement, onTouchUp and onRotate change it,
 * and drawLayer paints the bitmap under the same rotation that hit testing uses.
 */
package com.ixlevia.posters.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_CANCEL
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_POINTER_DOWN
import android.view.MotionEvent.ACTION_POINTER_UP
import android.view.MotionEvent.ACTION_UP
import com.ixlevia.photostudio.data.PhotoPath
import com.ixlevia.photostudio.utils.BitmapCache
import com.ixlevia.photostudio.utils.BitmapUtils
import com.ixlevia.photostudio.utils.RotationGestureDetector
import com.ixlevia.photostudio.utils.SelectionFrameRenderer
import com.ixlevia.photostudio.visual.components.GridPainter
import com.ixlevia.posters.data.cookie.PhotoCookie
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationType
import effects.AnimationRenderer
import app.texture.TransformPolygon
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

class LayerFreePhotoDelegate(private val context: Context, private var canvasWidth: Int, private var canvasHeight: Int, private var pageWidth: Int) : BaseLayer(context), RotationGestureDetector.RotationListener {
    /**
     * Corners of photoRect rotated by angle + index about its center. It is used for body hit
     * tests and as the anchor points of the four handles.
     */
    private val rotatedRect = TransformPolygon()
    private val rotationDetector = RotationGestureDetector(this)
    /**
     * Handle size unit in pixels, taken from the corner bitmap's width.
     */
    private val screenWidth = BitmapCache.getCornerBitmap(context.resources).width
    /**
     * Anchor of the primary pointer. It is set on the down, reset to the remaining finger when a
     * pinch ends, and advanced by whole pixels during a drag.
     */
    private var touchX = 0f
    private var touchY = 0f

    /**
     * Down position of a handle gesture. Rotation measures against it, while handle scaling
     * measures against touchX/touchY instead.
     */
    private var startX = 0f
    private var startY = 0f
    /**
     * Values of angle and scale when the gesture began, so each move sets an absolute result
     * instead of accumulating.
     */
    private var startAngle = 0f
    private var startScale = 1f

    private var isRotating = false
    private var isScaling = false

    private var isMultiTouch = false
    /**
     * Holds event.actionIndex, which is a pointer index, and is passed directly to getX/getY as
     * one.
     */
    private var primaryPointerId = NO_POINT_ID
    private var secondaryPointerId = NO_POINT_ID

    private var secondTouchX = 0f
    private var secondTouchY = 0f

    /**
     * Scratch matrix shared by updateDrawRect and applyCookie.
     */
    private val matrix = Matrix()
    /**
     * Unrotated on-screen rectangle of the photo, rebuilt by updateDrawRect.
     */
    private val photoRect = RectF()
    /**
     * True while a drag or pinch is moving the photo, which makes drawLayer hide the selection
     * frame. Handle scaling and rotation leave it false.
     */
    private var isChanged: Boolean = false
    override var animation: Animation? = null

    /**
     * The rotation is applied to the canvas rather than to the bitmap, so the bitmap fills
     * photoRect and the frame and corners turn with it. restoreToCount in finally undoes the
     * rotation even if drawing throws. A missing or recycled bitmap draws nothing.
     */
    private fun drawLayer(canvas: Canvas, withSelection: Boolean) {
        val bitmap = bitmap
        if (bitmap != null && !bitmap.isRecycled) {
            val saveCount = canvas.save()
            try {
                canvas.rotate(angle + index, photoRect.centerX(), photoRect.centerY())
                canvas.drawBitmap(bitmap, null, photoRect, selectionPaint)
                if (withSelection && !isChanged) {
                    SelectionFrameRenderer.drawBorder(canvas, photoRect)
                    if (enabled) SelectionFrameRenderer.drawRotatedCorners(canvas, photoRect, index)
                }
            } finally {
                canvas.restoreToCount(saveCount)
            }
        }
    }

    // Handle rects (bounds по кружочкам)
    private val topLeftHandle = RectF()
    private val topRightHandle = RectF()
    private val bottomLeftHandle = RectF()
    private val bottomRightHandle = RectF()

    /**
     * Pure hit test with no state change. It returns true when the point lies in any handle area,
     * which reaches outside the photo, or inside the rotated photo itself.
     */
    override fun onTouchDown(event: MotionEvent): Boolean {
        // касание любого кружка-маркера или любой части объекта
        val x = event.x
        val y = event.y
        return (topLeftHandle.contains(x, y) || topRightHandle.contains(x, y)
                || bottomLeftHandle.contains(x, y) || bottomRightHandle.contains(x, y)
                || rotatedRect.containsPoint(x, y))
    }

    /**
     * Runs the whole gesture, not only the release, and returns true for every event. The rotation
     * detector sees each event first, so onRotate can change angle before this method's own branch
     * runs.
     */
    override fun onTouchUp(event: MotionEvent): Boolean {
        rotationDetector.onTouchEvent(event)
        when (event.actionMasked) {
            ACTION_DOWN -> {
                val pointerId = event.actionIndex
                primaryPointerId = pointerId
                touchX = event.getX(primaryPointerId)
                touchY = event.getY(primaryPointerId)

                updateRotatedBounds()
                updateHandleRects()
                // Scale handles take priority over rotate handles, and both over the body. A touch
                // outside all three starts no mode, yet a later move still drags because
                // isMultiTouch is false.
                when {
                    isOnScaleHandle() -> {
                        isScaling = true
                        startScale = scale
                        startX = touchX
                        startY = touchY
                    }
                    isOnRotateHandle() -> {
                        isRotating = true
                        startAngle = angle
                        startX = touchX
                        startY = touchY
                    }
                    rotatedRect.containsPoint(touchX, touchY) -> {
                        startX = touchX
                        startY = touchY
                    }
                }
            }
            // Only the second finger starts a pinch; later fingers are ignored. startScale
            // captures the scale at that moment so the pinch is relative to it.
            ACTION_POINTER_DOWN -> if (event.pointerCount == 2) {
                secondaryPointerId = event.actionIndex
                secondTouchX = event.getX(secondaryPointerId)
                secondTouchY = event.getY(secondaryPointerId)

                isMultiTouch = true
                startScale = scale
            }
            // When one of two fingers lifts, the remaining finger becomes the drag anchor at its
            // current position, so the drag resumes without a jump. If the secondary lifts, the
            // primary index is used, or index 0 when it is out of range. Otherwise the secondary
            // index becomes the primary.
            ACTION_POINTER_UP -> if (event.pointerCount == 2) {
                isMultiTouch = false
                if (event.actionIndex == secondaryPointerId) {
                    var pointerIndex = 0
                    if (primaryPointerId > NO_POINT_ID && primaryPointerId < event.pointerCount) {
                        pointerIndex = primaryPointerId
                    }
                    touchX = event.getX(pointerIndex)
                    touchY = event.getY(pointerIndex)
                } else {
                    primaryPointerId = secondaryPointerId
                    touchX = event.getX(secondaryPointerId)
                    touchY = event.getY(secondaryPointerId)
                }
            }
            // Clearing isChanged lets the selection frame reappear on the next draw.
            ACTION_UP, ACTION_CANCEL -> {
                GridPainter.hideGrid()
                isMultiTouch = false
                isScaling = false
                isRotating = false
                isChanged = false
            }
            ACTION_MOVE -> {
                GridPainter.showGrid()

                when {
                    // Compares the current finger spacing with the spacing at the second finger's
                    // down, measured from the first finger's stored anchor.
                    isMultiTouch && event.pointerCount == 2 -> {
                        if (primaryPointerId > NO_POINT_ID && primaryPointerId < event.pointerCount
                                && secondaryPointerId > NO_POINT_ID && secondaryPointerId < event.pointerCount) {

                            val distance0 = sqrt((touchX - secondTouchX).toDouble().pow(2.0) + (touchY - secondTouchY).toDouble().pow(2.0)).toFloat()
                            val currentDistance = sqrt((event.getX(primaryPointerId) - event.getX(secondaryPointerId)).toDouble().pow(2.0)
                                    + (event.getY(primaryPointerId) - event.getY(secondaryPointerId)).toDouble().pow(2.0)).toFloat()
                            scale = computePinchScale(currentDistance, distance0, startScale)
                            isChanged = true
                        }
                    }
                    isScaling -> {
                        // Distances are measured from the photo's center, which scaling never
                        // moves because updateDrawRect scales about rectF's center before
                        // translating. touchX/touchY stay at the down point, so the ratio is
                        // always taken against the original grab.
                        val distance0 = sqrt((touchX - photoRect.centerX()).toDouble().pow(2.0) + (touchY - photoRect.centerY()).toDouble().pow(2.0)).toFloat()
                        val currentDistance = sqrt((event.x - photoRect.centerX()).toDouble().pow(2.0) + (event.y - photoRect.centerY()).toDouble().pow(2.0)).toFloat()
                        scale = computePinchScale(currentDistance, distance0, startScale)
                    }
                    isRotating -> {
                        // The new angle is startAngle minus the detector's angle between the
                        // center-to-start and center-to-current lines.
                        val angle0 = rotationDetector.getRotationAngle(
                                photoRect.centerX(), photoRect.centerY(), startX, startY,
                                photoRect.centerX(), photoRect.centerY(), event.x, event.y
                        )
                        angle = -(angle0 - startAngle)
                    }
                    !isMultiTouch -> {
                        // originalWidth/originalHeight are the translation passed to
                        // postTranslate. The offset moves in whole pixels; touchX advances only
                        // by the pixels applied, so the remainder carries into the next step.
                        val dx = (touchX - event.x).toInt()
                        val dy = (touchY - event.y).toInt()
                        originalWidth = originalWidth - dx
                        originalHeight = originalHeight - dy
                        touchX -= dx
                        touchY -= dy
                        isChanged = true
                    }
                }
                //update object's bounds
                updateDrawRect()
                updateRotatedBounds()
                updateHandleRects()
            }
        }

        return true
    }

    // detect if touch-point is on a rotation handle
    private fun isOnRotateHandle(): Boolean {
        // When index is not a multiple of 180, for example 90, the corner roles swap: top-left and
        // bottom-right rotate. At 0 or 180, top-right and bottom-left rotate instead.
        return if (index % 180 != 0) {
            topLeftHandle.contains(touchX, touchY) ||
                    bottomRightHandle.contains(touchX, touchY)
        } else {
            topRightHandle.contains(touchX, touchY) ||
                    bottomLeftHandle.contains(touchX, touchY)
        }
    }

    // detect if touch-point is on a scale handle
    private fun isOnScaleHandle(): Boolean {
        // Uses the complementary corner pair of isOnRotateHandle for the same index, so each
        // corner has one role.
        return if (index % 180 != 0) {
            topRightHandle.contains(touchX, touchY) ||
                    bottomLeftHandle.contains(touchX, touchY)
        } else {
            topLeftHandle.contains(touchX, touchY) ||
                    bottomRightHandle.contains(touchX, touchY)
        }
    }

    private fun updateHandleRects() {
        // Treats the points as x/y pairs for top-left, top-right, bottom-right and bottom-left.
        // Each handle reaches 2*screenWidth outward and screenWidth/2 inward from its corner. With
        // screenWidth 40 and a top-left corner at (100, 100), topLeftHandle is (20, 20)-(120,
        // 120).
        val pts = rotatedRect.points
        topLeftHandle.set(
                pts[0] - 2 * screenWidth, pts[1] - 2 * screenWidth,
                pts[0] + screenWidth / 2, pts[1] + screenWidth / 2
        )
        topRightHandle.set(
                pts[2] - screenWidth / 2, pts[3] - 2 * screenWidth,
                pts[2] + 2 * screenWidth, pts[3] + screenWidth / 2
        )
        bottomLeftHandle.set(
                pts[6] - 2 * screenWidth, pts[7] - screenWidth / 2,
                pts[6] + screenWidth / 2, pts[7] + 2 * screenWidth
        )
        bottomRightHandle.set(
                pts[4] - screenWidth / 2, pts[5] - screenWidth / 2,
                pts[4] + 2 * screenWidth, pts[5] + 2 * screenWidth
        )
    }

    private fun updateDrawRect() {
        // photoRect is rectF scaled about rectF's center, then shifted by the offset. With rectF
        // (0, 0, 200, 100), scale 0.5 and offset (30, 40), the scaled rect is (50, 25, 150, 75)
        // and the shifted one is (80, 65, 180, 115).
        photoRect.set(rectF)
        matrix.reset()
        matrix.preScale(scale, scale, rectF.centerX(), rectF.centerY())
        matrix.postTranslate(originalWidth.toFloat(), originalHeight.toFloat())
        matrix.mapRect(photoRect)
    }

    private fun updateRotatedBounds() {
        // Uses angle + index, the same sum drawLayer rotates the canvas by, so the hit areas match
        // what is drawn.
        rotatedRect.setPointsFromRect(photoRect)
        rotatedRect.setPivot(photoRect.centerX(), photoRect.centerY())
        rotatedRect.rotate(angle + index)
    }

    override fun startAnimation(animation: Animation?) {
        // Stores a new Animation built from the argument rather than the argument itself; null
        // clears it.
        this.animation = if (animation != null) Animation(animation) else null
    }

    override fun resize(canvasWidth: Int, canvasHeight: Int, pageWidth: Int) {
        // Only stores the sizes. photoRect and the handles are not recomputed until applyCookie or
        // applyStyle runs.
        this.pageWidth = pageWidth
        this.canvasWidth = canvasWidth
        this.canvasHeight = canvasHeight
    }

    override fun applyCookie(cookie: PhotoCookie) {
        angle = cookie.angle
        // Cookie rect coordinates are fractions of the canvas width and height.
        photoRect.set(
                cookie.rect.left * canvasWidth,
                cookie.rect.top * canvasHeight,
                cookie.rect.right * canvasWidth,
                cookie.rect.bottom * canvasHeight
        )
        val center = Pair(photoRect.centerX(), photoRect.centerY())
        scale = cookie.scale
        // Undoing the scale about the rect's center recovers an offset. updateDrawRect then scales
        // about rectF's center, which needs rectF to already hold the unscaled size, as applyStyle
        // sets it, and that center can differ from the cookie's.
        val tmpRect = RectF(photoRect)
        matrix.reset()
        matrix.preScale(1 / scale, 1 / scale, tmpRect.centerX(), tmpRect.centerY())
        matrix.mapRect(tmpRect)
        originalWidth = tmpRect.left.toInt()
        originalHeight = tmpRect.top.toInt()
        updateDrawRect()

        // Example: with the cookie center at (500, 400) and the first-pass center at (480, 410),
        // the offset grows by (20, -10). The second pass then lands on the cookie center, apart
        // from whole-pixel truncation.
        var newCenter = Pair(photoRect.centerX(), photoRect.centerY())
        originalWidth += (center.first - newCenter.first).toInt()
        originalHeight += (center.second - newCenter.second).toInt()

        updateDrawRect()

        // пересчитываем bounds, чтобы точно знать что мы масштабируем
        updateRotatedBounds()
        updateHandleRects()
    }

    override fun drawContent(canvas: Canvas, withSelection: Boolean) {
        val animationNullable = animation
        // The animated path needs a selected layer with an animation whose type is not NONE and
        // whose speed is not 1. Within that path, speed -1 draws nothing. Every other case draws
        // the layer plainly.
        if (isSelected && animationNullable != null && animationNullable.type != AnimationType.NONE && animationNullable.speed != 1f) {
            if (animationNullable.speed == -1f) return
            AnimationRenderer.render(animationNullable, animationNullable.speed, canvas, computeBounds()) {
                drawLayer(it, withSelection)
            }
        }
        else{ drawLayer(canvas, withSelection) }
    }

    override fun drawClearing(canvas: Canvas, withSelection: Boolean) {
        // рисуем фото кистью в режиме CLEAR, вырезая его область
        selectionPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        // The CLEAR mode reaches drawLayer's drawBitmap through selectionPaint, so the photo's
        // rotated area is erased from the canvas.
        drawContent(canvas, withSelection)
        // возвращаем кисти обычный режим
        selectionPaint.xfermode = null
    }

    override fun computeBounds(): RectF {
        // Derived from rotatedRect, so it includes the rotation and is only as current as the last
        // updateRotatedBounds call.
        val rectF = rotatedRect.toRectF()
        return rectF
    }

    override fun onRotate(rotationDetector: RotationGestureDetector): Boolean {
        // Called by rotationDetector during two-finger rotation. It can run in the same move as a
        // pinch, with both acting on this layer.
        angle = angle - rotationDetector.rotation
        updateDrawRect()
        updateRotatedBounds()
        updateHandleRects()
        return true
    }

    override fun applyStyle(styleFile: StyleFile, maskPath: Path, bgScale: Float) {
        // True only for a path inside the asset folder with no uri; the flag is passed to
        // loadStyleFileBitmap.
        val isAsset = styleFile.uri.isEmpty() && styleFile.path.startsWith("file:///android_asset/")
        // Style coordinates use units where canvasWidth equals pageWidth. With canvasWidth 1080
        // and pageWidth 360, x1 = 10 becomes 30px.
        val multiplier = canvasWidth.toFloat() / pageWidth
        val maskRect = RectF(
            styleFile.x1 * multiplier,
            styleFile.y1 * multiplier,
            styleFile.x2 * multiplier,
            styleFile.y2 * multiplier
        )
        // An empty mask falls back to the whole canvas.
        if (maskRect.isEmpty) maskRect.set(0f, 0f, canvasWidth.toFloat(), canvasHeight.toFloat())

        val pp = PhotoPath.create(styleFile.path + styleFile.fileName, styleFile.uri)

        val fileInfo = loadStyleFileBitmap(context, styleFile, isAsset)

        // Bitmap size is capped by the larger canvas side. index comes from the style file info
        // and defaults to 0.
        bitmap = BitmapUtils.loadBitmap(pp, max(canvasWidth, canvasHeight))
        scale = 1f
        index = fileInfo?.angle ?: 0
        angle = styleFile.angle
        // With no bitmap, scale, index and angle are still reset, but photoRect and the handles
        // keep their old values.
        if (bitmap != null) {
            val width = maskRect.width()
            // The scaled width equals the mask width, and the height follows the bitmap's aspect
            // ratio. Placement takes two passes: with a zero offset, updateDrawRect shows where
            // the scaled rect lands, then the offset moves its top-left onto the mask's. A 400x300
            // bitmap and a mask at (30, 50) with width 200 give scale 0.5, a first pass of (100,
            // 75, 300, 225), an offset of (-70, -25) and a final rect of (30, 50, 230, 200).
            scale = width / bitmap!!.width
            offsetX = bitmap!!.width.toFloat()
            offsetY = bitmap!!.height.toFloat()
            rectF.set(0f, 0f, offsetX, offsetY)
            // рисуем на начальной позиции
            originalWidth = 0
            originalHeight = 0
            updateDrawRect()
            // смещаем в нужное положение
            originalWidth = (maskRect.left - photoRect.left).toInt()
            originalHeight = (maskRect.top - photoRect.top).toInt()
            updateDrawRect()
            updateRotatedBounds()
            updateHandleRects()
        }
    }

    companion object {
        private const val NO_POINT_ID = -1
        private const val MIN_SCALE = 0.1f
        private const val MAX_SCALE = 3f

        /**
         * The square root damps the change: spacing growing from 100 to 200 px gives ratio 2 and a
         * scale of about 1.414 times startScale. The result is clamped to the range 0.1 to 3.
         */
        fun computePinchScale(currentDistance: Float, startDistance: Float, startScale: Float): Float {
            val ratio = currentDistance / startDistance
            val rawScale = Math.sqrt(ratio.toDouble()).toFloat() * startScale

            return when {
                rawScale <= MIN_SCALE -> MIN_SCALE
                rawScale >= MAX_SCALE -> MAX_SCALE
                else -> rawScale
            }
        }
    }
}
