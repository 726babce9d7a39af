/*
 * Shows one photo or video on a poster page through a BaseLayer delegate chosen once at
 * construction: masked photo and masked video style items get a LayerMaskedPhotoDelegate, with
 * their mask SVG loaded first, and every other item gets a LayerFreePhotoDelegate. Geometry,
 * cipherId, animation and selection live in the delegate, and the layer forwards size changes,
 * touches, drawing and flags to it. toCookie turns the delegate geometry into canvas-relative
 * fractions inside a PhotoCookie. applyCookie and applyHistoryItem restore such a cookie, and
 * refresh reloads the content only when the uri or file name differs.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.MotionEvent
import com.ixlevia.posters.data.cookie.PhotoCookie
import com.ixlevia.posters.data.style.FileType
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.PhotoHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.view.VideoView
import com.ixlevia.posters.utils.BaseLayer
import com.ixlevia.posters.utils.LayerFreePhotoDelegate
import com.ixlevia.posters.utils.LayerMaskedPhotoDelegate
import java.util.Observer

class PhotoLayer(
    context: Context,
    styleItem: StyleFile,
    canvasWidth: Int,
    canvasHeight: Int,
    pageWidth: Int
) : SvgLayer<PhotoCookie>(context, styleItem, canvasWidth, canvasHeight) {
    /**
     * Fixed for the life of the layer; its class also decides isFreePhoto, the ratio in toCookie
     * and the file type chosen on reload.
     */
    private val delegate: BaseLayer
    private var clearMode: Boolean = false
    /**
     * While true, the delegate is disabled so that its own gestures stop.
     */
    private var scalableFlag = false
    private var selectedFlag = false

    private var pageWidth = 0

    /**
     * Set by LayerRenderCache around the one draw of an animated masked video at full speed.
     */
    var forceDraw = false

    init {
        this.pageWidth = pageWidth

        // Only MASKED_PHOTO and MASKED_VIDEO items get the masked delegate and a mask; every other
        // file type is treated as a free photo.
        if (styleItem.fileType == FileType.MASKED_PHOTO || styleItem.fileType == FileType.MASKED_VIDEO) {
            // Load mask
            if (styleItem.maskName.isNotEmpty()) {
                loadSvg(styleItem.path + styleItem.maskName)
            }
            this.delegate = LayerMaskedPhotoDelegate(context, canvasWidth, canvasHeight, pageWidth)
        } else {
            this.delegate = LayerFreePhotoDelegate(context, canvasWidth, canvasHeight, pageWidth)
        }
        // The animation starts before refresh loads the content.
        if (styleItem.animation != null) {
            delegate.startAnimation(styleItem.animation)
        }
        refresh()
    }

    /**
     * The selection state is kept in selectedFlag, and isSelected reads it back from there.
     */
    override var selected: Boolean
        get() = this.selectedFlag
        set(value) {
            this.selectedFlag = value
            // The delegate receives the same value so it can react to selection.
            delegate.isSelected = selectedFlag
        }

    override var scalable: Boolean
        get() = scalableFlag
        set(value) {
            this.scalableFlag = value
            // Scalable and delegate-enabled are always opposites.
            delegate.enabled = !scalableFlag
        }

    override fun onSizeChanged(width: Int, height: Int, pageWidth: Int, pageHeight: Int) {
        super.onSizeChanged(width, height, pageWidth, pageHeight)
        this.pageWidth = pageWidth
        delegate.resize(width, height, pageWidth)
    }

    fun addObserver(observer: Observer) {
        delegate.addObserver(observer)
    }

    open fun applyCookie(cookie: Any) {
        val photoCookie = cookie as PhotoCookie

        // apply the cipher id
        setCipherId(photoCookie.alpha)

        // reload if the uri or the file name changed
        if (photoCookie.uri != styleItem.uri || photoCookie.fileName != styleItem.fileName) {
            styleItem = styleItem.copy()
            styleItem.path = photoCookie.path
            styleItem.fileName = photoCookie.fileName
            styleItem.uri = photoCookie.uri
            styleItem.videoStart = photoCookie.videoStart
            styleItem.videoEnd = photoCookie.videoEnd
            // A video cookie always yields MASKED_VIDEO, even with a free delegate; otherwise the
            // type follows the delegate, which is never replaced.
            if (photoCookie.isVideo) {
                styleItem.fileType = FileType.MASKED_VIDEO
            } else {
                if (delegate is LayerMaskedPhotoDelegate) {
                    styleItem.fileType = FileType.MASKED_PHOTO
                } else {
                    styleItem.fileType = FileType.FREE_PHOTO
                }
            }

            // Load mask
            if (styleItem.maskName.isNotEmpty()) {
                // The mask is reloaded before refresh, which passes outlinePath and svgScale to
                // the delegate.
                loadSvg(styleItem.path + styleItem.maskName)
            }
            refresh()
        }
        // apply cookie to delegate
        delegate.applyCookie(photoCookie)
        delegate.startAnimation(photoCookie.animation)
    }

    fun setVideoView(videoView: VideoView) {
        if (delegate is LayerMaskedPhotoDelegate) {
            delegate.attachVideoView(videoView)
        }
    }

    val center: PointF
        get() = bounds.let { PointF(it.centerX(), it.centerY()) }

    val isClearMode: Boolean
        get() = this.clearMode

    open fun toCookie(): PhotoCookie {
        // The geometry uses the same rules as bounds. Without a mask and with an empty delegate
        // rect, rectF 0,0–100,100 at scale 2 with an original size of 50×40 scales about 50,50 to
        // -50,-50–150,150 and then shifts to 0,-10–200,190.
        val boundRect = RectF(delegate.rectF)

        // The delegate's computed bounds are stored separately from the display rect, both as
        // canvas fractions.
        val normalizedBounds = RectF(
            delegate.computeBounds().left / canvasWidth,
            delegate.computeBounds().top / canvasHeight,
            delegate.computeBounds().right / canvasWidth,
            delegate.computeBounds().bottom / canvasHeight
        )

        if (styleItem.maskName.isEmpty()) {
            if (delegate.rect.isEmpty()) {
                val matrix = Matrix()
                matrix.preScale(delegate.scale, delegate.scale, boundRect.centerX(), boundRect.centerY())
                matrix.postTranslate(
                    delegate.originalWidth.toFloat(),
                    delegate.originalHeight.toFloat()
                )
                matrix.mapRect(boundRect)
            } else {
                boundRect.set(delegate.rect)
            }
        } else {
            if (!delegate.rect.isEmpty()) {
                boundRect.set(delegate.rect)
            }
        }
        val unitedStorage = RectF(
            boundRect.left / canvasWidth,
            boundRect.top / canvasHeight,
            boundRect.right / canvasWidth,
            boundRect.bottom / canvasHeight
        )

        // free photos are stored with a ratio of 1
        val ratio: Float
        // Example: a 2000×1500 bitmap on a 1000×800 canvas gives 2000 / 1000 = 2.0 for masked
        // content.
        if (!this.isFreePhoto) {
            ratio = (maxOf(
                delegate.getBitmapWidth(),
                delegate.getBitmapHeight()
            ) / maxOf(canvasWidth, canvasHeight).toFloat())
        } else {
            ratio = 1.0f
        }

        // The free-photo and video flags of the cookie are derived from fileType, not from the
        // delegate.
        return PhotoCookie(
            styleItem.path,
            styleItem.fileName,
            styleItem.uri,
            styleItem.maskName,
            delegate.cipherId,
            unitedStorage,
            normalizedBounds,
            delegate.scale,
            ratio,
            delegate.angle,
            styleItem.layerIndex,
            styleItem.fileType == FileType.FREE_PHOTO,
            styleItem.uuid,
            animation,
            styleItem.fileType == FileType.MASKED_VIDEO,
            styleItem.videoStart,
            styleItem.videoEnd
        )
    }

    val angle: Float
        get() = delegate.angle

    open val cipherId: Int
        get() = delegate.cipherId

    val isMaskedContent: Boolean
        get() = styleItem.isVideo

    /**
     * Empty only when both the file name and the uri are empty.
     */
    val isEmptyContent: Boolean
        get() = styleItem.fileName.length == 0 && styleItem.uri.length == 0

    /**
     * The raw delegate rect, without the mask and scale adjustments that bounds applies.
     */
    override val hitBounds: RectF
        get() = RectF(delegate.rectF)

    override val bounds: RectF
        get() {
            val boundRect = RectF(delegate.rectF)

            // With a mask and an empty delegate rect, rectF is returned unchanged.
            if (styleItem.maskName.isEmpty()) {
                if (delegate.rect.isEmpty()) {
                    val matrix = Matrix()
                    matrix.preScale(
                        delegate.scale,
                        delegate.scale,
                        boundRect.centerX(),
                        boundRect.centerY()
                    )
                    matrix.postTranslate(
                        delegate.originalWidth.toFloat(),
                        delegate.originalHeight.toFloat()
                    )
                    matrix.mapRect(boundRect)
                } else {
                    boundRect.set(delegate.rect)
                }
            } else {
                if (!delegate.rect.isEmpty()) {
                    boundRect.set(delegate.rect)
                }
            }
            return boundRect
        }

    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        if (item is PhotoHistoryItem) {
            val styleData = item.styleItem

            // Only items for this layer's uuid apply.
            if (styleData.uuid == styleItem.uuid) {
                applyCookie(item.cookie!!)
            }
        }
    }

    val isFreePhoto: Boolean
        get() = delegate is LayerFreePhotoDelegate

    override fun onDetach() {
        super.onDetach()
        delegate.release()
    }

    fun setClearMode(clearMode: Boolean) {
        this.clearMode = clearMode
    }

    override fun draw2(canvas: Canvas) {
        // Masked content in clear mode is cut out through drawClearing instead of drawn.
        if (clearMode && isMaskedContent) {
            delegate.drawClearing(canvas, hidden)
        } else {
            delegate.drawContent(canvas, hidden)
        }
    }

    /**
     * Assigning a value starts it on the delegate, and reading returns what the delegate holds.
     */
    override var animation: Animation?
        get() = delegate.animation
        set(value) {
            delegate.startAnimation(value)
        }

    open fun setCipherId(cipherId: Int) {
        delegate.cipherId = cipherId
    }

    override fun createHistoryItem(event: String): BaseStyleHistoryItem {
        return PhotoHistoryItem(event, styleItem.copy(), this.hidden, toCookie())
    }

    override fun hitTest(event: MotionEvent): Boolean {
        return delegate.onTouchDown(event)
    }

    override fun onTouchSelect(event: MotionEvent): Boolean {
        // Locked layers select through the delegate only when draggable. Scalable layers ignore
        // move events and need the delegate to accept the touch, then return draggable. Unselected
        // layers need both delegate acceptance and draggable, and an already selected layer
        // returns false.
        if (this.locked) {
            if (this.draggable) {
                return delegate.onTouchUp(event)
            } else {
                return false
            }
        } else if (this.scalable) {
            if (event.action != MotionEvent.ACTION_MOVE && delegate.onTouchUp(event)) {
                return this.draggable
            }
            return false
        } else if (!this.selected) {
            return delegate.onTouchUp(event) && this.draggable
        } else {
            return false
        }
    }

    fun refresh() {
        // onDetach releases the base layer and the delegate before applyStyle reloads the current
        // styleItem.
        onDetach()
        delegate.applyStyle(styleItem, this.outlinePath, this.svgScale)
    }

    companion object {
        /**
         * Centres a rect scaled down by coef: srcWidth 1000, srcHeight 800 and coef 2 give
         * 250,200–750,600, while a coef below 1 gives negative left and top values.
         */
        fun centerRect(srcRect: Rect, srcWidth: Float, srcHeight: Float, coef: Float) {
            srcRect.left = ((srcWidth - (srcWidth / coef)) / 2).toInt()
            srcRect.top = ((srcHeight - (srcHeight / coef)) / 2).toInt()
            srcRect.right = srcRect.left + (srcWidth / coef).toInt()
            srcRect.bottom = srcRect.top + (srcHeight / coef).toInt()
        }
    }
}
