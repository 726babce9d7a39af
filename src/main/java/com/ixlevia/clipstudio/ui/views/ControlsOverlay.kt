/*
 * Draws a trim-range overlay above a clip preview: two drag handles bound a selection, the area
 * outside it is dimmed, the frame between the handles is hollowed out, and a white marker with an
 * mm:ss label shows the playback position. Handle positions are stored as pixel x values in
 * leftPoint and rightPoint, and leftPin and rightPin turn them into fractions of the width minus
 * two handle widths. A touch either drags a handle, reporting through TrackingListener and moving
 * progressControl onto that handle's pin, or scrubs inside the selection through
 * ProgressControlListener. onLayout sets the handles' vertical centre and viewBounds, which hit
 * tests, drawing and the label clamp all rely on.
 */
package com.ixlevia.clipstudio.ui.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.ixlevia.clipstudio.ui.activities.BasePreviewActivity
import com.ixlevia.lib.R
import com.ixlevia.photostudio.utils.SystemUtils

import java.text.SimpleDateFormat
import java.util.TimeZone

import kotlin.math.max
import kotlin.math.min

class ControlsOverlay : View {
    /**
     * Receives handle drags only: start on the down that grabs a handle, changed on each move,
     * stopped on up or cancel, each with the current progressControl.
     */
    interface TrackingListener {
        fun onTrackingStarted(position: Float)
        fun onTrackingStopped(position: Float)
        fun onTrackingChanged(position: Float)
    }

    private var trackingListener: TrackingListener?

    constructor(context: Context) : super(context) {
        this.trackingListener = null
        loadResources(context, null)
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        this.trackingListener = null
        loadResources(context, attrs)
    }

    private var dragControlDrawable: Drawable? = null
    private var dragControlSize: Int = 0
    private var oneDp: Int = 0
    private var borderWidth: Int = 0
    var borderSize: Float = 0f
    var borderSizeHalf: Float = 0f
    var bgColor: Int = 0
    private var positionWidth: Int = 0
    private lateinit var paint: Paint
    private lateinit var paintText: Paint
    var selectionColor: Int = Color.BLACK
    var radius: Int = 0
    var heightTime: Int = 0
    private var textSize: Float = 0f
    var heightTimeOffsetBottom: Int = 0

    private var duration: Long = 0
    /**
     * Becomes true once pins are set from outside or a touch is handled; after that onLayout keeps
     * the handles' x instead of resetting them to the view edges.
     */
    private var positionSet: Boolean = false
    /**
     * Fraction of the track that starts one handle width in from the left and ends one handle
     * width before the right edge. Every assignment rebuilds the time label and redraws, so
     * several assignments in one touch event each repeat that work.
     */
    var progressControl: Float = 0f
        set(value) {
            field = value
            updateTimeLabel()
            invalidate()
        }
    /**
     * Refers to leftPoint or rightPoint by identity while a handle is dragged, and is null
     * otherwise, including during a scrub.
     */
    private var activePoint: Point? = null
    private val viewBounds = Rect()
    private val selectionRect = Rect()
    private val innerRect = RectF()
    private val positionRect = RectF()
    private val hitRect = RectF()
    private val leftPoint = Point()
    private val rightPoint = Point()

    /**
     * Before layout, when width is 0, the screen width is used, matching setPinPositions so stored
     * x values and pins stay consistent.
     */
    val leftPin: Float
        get() {
            val w = if (width == 0) resources.displayMetrics.widthPixels.toFloat() else width.toFloat()
            return leftPoint.x / (w - dragControlSize * 2)
        }

    val rightPin: Float
        get() {
            val w = if (width == 0) resources.displayMetrics.widthPixels.toFloat() else width.toFloat()
            return (rightPoint.x - dragControlSize * 2) / (w - dragControlSize * 2)
        }

    var progressControlListener: BasePreviewActivity.ProgressControlListener? = null

    fun setOnTrackingListener(listener: TrackingListener?) {
        trackingListener = listener
    }

    fun setDuration(duration: Long) {
        this.duration = duration
        updateTimeLabel()
        invalidate()
    }

    /**
     * Example: width 1000 and handle size 50 give a usable span of 900; pins 0.2 and 0.8 store x
     * values 180 and 820, and leftPin and rightPin read them back as 180/900 = 0.2 and (820 -
     * 100)/900 = 0.8.
     */
    fun setPinPositions(left: Float, right: Float) {
        positionSet = true
        val w = if (width == 0) resources.displayMetrics.widthPixels.toFloat() else width.toFloat()
        // On the scale leftPin and rightPin read: rightPoint stores the right handle's outer
        // edge, two handle widths past its position on that scale.
        leftPoint.x = (left * (w - dragControlSize * 2)).toInt()
        rightPoint.x = (right * (w - dragControlSize * 2)).toInt() + dragControlSize * 2
        updateTimeLabel()
        invalidate()
    }

    private val clearXfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private val dimColor = Color.BLACK

    /**
     * The label is measured from this fixed template rather than from the current text, so its box
     * keeps one size as the digits change.
     */
    private val measureText = "mm:ss"

    // The formatted value is an elapsed time, so no zone offset may be applied
    private val timeFormatter = SimpleDateFormat("mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
    private var timeText = ""
    private val timeBounds = Rect()

    /**
     * DateFormat formats a Number as milliseconds, so with duration 90000 and progress 0.5 the
     * text becomes 00:45. The box is moved to the origin, centred on the marker's x and centred
     * vertically in the heightTime band above the selection. Nothing is updated while duration is
     * 0.
     */
    private fun updateTimeLabel() {
        if (duration == 0L) return
        timeText = timeFormatter.format(duration * progressControl)
        paintText.textSize = textSize
        paintText.getTextBounds(measureText, 0, measureText.length, timeBounds)
        val centerX = (dragControlSize + progressControl * (width - dragControlSize * 2)).toInt()
        timeBounds.offset(-timeBounds.left, -timeBounds.top)
        timeBounds.offset(-timeBounds.width() / 2 + centerX, (heightTime - timeBounds.height()) / 2)

        // Keeps the label inside the view horizontally; before onLayout, viewBounds is empty, so
        // the right-hand clamp uses 0.
        if (timeBounds.left < 0) {
            timeBounds.offset(-timeBounds.left, 0)
        } else if (timeBounds.right > viewBounds.right) {
            timeBounds.offset(viewBounds.right - timeBounds.right, 0)
        }
    }

    private fun loadResources(context: Context, attrs: AttributeSet?) {
        radius = context.resources.getDimensionPixelSize(R.dimen.trim_overlay_actions_radius)
        heightTime = context.resources.getDimensionPixelSize(R.dimen.trim_overlay_actions_height)
        heightTimeOffsetBottom = context.resources.getDimensionPixelSize(R.dimen.trim_overlay_actions_height_text_bottom)
        borderSize = context.resources.getDimensionPixelSize(R.dimen.trim_overlay_selection_border).toFloat()
        textSize = context.resources.getDimensionPixelSize(R.dimen.text_plain).toFloat()
        oneDp = context.resources.getDimensionPixelSize(R.dimen.one_dp)
        borderWidth = context.resources.getDimensionPixelSize(R.dimen.trim_overlay_border)
        positionWidth = context.resources.getDimensionPixelSize(R.dimen.trim_overlay_position_width)
        borderSizeHalf = borderSize * 0.5f

        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.FILL
        paint.strokeWidth = borderSize

        paintText = Paint(Paint.ANTI_ALIAS_FLAG)
        paintText.textSize = textSize
        paintText.color = Color.WHITE

        dragControlDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_drag_control, context.theme)
        dragControlSize = context.resources.getDimensionPixelSize(R.dimen.trim_overlay_drag_control_size)
        dragControlDrawable?.setBounds(0, 0, dragControlSize, dragControlSize)

        bgColor = SystemUtils.resolveThemeAttribute(context, R.attr.colorPrimaryDark)

        // The CLEAR transfer mode in onDraw needs this view to draw into its own bitmap, so
        // clearing removes only this view's pixels and lets the content underneath show through.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
    }

    /**
     * The hit area spans the handle's width on the inner side of its x, and vertically from the
     * handle's centre by half of the space below the label band. Example: height 200 and
     * heightTime 40 give a centre of 120 and a padding of 80, so the rect covers y 40 to 200.
     */
    private fun hitTest(point: Point, x: Float, y: Float): Boolean {
        val vPadding = (viewBounds.height() - heightTime) / 2
        if (point === leftPoint) {
            val pX = point.x
            val pY = point.y
            hitRect.set(pX.toFloat(), (pY - vPadding).toFloat(), (pX + dragControlSize).toFloat(), (pY + vPadding).toFloat())
        } else if (point === rightPoint) {
            val pX = point.x
            val pY = point.y
            hitRect.set((pX - dragControlSize).toFloat(), (pY - vPadding).toFloat(), pX.toFloat(), (pY + vPadding).toFloat())
        }
        return hitRect.contains(x, y)
    }

    override fun onDraw(canvas: Canvas) {
        selectionRect.set(leftPoint.x, heightTime, rightPoint.x, height)

        // цвет затемнения
        paint.color = dimColor
        paint.alpha = 122

        // The left and right strips outside the selection are dimmed only when they have some
        // width.
        if (selectionRect.left > 0) {
            canvas.drawRect(0f, heightTime.toFloat(), selectionRect.left.toFloat(), viewBounds.bottom.toFloat(), paint)
        }

        if (width > selectionRect.right) {
            canvas.drawRect(
                selectionRect.right.toFloat(),
                heightTime.toFloat(),
                width.toFloat(),
                viewBounds.bottom.toFloat(),
                paint
            )
        }

        // Вернём альфу внутренней области в максимум
        paint.color = bgColor
        paint.alpha = 255
        canvas.drawRect(selectionRect, paint)

        // The selection was filled opaque with bgColor; clearing the inner rect between the
        // handles, inset by borderWidth top and bottom, leaves only a frame of that colour around
        // the hole.
        paint.xfermode = clearXfermode
        innerRect.set(
            (leftPoint.x + dragControlSize).toFloat(),
            (heightTime + borderWidth).toFloat(),
            (rightPoint.x - dragControlSize).toFloat(),
            (height - borderWidth).toFloat(),
        )
        canvas.drawRoundRect(innerRect, oneDp.toFloat(), oneDp.toFloat(), paint)
        paint.xfermode = null

        // отрисуем контролы
        paint.color = selectionColor

        dragControlDrawable?.setBounds(
            leftPoint.x,
            leftPoint.y - dragControlSize / 2,
            leftPoint.x + dragControlSize,
            leftPoint.y + dragControlSize / 2,
        )
        dragControlDrawable?.draw(canvas)

        dragControlDrawable?.setBounds(
            rightPoint.x - dragControlSize,
            rightPoint.y - dragControlSize / 2,
            rightPoint.x,
            rightPoint.y + dragControlSize / 2,
        )
        dragControlDrawable?.draw(canvas)

        // отрисуем позицию
        paint.color = Color.WHITE
        // The shadow stays on the shared paint until it is cleared below, so only the marker gets
        // it.
        paint.setShadowLayer(oneDp * 2f, 0f, 0f, Color.argb(94, 0, 0, 0))

        // Uses the same mapping as updateTimeLabel, so the marker and its label share one x.
        val x = dragControlSize + progressControl * (width - dragControlSize * 2)
        positionRect.set(
            x - positionWidth / 2,
            innerRect.top - oneDp,
            x + positionWidth / 2,
            innerRect.bottom + oneDp,
        )
        canvas.drawRoundRect(positionRect, positionWidth / 2f, positionWidth / 2f, paint)
        paint.clearShadowLayer()

        // Draws a line from the label's bottom down to 5 px above the selection, then the text;
        // both are skipped until a duration is set.
        if (duration != 0L) {
            canvas.drawLine(x, timeBounds.bottom.toFloat(), x, selectionRect.top - 5f, paintText)
            canvas.drawText(timeText, timeBounds.left.toFloat(), timeBounds.top.toFloat(), paintText)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Vertical centre of the area below the label band; for example heightTime 40 and height
        // 200 give 120.
        val cx = (heightTime + (bottom - top)).shr(1)
        if (positionSet.not()) {
            leftPoint.set(0, cx)
            rightPoint.set(right - left, cx)
        } else {
            leftPoint.set(leftPoint.x, cx)
            rightPoint.set(rightPoint.x, cx)
        }
        viewBounds.set(0, 0, right - left, bottom - top)
        // The label's centre depends on width, so it is recomputed after every layout.
        updateTimeLabel()
    }

    /**
     * Returning false on a down that misses both handles and the inner rect means the later events
     * of that gesture are not delivered here.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val touchX = event.x
        val touchY = event.y
        var handled = false

        when (event.actionMasked) {
            // A handle drag ends through TrackingListener; otherwise the scrub is ended through
            // ProgressControlListener.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (activePoint != null) {
                    trackingListener?.onTrackingStopped(progressControl)
                    handled = true
                } else {
                    progressControlListener?.onScrubEnd()
                }
                activePoint = null
            }

            MotionEvent.ACTION_MOVE -> {
                if (activePoint != null) {
                    if (activePoint === leftPoint) {
                        // The left handle is centred under the finger and kept at least two handle
                        // widths (plus 1 px) left of the right handle's outer edge. With a handle
                        // size of 50 and rightPoint.x at 500, it stops at 399.
                        activePoint?.x = max(0, touchX.toInt() - dragControlSize / 2)
                        if (activePoint!!.x > rightPoint.x - dragControlSize * 2) {
                            activePoint?.x = rightPoint.x - dragControlSize * 2 - 1
                        }
                        progressControl = leftPin
                    } else if (activePoint === rightPoint) {
                        // This mirrors the left case: the handle is kept within the view width and
                        // at least two handle widths (plus 1 px) right of the left handle's x.
                        activePoint?.x = min(width, touchX.toInt() + dragControlSize / 2)
                        if (activePoint!!.x < leftPoint.x + dragControlSize * 2) {
                            activePoint?.x = leftPoint.x + dragControlSize * 2 + 1
                        }
                        progressControl = rightPin
                    }
                    trackingListener?.onTrackingChanged(progressControl)
                } else {
                    // Scrub example: width 1000, handle size 50, touch at 500 gives 450/900 = 0.5.
                    // The result is then clamped into the range between the two pins.
                    progressControl = (touchX - dragControlSize) / (width - dragControlSize * 2)
                    if (progressControl > rightPin) {
                        progressControl = rightPin
                    } else if (progressControl < leftPin) {
                        progressControl = leftPin
                    }
                    progressControlListener?.onScrubProgress(progressControl, true)
                }
                handled = true
            }

            MotionEvent.ACTION_DOWN -> {
                var first = leftPoint
                var second = rightPoint
                // The right handle is tested first for touches in the left third of the view, and
                // the left handle first elsewhere. The order matters only when both hit areas
                // contain the touch, for example when both handles sit close together near the
                // left edge.
                if (touchX < width / 3) {
                    first = rightPoint
                    second = leftPoint
                }

                if (hitTest(first, touchX, touchY)) {
                    activePoint = first
                    handled = true
                } else if (hitTest(second, touchX, touchY)) {
                    activePoint = second
                    handled = true
                } else if (innerRect.contains(touchX, touchY)) {
                    progressControlListener?.onScrubStart()
                    handled = true
                }

                if (activePoint != null) {
                    trackingListener?.onTrackingStarted(progressControl)
                }
                // Any handled down marks the positions as set, so a later layout does not move the
                // handles back to the edges.
                if (handled) {
                    positionSet = true
                }
            }
        }
        return handled
    }
}
