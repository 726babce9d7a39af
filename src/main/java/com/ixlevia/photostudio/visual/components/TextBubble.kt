/*
 * Holds the bubble or shape background drawn behind a TextEditorComponent's text, with its colors,
 * alpha, border, glow, flips, offsets, texture and scale. It has two modes. When an SVG bubble and
 * its mask are loaded and the component's drawType is SVG, a tinted SVG picture is drawn.
 * Otherwise, if the component's shapeType is not NONE, DrawFigureBgHelper draws a figure. Setters
 * store a value and, once an SVG is loaded, push it through SvgCookies into the picture.
 * saveToCookie and loadFromCookie copy this state to and from a TextCookie, and hitTest picks its
 * mode the same way drawBubble does.
 */
package com.ixlevia.photostudio.visual.components

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import com.ixlevia.photostudio.data.TextCookie
import com.ixlevia.photostudio.data.cookies.SvgCookies
import com.ixlevia.photostudio.utils.BubbleTemplateManager
import com.ixlevia.photostudio.utils.DrawFigureBgHelper
import com.ixlevia.photostudio.utils.Logger
import com.ixlevia.photostudio.utils.TextureManager
import com.ixlevia.posters.utils.ColorUtils
import com.larvalabs.svgandroid.SvgPicture
import com.larvalabs.svgandroid.SVGParser
import app.core.Lib
import app.texture.TransformPolygon
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class TextBubble(private val textComponent: TextEditorComponent) {
    /**
     * -1 means no bubble chosen; setBubbleId compares against this value, so choosing the same id
     * again does nothing.
     */
    private var bubbleId = -1

    /**
     * Passed to drawFigure as its scale; saveToCookie stores it as a ratio of bounds2's smaller
     * side.
     */
    var shapeScale: Float = 5f
        private set
    private var bubbleColor: Int
    private var bubbleAlpha = 255
    private var borderColor: Int
    private var borderWidth = 0f
    private var glowColor: Int
    private var glowAlpha = 255
    private var glowSize = 0f
    private var flipHorizontal = false
    private var flipVertical = false
    /**
     * Handed to drawFigure as is; clearBubble drops this reference without recycling it.
     */
    private var bubbleBitmap: Bitmap? = null
    /**
     * Texture bitmap owned by this object: setBubbleImage recycles the old one whenever it is
     * replaced.
     */
    private var bubbleImage: Bitmap? = null
    private var bubbleStyleId = -1
    /**
     * These offsets and shapeAlpha are used only in figure mode, where they go to drawFigure.
     */
    private var shapeOffsetX = 0
    private var shapeOffsetY = 0
    private var shapeAlpha = 128
    private var bubbleSvg: SvgPicture? = null
    private var bubbleMask: SvgPicture? = null
    private var bubbleRect = RectF()
    /**
     * Built in loadBubbleSvg from the current fields; setters change it and apply it to bubbleSvg
     * again, so it always describes the loaded picture.
     */
    private var cookies: SvgCookies? = null

    /**
     * Starting colors come from the messenger keys, each passed through ColorUtils.withAlpha with
     * 255.
     */
    init {
        val bubbleColorValue = Lib.getMessenger().getInt("TEXT_EDITOR_BUBBLE_COLOR")
        bubbleColor = ColorUtils.withAlpha(bubbleColorValue, 255)

        val borderColorValue = Lib.getMessenger().getInt("TEXT_EDITOR_BUBBLE_BORDER_COLOR")
        borderColor = ColorUtils.withAlpha(borderColorValue, 255)

        val glowColorValue = Lib.getMessenger().getInt("TEXT_EDITOR_BUBBLE_GLOW_COLOR")
        glowColor = ColorUtils.withAlpha(glowColorValue, 255)
    }

    fun getBubbleBitmap(): Bitmap? {
        return bubbleBitmap
    }

    fun setBubbleBitmap(bubbleBitmap: Bitmap?) {
        this.bubbleBitmap = bubbleBitmap
    }

    fun getBubbleStyleId(): Int {
        return bubbleStyleId
    }

    /**
     * Before an SVG has loaded, only the field changes; loadBubbleSvg copies it into new cookies
     * later. This setter does not call notifyChanged.
     */
    fun setBubbleAlpha(alpha: Int) {
        bubbleAlpha = alpha
        if (cookies != null && bubbleSvg != null) {
            cookies!!.setAlpha(bubbleAlpha)
            bubbleSvg!!.applyCookies(cookies)
        }
    }

    fun setBubbleColor(color: Int) {
        bubbleColor = color
        if (cookies != null && bubbleSvg != null) {
            cookies!!.setNewColor(bubbleColor)
            bubbleSvg!!.applyCookies(cookies)
        }
    }

    fun setBorderColor(color: Int) {
        borderColor = color
        if (cookies != null && bubbleSvg != null) {
            // The border width is cut to an int for the cookies, so 2.7 becomes 2.
            cookies!!.setBorder(borderColor, borderWidth.toInt())
            bubbleSvg!!.applyCookies(cookies)
        }
    }

    fun setBorderWidth(width: Float) {
        borderWidth = width
        if (cookies != null && bubbleSvg != null) {
            cookies!!.setBorder(borderColor, borderWidth.toInt())
            bubbleSvg!!.applyCookies(cookies)
        }
    }

    fun setGlowAlpha(alpha: Int) {
        glowAlpha = alpha
        if (cookies != null && bubbleSvg != null) {
            cookies!!.setGlowAlpha(glowAlpha)
            bubbleSvg!!.applyCookies(cookies)
        }
        // Unlike the color and border setters, the glow alpha and glow size setters notify the
        // text component.
        textComponent.notifyChanged()
    }

    fun setGlowColor(color: Int) {
        glowColor = color
        if (cookies != null && bubbleSvg != null) {
            cookies!!.setGlowColor(glowColor)
            bubbleSvg!!.applyCookies(cookies)
        }
    }

    fun setGlowSize(size: Float) {
        glowSize = size
        if (cookies != null && bubbleSvg != null) {
            cookies!!.setGlowSize(glowSize)
            bubbleSvg!!.applyCookies(cookies)
        }
        textComponent.notifyChanged()
    }

    /**
     * The property setters only store the flip, while the toggle methods also call notifyChanged.
     */
    var flipHorizontalValue: Boolean
        get() = flipHorizontal
        set(flip) {
            flipHorizontal = flip
        }

    fun toggleFlipHorizontal() {
        flipHorizontal = !flipHorizontal
        textComponent.notifyChanged()
    }

    var flipVerticalValue: Boolean
        get() = flipVertical
        set(flip) {
            flipVertical = flip
        }

    fun toggleFlipVertical() {
        flipVertical = !flipVertical
        textComponent.notifyChanged()
    }

    /**
     * Loads the new bubble's SVG and then notifies the component; it acts only when the id differs
     * from the current one.
     */
    fun setBubbleId(id: Int) {
        if (bubbleId != id) {
            bubbleId = id

            loadBubbleSvg()

            // The component is recentred and its text refitted to the bubble only while its
            // strokeColor is 0.
            if (textComponent.strokeColor == 0) {
                textComponent.updateCenter()
                resizeTextToBubble()
            }

            textComponent.notifyChanged()
        }
    }

    /**
     * Drops the figure bitmap and recycles the texture image.
     */
    fun clearBubble() {
        bubbleBitmap = null
        setBubbleImage(null)
    }

    /**
     * Recycles the old image first, so callers must not use a bitmap after replacing it.
     */
    fun setBubbleImage(bubbleImage: Bitmap?) {
        this.bubbleImage?.recycle()
        this.bubbleImage = bubbleImage
    }

    fun resizeTextToBubble() {
        // Text more than twice as tall as it is wide is left as it is.
        if (textComponent.textBounds.height() / textComponent.textBounds.width() > 2) {
            return
        }

        if (bubbleSvg == null || bubbleMask == null) {
            return
        }

        val newTextBubbleRect = DrawFigureBgHelper.calcNormalizedRect(
            bubbleSvg, bubbleMask, textComponent.textBounds, RectF(textComponent.bounds2)
        )

        // The text is refitted only when width, left and top all differ by more than 5 px from the
        // normalized rectangle.
        if (abs(textComponent.textBounds.width() - newTextBubbleRect.width()) > 5 &&
            abs(textComponent.textBounds.left - newTextBubbleRect.left) > 5 &&
            abs(textComponent.textBounds.top - newTextBubbleRect.top) > 5) {

            // Keep a margin between the text and the bubble edges
            val width = max(newTextBubbleRect.width().toInt() - 40, 5)
            // The second argument is true only when the component has no skew.
            textComponent.setLayoutWidth(width, textComponent.skew == 0f)
            textComponent.notifyChanged()
        }
    }

    fun drawBubble(canvas: Canvas, textBounds: RectF) {
        // SVG mode needs both pictures loaded and an SVG drawType; otherwise this falls through to
        // figure mode.
        if (bubbleSvg != null && bubbleMask != null && textComponent.drawType === DrawFigureBgHelper.DrawType.SVG) {
            bubbleRect.set(textBounds)
            // Shrinks 20 px on each side, so 200×100 text bounds give a 160×60 bubble.
            bubbleRect.inset(20f, 20f)

            // Alpha, glow alpha and border are set on the picture again at every draw, so they
            // match the fields even without cookies.
            bubbleSvg!!.setAlpha(bubbleAlpha)
            bubbleSvg!!.setGlowAlpha(glowAlpha)
            bubbleSvg!!.setBorder(borderColor, borderWidth.toInt())

            DrawFigureBgHelper.drawFlippedPicture(
                canvas,
                bubbleRect,
                bubbleSvg!!.getPicture(),
                bubbleMask,
                flipHorizontal,
                flipVertical
            )
        } else if (textComponent.shapeType !== DrawFigureBgHelper.ShapeType.NONE) {
            // Figure mode uses the text bounds without the inset.
            bubbleRect.set(textBounds)

            // Figure dimensions come from the width and height of bounds2.
            DrawFigureBgHelper.setFigureWidth(textComponent.bounds2.width().toInt())
            DrawFigureBgHelper.setFigureHeight(textComponent.bounds2.height().toInt())

            DrawFigureBgHelper.drawFigure(
                canvas, textComponent.shapeType, bubbleBitmap, bubbleRect, clipBounds(),
                textComponent.skew, textComponent.centerX, textComponent.centerY,
                textComponent.drawType, bubbleImage, shapeOffsetX, shapeOffsetY, shapeAlpha, shapeScale,
                textComponent.isVerticalOrientation
            )
        }
    }

    /** bounds2 in whole pixels, the clip form drawFigure and getFigureBounds take. */
    private fun clipBounds(): Rect = Rect().also { textComponent.bounds2.round(it) }

    /**
     * Returns quietly for an unknown id and leaves the previous SVG, mask and cookies in place.
     */
    private fun loadBubbleSvg() {
        val bubble = BubbleTemplateManager.getInstance().getBubble(bubbleId) ?: return

        try {
            // New cookies are built from the current fields, so the chosen colors and glow carry
            // over to the new bubble.
            cookies = SvgCookies(0, bubbleColor)
            cookies!!.setAlpha(bubbleAlpha)
            cookies!!.setBorder(borderColor, borderWidth.toInt())
            cookies!!.setGlowColor(glowColor)
            cookies!!.setGlowAlpha(glowAlpha)
            cookies!!.setGlowSize(glowSize)
            // bubble.width is passed as the picture's resource id and bubble.height as the mask's,
            // matching the resId and maskId logged below.
            bubbleSvg = SVGParser.getSVGFromResource(Lib.getAppContext().resources, bubble.width)
                ?.apply { applyCookies(cookies) }
            bubbleMask = SVGParser.getSVGFromResource(Lib.getAppContext().resources, bubble.height)
        } catch (nfe: Resources.NotFoundException) {
            Logger.debug("initBubbleSvg")
            Logger.logInt("bubbleId", bubble.getId())
            Logger.logInt("resId", bubble.width)
            Logger.logInt("maskId", bubble.height)
            Logger.error(nfe)

            // If a resource is missing, both pictures are cleared and the component falls back to
            // COLOR drawing. Any cookies already built stay, but setters skip them while bubbleSvg
            // is null.
            bubbleSvg = null
            bubbleMask = null

            textComponent.setDrawType(DrawFigureBgHelper.DrawType.COLOR)
        }
    }

    fun getBubbleBounds(): RectF {
        return DrawFigureBgHelper.fitPictureRect(textComponent.textBounds, bubbleMask)
    }

    fun getBubbleAlpha(): Int {
        return bubbleAlpha
    }

    fun getGlowAlpha(): Int {
        return glowAlpha
    }

    fun getGlowSize(): Float {
        return glowSize
    }

    fun getBorderWidth(): Float {
        return borderWidth
    }

    /**
     * The shape offsets are stored in the cookie's backgroundColor and backgroundBlurRadius
     * fields, and loadFromCookie reads them back from the same fields.
     */
    fun saveToCookie(cookie: TextCookie) {
        cookie.backgroundTextureId = bubbleStyleId
        cookie.backgroundColor = shapeOffsetY
        cookie.backgroundOpacity = shapeAlpha
        cookie.bubbleId = bubbleId
        cookie.bubbleColor = bubbleColor
        cookie.bubbleColorAlpha = bubbleAlpha
        cookie.bubbleBorderColor = borderColor
        cookie.bubbleBorderSize = borderWidth
        cookie.bubbleGlowAlpha = glowAlpha
        cookie.bubbleGlowColor = glowColor
        cookie.bubbleGlowSize = glowSize
        cookie.isBubbleFlipHorizontal = flipHorizontal
        cookie.isBubbleFlipVertical = flipVertical
        cookie.backgroundBlurRadius = shapeOffsetX
        // Stored relative to size: shapeScale 5 with a 200×100 bounds2 gives 0.05, which
        // loadFromCookie multiplies back by the current smaller side.
        cookie.thickness = shapeScale / min(textComponent.bounds2.width(), textComponent.bounds2.height())
    }

    /**
     * Sets bubbleId directly instead of through setBubbleId, so no refit or notifyChanged happens
     * here.
     */
    fun loadFromCookie(cookie: TextCookie) {
        shapeAlpha = cookie.backgroundOpacity
        shapeOffsetY = cookie.backgroundColor

        bubbleId = cookie.bubbleId
        bubbleColor = cookie.bubbleColor
        bubbleAlpha = cookie.bubbleColorAlpha
        borderColor = cookie.bubbleBorderColor
        borderWidth = cookie.bubbleBorderSize
        glowColor = cookie.bubbleGlowColor
        glowAlpha = cookie.bubbleGlowAlpha
        glowSize = cookie.bubbleGlowSize
        flipVertical = cookie.isBubbleFlipVertical
        flipHorizontal = cookie.isBubbleFlipHorizontal

        shapeOffsetX = cookie.backgroundBlurRadius

        // With thickness 0.05 and a 400×300 bounds2, shapeScale becomes 15.
        shapeScale = cookie.thickness * min(textComponent.bounds2.width(), textComponent.bounds2.height())
        // Runs after every bubble field is restored, so the new cookies carry the loaded colors,
        // alpha and glow.
        loadBubbleSvg()

        applyBubbleStyle(cookie.backgroundTextureId)
    }

    fun setShapeOffsetX(shapeOffsetX: Int) {
        this.shapeOffsetX = shapeOffsetX
    }

    fun setShapeOffsetY(shapeOffsetY: Int) {
        this.shapeOffsetY = shapeOffsetY
    }

    fun setShapeAlpha(shapeAlpha: Int) {
        this.shapeAlpha = shapeAlpha
    }

    /**
     * -1 means no texture and clears the image. Any other id is replaced by
     * TextureManager.getValidTextureId, and that result is what gets stored and saved.
     */
    fun applyBubbleStyle(textureId: Int) {
        bubbleStyleId = textureId
        if (textureId != -1) {
            bubbleStyleId = TextureManager.getValidTextureId(textureId)
            setBubbleImage(TextureManager.getInstance().getBitmap(bubbleStyleId))
        } else {
            setBubbleImage(null)
        }
    }

    fun setShapeScale(shapeScale: Float) {
        this.shapeScale = shapeScale
    }

    /**
     * Builds the background's rectangle for the current mode, rotates it by skew around the
     * component's center, and tests the touch point against it. It returns false when neither mode
     * applies.
     */
    fun hitTest(event: MotionEvent): Boolean {
        if (bubbleSvg != null && bubbleMask != null && textComponent.drawType === DrawFigureBgHelper.DrawType.SVG) {
            val transformPolygon = TransformPolygon()
                .apply {
                    setPointsFromRect(DrawFigureBgHelper.fitPictureRect(textComponent.textBounds, bubbleMask))
                    setPivot(textComponent.centerX, textComponent.centerY)
                    rotate(textComponent.skew)
                }

            return transformPolygon.containsPoint(event.x, event.y)
        } else if (textComponent.shapeType !== DrawFigureBgHelper.ShapeType.NONE) {
            val transformPolygon = TransformPolygon()
                .apply {
                    setPointsFromRect(
                        DrawFigureBgHelper.getFigureBounds(
                            textComponent.shapeType, textComponent.textBounds, clipBounds(), textComponent.skew,
                            textComponent.centerX, textComponent.centerY, textComponent.isVerticalOrientation
                        )
                    )
                    setPivot(textComponent.centerX, textComponent.centerY)
                    rotate(textComponent.skew)
                }

            return transformPolygon.containsPoint(event.x, event.y)
        }

        return false
    }
}
