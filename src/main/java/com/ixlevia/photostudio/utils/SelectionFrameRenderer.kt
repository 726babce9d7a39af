/*
 * Draws selection chrome for a rectangle on a Canvas: a stroked border, four edge handle bars,
 * corner bitmaps and corner icons. The colour and both paints are built once from app resources
 * when the object is first used. The icons and the corner bitmap load lazily on the first corner
 * draw and reload only if the corner bitmap has been recycled. drawCorners delegates to
 * drawRotatedCorners, which places each icon through drawIcon, while the border and the handles
 * are separate calls. handleOffset and handleLength are public mutable fields shared by every
 * caller.
 */
package com.ixlevia.photostudio.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import app.core.Lib
import com.ixlevia.lib.R

/** Renders a selection border, edge handles and the corner rotate/resize/close icons
 *  around a rectangle. */
object SelectionFrameRenderer {

    /**
     * Read once at object initialization and shared by the stroke and fill paints.
     */
    private val selectionColor = Lib.getAppContext().resources.getColor(R.color.selection_color)

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = Lib.getAppContext().resources.getDimension(R.dimen.one_dp)
        color = selectionColor
    }

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        style = Paint.Style.FILL
        color = selectionColor
    }

    /**
     * Null until loadIcons runs; drawRotatedCorners dereferences these with !! after calling it.
     */
    private var rotateIcon: Drawable? = null
    private var resizeIcon: Drawable? = null
    private var closeIcon: Drawable? = null
    private var cornerBitmap: Bitmap? = null

    /** Half thickness and half length of the handles drawn by [drawEdgeHandles]. */
    @JvmField
    var handleOffset: Int = Lib.getAppContext().resources
        .getDimensionPixelSize(R.dimen.one_dp) * 5
    /**
     * With one_dp at 3px, handleOffset is 15 and handleLength 30, so each handle is 30px thick and
     * 60px long.
     */
    @JvmField
    var handleLength: Int = Lib.getAppContext().resources
        .getDimensionPixelSize(R.dimen.one_dp) * 10

    /**
     * Only the corner bitmap is checked, so all four resources are reloaded together when it is
     * missing or recycled.
     */
    private fun loadIcons() {
        if (cornerBitmap != null && !cornerBitmap!!.isRecycled) return
        val resources = Lib.getAppContext().resources
        rotateIcon = BitmapCache.loadDrawable(resources, R.drawable.rotate, true)
        resizeIcon = BitmapCache.loadDrawable(resources, R.drawable.resize, true)
        closeIcon = BitmapCache.loadDrawable(resources, R.drawable.alert_close, true)
        cornerBitmap = BitmapCache.getCornerBitmap(resources)
    }

    /** Draws the corner bitmaps and the rotate / resize icons without any rotation. */
    @JvmStatic
    fun drawCorners(canvas: Canvas, pictRect: RectF) {
        drawRotatedCorners(canvas, pictRect, 0, 0f, false)
    }

    /** Draws the corner bitmaps and the rotate / resize icons at each corner of [pictRect].
     *  [rotation] (degrees) turns the icons and, when not a multiple of 180, swaps which
     *  corners get the rotate and resize icons. [angle] (degrees) rotates each icon around
     *  its corner. If [flipped] is set, the top-right corner shows the close icon. */
    @JvmStatic
    fun drawRotatedCorners(
        canvas: Canvas,
        pictRect: RectF,
        rotation: Int = 0,
        angle: Float = 0f,
        flipped: Boolean = false
    ) {
        loadIcons()
        // Half the bitmap width is subtracted on both axes, so a 24px-wide corner bitmap is drawn
        // from (left - 12, top - 12) and its centre lands on the corner when it is square.
        val cornerOffset = cornerBitmap!!.width / 2
        // drawIcon extends bounds by this amount on each side of the corner, so a 48x48 icon gives
        // 16 and is drawn 32x32, two thirds of its intrinsic size.
        val iconIntrinsicSize = rotateIcon!!.intrinsicWidth / 3
        val iconIntrinsicWidth = iconIntrinsicSize
        val iconIntrinsicHeight = rotateIcon!!.intrinsicHeight / 3
        val topLeftX = pictRect.left - cornerOffset
        val topLeftY = pictRect.top - cornerOffset
        val topRightX = pictRect.right - cornerOffset
        val bottomY = pictRect.bottom - cornerOffset

        canvas.drawBitmap(cornerBitmap!!, topLeftX, topLeftY, fillPaint)
        canvas.drawBitmap(cornerBitmap!!, topRightX, topLeftY, fillPaint)
        canvas.drawBitmap(cornerBitmap!!, topLeftX, bottomY, fillPaint)
        canvas.drawBitmap(cornerBitmap!!, topRightX, bottomY, fillPaint)

        // For rotation 90, the rotate icons at top-left and bottom-right turn 270 degrees and the
        // resize icons turn 90. A rotation of 180 falls into the else branch, where the icons are
        // not turned.
        if (rotation % 180 != 0) {
            // Rotation not a multiple of 180: rotate and resize icons trade corners.
            drawIcon(canvas, rotateIcon!!,  pictRect.left,  pictRect.top,
                iconIntrinsicWidth, iconIntrinsicHeight, 360 - rotation, angle)
            if (flipped) {
                drawIcon(canvas, closeIcon!!,  pictRect.right, pictRect.top,
                    iconIntrinsicWidth, iconIntrinsicHeight, rotation, angle)
            } else {
                drawIcon(canvas, resizeIcon!!, pictRect.right, pictRect.top,
                    iconIntrinsicWidth, iconIntrinsicHeight, rotation, angle)
            }
            drawIcon(canvas, rotateIcon!!,  pictRect.right,  pictRect.bottom,
                iconIntrinsicWidth, iconIntrinsicHeight, 360 - rotation, angle)
            drawIcon(canvas, resizeIcon!!, pictRect.left,  pictRect.bottom,
                iconIntrinsicWidth, iconIntrinsicHeight, rotation, angle)
        } else {
            // Identity — fixed TL=resize, TR=rotate, BR=resize, BL=rotate.
            drawIcon(canvas, resizeIcon!!, pictRect.left,  pictRect.top,
                iconIntrinsicWidth, iconIntrinsicHeight, 0, angle)
            // flipped only swaps the top-right icon; the other three corners are unchanged.
            if (flipped) {
                drawIcon(canvas, closeIcon!!, pictRect.right, pictRect.top,
                    iconIntrinsicWidth, iconIntrinsicHeight, 0, angle)
            } else {
                drawIcon(canvas, rotateIcon!!, pictRect.right, pictRect.top,
                    iconIntrinsicWidth, iconIntrinsicHeight, 0, angle)
            }
            drawIcon(canvas, resizeIcon!!, pictRect.right, pictRect.bottom,
                iconIntrinsicWidth, iconIntrinsicHeight, 0, angle)
            drawIcon(canvas, rotateIcon!!, pictRect.left,  pictRect.bottom,
                iconIntrinsicWidth, iconIntrinsicHeight, 0, angle)
        }
    }

    /**
     * Centres the drawable on (x, y) with bounds extending iconIntrinsicWidth and
     * iconIntrinsicHeight on each side, truncated to Int. angle spins the whole canvas around that
     * point and is undone by the opposite rotation, while iconRotation turns around the bounds'
     * centre inside save and restore.
     */
    @JvmStatic
    fun drawIcon(
        canvas: Canvas,
        drawable: Drawable,
        x: Float,
        y: Float,
        iconIntrinsicWidth: Int,
        iconIntrinsicHeight: Int,
        iconRotation: Int,
        angle: Float
    ) {
        if (angle != 0f) canvas.rotate(angle, x, y)
        drawable.setBounds(
            (x - iconIntrinsicWidth).toInt(),
            (y - iconIntrinsicHeight).toInt(),
            (x + iconIntrinsicWidth).toInt(),
            (y + iconIntrinsicHeight).toInt()
        )
        if (iconRotation != 0) {
            canvas.save()
            canvas.rotate(iconRotation.toFloat(), drawable.bounds.centerX().toFloat(),
                drawable.bounds.centerY().toFloat())
            drawable.draw(canvas)
            canvas.restore()
        } else {
            drawable.draw(canvas)
        }
        // Reverses the earlier rotation so that later drawing on this canvas is not left rotated.
        if (angle != 0f) canvas.rotate(-angle, x, y)
    }

    /** Draws the border rectangle with the stroke paint. */
    @JvmStatic
    fun drawBorder(canvas: Canvas, pictRect: RectF) {
        // Android strokes straddle the path, so half of the one-dp line falls outside pictRect.
        canvas.drawRect(pictRect, strokePaint)
    }

    /** Renders the four side-edge handle rectangles. */
    @JvmStatic
    fun drawEdgeHandles(canvas: Canvas, pictRect: RectF) {
        // Left and right handles are vertical bars centred on the side midpoints; top and bottom
        // handles are horizontal bars centred on the top and bottom midpoints.
        canvas.drawRect(pictRect.left - handleOffset, pictRect.centerY() - handleLength,
            pictRect.left + handleOffset, pictRect.centerY() + handleLength, fillPaint)
        canvas.drawRect(pictRect.right - handleOffset, pictRect.centerY() - handleLength,
            pictRect.right + handleOffset, pictRect.centerY() + handleLength, fillPaint)
        canvas.drawRect(pictRect.centerX() - handleLength, pictRect.top - handleOffset,
            pictRect.centerX() + handleLength, pictRect.top + handleOffset, fillPaint)
        canvas.drawRect(pictRect.centerX() - handleLength, pictRect.bottom - handleOffset,
            pictRect.centerX() + handleLength, pictRect.bottom + handleOffset, fillPaint)
    }
}
