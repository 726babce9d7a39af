/*
 * Draws a text layer on a poster and lets the user edit it, with an optional lamp icon whose
 * position sets the text's drop shadow. The text is laid out in a StaticLayout as wide as its
 * widest line. bounds holds the unrotated text rect, boundsRect is bounds padded by 20 px, and
 * textModel holds that padded rect rotated by skew, from which the four corner hit boxes are
 * built. onTouchUp turns each gesture into a drag, a corner rotate or scale, a two-finger pinch or
 * a lamp drag. updateLampOffset turns the lamp's screen position into shadowXRatio/shadowYRatio,
 * and updateLampPosition turns those ratios back into a position. The state is saved to a
 * TextCookie by getCookie and restored by applyCookie, and while the keyboard is shown the text is
 * unrotated, centred and lifted above it.
 */
package com.ixlevia.posters.ui.layer

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.Xfermode
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import app.ui.callback.FloatListener
import com.ixlevia.lib.R
import com.ixlevia.photostudio.utils.AbstractPhotoList
import com.ixlevia.photostudio.utils.AndroidVersionChecks
import com.ixlevia.photostudio.utils.BitmapCache
import com.ixlevia.photostudio.utils.DrawFigureBgHelper.ShapeType
import com.ixlevia.photostudio.utils.RotationGestureDetector
import com.ixlevia.photostudio.utils.SelectionFrameRenderer
import com.ixlevia.photostudio.utils.TextMeasureUtils
import com.ixlevia.photostudio.utils.WatermarkTarget
import com.ixlevia.photostudio.visual.components.GridPainter
import com.ixlevia.posters.data.cookie.TextCookie
import com.ixlevia.posters.data.style.StyleText
import app.core.Lib
import java.util.UUID
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import app.talletor.TalleTorRenderer

/**
 * canvasWidth/canvasHeight are the view-pixel sizes that cookie positions and sizes are divided
 * by. pageWidth/pageHeight are written into the cookie unchanged.
 */
class LampTextComponent(context: Context, canvasWidth: Int, canvasHeight: Int, pageWidth: Int, pageHeight: Int) :
    BaseTextComponent<TextCookie>(context, canvasWidth, canvasHeight, pageWidth, pageHeight), RotationGestureDetector.RotationListener, WatermarkTarget {
    /**
     * Centre of the lamp handle in view pixels; (-1, -1) while it is not placed.
     */
    private var mLampCenter = PointF(-1f, -1f)

    // Kept for the cookie: font id, letter spacing and the border alpha slot.
    private var fontId = 0
    /**
     * Taken from cookie.scale in applyCookie and written back as letterSpacing by getCookie.
     */
    private var letterSpacing = 1f
    /**
     * Read from cookie.backgroundAlpha and written back as the cookie's strokeAlpha; nothing here
     * draws with it.
     */
    private var borderAlpha = 0
    /**
     * Touch point where a corner rotate or scale gesture began.
     */
    private var rotateStartX = 0f
    private var rotateStartY = 0f
    /**
     * skew at the moment a corner rotation began, so the new angle is measured from it.
     */
    private var rotateStartAngle = 0f
    /**
     * Rotation saved when the keyboard appears and put back by onKeyboardHidden.
     */
    private var lastRotation = 0f
    /**
     * Non-zero only between onKeyboardShown and onKeyboardHidden; the text watcher uses it to
     * decide whether to lift the text.
     */
    private var keyboardHeight = 0

    /**
     * Gesture modes. ACTION_DOWN and ACTION_POINTER_DOWN set them, and ACTION_UP clears all of
     * them. While draggingFlag is set, draw leaves out the selection border.
     */
    private var rotatingFlag = false
    private var scalingFlag = false
    private var draggingFlag = false
    private var twoFingerFlag = false

    /**
     * True when the current single-finger gesture started on the visible lamp, so moves drag the
     * lamp instead of the text.
     */
    private var lampTouchedFlag = false

    /**
     * Horizontal centre recorded when the keyboard opens, because editing re-centres the text on
     * canvasWidth / 2.
     */
    private var anchorCenterX = 0f
    /**
     * When true, draw leaves out both the selection border and the lamp.
     */
    private var hiddenFlag = false

    /**
     * Last position of the primary pointer. A drag moves it on every event, and a pinch keeps it
     * at the down position.
     */
    private var touchX = 0f
    private var touchY = 0f
    /**
     * Position of the second finger when it went down; a pinch measures its start distance from
     * this point.
     */
    private var secondTouchX = 0f
    private var secondTouchY = 0f

    /**
     * Measures the text and builds textLayout. drawText reaches this same object through
     * textLayout.paint, so the shadow layer set there stays on it.
     */
    private val textPaint:TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Box that fitTextToSize fits the text into. It is copied from bounds after each layout that
     * does not resize the text.
     */
    private val savedRect = RectF()
    /**
     * bounds grown by 20 px on every side. The border, the background fill and textModel all use
     * it.
     */
    private val boundsRect = RectF()

    /**
     * Size of the corner bitmap, used only to size the corner hit boxes.
     */
    private val cornerWidth: Int = BitmapCache.getCornerBitmap(context.resources).width

    /**
     * Pointer indices taken from actionIndex when a finger goes down; -1 means unset.
     */
    private var primaryPointerIndex = -1
    private var secondaryPointerIndex = -1

    /**
     * Ratio of fontSize to baseTextSize. Pinch and corner scaling multiply from it, and
     * fitTextToSize steps it.
     */
    private var scaleFactor = 1f
    private var scaleAtGestureStart = 1f

    /**
     * Float.MIN_VALUE is a marker meaning the text has not been lifted for the keyboard. Otherwise
     * it holds the bounds.bottom to restore when the keyboard closes.
     */
    private var savedBottom = Float.MIN_VALUE

    /**
     * Starts at width 0; updateTextLayout rebuilds it at the widest-line width.
     */
    private var textLayout: StaticLayout = StaticLayout(textBuffer, textPaint, 0, alignment, lineSpacing, 0f, false)

    private val handleTopLeft: RectF = RectF()
    private val handleTopRight: RectF = RectF()
    private val handleBottomLeft: RectF = RectF()
    private val handleBottomRight: RectF = RectF()

    /**
     * Reports two-finger rotation through onRotate, and onTouchUp also uses it for the angle of a
     * corner rotation.
     */
    private val rotationDetector = RotationGestureDetector(this)
    /**
     * Main-thread handler for the delayed keyboard adjustments.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Reference text size. A scaleFactor of 1 means fontSize equals this dimension, and the scale
     * limits in applyScale are divided by it.
     */
    private var baseTextSize: Int = context.resources.getDimensionPixelSize(R.dimen.configuration_component_size)
    /**
     * Set only when the context implements FloatListener. It receives fontSize after each pinch or
     * corner scale.
     */
    private var sizeListener: FloatListener? = null
    /**
     * Sizes reported from the unpadded bounds, truncated to whole pixels.
     */
    override fun getRepeatWidth(): Int {
        return bounds.width().toInt()
    }
    override fun getTextRight(): Int {
        return bounds.right.toInt()
    }
    override fun getTextHeight(): Int {
        return bounds.height().toInt()
    }

    private val lampBitmap: Bitmap = BitmapFactory.decodeResource(context.resources, R.drawable.lighton)
    /**
     * Half the bitmap width, used as the half-size of the square lamp hit box on both axes.
     */
    private val lampRadius: Int = (lampBitmap.width / 2f).toInt()
    private val lampPaint: Paint

    init {
        // Copies each edit into textBuffer and lays the text out again without notifying. If the
        // keyboard is up and the line count changed, it waits 50 ms and then moves the text so the
        // padded bottom ends 40 px above the edit bar. For example, screen 2400, keyboard 900 and
        // bar 150 give a limit of 1350, and a boundsRect bottom of 1400 is shifted by 1350 - 1400
        // - 40 = -90.
        watcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Read before the buffer changes so a new line can be detected.
                val previousLineCount = textLayout.lineCount
                textBuffer.replace(0, textBuffer.length, s.toString())
                refreshAll(false, false, false)
                if (keyboardHeight != 0 && previousLineCount != textLayout.lineCount) {
                    handler.postDelayed({
                        val limit = context.resources.displayMetrics.heightPixels - keyboardHeight -
                                (context as Activity).findViewById<View>(R.id.bottom_bar_edit_text).height
                        if (boundsRect.bottom > limit) {
                            bounds.offset(0f, limit - boundsRect.bottom - 40f)
                            updateBounds()
                            updateHandles()
                        }
                        notifyChanged()
                    }, 50L)
                } else {
                    notifyChanged()
                }
            }

            override fun afterTextChanged(s: Editable) {
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }
        }
        borderPaint.color = context.resources.getColor(R.color.selection_color)
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = 5f
        fillPaint.style = Paint.Style.FILL
        // The fill paint starts with the inherited background alpha; the colour arrives later
        // through setBackgroundColor.
        fillPaint.alpha = backgroundAlpha
        // Used as a size listener only when the context implements FloatListener.
        if (context is FloatListener) {
            sizeListener = context
        }
        lampPaint = Paint()
        lampPaint.color = Color.YELLOW
    }

    override fun isArabic(): Boolean = containsArabic(textBuffer.toString())

    // Checks the Cyrillic block, which picks the sample text getSampleText shows
    override fun isCyrillic(): Boolean = textBuffer.any { it in '\u0400'..'\u04ff' }

    /**
     * Angle in degrees of the lamp around the text centre, rebuilt from the shadow ratios. x is
     * the lamp's height above the centre and y is its distance to the right. Tracing setLampPolar
     * output: 90 gives x = length, y ≈ 0, so 90 - atan(0) = 90. 0 gives x = 0, y > 0, so 0. 270
     * gives x < 0, so 270 - 0 = 270.
     */
    val lampAngle: Float
        get() {
            val x = shadowYRatio * textLayout.height / 0.1f
            val y = -shadowXRatio * textLayout.width / 0.1f
            return if (x == 0f) {
                if (y > 0) 0F else 180F
            } else if (x < 0) 270 - Math.toDegrees(atan((y / x).toDouble())).toFloat() else 90 - Math.toDegrees(atan((y / x).toDouble())).toFloat()
        }

    /**
     * The text colour and alpha are kept in the inherited outline fields.
     */
    val textColor : Int
        get() = outlineColor

    val textAlpha : Int
        get() = outlineAlpha

    override fun getCharWidth(): Float = fontSize

    /**
     * Distance from the text centre to the lamp, as a percentage of the width of "T". A 45 px
     * offset with "T" 30 px wide gives 150, the reverse of setLampPolar, where length = 30 * 150 /
     * 100.
     */
    val lampDistance: Float
        get() {
            val dy = shadowYRatio * textLayout.height / 0.1f
            val dx = shadowXRatio * textLayout.width / 0.1f
            val baseWidth = textLayout.paint.measureText("T")
            return hypot(dy.toDouble(), dx.toDouble()).toFloat() * 100 / baseWidth
        }

    /**
     * Places the lamp at centre minus ratio * size / 0.1 in the text's own frame, then rotates
     * that point by skew about the bounds centre into view coordinates.
     */
    private fun computeLampCenter() {
        val result = floatArrayOf(
            bounds.centerX() - shadowXRatio * textLayout.width / 0.1f,
            bounds.centerY() - shadowYRatio * textLayout.height / 0.1f
        )
        mLampCenter = rotatePoint(PointF(result[0], result[1]), skew)
    }

    private fun drawFill(canvas: Canvas) {
        // The fill rectangle is drawn only when a shape is chosen, with the colour and alpha
        // already held by fillPaint.
        if (shapeType != ShapeType.NONE) {
            canvas.drawRect(boundsRect, fillPaint)
        }
    }

    /**
     * Centres the bitmap on mLampCenter. draw calls this after restoring the canvas, so the icon
     * is not rotated.
     */
    private fun drawLamp(canvas: Canvas) {
        if (hasLamp) {
            val x = mLampCenter.x - lampBitmap.width / 2f
            val y = mLampCenter.y - lampBitmap.height / 2f
            canvas.drawBitmap(lampBitmap, x, y, lampPaint)
        }
    }

    /**
     * Tests the touch against the four corner hit boxes in view coordinates.
     */
    private fun isInHandle(event: MotionEvent): Boolean {
        return handleTopLeft.contains(event.x, event.y) || handleTopRight.contains(event.x, event.y)
                || handleBottomLeft.contains(event.x, event.y) || handleBottomRight.contains(event.x, event.y)
    }

    /**
     * Square hit box of side 2 * lampRadius around the lamp centre; points exactly on an edge do
     * not count.
     */
    private fun isOnLamp(event: MotionEvent): Boolean {
        return event.x > mLampCenter.x - lampRadius && event.x < mLampCenter.x + lampRadius &&
                event.y > mLampCenter.y - lampRadius && event.y < mLampCenter.y + lampRadius
    }

    /**
     * Rotates by angle degrees about the bounds centre using the inherited matrix, which is reset
     * first, so it keeps nothing from earlier use.
     */
    private fun rotatePoint(point: PointF, angle: Float): PointF {
        val newPoint = PointF()
        val result = floatArrayOf(point.x, point.y)
        matrix.reset()
        matrix.preRotate(angle, bounds.centerX(), bounds.centerY())
        matrix.mapPoints(result)
        newPoint.x = result[0]
        newPoint.y = result[1]
        return newPoint
    }

    private fun clearLampCenter() {
        // Puts back the (-1, -1) marker that updateLampOffset and applyCookie test for.
        mLampCenter[-1f] = -1f
    }

    /**
     * Acts only on the first call while no lift is recorded. It remembers the unpadded bottom for
     * onKeyboardHidden and moves the text so the padded bottom sits 40 px above limit.
     */
    private fun adjustBottomForKeyboard(limit: Int) {
        if (savedBottom == Float.MIN_VALUE) {
            val bottom = boundsRect.bottom
            val delta = 40f
            if (bottom > limit) {
                savedBottom = bounds.bottom
                bounds.offset(0F, limit - bottom - delta)
            }
        }
    }

    /**
     * The new scale is scaleAtGestureStart times the ratio of current to starting finger distance,
     * clamped to 30 / baseTextSize .. 630 / baseTextSize. With base 60 the range is 0.5..10.5, and
     * a distance going from 100 to 150 at start scale 1 gives 1.5, or 90 px text. The lamp is
     * placed from the old ratios and then converted back, so it follows the resized text.
     */
    private fun applyScale(startedDistance: Float, finishedDistance: Float) {
        val minScale = 10f * 3f / baseTextSize
        val maxScale = 630f / baseTextSize
        val scale = min(max(minScale, scaleAtGestureStart * (finishedDistance / startedDistance)), maxScale)
        setTextSize(baseTextSize * scale, false, false)
        // setTextSize with applySize = false only records fontSize, so the paint has to be
        // updated here.
        textPaint.textSize = fontSize
        scaleFactor = scale
        val width = bounds.width()
        val height = bounds.height()
        updateTextLayout(false, false)
        bounds.offset((width - bounds.width()) / 2f, (height - bounds.height()) / 2f / 2f)
        computeLampCenter()
        updateLampOffset()
        updateCenter()
        updateBounds()
        updateHandles()
        sizeListener?.onFloatChanged(fontSize)
    }

    /**
     * The order matters. The layout sets bounds, updateBounds pads and rotates them into
     * textModel, and updateHandles reads textModel's rotated points, so it must run last.
     */
    private fun refreshAll(notify: Boolean, resetDimensions: Boolean, resizeText: Boolean) {
        updateTextLayout(resetDimensions, resizeText)
        updateCenter()
        updateBounds()
        updateHandles()
        if (notify) notifyChanged()
    }

    /**
     * Same conversion as computeLampCenter: ratios to a rotated screen position.
     */
    private fun updateLampPosition() {
        val result = floatArrayOf(
            bounds.centerX() - shadowXRatio * textLayout.width / 0.1f,
            bounds.centerY() - shadowYRatio * textLayout.height / 0.1f
        )
        mLampCenter = rotatePoint(PointF(result[0], result[1]), skew)
    }

    /**
     * textModel gets the padded rect, pivots on its centre and rotates by skew. The hit testing in
     * onTouchDown and the corner boxes read its points.
     */
    private fun updateBounds() {
        boundsRect.set(bounds)
        boundsRect.inset(-20f, -20f)
        textModel.setRect(boundsRect.left, boundsRect.top, boundsRect.right, boundsRect.bottom)
        textModel.setPivot(boundsRect.centerX(), boundsRect.centerY())
        textModel.rotate(skew)
    }

    /**
     * Each box surrounds one rotated corner from textModel.points. It reaches 2 * cornerWidth
     * outward and cornerWidth / 2 (integer division) inward, so cornerWidth 40 gives the top-left
     * box x from p0 - 80 to p0 + 20.
     */
    private fun updateHandles() {
        handleTopLeft[textModel.points[0] - cornerWidth * 2f, textModel.points[1] - cornerWidth * 2f, textModel.points[0] + cornerWidth / 2] =
            textModel.points[1] + cornerWidth / 2
        handleTopRight[textModel.points[2] - cornerWidth / 2, textModel.points[3] - cornerWidth * 2f, textModel.points[2] + cornerWidth * 2f] =
            textModel.points[3] + cornerWidth / 2
        handleBottomLeft[textModel.points[6] - cornerWidth * 2f, textModel.points[7] - cornerWidth / 2, textModel.points[6] + cornerWidth / 2] =
            textModel.points[7] + cornerWidth * 2f
        handleBottomRight[textModel.points[4] - cornerWidth / 2, textModel.points[5] - cornerWidth / 2, textModel.points[4] + cornerWidth * 2f] =
            textModel.points[5] + cornerWidth * 2f
    }

    /**
     * While editing, the text is centred on canvasWidth / 2. resetDimensions keeps the current centre,
     * and otherwise the left edge stays fixed. The layout width is the widest line, so
     * StaticLayout adds no further wrapping.
     */
    private fun updateTextLayout(resetDimensions: Boolean, resizeText: Boolean) {
        // Scales the text to the size of savedRect before measuring.
        if (resizeText) { fitTextToSize(savedRect.width(), savedRect.height()) }
        val textWidth = TextMeasureUtils.measureMaxLineWidth(textBuffer, textPaint)
        if (isEditing) {
            bounds.left = canvasWidth / 2 - textWidth / 2
            bounds.right = canvasWidth / 2 + textWidth / 2
        } else {
            if (resetDimensions) {
                val centerX = bounds.centerX()
                bounds.left = centerX - textWidth / 2
                bounds.right = centerX + textWidth / 2
            } else {
                bounds.right = bounds.left + textWidth
            }
        }
        // Built at the widest-line width, truncated to an Int.
        textLayout = StaticLayout(textBuffer, textPaint, textWidth.toInt(), alignment, lineSpacing, 0f, false)
        if (!resetDimensions) {
            // Without resetDimensions the top edge stays fixed and the bottom follows the new
            // height; with it, the height is split evenly about the old centre.
            bounds.bottom = bounds.top + textLayout.height
        } else {
            val centerY = bounds.centerY()
            bounds.top = centerY - textLayout.height / 2
            bounds.bottom = centerY + textLayout.height / 2
        }
        // During a resize savedRect keeps the target box so that a later fit aims at the same
        // size.
        if (!resizeText) {
            savedRect.set(bounds)
        }
    }

    /**
     * Position and sizes are stored as fractions of canvasWidth/canvasHeight: left 270 on a 1080-wide
     * origin gives 0.25. A new UUID is made on every read, so two reads never produce equal
     * cookies.
     */
    override fun getCookie(): TextCookie {
        val text = textBuffer.toString()
        val positionX = bounds.left / canvasWidth.toDouble()
        val positionY = bounds.top / canvasHeight.toDouble()
        val widthRatio = textLayout.width / canvasWidth.toDouble()
        val heightRatio = textLayout.height / canvasHeight.toDouble()
        val angle = skew
        // Text size is saved as a fraction of canvas height; for example, 60 px on a 1200 px
        // canvas is 0.05.
        val sizeRatio = textPaint.textSize / canvasHeight.toDouble()
        val font = fontId
        val lines = textLayout.lineCount
        val spacingMultiplier = lineSpacing
        val letterSpacing = letterSpacing
        val color = textPaint.color
        val alpha = textPaint.alpha
        val alignmentIndex = alignment.ordinal
        val shapeIndex = shapeType.ordinal
        val fillColor = backgroundColor
        val fillAlpha = backgroundAlpha
        val strokeColor = strokeColor
        // borderAlpha is written into the stroke alpha slot.
        val strokeAlpha = borderAlpha
        val strokeRatio = strokeRatio
        val lampShadow = shadowRadius
        val lampShadowAlpha = shadowAlpha
        val lampShadowColor = shadowColor
        // The lamp is saved in polar form, which applyCookie feeds back into setLampPolar.
        val angleOfLamp = lampAngle
        val distanceOfLamp = lampDistance
        val layoutWidth = pageWidth
        val layoutHeight = pageHeight
        val uuid = UUID.randomUUID()
        return TextCookie(
            text,
            positionX,
            positionY,
            widthRatio,
            heightRatio,
            angle,
            sizeRatio,
            font,
            lines,
            spacingMultiplier,
            letterSpacing,
            color,
            alpha,
            alignmentIndex,
            shapeIndex,
            fillColor,
            fillAlpha,
            strokeColor,
            strokeAlpha,
            strokeRatio,
            lampShadow,
            lampShadowAlpha,
            lampShadowColor,
            angleOfLamp,
            distanceOfLamp,
            layoutWidth,
            layoutHeight,
            uuid
        )
    }

    val isAnimation: Boolean
        get() = false

    /**
     * Sets both bounds and the fit target, then lays out with resizeText so the text scales to
     * fill the new rect around its centre. The lamp ratios are then recomputed from the lamp's
     * current screen position.
     */
    override fun setBounds(rectF: RectF) {
        bounds.set(rectF)
        savedRect.set(rectF)
        refreshAll(true, true, true)
        updateLampOffset()
    }

    override fun setRotation(angle: Float) {
        setRotation(angle, true)
    }

    /**
     * With notify false only skew changes; textModel and the corner boxes catch up on the next
     * updateBounds/updateHandles.
     */
    fun setRotation(angle: Float, notify: Boolean) {
        skew = angle
        if (notify) {
            updateBounds()
            updateHandles()
            notifyChanged()
        }
    }

    /**
     * Moves the top-left corner to (x, y) and keeps the size. mLampCenter is not shifted, so
     * updateLampOffset derives the ratios from the lamp's unchanged screen position.
     */
    override fun moveTo(x: Float, y: Float, notify: Boolean) {
        bounds[x, y, bounds.width() + x] = bounds.height() + y
        refreshAll(notify, false, false)
        updateLampOffset()
    }

    /**
     * Turns the absolute mLampCenter back into shadowXRatio/shadowYRatio. The point is first
     * unrotated by -skew, so the ratios are in the text's own frame. Width 200 with the lamp 50 px
     * left of centre gives shadowXRatio = 0.1 * 50 / 200 = 0.025, and updateLampPosition maps that
     * back to centreX - 0.025 * 200 / 0.1 = centreX - 50.
     */
    fun updateLampOffset() {
        if (hasLamp) {
            // An unplaced lamp is first put above the centre. resetLampPosition calls back into
            // this method, and then the conversion below runs again.
            if (mLampCenter.x == -1f && mLampCenter.y == -1f) {
                resetLampPosition()
            }
            val point = rotatePoint(mLampCenter, -skew)
            val result = floatArrayOf(point.x, point.y)
            val deltaX = 0.1f
            shadowXRatio = deltaX * (bounds.centerX() - result[0]) / textLayout.width
            shadowYRatio = deltaX * (bounds.centerY() - result[1]) / textLayout.height
        } else {
            resetLampState()
        }
    }

    /**
     * Puts the lamp one bitmap height above the text centre; centre (500, 300) with a 96 px tall
     * bitmap gives (500, 204).
     */
    fun resetLampPosition() {
        mLampCenter.x = bounds.centerX()
        mLampCenter.y = bounds.centerY() - lampBitmap.height
        updateLampOffset()
    }

    fun setShapeType(shapeType: ShapeType, notify: Boolean) {
        // Setting the same shape again does not notify.
        if (this.shapeType != shapeType) {
            this.shapeType = shapeType
            if (notify) notifyChanged()
        }
    }

    fun setBackgroundColor(color: Int, notify: Boolean) {
        backgroundColor = color
        // Paint.setColor also replaces the alpha, so the stored background alpha is applied again
        // afterwards.
        fillPaint.color = color
        fillPaint.alpha = backgroundAlpha
        if (notify) notifyChanged()
    }

    fun setBackgroundAlpha(alpha: Int, notify: Boolean) {
        backgroundAlpha = alpha
        fillPaint.alpha = alpha
        if (notify) notifyChanged()
    }

    fun setTextColor(color: Int, notify: Boolean) {
        outlineColor = color
        // As with the fill, setting the colour overwrites the paint alpha, so outlineAlpha is put
        // back.
        textPaint.color = color
        textPaint.alpha = outlineAlpha
        if (notify) notifyChanged()
    }

    fun setTextAlpha(alpha: Int, notify: Boolean) {
        outlineAlpha = alpha
        textPaint.alpha = alpha
        if (notify) notifyChanged()
    }

    /**
     * The fill, border and text are drawn in a canvas rotated by skew about centerX/centerY. The
     * lamp is drawn after restore because mLampCenter is already in rotated view coordinates. The
     * selection border is hidden during a drag, and corner marks appear only outside editing when
     * isAutoSize is set.
     */
    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(skew, centerX, centerY)
        drawFill(canvas)
        // drawing border
        if (!draggingFlag) {
            if (active && !hiddenFlag) {
                canvas.drawRect(boundsRect, borderPaint)
                if (!isEditing && isAutoSize) {
                    SelectionFrameRenderer.drawCorners(canvas, boundsRect)
                }
            }
        }

        // The offset d = width of "T" * strokeRatio moves the text up and left, and drawText moves
        // it back by the same amount.
        val d = textLayout.paint.measureText("T") * strokeRatio
        canvas.translate(bounds.left - d, bounds.top - d)
        drawText(canvas, d)
        canvas.restore()
        if (lampVisible && !hiddenFlag) {
            drawLamp(canvas)
        }
    }

    /**
     * Builds a second layout from a copy of the paint in stroke style for the outline, sets or
     * clears the lamp shadow on the fill paint, and lets TalleTorRenderer draw both into an
     * offscreen layer. The plain fill layout is then drawn on top. The shadow layer stays set on
     * textPaint after this call.
     */
    private fun drawText(canvas: Canvas, offsetPx: Float) {
        val paint = textLayout.paint
        val textPaint = TextPaint(paint)
        textPaint.isAntiAlias = true
        textPaint.style = Paint.Style.STROKE
        textPaint.strokeJoin = Paint.Join.ROUND
        if (strokeRatio > 0) {
            // Outline width is proportional to text size: strokeRatio 0.1 at 60 px text gives a 6 px
            // stroke.
            textPaint.strokeWidth = strokeRatio * paint.textSize
            textPaint.color = strokeColor
        } else {
            textPaint.strokeWidth = 0f
        }

        // Outline layout with the same text, width and spacing as textLayout, so its lines match
        // the fill.
        val out = StaticLayout(textBuffer, textPaint, textLayout.ellipsizedWidth, alignment, lineSpacing, 0f, false)

        if (hasLamp) {
            // Blur scales with shadowRadius as a percentage of one tenth of the text size, never
            // below 2 px. textSize 60 with shadowRadius 50 gives 3 px.
            val blurRadius = max(shadowRadius / 100f * 0.1f * paint.textSize, 2f)
            val shadowDy = shadowYRatio * textLayout.height
            // The shadow offset is shadowXRatio * width and shadowYRatio * height, which is one
            // tenth of (centre - lamp). It therefore points away from the lamp. The colour keeps
            // the RGB of shadowColor and takes shadowAlpha as its alpha byte.
            paint.setShadowLayer(
                blurRadius,
                shadowXRatio * textLayout.width,
                shadowDy,
                shadowColor and 0x00FFFFFF or (shadowAlpha shl 24)
            )
        } else {
            paint.clearShadowLayer()
        }

        val xOffset = offsetPx
        val yOffset = offsetPx

        canvas.translate(xOffset, yOffset)
        // Shift up by the part of the glyph bounds that reaches below the last line's descent
        val rect = Rect()
        paint.getTextBounds(textLayout.text.toString(), 0, textLayout.text.length, rect)
        val textHeightDiff: Int = Math.max(
            rect.bottom - textLayout.getLineDescent(textLayout.lineCount - 1),
            0
        )
        textLayout.getLineBounds(0, rect)
        val topOffset: Float = -textHeightDiff.toFloat()
        canvas.translate(0f, topOffset)
        // Offscreen layer that the renderer's output is composited from when restore runs.
        canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG)
        TalleTorRenderer.drawShadowedLayout(canvas, textLayout, out, xOffset.toInt(), false, null, null, false, hasLamp)
        canvas.restore()
        textLayout.draw(canvas)
        // Undoes the vertical shift; draw's canvas.restore undoes the other translations.
        canvas.translate(0f, -topOffset)
    }

    /**
     * Only the text paint gets the transfer mode, and only for this one draw; the fill and border
     * paints keep their own.
     */
    override fun drawWithMode(canvas: Canvas, xfermode: Xfermode) {
        textLayout.paint.xfermode = xfermode
        draw(canvas)
        textLayout.paint.xfermode = null
    }

    /**
     * Refreshes the rotated model and corner boxes before hit testing. The touch is claimed on a
     * corner box, inside the rotated padded rect, or on the lamp when it is visible, since &&
     * binds tighter than ||.
     */
    override fun onTouchDown(event: MotionEvent): Boolean {
        updateBounds()
        updateHandles()
        val x = event.x
        val y = event.y
        return isInHandle(event) || textModel.containsPoint(x, y) || lampVisible && isOnLamp(event)
    }

    /**
     * Unlike onTouchDown, this does not check lampVisible before testing the lamp box.
     */
    override fun onTouchMove(event: MotionEvent): Boolean {
        return isInHandle(event) || isOnLamp(event)
    }

    /**
     * Handles the whole gesture, not only the finger lifting. It is ignored while editing, and
     * every other event ends with notifyChanged and returns true unless a branch returns early.
     */
    override fun onTouchUp(event: MotionEvent): Boolean {
        if (isEditing) {
            return false
        }
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                primaryPointerIndex = event.actionIndex
                touchX = event.getX(primaryPointerIndex)
                touchY = event.getY(primaryPointerIndex)
                // Lamp dragging can start only with a single finger, and when it does it takes
                // priority over the corner boxes.
                if (event.pointerCount == 1) {
                    updateLampTouchState(event)
                }
                if (lampTouchedFlag) {
                    return true
                }
                // Top-right and bottom-left boxes rotate, while top-left and bottom-right scale.
                if (handleTopRight.contains(touchX, touchY) ||
                    handleBottomLeft.contains(touchX, touchY)
                ) {
                    rotatingFlag = true
                    rotateStartAngle = skew
                    rotateStartX = touchX
                    rotateStartY = touchY
                } else if (handleTopLeft.contains(touchX, touchY) ||
                    handleBottomRight.contains(touchX, touchY)
                ) {
                    scalingFlag = true
                    scaleAtGestureStart = scaleFactor
                    rotateStartX = touchX
                    rotateStartY = touchY
                }
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // A second finger starts a pinch measured from the scale at this moment.
                if (event.pointerCount == 2) {
                    secondaryPointerIndex = event.actionIndex
                    secondTouchX = event.getX(secondaryPointerIndex)
                    secondTouchY = event.getY(secondaryPointerIndex)
                    twoFingerFlag = true
                    scaleAtGestureStart = scaleFactor
                }
            }
            MotionEvent.ACTION_MOVE -> {
                GridPainter.showGrid()
                // Any move clears savedBottom, so onKeyboardHidden no longer restores a lifted
                // position.
                draggingFlag = true
                savedBottom = Float.MIN_VALUE
                if (lampTouchedFlag) {
                    mLampCenter.x = event.x
                    mLampCenter.y = event.y
                    updateLampOffset()
                } else if (twoFingerFlag && event.pointerCount == 2) {
                    // Two equal indices would give a zero distance, so the event is skipped.
                    if (primaryPointerIndex == secondaryPointerIndex) {
                        return true
                    }
                    if (primaryPointerIndex > -1 && primaryPointerIndex < event.pointerCount) {
                        if (secondaryPointerIndex > -1 && secondaryPointerIndex < event.pointerCount) {
                            // touchX/touchY and secondTouchX/secondTouchY are not updated during a
                            // pinch, so the scale is always relative to the gesture start: 200 px
                            // growing to 300 px gives 1.5 times scaleAtGestureStart.
                            val startedDistance = sqrt(
                                (touchX - secondTouchX).toDouble().pow(2.0) + (touchY - secondTouchY).toDouble().pow(2.0)
                            ).toFloat()
                            val finishedDistance = sqrt(
                                (event.getX(primaryPointerIndex) - event.getX(secondaryPointerIndex)).toDouble().pow(2.0) + (event.getY(
                                    primaryPointerIndex
                                ) - event.getY(
                                    secondaryPointerIndex
                                )).toDouble().pow(
                                    2.0
                                )
                            ).toFloat()
                            applyScale(startedDistance, finishedDistance)
                        }
                    }
                } else if (scalingFlag) {
                    // Corner scaling compares the touch's distance from the text centre at the
                    // start and now; draggingFlag is cleared so the border stays visible.
                    draggingFlag = false
                    val startedDistance = sqrt(
                        (touchX - bounds.centerX()).toDouble().pow(2.0) + (touchY - bounds.centerY()).toDouble().pow(2.0)
                    ).toFloat()
                    val finishedDistance = sqrt(
                        (event.x - bounds.centerX()).toDouble().pow(2.0) + (event.y - bounds.centerY()).toDouble().pow(2.0)
                    ).toFloat()
                    applyScale(startedDistance, finishedDistance)
                } else if (rotatingFlag) {
                    draggingFlag = false
                    // The angle between the start touch and the current touch, both seen from the
                    // text centre. skew becomes rotateStartAngle minus that angle.
                    val angle = rotationDetector.getRotationAngle(
                        bounds.centerX(), bounds.centerY(), rotateStartX, rotateStartY,
                        bounds.centerX(), bounds.centerY(), event.x, event.y
                    )
                    val rotation = angle - rotateStartAngle
                    setRotation(-rotation, true)
                    lastRotation = skew
                } else if (!twoFingerFlag) {
                    // Moves the text, the fit box and the lamp by the delta since the last event
                    // and then advances the touch point, so each step is incremental: touch x 100
                    // to 112 moves everything 12 px right.
                    bounds.offset(-touchX + event.x, -touchY + event.y)
                    savedRect.offset(-touchX + event.x, -touchY + event.y)
                    updateCenter()
                    mLampCenter.x += -touchX + event.x
                    mLampCenter.y += -touchY + event.y
                    touchX = event.x
                    touchY = event.y
                    updateBounds()
                    updateHandles()
                    updateLampOffset()
                }
            }
            MotionEvent.ACTION_UP -> {
                GridPainter.hideGrid()
                scalingFlag = false
                rotatingFlag = false
                draggingFlag = false
                twoFingerFlag = false
                lampTouchedFlag = false
            }
            // When one of two fingers lifts, the remaining finger becomes the drag reference so
            // the text does not jump. If the primary lifts, the secondary index takes its place.
            MotionEvent.ACTION_POINTER_UP -> if (event.pointerCount == 2) {
                twoFingerFlag = false
                if (event.actionIndex == secondaryPointerIndex) {
                    touchX = event.getX(if (primaryPointerIndex > -1 && primaryPointerIndex < event.pointerCount) primaryPointerIndex else 0)
                    touchY = event.getY(if (primaryPointerIndex > -1 && primaryPointerIndex < event.pointerCount) primaryPointerIndex else 0)
                } else {
                    primaryPointerIndex = secondaryPointerIndex
                    touchX = event.getX(secondaryPointerIndex)
                    touchY = event.getY(secondaryPointerIndex)
                }
            }
        }
        notifyChanged()
        return true
    }

    /**
     * Subtracts the detector's rotation from the current angle on each callback.
     */
    override fun onRotate(rotationDetector: RotationGestureDetector): Boolean {
        setRotation(skew - rotationDetector.rotation, true)
        lastRotation = skew
        return true
    }

    fun setUserText(text: String, resetDimensions: Boolean) {
        textBuffer.replace(0, textBuffer.length, text)
        refreshAll(true, resetDimensions, false)
    }

    /**
     * Centres the text vertically on the canvas and keeps its height.
     */
    override fun measure() {
        val height = bounds.height()
        val top = (canvasHeight - height) / 2f
        bounds.top = top
        bounds.bottom = top + height
        refreshAll(true, false, false)
    }

    /**
     * Deactivating always hides the lamp.
     */
    override fun setActive(active: Boolean) {
        super.setActive(active)
        // Deactivating always hides the lamp.
        if (!active && lampVisible) setLampVisible(false)
    }

    fun setLampVisible(visible: Boolean) {
        lampVisible = visible
        // Moves the lamp icon to match the current shadow ratios.
        updateLampPosition()
        notifyChanged()
    }

    /**
     * Reverses lampAngle/lampDistance and stores the result as shadowXRatio/shadowYRatio. With a
     * zero-sized layout the ratios would divide by zero, so the raw angle and distance are kept in
     * parkedLampAngle/parkedLampDistance instead and nothing is notified.
     */
    fun setLampPolar(angle: Float, distance: Float) {
        // The length is the width of "T" times distance / 100, pointing at angle degrees
        // counter-clockwise from the right with y up: "T" 30 px and distance 200 give 60 px, and
        // angle 90 puts the lamp 60 px above the centre, so with height 120 shadowYRatio is 0.1 *
        // 60 / 120 = 0.05. hasLamp is set true even when the values are parked.
        hasLamp = true
        val basicSize = textLayout.paint.measureText("T")
        val length = basicSize.toDouble() * (distance / 100f).toDouble()
        val dx: Float =
            (-(cos(Math.toRadians(angle.toDouble())) * length)).toFloat()
        val dy: Float = (length * sin(Math.toRadians(angle.toDouble()))).toFloat()
        if (textLayout.width == 0 || textLayout.height == 0) {
            parkedLampAngle = angle
            parkedLampDistance = distance
        } else {
            val deltaX = 0.1f
            shadowXRatio = deltaX * dx / textLayout.width
            shadowYRatio = deltaX * dy / textLayout.height
            updateLampPosition()
            notifyChanged()
        }
    }

    /**
     * Setting the current size again is a no-op. With applySize = false only fontSize and
     * scaleFactor change.
     */
    fun setTextSize(textSize: Float, applySize: Boolean, resetDimensions: Boolean) {
        // Also changes scaleFactor; fontSize / baseTextSize stays equal to it.
        if (fontSize != textSize) {
            fontSize = textSize
            scaleFactor = textSize / baseTextSize
            if (applySize) {
                textPaint.textSize = textSize
                refreshAll(true, resetDimensions, false)
            }
        }
    }

    /**
     * Centres the text horizontally on the canvas and keeps its width.
     */
    override fun layout() {
        val width = bounds.width()
        val left = (canvasWidth - width) / 2f
        bounds.left = left
        bounds.right = left + width
        refreshAll(true, false, false)
    }

    /**
     * Rebuilds every field from the cookie's fields as named. The rect size comes from rotation
     * and spacing2 times the canvas size, moved by positionX/positionY.
     */
    override fun applyCookie(cookie: TextCookie) {
        bounds[0f, 0f, (canvasWidth * cookie.rotation).toFloat()] = (canvasHeight * cookie.spacing2).toFloat()
        bounds.offset((canvasWidth * cookie.positionX).toFloat(), (canvasHeight * cookie.positionY).toFloat())
        // Places an unplaced lamp on the new bounds before the text is laid out.
        if (mLampCenter.x == -1f && mLampCenter.y == -1f) {
            resetLampPosition()
        }
        textBuffer.replace(0, textBuffer.length, cookie.text)
        fontSize = (canvasHeight * cookie.curve).toFloat()
        // The font is looked up by the cookie's id, then by AbstractPhotoList.maxCount. If neither
        // resolves, the cookie's id is kept with the default typeface.
        val typeFace = Lib.getFontManager().getPhoto(cookie.alpha2) ?: Lib.getFontManager().getPhoto(AbstractPhotoList.maxCount)
        if (typeFace == null) {
            fontId = cookie.alpha2
            textPaint.typeface = Typeface.DEFAULT
        } else {
            fontId = typeFace.id
            textPaint.typeface = typeFace.typeface
        }
        textPaint.textSize = fontSize
        // Letter spacing reaches the paint only where supported, but letterSpacing always stores it.
        if (AndroidVersionChecks.supportsLetterSpacing()) textPaint.setLetterSpacing(cookie.scale)
        letterSpacing = cookie.scale
        lineSpacing = cookie.scale2
        // Indexes the enum by ordinal; an index outside Layout.Alignment throws.
        alignment = Layout.Alignment.values()[cookie.style]
        scaleFactor = fontSize / baseTextSize
        skew = cookie.spacing

        shadowRadius = cookie.gravity
        shadowAlpha = cookie.maxWidth
        shadowColor = cookie.maxHeight
        strokeColor = cookie.backgroundColor
        borderAlpha = cookie.backgroundAlpha
        strokeRatio = cookie.skew.toFloat()
        setTextColor(cookie.color, false)
        setTextAlpha(cookie.alpha, false)
        setShapeType(ShapeType.values()[cookie.color2], false)
        setBackgroundColor(cookie.strokeWidth, false)
        setBackgroundAlpha(cookie.shadowColor, false)
        // Lays the text out first so setLampPolar sees real layout sizes; otherwise it would park
        // the values and leave the ratios unset.
        refreshAll(true, false, false)
        // A non-zero shadowRadius means the cookie carries a lamp.
        if (shadowRadius != 0) {
            // The polar lamp values come from the cookie's lineSpacing and letterSpacing fields.
            setLampPolar(cookie.lineSpacing, cookie.letterSpacing)
            refreshAll(true, false, false)
        } else {
            resetLampState()
        }
    }

    override fun setTextContent(text: String) {
        setUserText(text, false)
    }

    override fun setColor(color: Int) {
        setTextColor(color, false)
    }

    override fun setAlpha(alpha: Int) {
        setTextAlpha(alpha, false)
    }

    override fun setFont(text: String, typefaceId: Int, textSize: Float) {
        // Builds a default style for the new font and size and applies it as a full cookie. Only
        // the outline colour and alpha are carried over, and the shape is forced to none, so
        // position, size and lamp all come from that cookie.
        val style = StyleText.createDefault(
                text, "", typefaceId, textSize, "#ffffff",
                "center", 0f, pageWidth, pageHeight, Int.MAX_VALUE, 0
        )
        val cookie = LayerText.createCookie(style, canvasWidth, canvasHeight, pageWidth, pageHeight)
        cookie.setColor(outlineColor)
        cookie.setAlpha(outlineAlpha)
        cookie.color2 = ShapeType.NONE.ordinal
        applyCookie(cookie)
    }

    /**
     * Clears every lamp field. With shadowRadius 0, applyCookie treats a saved cookie as having no
     * lamp.
     */
    fun resetLampState() {
        clearLampCenter()
        hasLamp = false
        shadowYRatio = 0f
        shadowXRatio = 0f
        shadowRadius = 0
        parkedLampAngle = 0f
        parkedLampDistance = 0f
        shadowAlpha = 255
    }

    // Checks the Arabic, Arabic Supplement and Arabic Presentation Forms blocks
    fun containsArabic(text: String): Boolean {
        for (ch in text) {
            if (ch in '\u0600'..'\u06ff' || ch in '\u0750'..'\u077f' ||
                ch in '\ufb50'..'\ufc3f' || ch in '\ufe70'..'\ufefc'
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Changes scaleFactor in 0.01 steps (0.6 px per step with base 60). It shrinks until the
     * widest line fits minWidth and the layout height fits minHeight, or grows while both are
     * below them, so growing can overshoot by one step. An exact width match returns at once, and
     * fontSize takes the final paint size.
     */
    private fun fitTextToSize(minWidth: Float, minHeight: Float) {
        var width = TextMeasureUtils.measureMaxLineWidth(textBuffer, textPaint)
        // The first height check uses the existing layout's height, from before any step.
        var height = textLayout.height
        if (width == minWidth) return
        when {
            width > minWidth || height > minHeight -> {
                while (width > minWidth || height > minHeight) {
                    scaleFactor -= 0.01f
                    textPaint.textSize = baseTextSize * scaleFactor
                    width = TextMeasureUtils.measureMaxLineWidth(textBuffer, textPaint)
                    textLayout = StaticLayout(textBuffer, textPaint, width.toInt(), alignment, lineSpacing, 0f, false)
                    height = textLayout.height
                }
            }
            else -> {
                while (width < minWidth && height < minHeight) {
                    scaleFactor += 0.01f
                    textPaint.textSize = baseTextSize * scaleFactor
                    width = TextMeasureUtils.measureMaxLineWidth(textBuffer, textPaint)
                    textLayout = StaticLayout(textBuffer, textPaint, width.toInt(), alignment, lineSpacing, 0f, false)
                    height = textLayout.height
                }
            }
        }
        fontSize = textPaint.textSize
    }

    /**
     * Only the active layer reacts. The value passed as statusBarHeight is stored as
     * keyboardHeight, the text is unrotated for editing, its centre is recorded, and after 150 ms
     * it is lifted above the edit bar.
     */
    override fun onKeyboardShown(statusBarHeight: Int) {
        if (active) {
            isEditing = true
            lastRotation = skew
            if (lastRotation != 0f) setRotation(0f, true)
            keyboardHeight = statusBarHeight
            anchorCenterX = bounds.centerX()
            bounds.centerY()
            val activity = context as Activity
            handler.postDelayed(
                    { adjustForKeyboardDelayed(activity, this@LampTextComponent, statusBarHeight) },
                    150L
            )
        }
    }

    /**
     * Runs only after onKeyboardShown started editing. It undoes the keyboard lift, puts the
     * horizontal centre back, restores the rotation without notifying, and refreshAll then
     * rebuilds the model and corner boxes.
     */
    override fun onKeyboardHidden() {
        if (!isEditing) return

        keyboardHeight = 0
        isEditing = false

        if (savedBottom != Float.MIN_VALUE) {
            bounds.set(bounds.left, savedBottom - bounds.height(), bounds.right, savedBottom)
            savedBottom = Float.MIN_VALUE
        }

        // The width may have changed while editing; the text is re-centred on the recorded x.
        val centerX = anchorCenterX
        bounds.set(centerX - bounds.width() / 2f, bounds.top, centerX + bounds.width() / 2f, bounds.bottom)
        setRotation(lastRotation, false)
        refreshAll(true, false, false)
    }

    /**
     * True only when a lamp exists, it is visible and the touch falls in its box.
     */
    private fun updateLampTouchState(event: MotionEvent) {
        lampTouchedFlag = hasLamp && lampVisible && isOnLamp(event)
    }

    companion object {
        private fun adjustForKeyboardDelayed(
                activity: Activity,
                component: LampTextComponent,
                statusBarHeight: Int
        ) {
            val editText = activity.findViewById<View>(R.id.bottom_bar_edit_text)
            // If the edit bar view is missing, its height is taken as baseTextSize times the line
            // count capped at 2: base 60 with 3 lines gives 120.
            var editTextHeight: Int = component.baseTextSize * if (component.textLayout.lineCount > 2) 2 else component.textLayout.lineCount
            if (editText != null) {
                editTextHeight = editText.height
            }
            val visibleHeight = (component.context as Activity).resources.displayMetrics.heightPixels
            // For example, 2400 - 900 - 150 gives a limit of 1350 for the padded bottom edge.
            val limit = visibleHeight - statusBarHeight - editTextHeight
            component.adjustBottomForKeyboard(limit)
            component.refreshAll(true, false, false)
        }
    }


}
