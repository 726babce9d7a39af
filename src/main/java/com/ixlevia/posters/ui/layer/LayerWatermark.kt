/*
 * Shows a watermark as a poster layer: a WatermarkDrawer lays out and draws the text through a
 * LampTextComponent, and this class keeps both in step with size changes, cookies and history.
 * Text typed into the component reaches the drawer through a TextWatcher, while colour, alpha,
 * text and opacity restored from a cookie are pushed into both before the drawer lays out again.
 * For two style ids, buildStyleFile also describes a logo box placed relative to the page.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.text.Editable
import android.text.TextWatcher

import com.ixlevia.photostudio.utils.DrawFigureBgHelper
import com.ixlevia.photostudio.utils.WatermarkDrawer
import com.ixlevia.posters.data.cookie.WatermarkCookie
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.data.style.StyleWatermark
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.WatermarkHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationType

import effects.AnimationRenderer

class LayerWatermark(
    context: Context,
    styleItem: StyleWatermark,
    canvasWidth: Int,
    canvasHeight: Int,
    private var pageWidth: Int,
    private var pageHeight: Int
) : Layer<StyleWatermark, WatermarkCookie>(context, styleItem, canvasWidth, canvasHeight) {

    /**
     * The component is created in init with the canvas and page sizes and receives the text
     * colour, alpha and watcher.
     */
    val component: LampTextComponent
    /**
     * The drawer is created in init after the watcher is installed, so every use goes through a
     * safe call.
     */
    private var watermark: WatermarkDrawer? = null

    init {
        component = LampTextComponent(context, canvasWidth, canvasHeight, pageWidth, pageHeight)
        // Only onTextChanged acts, copying the new text into the drawer so what is drawn follows
        // edits in the component.
        val textWatcher = object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                // Do nothing
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                watermark?.text = s.toString()
            }

            override fun afterTextChanged(s: Editable) {
                // Do nothing
            }
        }
        component.watcher = textWatcher

        styleItem.animation?.let { animation = Animation(it) }
        component.setShapeType(DrawFigureBgHelper.ShapeType.NONE, false)
        val styleId = styleItem.styleId
        // The drawer is put in edit mode when the style lacks either the text alpha or the text
        // colour.
        val edit = styleItem.textAlpha == null || styleItem.textColor == null
        val text = styleItem.text ?: ""
        watermark = WatermarkDrawer(
            component, styleId, edit, text, canvasWidth, canvasHeight, styleItem.scale
        )
        // The style colour and alpha are applied only when both are present; otherwise the
        // component keeps its own defaults.
        if (styleItem.textAlpha != null && styleItem.textColor != null) {
            component.setTextColor(styleItem.textColor!!, false)
            component.setAlpha(styleItem.textAlpha!!)
        }
        // The first layout runs after the colours are set, so it uses the final text appearance.
        watermark!!.layoutText()
    }

    /**
     * The drawer's width and height are set to the canvas size, not the page size, and the text is
     * laid out again for the new size.
     */
    override fun onSizeChanged(canvasWidth: Int, canvasHeight: Int, pageWidth: Int, pageHeight: Int) {
        super.onSizeChanged(canvasWidth, canvasHeight, pageWidth, pageHeight)
        this.pageWidth = pageWidth
        this.pageHeight = pageHeight
        component.apply {
            setCanvasWidth(canvasWidth)
            setCanvasHeight(canvasHeight)
            setPageWidth(pageWidth)
            setPageHeight(pageHeight)
        }
        watermark?.apply {
            this.width = canvasWidth
            this.height = canvasHeight
            layoutText()
        }
    }

    fun applyCookie(cookie: Any) {
        cookie as WatermarkCookie
        watermark?.apply {
            this.text = cookie.text
            // The cookie's scale is stored as the drawer's opacity, and buildCookie writes the
            // drawer's opacity back into that same position.
            this.opacity = cookie.scale
        }
        component.apply {
            setTextColor(cookie.textColor, false)
            setTextAlpha(cookie.textAlpha, false)
        }
        // The animation is replaced from the cookie, or cleared when the cookie has none, and the
        // text is laid out again afterwards with the new values.
        animation = cookie.animation?.let { Animation(it) }
        watermark?.layoutText()
    }

    /**
     * Without a drawer, the text falls back to an empty string and the opacity to 1.
     */
    fun buildCookie(): WatermarkCookie = WatermarkCookie(
        styleItem.styleId,
        "",
        component.textAlpha,
        component.textColor,
        pageWidth,
        pageHeight,
        watermark?.text ?: "",
        watermark?.opacity ?: 1f,
        styleItem.uuid,
        animation
    )

    /**
     * Each style id gives a different logo box, and any id other than 9 or 10 returns null.
     */
    fun buildStyleFile(): StyleFile? {
        return when (styleItem.styleId) {
            // The box is 0.07*width on both sides, e.g. page 1000x2000 gives left 30, top 140,
            // right 100, bottom 210.
            10 -> StyleFile(
                "logo.svg", "", styleItem.logo, "",
                pageWidth * 0.03f, pageHeight * 0.07f, pageWidth * 0.1f, pageHeight * 0.07f + pageWidth * 0.07f
            )
            9 -> {
                // This is a square of side 2*dimension, centred horizontally with its bottom at
                // 87% of the height. For example, page 1000x2000 gives dimension 50 and left 450,
                // top 1640, right 550, bottom 1740.
                val dimension = minOf(pageHeight, pageWidth) * 0.05f
                StyleFile(
                    "logo.svg", "", styleItem.logo, "",
                    pageWidth * 0.5f - dimension, pageHeight * 0.87f - dimension * 2,
                    pageWidth * 0.5f + dimension, pageHeight * 0.87f
                )
            }
            else -> null
        }
    }

    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        // Items of another type, or for another layer by uuid, are ignored.
        if (item is WatermarkHistoryItem && item.styleItem.uuid == styleItem.uuid) {
            applyCookie(item.cookie)
        }
    }

    override fun draw2(canvas: Canvas) {
        val currentAnimation = animation
        if (selected && currentAnimation != null && currentAnimation.type != AnimationType.NONE) {
            // The animated path needs a drawer; otherwise the static path runs, and it draws
            // nothing when the drawer is null.
            if (currentAnimation.speed != 1.0f && watermark != null) {
                // A speed of -1.0 draws nothing this frame, and any other speed other than 1.0 is
                // drawn through AnimationRenderer with the drawer as callback.
                if (animation?.speed == -1.0f) {
                    return
                }
                animation?.let { anim ->
                    AnimationRenderer.render(anim, anim.speed, canvas, bounds) {
                        watermark?.drawTo(it)
                    }
                }
            } else {
                watermark?.drawTo(canvas)
            }
        } else {
            watermark?.drawTo(canvas)
        }
    }

    override fun createHistoryItem(event: String): BaseStyleHistoryItem =
        WatermarkHistoryItem(event, styleItem.copy(), hidden, buildCookie())

    override val bounds: RectF
        get() {
            // The bounds span from the origin to the drawer's width and height, which
            // onSizeChanged sets to the canvas size. Without a drawer, the base class bounds are
            // used.
            return watermark?.let { wm ->
                val wmWidth = wm.width.toFloat()
                val wmHeight = wm.height.toFloat()
                RectF(0f, 0f, wmWidth, wmHeight)
            } ?: super.bounds
        }
}
