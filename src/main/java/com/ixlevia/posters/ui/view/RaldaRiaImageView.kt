/*
 * Shows one bitmap behind a centred grid whose column and row counts follow mode and orientation,
 * dims the area outside the grid, and lets the user pan with one finger and pinch-zoom with two.
 * updateLayout turns mode and orientation into a frame aspect ratio and a base scale at which the
 * bitmap covers that frame, and updateOffsets then limits how far it may shift at the current
 * zoom. Touch handling changes zoom and translation, clampTranslation keeps translation within
 * those limits, and onDraw builds one matrix from all of them. cookie reports the placement with
 * translation expressed relative to the bitmap size.
 */
package com.ixlevia.posters.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import app.raldaria.RaldaRiaCookie
import app.texture.Vector2
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.PhotoPath

class RaldaRiaImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var photoPath: PhotoPath? = null
    private var bitmap: Bitmap? = null
    /**
     * Bitmap size in pixels, used as divisors for scale and for the cookie offsets.
     */
    private var bitmapHeight = 0
    private var bitmapWidth = 0
    /**
     * Translation that centres the base-scaled bitmap in the view; set by updateLayout.
     */
    private var offsetX = 0f
    private var offsetY = 0f
    /**
     * Largest absolute pan on each axis that still keeps the frame covered; depends on zoom and is
     * recomputed by updateOffsets.
     */
    private var maxOffsetX = 0f
    private var maxOffsetY = 0f
    /**
     * Pan in view pixels, applied after zoom and kept within plus or minus maxOffset.
     */
    private var translateX = 0f
    private var translateY = 0f
    private var lastTouchX = 0f
    private var lastTouchY = 0f
    private var secondTouchX = 0f
    private var secondTouchY = 0f

    /**
     * Orientation 1 gives wide frames (aspect ratio above 1) and 0 gives tall ones.
     */
    private var orientation = 1
    /**
     * Mode 0 gives two cells, 1 three cells in a strip, 2 a 2x2 grid, 3 a 3x2 grid and 4 a 3x3
     * grid; other values draw no cells.
     */
    private var mode = 1

    private val bitmapPaint: Paint
    private val linePaint: Paint
    private val shadePaint: Paint

    private val matrix = Matrix()
    private var lineWidth = 1
    /**
     * Factor from bitmap pixels to view pixels at zoom 1.
     */
    private var scale = 1f
    /**
     * Frame width divided by frame height.
     */
    private var aspectRatio = 1f
    /**
     * Pinch zoom; it starts at 1, and a pinch changes it only to a value strictly between 1 and 5.
     */
    private var zoom = 1f

    /**
     * Pointer indices from the touch events; -1 means none has been recorded.
     */
    private var primaryPointerIndex = -1
    private var secondaryPointerIndex = -1
    /**
     * Offset from the second pointer to the primary pointer, before and after a move.
     */
    private var prevVector = Vector2(0f, 0f)
    private var currVector = Vector2(0f, 0f)

    private var isZooming = false

    init {
        // paints initialization
        bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        linePaint = Paint()
        shadePaint = Paint()

        lineWidth = context.resources.getDimensionPixelSize(R.dimen.one_dp)

        linePaint.strokeWidth = lineWidth.toFloat()
        linePaint.color = Color.WHITE
        linePaint.style = Paint.Style.STROKE

        // Dashes 5 px long with 5 px gaps.
        val dashPathEffect = DashPathEffect(floatArrayOf(5f, 5f), 0f)
        linePaint.pathEffect = dashPathEffect

        setLayerType(LAYER_TYPE_SOFTWARE, null)

        // Translucent black, alpha 110 of 255, for the area outside the grid.
        shadePaint.setARGB(110, 0, 0, 0)
    }

    /**
     * dx is the old position minus the new one, so subtracting it makes the image follow the
     * finger: a drag 30 px to the right gives dx = -30 and translateX grows by 30.
     */
    private fun moveBy(dx: Int, dy: Int) {
        translateX -= dx.toFloat()
        translateY -= dy.toFloat()
        clampTranslation()
    }

    private fun clampTranslation() {
        if (translateX > maxOffsetX) {
            translateX = maxOffsetX
        } else if (translateX < -maxOffsetX) {
            translateX = -maxOffsetX
        }
        if (translateY > maxOffsetY) {
            translateY = maxOffsetY
        } else if (translateY < -maxOffsetY) {
            translateY = -maxOffsetY
        }
    }

    /**
     * Translation is in view pixels, so dividing by scale gives bitmap pixels and dividing by the
     * bitmap size gives a fraction: translateX 54, scale 0.27 and width 4000 give 200 / 4000 =
     * 0.05. The !! throws if photoPath is null.
     */
    val cookie: RaldaRiaCookie
        get() {
            val offsetX: Float = translateX / scale / bitmapWidth.toFloat()
            val offsetY: Float = translateY / scale / bitmapHeight.toFloat()
            return RaldaRiaCookie(photoPath!!, orientation, mode, zoom, offsetX, offsetY)
        }

    fun getMode(): Int = mode

    fun getOrientation(): Int = orientation

    private fun drawGrid(canvas: Canvas) {
        val ratio = measuredWidth.toFloat() / measuredHeight
        val n: Int
        val m: Int
        var cellHeight: Float
        // side of one grid cell, fitted to the view's limiting dimension
        if (aspectRatio > ratio) {
            // When the frame is limited by width, the grid spans the full width and the cell side
            // is the width divided by the column count; mode 1 with orientation 1 has 3 columns,
            // so the cell side is width / 3.
            if ((mode == 1 || mode == 0) && orientation == 0)
                cellHeight = measuredWidth.toFloat()
            else if (mode == 3 && orientation == 0 || mode == 2 || mode == 0 && orientation == 1)
                cellHeight = measuredWidth / 2f
            else cellHeight = measuredWidth / 3f
        } else  {
            // When the frame is limited by height, the grid spans the full height, so the cell
            // side is the height divided by the row count.
            if ((mode == 1 || mode == 0) && orientation == 1)
                cellHeight = measuredHeight.toFloat()
            else if (mode == 3 && orientation == 1 || mode == 2 || mode == 0 && orientation == 0)
                cellHeight = measuredHeight / 2f
            else cellHeight = measuredHeight / 3f

        }
        // m is the number of columns and n the number of rows, so m / n matches the aspect ratio
        // that updateLayout sets for the same mode.
        if (mode == 4) {
            m = 3
            n = 3
        }
        else if (mode == 3 && orientation == 1) {
            m = 3
            n = 2
        }
        else if (mode == 1 && orientation == 1) {
            m = 3
            n = 1
        }
        else if (mode == 3 && orientation == 0) {
            m = 2
            n = 3
        }
        else if (mode == 1 && orientation == 0) {
            m = 1
            n = 3
        }
        else if (mode == 0 && orientation == 1) {
            m = 2
            n = 1
        }
        else if (mode == 0 && orientation == 0) {
            m = 1
            n = 2
        }
        else if (mode == 2) {
            m = 2
            n = 2
        } else {
            m = 0
            n = 0
        }
        // Grid is centred on the canvas, which is also the point that onDraw zooms around.
        var left = (canvas.width - m * cellHeight) / 2f
        var right = (canvas.width + m * cellHeight) / 2f
        var top = (canvas.height - n * cellHeight) / 2f
        var bottom = (canvas.height + n * cellHeight) / 2f

        // Pulls the edges in by one line width so the outer lines stay on the canvas.
        if (left < lineWidth) left = lineWidth.toFloat()
        if (top < lineWidth) top = lineWidth.toFloat()
        if (right > canvas.width - lineWidth) right = canvas.width - lineWidth.toFloat()
        if (bottom > canvas.height - lineWidth) bottom = canvas.height - lineWidth.toFloat()

        // Each line is drawn dark and then light, one line width further on, so it looks
        // two-toned. The loops draw only the left or top edge of each cell, and the closing right
        // and bottom edges are drawn after them.
        for (i in 0 until m) {
            linePaint.setARGB(200, 50, 50, 50)
            canvas.drawLine((left + i * cellHeight), top, (left + i * cellHeight), bottom, linePaint)
            linePaint.setARGB(200, 255, 255, 255)
            canvas.drawLine(
                (left + i * cellHeight + lineWidth),
                top,
                (left + i * cellHeight + lineWidth),
                bottom,
                linePaint
            )
        }

        for (i in 0 until n) {
            linePaint.setARGB(200, 50, 50, 50)
            canvas.drawLine(left, top + i * cellHeight, right, top + i * cellHeight, linePaint)
            linePaint.setARGB(150, 255, 255, 255)
            canvas.drawLine(
                left,
                (top + i * cellHeight + lineWidth),
                right,
                (top + i * cellHeight + lineWidth),
                linePaint
            )
        }
        linePaint.setARGB(200, 50, 50, 50)
        canvas.drawLine(right, top, right, bottom, linePaint)
        canvas.drawLine(left, bottom, right, bottom, linePaint)

        linePaint.setARGB(150, 255, 255, 255)
        canvas.drawLine(
            (right - lineWidth), top, (right - lineWidth), bottom,
            linePaint
        )
        canvas.drawLine(
            left, (bottom - lineWidth), right, (bottom - lineWidth),
            linePaint
        )

        // Shades only the bands the grid leaves uncovered: top and bottom when it spans the full
        // width, left and right otherwise.
        if (aspectRatio > measuredWidth.toFloat() / measuredHeight) {
            canvas.drawRect(0f, 0f, canvas.width.toFloat(), top, shadePaint) //top
            canvas.drawRect(0f, bottom, canvas.width.toFloat(), canvas.height.toFloat(), shadePaint) //bottom
        } else {
            canvas.drawRect(0f, 0f, left, canvas.height.toFloat(), shadePaint) //left
            canvas.drawRect(right, 0f, canvas.width.toFloat(), canvas.height.toFloat(), shadePaint) //right
        }
    }

    /**
     * Example: a 1080x1920 view in mode 1, orientation 1 has aspectRatio 3, above the view ratio
     * 0.5625, so the frame is width-limited at 1080x360. A 4000x3000 bitmap (ratio 1.33) then gets
     * scale 1080 / 4000 = 0.27 and is drawn 1080x810.
     */
    private fun updateLayout() {
        if (bitmap == null) {
            return
        }
        aspectRatio = when (mode) {
            0 -> if (orientation == 1) 2f else 1/2f
            1 -> if (orientation == 1) 3f else 1/3f
            3 -> if (orientation == 1) 3f / 2f else 2 / 3f
            else -> 1f
        }
        // In each case the bitmap fills the frame's tighter dimension and overflows the other one,
        // so at zoom 1 and above it never leaves the frame uncovered.
        scale = if (aspectRatio > measuredWidth.toFloat() / measuredHeight) {
            if (aspectRatio >= bitmapWidth.toFloat() / bitmapHeight) {
                measuredWidth.toFloat() / bitmapWidth
            } else {
                measuredWidth.toFloat() / aspectRatio / bitmapHeight
            }
        } else {
            if (aspectRatio <= bitmapWidth.toFloat() / bitmapHeight) {
                measuredHeight.toFloat() / bitmapHeight
            } else {
                measuredHeight.toFloat() * aspectRatio / bitmapWidth
            }
        }
        // Centres the scaled bitmap; in the example above offsetY = (1920 - 810) / 2 = 555.
        offsetX = (measuredWidth - bitmapWidth * scale) / 2
        offsetY = (measuredHeight - bitmapHeight * scale) / 2
        updateOffsets()
    }

    /**
     * w and h are the frame size. In the example, at zoom 1, maxOffsetX = 540 - 540 = 0 and
     * maxOffsetY = 405 - 180 = 225.
     */
    private fun updateOffsets() {
        val w: Float
        val h: Float
        if (aspectRatio > measuredWidth / measuredHeight.toFloat()) {
            w = measuredWidth.toFloat()
            h = w / aspectRatio
        } else {
            h = measuredHeight.toFloat()
            w = h * aspectRatio
        }
        maxOffsetX = bitmapWidth * scale * zoom / 2 - w / 2
        maxOffsetY = bitmapHeight * scale * zoom / 2 - h / 2
    }

    /**
     * Resets zoom and pan because the old limits do not hold for the new frame.
     */
    fun setOrientation(orientation: Int) {
        this.orientation = orientation
        zoom = 1f
        translateY = 0f
        translateX = 0f
        updateLayout()
        invalidate()
    }

    fun setMode(flatsType: Int) {
        mode = flatsType
        zoom = 1f
        translateY = 0f
        translateX = 0f
        updateLayout()
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        if (bitmap == null) {
            return
        }
        if (canvas == null) {
            return
        }
        // Order matters: scale and centre the bitmap first, then zoom about the view centre, which
        // is the frame centre, then pan, so the pan is measured in view pixels.
        matrix.reset()
        matrix.postScale(scale, scale)
        matrix.postTranslate(offsetX, offsetY)
        matrix.postScale(zoom, zoom, width / 2f, height / 2f)
        matrix.postTranslate(translateX, translateY)
        canvas.drawBitmap(bitmap!!, matrix, bitmapPaint)
        drawGrid(canvas)
    }

    /**
     * Scale and offsets depend on the view size, so they are recomputed on every resize.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateLayout()
    }

    /**
     * Always returns true, so this view takes the whole gesture even when no bitmap is set.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        bitmap?.let {
            if (it.isRecycled) {
                return true
            }

            if (event == null) {
                return true
            }

            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    primaryPointerIndex = event.actionIndex
                    lastTouchX = event.getX(primaryPointerIndex)
                    lastTouchY = event.getY(primaryPointerIndex)
                }
                MotionEvent.ACTION_MOVE -> if (isZooming) {
                    if (event.pointerCount == 2) {
                        if (primaryPointerIndex > -1 && primaryPointerIndex < event.pointerCount
                            && secondaryPointerIndex > -1 && secondaryPointerIndex < event.pointerCount
                        ) {
                            prevVector.x = lastTouchX - secondTouchX
                            prevVector.y = lastTouchY - secondTouchY
                            lastTouchX = event.getX(primaryPointerIndex)
                            lastTouchY = event.getY(primaryPointerIndex)

                            secondTouchX = event.getX(secondaryPointerIndex)
                            secondTouchY = event.getY(secondaryPointerIndex)

                            currVector.x = lastTouchX - secondTouchX
                            currVector.y = lastTouchY - secondTouchY

                            // Uses the ratio of the pointer spacing now to its spacing before,
                            // halved: a spread from 200 to 220 px gives a ratio of 1.1 and adds
                            // 0.05 to the zoom.
                            val scale = (currVector.length() / prevVector.length()).toFloat()
                            val targetZoom = zoom + (scale - 1f) / 2
                            // A step that leaves the range is dropped, not clamped: at zoom 1.02 a
                            // ratio of 0.9 gives 0.97, so the zoom stays at 1.02.
                            if (targetZoom > 1f && targetZoom < 5f) {
                                zoom = targetZoom

                                // Zooming changes the limits, so the pan is clamped again at once.
                                updateOffsets()
                                clampTranslation()
                            }
                        }
                    }
                } else {
                    // Pans with the first pointer's coordinates, and the deltas are cut to whole
                    // pixels.
                    val x = event.x
                    val y = event.y
                    moveBy((lastTouchX - x).toInt(), (lastTouchY - y).toInt())
                    lastTouchX = x
                    lastTouchY = y
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isZooming = false
                // A pinch starts only when exactly two pointers are down.
                MotionEvent.ACTION_POINTER_DOWN -> {
                    if (event.pointerCount == 2) {
                        secondaryPointerIndex = event.actionIndex
                        secondTouchX = event.getX(secondaryPointerIndex)
                        secondTouchY = event.getY(secondaryPointerIndex)
                        isZooming = true
                    }
                }
                // Re-anchors the pan to the finger that stays down, so the next move does not
                // jump.
                MotionEvent.ACTION_POINTER_UP -> if (event.pointerCount == 2) {
                    isZooming = false
                    if (event.actionIndex == secondaryPointerIndex) {
                        lastTouchX = event.getX(primaryPointerIndex)
                        lastTouchY = event.getY(primaryPointerIndex)
                    } else {
                        primaryPointerIndex = secondaryPointerIndex
                        lastTouchX = event.getX(secondaryPointerIndex)
                        lastTouchY = event.getY(secondaryPointerIndex)
                    }
                }
                else -> {}
            }
            invalidate()
        }
        return true
    }

    companion object {

    }
}
