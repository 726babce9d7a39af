/*
 * Wraps a BackgroundComponent that holds the background's color, image or video and does the
 * drawing, touch handling and hit testing. The layer forwards size changes, style reloads and
 * video views to it. It also turns the component's state into a BackgroundCookie whose geometry is
 * stored as fractions of the canvas size. restoreCookie feeds such a cookie back into a copied
 * style item and the component, which is how applyHistoryItem brings back an earlier state of this
 * same layer.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.view.MotionEvent
import com.ixlevia.posters.data.cookie.BackgroundCookie
import com.ixlevia.posters.data.style.StyleBackground
import com.ixlevia.posters.history.BackgroundHistoryItem
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.ui.view.VideoView
import com.ixlevia.posters.utils.ColorUtils
import kotlin.math.max

class BackgroundLayer(context: Context, styleItem: StyleBackground, canvasWidth: Int, canvasHeight: Int,
    private var pageWidth: Int) : StyleLayer<StyleBackground, BackgroundCookie>(context, styleItem, canvasWidth, canvasHeight) {
    var clearMode = false

    val component: BackgroundComponent

    /**
     * True exactly when the component holds a video; LayerRenderCache keeps such layers as live
     * entries instead of baking them into a shared bitmap.
     */
    val isOpaque: Boolean
        get() = component.isVideo

    /**
     * cipherId and setCipherId both go through component.backgroundId.
     */
    val cipherId: Int
        get() = component.backgroundId

    init {
        component = BackgroundComponent(context, canvasWidth, canvasHeight, pageWidth)
        component.applyStyle(styleItem)
    }

    override fun onSizeChanged(canvasWidth: Int, canvasHeight: Int, pageWidth: Int, pageHeight: Int) {
        super.onSizeChanged(canvasWidth, canvasHeight, pageWidth, pageHeight)
        this.pageWidth = pageWidth
        this.component.setSize(canvasWidth, canvasHeight, pageWidth)
    }

    fun createCookie(): BackgroundCookie {
        // Geometry is saved relative to the canvas. The clip rectangle wins over the destination
        // rectangle when it is not empty, and each edge is then divided by the canvas width or
        // height, so left 540 on a 1080-wide canvas becomes 0.5.
        val dstRect = RectF(this.component.dstRect)
        if (!this.component.clipRect.isEmpty) {
            dstRect.set(this.component.clipRect)
        }
        dstRect.left /= canvasWidth.toFloat()
        dstRect.top /= canvasHeight.toFloat()
        dstRect.right /= canvasWidth.toFloat()
        dstRect.bottom /= canvasHeight.toFloat()

        val screenRatio = canvasWidth.toFloat() / canvasHeight.toFloat()
        // Ratio of the larger bitmap side to the larger canvas side; for example, a 2160x1440
        // bitmap on a 1080x1920 canvas gives 2160 / 1920 = 1.125.
        val bitmapScale =
            max(this.component.bitmapWidth_, this.component.bitmapHeight_) / max(canvasWidth.toFloat(),
                canvasHeight.toFloat())

        return BackgroundCookie(
            ColorUtils.withAlpha(this.component.color, this.component.alpha),
            this.component.resourceId,
            this.component.filePath,
            this.component.backgroundId,
            dstRect,
            this.component.scale,
            this.component.zoom / canvasWidth,
            this.component.translateX / canvasWidth,
            this.component.translateY / canvasHeight,
            screenRatio,
            bitmapScale,
            this.component.isVideo,
            styleItem.videoStart,
            styleItem.videoEnd
        )
    }

    fun restoreCookie(styleCookie: Any) {
        val cookie = styleCookie as BackgroundCookie
        // The style item is copied before its path and video range change, so an instance shared
        // with other holders keeps its values; a cookie of another type fails the cast with
        // ClassCastException.
        styleItem = styleItem.copy()
        styleItem.path = cookie.filePath
        // The video range is restored only when isVideo is true; otherwise the copied values are kept.
        if (cookie.isVideo) {
            styleItem.videoStart = cookie.videoStart
            styleItem.videoEnd = cookie.videoEnd
        }

        component.restoreCookie(cookie)
    }

    public override fun draw2(canvas: Canvas) {
        // A video background in clear mode is drawn through drawClearing instead of the
        // normal path.
        if (isOpaque && clearMode) {
            component.drawClearing(canvas, hidden)
        } else {
            component.draw(canvas, hidden)
        }
    }

    fun setVideoView(videoView: VideoView) {
        component.attachVideoView(videoView)
    }

    fun setCipherId(cipherId: Int) {
        component.backgroundId = cipherId
    }

    fun reload() {
        // Frees the component's current resources before the style is applied again.
        component.release()
        component.applyStyle(styleItem)
    }

    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        if (item is BackgroundHistoryItem) {
            // Items recorded for other layers are ignored by comparing uuids.
            if (item.styleItem.uuid == this.styleItem.uuid) {
                this.restoreCookie(item.cookie)
            }
        }
    }

    override fun createHistoryItem(title: String): BaseStyleHistoryItem {
        return BackgroundHistoryItem(title, styleItem.copy(), hidden, createCookie())
    }

    override fun onTouchSelect(event: MotionEvent): Boolean {
            // Layers that are not draggable consume nothing; scalable ones refuse move events
            // here, so only other actions reach the component.
            if (draggable) {
                return if (!scalable) {
                    component.onTouchEvent(event)
                } else {
                    if (event.action != MotionEvent.ACTION_MOVE) {
                        return component.onTouchEvent(event)
                    }
                    false
                }
            }

            return false
        }

    override fun hitTest(event: MotionEvent): Boolean {
        return component.isTouchInside(event)
    }

}
