/*
 * Shows an animated GIF from a style file as a poster layer, with a GifComponent doing the
 * drawing, hit testing, touch handling and cookie creation. Style coordinates scale by canvasWidth
 * / pageWidth on both axes, and each size change rebuilds the component while keeping its current
 * scale. The hidden and scalable setters forward to the component. History items carry a component
 * cookie, which applyHistoryItem pushes back when the uuid matches.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.view.MotionEvent
import com.ixlevia.posters.data.cookie.GifCookie
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.GifHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationType
import effects.AnimationRenderer

class LayerGif(context: Context, styleItem: StyleFile, canvasWidth: Int, canvasHeight: Int, pageWidth: Int) :
    Layer<StyleFile, GifCookie>(context, styleItem, canvasWidth, canvasHeight) {

    private var scalableFlag = false
    private var hiddenFlag = false

    /**
     * Holds the page width that style coordinates are scaled from.
     */
    private var pageWidth = pageWidth

    /**
     * The left, top and width all scale by canvasWidth / pageWidth. For example, page 500, canvas
     * 1000, x1 20 and x2 120 give left 40 and width 200. No height is passed.
     */
    var gifComponent: GifComponent = GifComponent(
        this.context,
        styleItem.path + styleItem.fileName,
        styleItem.uri,
        styleItem.x1 * (this.canvasWidth.toFloat() / this.pageWidth),
        styleItem.y1 * (this.canvasWidth.toFloat() / this.pageWidth),
        ((styleItem.x2 - styleItem.x1) * (this.canvasWidth.toFloat() / this.pageWidth)).toInt(),
        styleItem.angle,
        styleItem.durationMultiplier,
        this.canvasWidth,
        this.canvasHeight,
    )
        private set

    init {
        if (styleItem.animation != null) {
            animation = Animation(styleItem.animation!!)
        }
    }

    /**
     * The value goes into hiddenFlag, which hidden returns, and playback follows it.
     */
    override var hidden: Boolean
        get() = hiddenFlag
        set(value) {
            this.hiddenFlag = value
            gifComponent.setAnimating(value)
        }

    /**
     * The value goes into scalableFlag, which scalable returns; the border shows only while it is
     * false.
     */
    override var scalable: Boolean
        get() = scalableFlag
        set(value) {
            scalableFlag = value
            gifComponent.setShowBorder(!value)
        }

    /**
     * onDetach runs first so the old component drops its observers. The new component takes the
     * old one's scale instead of styleItem.durationMultiplier, read before the property is
     * reassigned.
     */
    override fun onSizeChanged(canvasWidth: Int, canvasHeight: Int, pageWidth: Int, pageHeight: Int) {
        onDetach()
        super.onSizeChanged(canvasWidth, canvasHeight, pageWidth, pageHeight)
        this.pageWidth = pageWidth
        gifComponent = GifComponent(
            this.context,
            styleItem.path + styleItem.fileName,
            styleItem.uri,
            styleItem.x1 * (canvasWidth.toFloat() / this.pageWidth),
            styleItem.y1 * (canvasWidth.toFloat() / this.pageWidth),
            ((styleItem.x2 - styleItem.x1) * (canvasWidth.toFloat() / this.pageWidth)).toInt(),
            styleItem.angle,
            gifComponent.scale,
            canvasWidth,
            canvasHeight,
        )
    }

    /**
     * cookie must be a GifCookie or the cast throws. The animation is replaced, or cleared when
     * the cookie has none.
     */
    fun applyCookie(cookie: Any) {
        val c = cookie as GifCookie
        animation = c.animation?.let { Animation(it) }
        gifComponent.applyCookie(c)
    }

    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        if (item is GifHistoryItem && item.styleItem.uuid == styleItem.uuid) {
            applyCookie(item.cookie)
            gifComponent.notifyChanged()
        }
    }

    override fun onDetach() {
        super.onDetach()
        gifComponent.removeAllObservers()
    }

    /**
     * Speed 1 draws directly and speed -1 draws nothing. Any other non-zero speed advances one
     * frame first, so at speed 0 the frame stays still.
     */
    override fun draw2(canvas: Canvas) {
        val animation = animation
        if (selected && animation != null) {
            if (animation.type != AnimationType.NONE) {
                val speedMultiplier = animation.speed
                if (speedMultiplier == 1f) {
                    gifComponent.draw(canvas, hidden)
                    return
                } else if (speedMultiplier == -1f) {
                    return
                } else {
                    if (speedMultiplier != 0f) {
                        gifComponent.advanceFrame()
                    }

                    // Redraws the GIF into the renderer's shared cached bitmap, after clearing it,
                    // only when that bitmap exists and is not recycled.
                    AnimationRenderer.cachedBitmap?.let { cachedBitmap ->
                        if (!cachedBitmap.isRecycled) {
                            cachedBitmap.eraseColor(Color.TRANSPARENT)
                            Canvas(cachedBitmap).also { c ->
                                gifComponent.draw(c, hidden)
                            }
                        }
                    }

                    // This pass draws with hidden forced false.
                    AnimationRenderer.render(animation, speedMultiplier, canvas, bounds) {
                        gifComponent.draw(it, false)
                    }
                    return
                }
            }
        }
        gifComponent.draw(canvas, hidden)
    }

    override fun createHistoryItem(eventName: String): BaseStyleHistoryItem {
        return GifHistoryItem(eventName, styleItem.copy(), hidden, gifComponent.createCookie())
    }

    override val bounds: RectF
        get() = gifComponent.transformedBounds

    override fun hitTest(event: MotionEvent): Boolean {
        return gifComponent.hitTest(event)
    }

    override fun onTouchSelect(event: MotionEvent): Boolean {
        // The && short-circuits, so a scalable layer never hands MOVE events to the component. In
        // both branches the result is true only when the component handled the event and the layer
        // is draggable.
        return if (scalable) {
            event.action != MotionEvent.ACTION_MOVE && gifComponent.onTouchEvent(event) && draggable
        } else {
            gifComponent.onTouchEvent(event) && draggable
        }
    }

}
