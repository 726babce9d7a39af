/*
 * Wraps a text component as a poster layer. Size changes, touch events, drawing and state
 * snapshots go to the component, while the layer itself holds the animation, the keyboard flag and
 * the hidden and scalable flags. Cookies are the exchange format: applyCookie pushes a cookie into
 * the component and takes the animation out of a TextCookie, and buildCookie reads the component's
 * cookie back stamped with the style uuid and animation. History items carry such cookies, so undo
 * replays them through applyCookie. The companion turns a StyleText into a cookie for this
 * component or for the photostudio TextCookie, scaling bitmap coordinates to the canvas and
 * fitting line spacing to the style's box.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.MotionEvent
import android.widget.Toast

import com.ixlevia.photostudio.utils.AbstractPhotoList
import com.ixlevia.photostudio.utils.AndroidVersionChecks
import com.ixlevia.photostudio.utils.DebugFlags
import com.ixlevia.photostudio.utils.DrawFigureBgHelper
import com.ixlevia.photostudio.utils.TextMeasureUtils
import com.ixlevia.posters.data.cookie.BaseTextCookie
import com.ixlevia.posters.data.cookie.TextCookie
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.TextHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationType
import com.ixlevia.posters.utils.ColorUtils

import app.core.Lib
import effects.AnimationRenderer
import app.texture.TransformPolygon
import logging.Logger

/**
 * The component does the drawing, hit testing and cookie work, and componentWidth and
 * componentHeight keep the page size last passed to onSizeChanged.
 */
class LayerText<C : BaseTextCookie>(
    context: Context,
    private val component: BaseTextComponent<C>,
    styleItem: StyleText,
    canvasWidth: Int,
    canvasHeight: Int,
    private var componentWidth: Int,
    private var componentHeight: Int
) : Layer<StyleText, C>(context, styleItem, canvasWidth, canvasHeight) {

    /**
     * Backing flag read and written through hidden; a new layer starts with it false.
     */
    private var visible: Boolean = false
    /**
     * Backing flag for scalable; false at start, so component auto-sizing is left as the component
     * sets it until scalable is written.
     */
    private var scaleLocked: Boolean = false
    var editing: Boolean = false
    /**
     * Fixed at false; onTouchSelect reads it only in its locked branch.
     */
    val inline: Boolean = false

    val textComponent: BaseTextComponent<C>
        get() = component

    init {
        // The animation is only set when the style defines one, otherwise the inherited value
        // stays.
        styleItem.animation?.let { animation = Animation(it) }
    }

    /**
     * hidden reads the backing flag, and writing it also sets component.active to the same value.
     */
    override var hidden: Boolean
        get() = visible
        set(value) {
            visible = value
            component.active = value
        }

    /**
     * Reading returns the backing flag, and writing true turns component auto-sizing off while
     * writing false turns it back on.
     */
    override var scalable: Boolean
        get() = scaleLocked
        set(value) {
            scaleLocked = value
            component.autoSize = !value
        }

    /** Whether the text panel opens the keyboard again for this layer (off once it is edited). */
    private var showKeyboard = true

    fun setShowKeyboard(show: Boolean) {
        showKeyboard = show
    }

    fun shouldShowKeyboard(): Boolean = showKeyboard

    /**
     * The base class is updated first, then the page size is stored here and all four sizes are
     * pushed to the component.
     */
    override fun onSizeChanged(canvasWidth: Int, canvasHeight: Int, pageWidth: Int, pageHeight: Int) {
        super.onSizeChanged(canvasWidth, canvasHeight, pageWidth, pageHeight)
        componentWidth = pageWidth
        componentHeight = pageHeight
        component.apply {
            setPageWidth(componentWidth)
            setPageHeight(componentHeight)
            setCanvasWidth(canvasWidth)
            setCanvasHeight(canvasHeight)
        }
    }

    /**
     * The cast to C is unchecked, so a cookie of another type is not rejected at this point.
     */
    @Suppress("UNCHECKED_CAST")
    fun applyCookie(cookie: Any) {
        if (cookie is TextCookie) {
            // Only a TextCookie replaces the animation, and one without an animation clears it to
            // null; other cookie types leave the layer's animation as it was.
            animation = cookie.animation?.let { Animation(it) }
        }
        component.applyCookie(cookie as C)
    }

    fun buildCookie(): C {
        // The uuid and animation are written into the component's cookie before it is returned, so
        // a history item or saved state can be matched back to this layer and replays its
        // animation.
        return component.cookie.apply {
            if (this is TextCookie) {
                uuid = styleItem.uuid
                this.animation = this@LayerText.animation
            }
        }
    }

    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        // Items of another type, or for another layer by uuid, are ignored.
        if (item is TextHistoryItem && item.styleItem.uuid == styleItem.uuid) {
            applyCookie(item.cookie)
        }
    }

    /**
     * A selected layer with an animation of a type other than NONE is drawn by speed: exactly 1.0
     * draws statically, -1.0 draws nothing, and any other speed draws through AnimationRenderer.
     * Unselected or unanimated layers draw statically.
     */
    override fun draw2(canvas: Canvas) {
        val currentAnimation = animation
        if (selected && currentAnimation != null && currentAnimation.type != AnimationType.NONE) {
            if (currentAnimation.speed != 1.0f) {
                if (animation?.speed == -1.0f) {
                    return
                }
                // The renderer gets the layer bounds and calls back into component.draw with the
                // canvas it hands over.
                animation?.let { anim ->
                    AnimationRenderer.render(anim, anim.speed, canvas, bounds) { component.draw(it) }
                }
            } else {
                component.draw(canvas)
            }
        } else {
            component.draw(canvas)
        }
    }

    override fun onDrawOverlay(canvas: Canvas) {
        // The overlay is drawn only while hidden is true, which the hidden setter keeps equal to
        // component.active.
        if (hidden) {
            component.drawOverlay(canvas)
        }
    }

    /**
     * The snapshot holds a copy of the style, the hidden flag and a fresh cookie, which
     * applyHistoryItem later feeds back to applyCookie.
     */
    override fun createHistoryItem(event: String): BaseStyleHistoryItem =
        TextHistoryItem(event, styleItem.copy(), hidden, buildCookie())

    override val bounds: RectF
        get() = component.bounds

    /**
     * Hit testing asks the component's onTouchDown whether the event lands on the text.
     */
    override fun hitTest(event: MotionEvent): Boolean = component.onTouchDown(event)

    override fun onTouchDown(event: MotionEvent): Boolean {
        // While the component is editing, the event is not passed on and false is returned.
        return !component.editing && component.onTouchMove(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Short-circuit order means the component only sees the event when the layer is both
        // locked and draggable.
        return locked && draggable && component.onTouchDown(event)
    }

    override fun onTouchSelect(event: MotionEvent): Boolean {
        // The result depends on the mode: scalable always returns false, locked returns draggable
        // combined with the component's onTouchUp, and otherwise onTouchUp runs first and its
        // result is combined with draggable.
        return if (scalable) {
            // While scaling the event is passed on but never reported as consumed
            if (event.action != MotionEvent.ACTION_MOVE && component.onTouchUp(event)) {
                draggable
            }
            false
        } else if (locked) {
            if (inline) {
                if (draggable) {
                    component.onTouchUp(event)
                    true
                } else {
                    false
                }
            } else {
                // onTouchUp is skipped entirely when the layer is not draggable.
                draggable && component.onTouchUp(event)
            }
        } else {
            // onTouchUp always runs here, even when draggable is false.
            component.onTouchUp(event) && draggable
        }
    }

    companion object {

        /**
         * Builds a TextCookie from a StyleText whose box is in bitmap pixels, using the canvas
         * size to normalise positions and sizes to fractions.
         */
        fun createCookie(
            styleText: StyleText,
            canvasWidth: Int,
            canvasHeight: Int,
            bmpWidth: Int,
            bmpHeight: Int
        ): TextCookie {
            var fontId: Int
            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
            // fontId keeps the style's id when that font exists; otherwise the next lines look the
            // font up by name.
            var fontItem = Lib.getFontManager().getPhoto(styleText.fontId.also { fontId = it })
            if (fontItem == null) {
                fontId = Lib.getFontManager().indexOf(styleText.fontName)
                fontItem = Lib.getFontManager().getPhoto(fontId)
            }
            val typeface = fontItem!!.getTypeface()

            val text = styleText.text
            val lineCount = text.split("\n").size

            val rect = RectF(
                styleText.x1, styleText.y1, styleText.x2, styleText.y2
            )
            // An empty box with non-empty text is logged and replaced with a 100x100 box at the
            // origin so the layout below still has a size.
            if (rect.isEmpty && text.isNotEmpty()) {
                if (DebugFlags.isDebugEnabled) {
                    // A copy is taken because rect is reset and scaled before the posted toast
                    // runs, and the toast must show the original values.
                    val finalRect = RectF(rect)
                    // Posting to the main looper shows the toast from the main thread whatever
                    // thread builds the cookie.
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(Lib.getAppContext(), "Wrong text bounds ${styleText.text}: $finalRect", Toast.LENGTH_LONG).show()
                    }
                }
                Logger.debug("Wrong text bounds ${styleText.text}: $rect")
                rect.set(0f, 0f, 100f, 100f)
            }

            // Both axes use the width ratio, e.g. canvas width 1080 over bitmap width 2160 gives
            // 0.5, so a box left of 400 becomes 200 and x is 200/1080, about 0.185.
            val scaleX = canvasWidth.toFloat() / bmpWidth
            val scaleY = scaleX
            rect.left *= scaleX
            rect.right *= scaleX
            rect.top *= scaleY
            rect.bottom *= scaleY
            val width = rect.width()
            val height = rect.height()

            val polygon = TransformPolygon()
            polygon.setPointsFromRect(rect)
            polygon.setPivot(rect.centerX(), rect.centerY())
            polygon.rotate(styleText.angle)

            val alignmentData = styleText.alignment
            // "left" and "right" map to normal and opposite alignment, and any other value,
            // including an unknown one, centres the text.
            val alignment = when (alignmentData) {
                "left" -> Layout.Alignment.ALIGN_NORMAL
                "right" -> Layout.Alignment.ALIGN_OPPOSITE
                else -> Layout.Alignment.ALIGN_CENTER
            }
            val letterSpacing = styleText.letterSpacing
            // Letter spacing is applied only where the platform supports it, but the style's value
            // is stored in the cookie either way.
            if (AndroidVersionChecks.supportsLetterSpacing()) {
                paint.letterSpacing = letterSpacing
            }
            paint.setTypeface(typeface)
            // The font size is scaled with the box, e.g. 40 at scale 0.5 gives 20 px, later stored
            // as 20 divided by canvas height.
            paint.textSize = styleText.fontSize * scaleX
            // A single line keeps a spacing multiplier of 1. Multi-line text starts at 0.3 and is
            // widened below.
            var lineSpacing = if (lineCount == 1) 1f else 0.3f
            // The layout width is the measured widest line, truncated to Int.
            var layoutWidth = TextMeasureUtils.measureMaxLineWidth(text, paint).toInt()
            var layout = StaticLayout(text, paint, layoutWidth, alignment, lineSpacing, 0f, false)
            // The spacing grows in steps of 0.01, rebuilding the layout each time, until the
            // layout is at least as tall as the scaled box or the next step would exceed 1.3.
            if (text.isNotEmpty() && lineCount > 1) {
                if (layout.height < height) {
                    do {
                        val nextSpacing = lineSpacing + 0.01f
                        if (nextSpacing > 1.3f) {
                            break
                        }
                        layout = StaticLayout(text, paint, layoutWidth, alignment, nextSpacing, 0f, false)
                        lineSpacing = nextSpacing
                    } while (layout.height < height)
                    // The spacing then steps back by 0.01. For example, if 0.55 is the first value
                    // that reaches the box height, the stored spacing is 0.54 and the layout is
                    // rebuilt with it.
                    lineSpacing -= 0.01f
                    layout = StaticLayout(text, paint, layoutWidth, alignment, lineSpacing, 0f, false)
                }
            }

            val color = ColorUtils.parseColor(styleText.color)
            // A style alpha of 255 defers to the alpha in the parsed colour, and any other value
            // overrides it.
            val alpha = if (styleText.colorAlpha == 255) Color.alpha(color) else styleText.colorAlpha
            val x = rect.left.toDouble() / canvasWidth
            val y = rect.top.toDouble() / canvasHeight
            val w = layout.width.toDouble() / canvasWidth
            val h = layout.height.toDouble() / canvasHeight
            // The layout's own width and height are stored rather than the box size, the text size
            // is stored as a fraction of canvas height, and alignment is stored as its enum
            // ordinal.
            return TextCookie(
                text, x, y, w, h,
                styleText.angle, paint.textSize.toDouble() / canvasHeight, fontId, layout.lineCount,
                lineSpacing, letterSpacing, color, alpha, alignment.ordinal, styleText.shapeType,
                styleText.backgroundColor, styleText.backgroundColorAlpha,
                styleText.borderColor, styleText.borderColorAlpha, styleText.borderSize,
                styleText.shadowRadius, styleText.shadowAlpha, styleText.shadowColor,
                styleText.shadowAngle, styleText.shadowDistance, bmpWidth, bmpHeight, styleText.uuid
            )
        }

        /**
         * Builds the photostudio TextCookie from the same style data. Here the scale is the
         * smaller of the two axis ratios, the first rotated corner gives the position, and most
         * appearance fields are given fixed values.
         */
        fun createPhotoStudioCookie(
            styleText: StyleText,
            canvasWidth: Int,
            canvasHeight: Int,
            bmpWidth: Int,
            bmpHeight: Int
        ): com.ixlevia.photostudio.data.TextCookie {
            var fontId = styleText.fontId
            val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
            // A fontId of -1 means the font is looked up by name instead.
            if (fontId == -1) {
                fontId = Lib.getFontManager().indexOf(styleText.fontName)
            }
            // When neither lookup yields a font, the font at AbstractPhotoList.maxCount is tried,
            // and the default typeface is used if that is also null.
            val fontItem = Lib.getFontManager().getPhoto(fontId) ?: Lib.getFontManager().getPhoto(
                AbstractPhotoList.maxCount
            )
            val typeface = fontItem?.getTypeface() ?: Typeface.DEFAULT
            val text = styleText.text
            val lineCount = text.split("\n").size
            val rect = RectF(
                styleText.x1, styleText.y1, styleText.x2, styleText.y2
            )
            // An empty box is only logged here and is not replaced, so its zero size flows into
            // the scaling and the text size check below.
            if (rect.isEmpty && DebugFlags.isDebugEnabled) {
                Logger.debug("Wrong text bounds ${styleText.text}: $rect")
            }
            // The smaller ratio keeps the box inside the canvas on both axes, e.g. canvas
            // 1080x1920 and bitmap 2160x3000 give 0.5 and 0.64, so 0.5 is used.
            val scale = minOf(canvasWidth / bmpWidth.toFloat(), canvasHeight / bmpHeight.toFloat())
            rect.left *= scale
            rect.right *= scale
            rect.top *= scale
            rect.bottom *= scale
            val width = rect.width()
            val height = rect.height()
            val polygon = TransformPolygon()
            polygon.setPointsFromRect(rect)
            polygon.setPivot(rect.centerX(), rect.centerY())
            polygon.rotate(styleText.angle)
            // The box grows by 20 px on every side after the polygon is built, so only the padded
            // left and top reach the cookie, next to a padding of 20/canvasWidth.
            rect.inset(-20f, -20f)
            // The position is the first point of the polygon after rotation about the box centre,
            // divided by the canvas size.
            val x = polygon.getPoints()[0] / canvasWidth
            val y = polygon.getPoints()[1] / canvasHeight
            val alignmentData = styleText.alignment
            val alignment = when (alignmentData) {
                "left" -> Layout.Alignment.ALIGN_NORMAL
                "right" -> Layout.Alignment.ALIGN_OPPOSITE
                else -> Layout.Alignment.ALIGN_CENTER
            }
            val letterSpacing = styleText.letterSpacing
            if (AndroidVersionChecks.supportsLetterSpacing()) {
                paint.letterSpacing = letterSpacing
            }
            paint.setTypeface(typeface)
            // A zero-width box falls back to a 100 px text size.
            if (width == 0f) {
                paint.textSize = 100f
            } else {
                paint.textSize = styleText.fontSize * scale
            }
            var lineSpacing = if (lineCount == 1) 1f else 0.3f
            var layoutWidth = TextMeasureUtils.measureMaxLineWidth(text, paint).toInt()
            var layout = StaticLayout(text, paint, layoutWidth, alignment, lineSpacing, 0f, false)
            // The same 0.01 step search as in createCookie, between 0.3 and 1.3. An empty text
            // splits into one line, so it never enters the loop.
            if (lineCount > 1) {
                if (layout.height < height) {
                    do {
                        val nextSpacing = lineSpacing + 0.01f
                        if (nextSpacing > 1.3f) {
                            break
                        }
                        layout = StaticLayout(text, paint, layoutWidth, alignment, nextSpacing, 0f, false)
                        lineSpacing = nextSpacing
                    } while (layout.height < height)
                    lineSpacing -= 0.01f
                    layout = StaticLayout(text, paint, layoutWidth, alignment, lineSpacing, 0f, false)
                }
            }
            val color = ColorUtils.parseColor(styleText.color)
            // Apart from the computed values, the text colour and the style's colorAlpha, the
            // arguments are fixed defaults. Canvas height is passed before canvas width here.
            return com.ixlevia.photostudio.data.TextCookie(
                paint.textSize / canvasHeight.toFloat(), x, y, styleText.angle,
                text, layout.width / canvasWidth.toFloat(), layout.height / canvasHeight.toFloat(), lineCount, typeface,
                color, alignment, 0f, 0, -1, 255, -1, 255,
                0f, 0f, 0, 0, 0, DrawFigureBgHelper.ShapeType.NONE, DrawFigureBgHelper.DrawType.COLOR,
                -1, 0, 0, 0, 0f, 20f / canvasWidth, rect.left / canvasWidth, rect.top / canvasHeight,
                0f, 0f, styleText.colorAlpha, 0, 0f, 0, 0,
                lineSpacing, 0, 0, 0, 0, 0f, 0,
                0, 0f, false, false, null, canvasHeight, canvasWidth,
                -1, -1, 0f, 0f, 1f, 1f
            ).apply {
                // The font id and letter spacing multiplier are set after construction, and the
                // spacing only on platforms that support it.
                setFontId(fontId)
                if (AndroidVersionChecks.supportsLetterSpacing()) {
                    setLetterSpacingMultiplier(letterSpacing)
                }
            }
        }
    }
}
