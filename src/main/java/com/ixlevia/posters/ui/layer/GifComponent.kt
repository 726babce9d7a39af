/*
 * Shows a decoded GIF as a layer on the poster canvas that can be dragged, zoomed and rotated.
 * Construction loads the movie and places it; after that, zoom and offsetX/offsetY feed
 * updateTransform, which gives the unrotated transformedBounds and the rotated handle polygon, and
 * updateHandles turns the polygon corners into four touch rectangles. onTouchEvent and the
 * RotationGestureDetector callback change zoom, offsets and rotation. draw renders the current
 * frame rotated about the layer's center. createCookie and applyCookie convert the placement to
 * and from fractions of the canvas size.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Movie
import android.graphics.RectF
import android.view.MotionEvent
import com.ixlevia.photostudio.utils.BitmapCache
import com.ixlevia.photostudio.utils.FileIOTools
import com.ixlevia.photostudio.utils.RotationGestureDetector
import com.ixlevia.photostudio.utils.SelectionFrameRenderer
import com.ixlevia.photostudio.visual.components.GridPainter
import com.ixlevia.posters.data.cookie.GifCookie
import app.texture.TransformPolygon
import logging.Logger
import java.util.Observable
import java.util.UUID
import kotlin.math.pow
import kotlin.math.sqrt

class GifComponent(
    context: Context,
    private val path: String,
    private val uri: String,
    val centerX: Float,
    val centerY: Float,
    val targetWidth: Int,
    private var rotation: Float,
    scale: Float,
    private val canvasWidth: Int,
    private val canvasHeight: Int
) : Observable(),
    RotationGestureDetector.RotationListener {
    /**
     * Only copied into and out of cookies; drawing and hit tests use zoom instead.
     */
    var scale = 0f
        private set

    /**
     * Factor applied about the center of bounds. Gestures keep it between 0.1 and 2.5 through
     * computeScale, but loadMovie and applyCookie do not clamp it.
     */
    private var zoom: Float
    var duration = 0
        private set
    /**
     * Movie time in milliseconds that drawMovie passes to Movie.setTime.
     */
    private var frameTime: Int
    /**
     * Wall-clock time of the first advanceFrame since the last reset; 0 means the clock has not
     * started yet.
     */
    private var startTime: Long
    private var rotationAtStart = 0f
    private var startScale: Float
    /**
     * Holds the pointer index from getActionIndex (not a pointer id) and is passed straight to
     * getX and getY.
     */
    private var primaryPointer = -1
    private var secondaryPointer = -1
    /**
     * Last position of the primary finger. A drag subtracts it from each move, and the
     * corner-scale and two-finger branches measure their starting distance from it.
     */
    private var touchX: Float
    private var touchY: Float
    private var pinchX = 0f
    private var pinchY = 0f
    /**
     * Touch-down point that the rotate branch measures its angle from.
     */
    private var lastX: Float
    private var lastY: Float
    /**
     * Translation applied after zoom, in canvas pixels.
     */
    private var offsetX: Float
    private var offsetY: Float
    private var rotating: Boolean
    private var pinching: Boolean
    private var twoFingerActive: Boolean
    private var pingPong: Boolean
    private var animating = false
    /**
     * When true, a selected layer also gets corner marks drawn; the border is drawn whenever the
     * layer is selected.
     */
    private var showBorder: Boolean

    /**
     * Native movie size with its top-left at the origin, set once by loadMovie.
     */
    private val bounds = RectF()
    /**
     * Bounds after zoom and offset but before rotation; rotation is applied only to the handles
     * and to the canvas in draw.
     */
    val transformedBounds = RectF()
    /**
     * updateHandles reads its point pairs 0-1, 2-3, 4-5 and 6-7 as the top-left, top-right,
     * bottom-right and bottom-left corners after rotation.
     */
    private val handles = TransformPolygon()
    private val handleSize: Int
    private val topLeftHandle: RectF
    private val topRightHandle: RectF
    private val bottomLeftHandle: RectF
    private val bottomRightHandle: RectF
    private val rotationDetector: RotationGestureDetector
    private val matrix: Matrix
    private var movie: Movie? = null

    /**
     * If opening or decoding fails, the error is logged and movie stays null, so draw later does
     * nothing. A null stream also leaves movie null, and the second block then returns early.
     */
    private fun loadMovie(context: Context) {
        try {
            FileIOTools.openStream(context, path, uri)?.use { ins -> movie = Movie.decodeStream(ins) }
        } catch (e: Exception) {
            Logger.e(e)
            return
        }

        try {
            val movie1 = movie ?: return
            duration = movie1.duration()
            // The layer first shows the middle frame rather than the first one.
            frameTime = duration / 2
            bounds[0f, 0f, movie1.width().toFloat()] = movie1.height().toFloat()

            if (targetWidth > 0) {
                // Example: a movie 200 wide with targetWidth 400 gives zoom 2. Scaling about the
                // center moves temp.left to -100, so offsetX becomes centerX + 100 and the scaled
                // left edge lands exactly on centerX.
                zoom = targetWidth.toFloat() / movie1.width()

                val temp = RectF(bounds)
                matrix.reset()
                matrix.preScale(
                    zoom,
                    zoom,
                    bounds.centerX(),
                    bounds.centerY()
                )
                matrix.mapRect(temp)

                // The offset puts the scaled rectangle's top-left corner at (centerX, centerY).
                offsetX = centerX - temp.left
                offsetY = centerY - temp.top

                updateTransform()
            } else {
                // With no target width, zoom stays 1 and the movie is centered. For example, a
                // 1080-wide canvas and a 200-wide movie give offsetX 440.
                offsetX = (canvasWidth - bounds.width()) / 2f
                offsetY = (canvasHeight - bounds.height()) / 2f

                updateTransform()
            }
        } catch (e: Exception) {
            Logger.e(e)
        }
    }

    /**
     * The detector is fed from onTouchEvent. The angle is subtracted, matching the negated angle
     * in the corner-rotate branch.
     */
    override fun onRotate(detector: RotationGestureDetector): Boolean {
        rotation -= detector.rotation
        updateTransform()
        updateHandles()
        return true
    }

    private fun drawMovie(canvas: Canvas) {
        // Translating and then scaling about the bounds center reproduces the matrix in
        // updateTransform, so the drawn frame fills transformedBounds. Rotation is already on the
        // canvas from draw.
        canvas.translate(offsetX, offsetY)
        canvas.scale(zoom, zoom, bounds.centerX(), bounds.centerY())

        if (movie != null) {
            movie!!.setTime(frameTime)
            movie!!.draw(canvas, 0f, 0f)
        }
    }

    /**
     * Each handle extends twice handleSize outward from its corner and handleSize/2 inward, using
     * integer division. With handleSize 40, the top-left handle spans from the corner minus 80 to
     * the corner plus 20. The rectangles are axis-aligned around the rotated corners.
     */
    private fun updateHandles() {
        topLeftHandle[handles.points[0] - handleSize * 2f, handles.points[1] - handleSize * 2f,
                handles.points[0] + handleSize / 2] = handles.points[1] + handleSize / 2
        topRightHandle[handles.points[2] - handleSize / 2, handles.points[3] - handleSize * 2f,
                handles.points[2] + handleSize * 2f] = handles.points[3] + handleSize / 2
        bottomLeftHandle[handles.points[6] - handleSize * 2f, handles.points[7] - handleSize / 2,
                handles.points[6] + handleSize / 2] = handles.points[7] + handleSize * 2f
        bottomRightHandle[handles.points[4] - handleSize / 2, handles.points[5] - handleSize / 2,
                handles.points[4] + handleSize * 2f] = handles.points[5] + handleSize * 2f
    }

    /**
     * preScale before postTranslate means zoom acts about the native center and the offset is
     * added afterwards. Reversing the order would scale the offset too.
     */
    private fun updateTransform() {
        transformedBounds.set(bounds)

        matrix.reset()
        matrix.preScale(
            zoom,
            zoom,
            bounds.centerX(),
            bounds.centerY()
        )
        matrix.postTranslate(offsetX, offsetY)
        matrix.mapRect(transformedBounds)

        handles.setPointsFromRect(transformedBounds)
        handles.setPivot(transformedBounds.centerX(), transformedBounds.centerY())
        handles.rotate(rotation)
    }

    /**
     * The cookie rectangle holds fractions of the canvas; a left of 0.25 on a 1080 canvas becomes
     * 270. Only the width sets zoom, so the movie keeps its own aspect ratio. This relies on
     * bounds having been filled by a successful load.
     */
    fun applyCookie(cookie: GifCookie) {
        val rect = RectF(cookie.rect)
        rect.left *= canvasWidth.toFloat()
        rect.top *= canvasHeight.toFloat()
        rect.right *= canvasWidth.toFloat()
        rect.bottom *= canvasHeight.toFloat()

        val temp = RectF(bounds)
        zoom = rect.width() / bounds.width()

        matrix.reset()
        matrix.preScale(
            zoom,
            zoom,
            bounds.centerX(),
            bounds.centerY()
        )
        matrix.mapRect(temp)

        // Places the scaled rectangle's top-left at the cookie rectangle's top-left, mirroring
        // createCookie.
        offsetX = rect.left - temp.left
        offsetY = rect.top - temp.top
        rotation = cookie.rotation
        this.scale = cookie.scale

        updateTransform()
        updateHandles()
    }

    fun removeAllObservers() {
        deleteObservers()
    }

    /**
     * The canvas is rotated about the layer center so that the border, corners and frame all turn
     * together. Observers are notified on every draw while the layer is selected or pingPong is
     * set.
     */
    fun draw(canvas: Canvas, selected: Boolean) {
        if (movie == null) return

        if (animating) {
            advanceFrame()
        }

        canvas.save()
        canvas.rotate(
            rotation,
            transformedBounds.centerX(),
            transformedBounds.centerY()
        )
        if (selected) {
            SelectionFrameRenderer.drawBorder(canvas, transformedBounds)
            if (showBorder) {
                SelectionFrameRenderer.drawCorners(canvas, transformedBounds)
            }
        }

        drawMovie(canvas)
        canvas.restore()

        if (selected || pingPong) {
            notifyChanged()
        }
    }

    /**
     * Stores the unrotated rectangle as canvas fractions plus a separate rotation. Each call
     * creates a new random UUID.
     */
    fun createCookie(): GifCookie {
        val rect = RectF(transformedBounds)
        rect.left /= canvasWidth.toFloat()
        rect.top /= canvasHeight.toFloat()
        rect.right /= canvasWidth.toFloat()
        rect.bottom /= canvasHeight.toFloat()

        return GifCookie(path, uri, rect, rotation, duration, scale, UUID.randomUUID())
    }

    fun notifyChanged() {
        setChanged()
        notifyObservers()
    }

    /**
     * Geometry is rebuilt first so that changes made without a touch, such as applyCookie, are
     * reflected. The body test uses the unrotated bounds.
     */
    fun hitTest(event: MotionEvent): Boolean {
        updateTransform()
        updateHandles()

        val x = event.getX()
        val y = event.getY()

        return topLeftHandle.contains(x, y)
                || topRightHandle.contains(x, y)
                || bottomLeftHandle.contains(x, y)
                || bottomRightHandle.contains(x, y)
                || transformedBounds.contains(x, y)
    }

    /**
     * The rotation detector sees every event before the branches below. The method always returns
     * true.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        rotationDetector.onTouchEvent(event)

        when (event.getActionMasked()) {
            MotionEvent.ACTION_DOWN -> {
                primaryPointer = event.getActionIndex()
                touchX = event.getX(primaryPointer)
                touchY = event.getY(primaryPointer)

                updateTransform()
                updateHandles()

                // The top-left and bottom-right handles scale the layer; the top-right and
                // bottom-left handles rotate it. A touch anywhere else leaves both flags false, so
                // the next moves drag the layer.
                if (topLeftHandle.contains(touchX, touchY) || bottomRightHandle.contains(touchX, touchY)) {
                    pinching = true
                    startScale = zoom
                    lastX = touchX
                    lastY = touchY
                } else if (topRightHandle.contains(touchX, touchY) || bottomLeftHandle.contains(touchX, touchY)) {
                    rotating = true
                    rotationAtStart = rotation
                    lastX = touchX
                    lastY = touchY
                } else if (transformedBounds.contains(touchX, touchY)) {
                    lastX = touchX
                    lastY = touchY
                }
            }

            // Reacts only when this finger makes exactly two pointers; a third finger is ignored.
            // startScale records zoom so the pinch scales relative to it.
            MotionEvent.ACTION_POINTER_DOWN -> if (event.getPointerCount() == 2) {
                secondaryPointer = event.getActionIndex()
                pinchX = event.getX(secondaryPointer)
                pinchY = event.getY(secondaryPointer)

                twoFingerActive = true
                startScale = zoom
            }

            MotionEvent.ACTION_POINTER_UP -> if (event.getPointerCount() == 2) {
                twoFingerActive = false
                // If the second finger lifts, the drag continues from the remaining finger's
                // current position instead of jumping. If the first finger lifts, the second
                // becomes primary.
                if (event.getActionIndex() == secondaryPointer) {
                    if (primaryPointer > -1 && primaryPointer < event.getPointerCount()) {
                        touchX = event.getX(primaryPointer)
                        touchY = event.getY(primaryPointer)
                    } else {
                        touchX = event.getX(0)
                        touchY = event.getY(0)
                    }
                } else {
                    primaryPointer = secondaryPointer
                    touchX = event.getX(secondaryPointer)
                    touchY = event.getY(secondaryPointer)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                GridPainter.showGrid()
                // Two-finger zoom is checked before the corner-handle modes, so it wins when both
                // apply.
                if (twoFingerActive && event.getPointerCount() == 2) {
                    val initialDistance: Float = sqrt(
                        (touchX - pinchX).toDouble().pow(2.0) + (touchY - pinchY).toDouble().pow(2.0)
                    )
                        .toFloat()
                    val currentDistance: Float = sqrt(
                        (event.getX(primaryPointer) - event.getX(secondaryPointer)).toDouble().pow(2.0)
                                + (event.getY(primaryPointer) - event.getY(secondaryPointer)).toDouble().pow(2.0)
                    )
                        .toFloat()

                    // Example: the fingers start 100 apart and end 400 apart with startScale 1,
                    // giving sqrt(4) × 1 = 2.
                    zoom = computeScale(currentDistance, initialDistance, startScale)
                } else if (pinching) {
                    // Calculate the initial distance from the centre of the sprite
                    val initialDistance: Float = sqrt(
                        (touchX - transformedBounds.centerX()).toDouble().pow(2.0) + (touchY - transformedBounds.centerY())
                            .toDouble().pow(2.0)
                    )
                        .toFloat()

                    // Calculate the distance from the centre to the finger now
                    val distanceNow: Float = sqrt(
                        (event.getX() - transformedBounds.centerX()).toDouble().pow(2.0) + (event.getY() - transformedBounds.centerY())
                            .toDouble().pow(2.0)
                    )
                        .toFloat()

                    // Set the scale ratio based on a comparison of original distance and the distance now
                    zoom = computeScale(distanceNow, initialDistance, startScale)
                } else if (rotating) {
                    // Calculate a rotation value based on start and end positions of the motion event
                    rotation = -(rotationDetector.getRotationAngle( // pivot point (rotate around object center point)
                        transformedBounds.centerX(), transformedBounds.centerY(),  // first touch position
                        lastX, lastY,  // pivot point
                        transformedBounds.centerX(), transformedBounds.centerY(),  // second (current) touch position
                        event.getX(), event.getY()
                    )

                            - rotationAtStart)
                } else if (!twoFingerActive) {
                    // Adds the finger's movement since the last event, e.g. touchX 100 and event x
                    // 130 add 30 to offsetX. touchX is then updated so each move applies only its
                    // own step.
                    offsetX -= touchX - event.getX()
                    offsetY -= touchY - event.getY()

                    touchX = event.getX()
                    touchY = event.getY()
                }

                // Recomputed after every move so that hitTest-free drawing and the handles follow
                // the gesture.
                updateTransform()
                updateHandles()
            }

            // Only the mode flags are cleared; the pointer indices keep their values until the
            // next down.
            MotionEvent.ACTION_UP -> {
                GridPainter.hideGrid()
                // Reset while no longer touched
                pinching = false
                rotating = false
                twoFingerActive = false
            }
        }
        return true
    }

    /**
     * Restarts the animation clock and jumps to the middle frame when on, or to the start when
     * off.
     */
    fun setPingPong(value: Boolean) {
        pingPong = value
        startTime = 0
        frameTime = if (pingPong) duration / 2 else 0
    }

    fun setShowBorder(value: Boolean) {
        showBorder = value
    }

    /**
     * Resets the shown frame to the middle but not startTime, so an already-started clock keeps
     * counting.
     */
    fun setAnimating(value: Boolean) {
        animating = value
        frameTime = duration / 2
    }

    /**
     * Loops by taking elapsed time modulo duration; with duration 1200 and 2500 ms elapsed, the
     * frame time is 100. A duration of 0 leaves the frame unchanged.
     */
    fun advanceFrame() {
        val time = System.currentTimeMillis()
        if (startTime == 0L) {
            startTime = time
        }

        if (duration != 0) {
            frameTime = ((time - startTime) % duration).toInt()
        }
    }

    /**
     * Runs after the property initializers. loadMovie must stay last because it uses matrix,
     * bounds, the handles and the offsets set above.
     */
    init {
        this.scale = scale
        zoom = 1f
        startTime = 0L
        frameTime = 0
        touchX = 0f
        touchY = 0f
        lastX = 0f
        lastY = 0f
        offsetX = 0f
        offsetY = 0f
        rotating = false
        pinching = false
        twoFingerActive = false
        pingPong = false
        showBorder = true

        startScale = 1f

        rotationDetector = RotationGestureDetector(this)

        matrix = Matrix()

        // The !! throws if the cache returns no corner bitmap.
        handleSize = BitmapCache.getCornerBitmap(context.getResources())!!.getWidth()

        topLeftHandle = RectF()
        topRightHandle = RectF()
        bottomLeftHandle = RectF()
        bottomRightHandle = RectF()

        loadMovie(context)
    }

    companion object {
        fun computeScale(distanceNow: Float, initialDistance: Float, startValue: Float): Float {
            // The square root damps the response, so four times the distance only doubles the
            // scale. Example: 400 over 100 with a start of 1.5 gives 3, which is clamped to 2.5.
            // An initial distance of 0 gives infinity, which clamps to 2.5.
            var scale = sqrt(distanceNow / initialDistance) * startValue
            if (scale <= 0.1f) {
                scale = 0.1f
            } else if (scale >= 2.5f) {
                scale = 2.5f
            }
            return scale
        }
    }
}
