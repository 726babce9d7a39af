/*
 * Draws one poster fill layer either as photo or video content held by a LayerMaskedPhotoDelegate,
 * or as an SVG picture recoloured with a single fill colour, and converts that state to and from
 * FillCookie values for history. initFill picks the mode from the style item: video items
 * (isMasked) and files not ending in ".svg" go to the delegate, with an optional mask SVG loaded
 * first, while ".svg" files are loaded directly and the colour of their first shape layer becomes
 * the fill colour. The fillType set by each setup method then steers drawing, hit testing, touch
 * handling and toCookie. applyCookie copies the style item and re-runs the matching setup, and
 * applyHistoryItem wraps it with the removing flag.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.cookies.SvgCookies
import com.ixlevia.posters.data.cookie.FillCookie
import com.ixlevia.posters.data.cookie.FillType
import com.ixlevia.posters.data.cookie.PhotoCookie
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.FillHistoryItem
import com.ixlevia.posters.ui.view.VideoView
import com.ixlevia.posters.utils.ColorUtils
import com.ixlevia.posters.utils.LayerMaskedPhotoDelegate
import java.io.File

/**
 * The canvas size goes to SvgLayer, while pageWidth is kept here and also handed to the delegate.
 */
class FillLayer(
    context: Context,
    styleItem: StyleFile,
    canvasWidth: Int,
    canvasHeight: Int,
    pageWidth: Int
) : SvgLayer<FillCookie>(context, styleItem, canvasWidth, canvasHeight) {
    /**
     * Read only by draw2, and only while the style item is a video (isMasked).
     */
    private var clearMode: Boolean = false
    private val maskedDelegate: LayerMaskedPhotoDelegate
    /**
     * True only while applyHistoryItem applies a "REMOVE" item, which makes applyCookie reload
     * photo content even when the uri and fill type are unchanged.
     */
    private var removing = false
    /**
     * stylePath and svgName remember the last SVG set up by setupSvgFill, so setFillColorValue can
     * switch a photo fill back to that SVG.
     */
    private var stylePath: String? = null
    private var fillType: FillType
    /**
     * Stays null until an SVG with at least one shape layer is loaded; fillColor then falls back
     * to Color.TRANSPARENT.
     */
    private var svgColor: Int? = null
    private var svgName: String? = null
    /**
     * Alpha from 0 to 255 that is combined with fillColor when tinting; starts at 255 and is
     * replaced by the alpha of the first layer's paint colour.
     */
    private var alpha = 0

    private var pageWidth = 0
    private var selectionRect: RectF = RectF()
    private var selectionPaint = Paint(Paint.FILTER_BITMAP_FLAG)

    init {
        this.pageWidth = pageWidth
        fillType = FillType.PHOTO
        alpha = 255
        this.selectionPaint.style = Paint.Style.STROKE
        this.selectionPaint.strokeWidth = context.resources.getDimension(R.dimen.selection_stroke)
        this.selectionPaint.color = context.resources.getColor(R.color.selection_color)
        // The delegate must exist before initFill runs, because every setup path either releases
        // it through onDetach or restyles it.
        this.maskedDelegate = LayerMaskedPhotoDelegate(context, canvasWidth, canvasHeight, pageWidth)

        initFill()
    }

    private fun drawMaskedPhoto(canvas: Canvas) {
        maskedDelegate.drawClearing(canvas, hidden)
    }

    private fun drawPhoto(canvas: Canvas) {
        maskedDelegate.drawContent(canvas, hidden)
    }

    private fun drawSvg(canvas: Canvas) {
        if (svg == null) {
            return
        }

        if (fillType == FillType.SVG) {
            val layers = svg?.getShapeGroup()?.getLayers()!!

            // An SVG with several shape layers keeps its own colours; a single-layer SVG is tinted
            // with fillColor and alpha, so only single-layer SVGs follow setFillColorValue.
            if (layers.size > 1) {
                canvas.drawPicture(svg!!.getPicture(), mutableBounds)
            } else {
                val picture = svg!!.getTintedPicture(
                    ColorUtils.withAlpha(this.fillColor, this.alpha),
                    svg?.getAlpha() ?: 255
                )
                canvas.drawPicture(picture, mutableBounds)
            }
        } else {
            val picture = svg!!.getTintedPicture(
                ColorUtils.withAlpha(this.fillColor, this.alpha),
                svg?.getAlpha() ?: 255
            )
            canvas.drawPicture(picture, mutableBounds)
        }
        // The selection frame is drawn only while hidden; selectionRect is inset by half the
        // stroke width so the stroke stays inside the bounds.
        if (hidden) {
            canvas.drawRect(selectionRect, this.selectionPaint)
        }
    }

    private fun refreshPhoto() {
        // onDetach releases the delegate before applyStyle reloads it with the current outlinePath
        // and svgScale.
        onDetach()
        maskedDelegate.applyStyle(this.styleItem, this.outlinePath, this.svgScale)
    }

    private fun refreshMasked() {
        onDetach()
        maskedDelegate.applyStyle(this.styleItem, this.outlinePath, this.svgScale)
    }

    fun initFill() {
        if (isMasked) {
            setupMaskedFill()
        } else {
            // The extension check is case-sensitive, so a name ending in ".SVG" takes the photo
            // path.
            if (styleItem.fileName.endsWith(".svg")) {
                setupSvgFill()
            } else {
                setupPhotoFill()
            }
        }
    }

    private fun setupMaskedFill() {
        fillType = FillType.PHOTO
        // The mask is loaded before the refresh, which passes outlinePath and svgScale to the
        // delegate.
        if (styleItem.maskName.isNotEmpty()) {
            // Load mask
            loadSvg(styleItem.path + styleItem.maskName)
        }
        refreshMasked()
    }

    private fun setupPhotoFill() {
        fillType = FillType.PHOTO
        if (this.styleItem.maskName.isNotEmpty()) {
            loadSvg(this.styleItem.path + this.styleItem.maskName)
        }
        refreshPhoto()
    }

    private fun setupSvgFill() {
        // Releases the delegate's content, since SVG mode draws the picture itself.
        onDetach()
        this.fillType = FillType.SVG
        this.svgName = this.styleItem.fileName
        this.stylePath = this.styleItem.path
        // Loads the style file itself, not the mask, straight into svg.
        this.svg = com.larvalabs.svgandroid.SvgUtils.loadSvg(context, this.styleItem.path + this.styleItem.fileName)
        if (svg?.getShapeGroup()?.getLayers() != null && svg?.getShapeGroup()?.getLayers()!!.size > 0) {
            val paint: Paint? = svg?.getShapeGroup()?.getLayers()!![0].paint
            this.svgColor = paint?.color
        }
        // Example: a first-layer colour of 0x80FF0000 gives alpha 128 for the shape group, and
        // svgColor becomes opaque 0xFFFF0000 unless styleItem.color supplies a colour.
        if (svgColor != null) {
            this.alpha = Color.alpha(svgColor!!)
            svg?.getShapeGroup()?.setAlpha(this.alpha)
            svgColor = if (styleItem.color.isEmpty()) ColorUtils.withAlpha(svgColor!!, 255) else ColorUtils.parseColor(
                styleItem.color
            )
        }
        // An alpha of -1 in the style item leaves the SVG's own opacity.
        if (styleItem.alpha != -1) {
            setSvgOpacity(styleItem.alpha)
        }
        // The RectF set operator writes left, top, right and bottom, so an SVG fill always covers
        // the whole canvas from 0,0.
        this.svgBounds[0f, 0f, canvasWidth.toFloat()] = canvasHeight.toFloat()
        this.mutableBounds.set(this.svgBounds)
        this.selectionRect.set(this.svgBounds)
        this.selectionRect.inset(
            this.selectionPaint.strokeWidth / 2.0f,
            this.selectionPaint.strokeWidth / 2.0f
        )
    }

    override fun onSizeChanged(width: Int, height: Int, pageWidth: Int, pageHeight: Int) {
        super.onSizeChanged(width, height, pageWidth, pageHeight)
        this.pageWidth = pageWidth
        maskedDelegate.resize(width, height, pageWidth)
    }

    /**
     * typeIndex indexes FillType.values(); an index outside that range throws
     * ArrayIndexOutOfBoundsException.
     */
    open fun applyCookie(cookie: Any) {
        val fillCookie = cookie as FillCookie

        val newFillType = FillType.values()[fillCookie.typeIndex]
        if (newFillType == FillType.SVG) {
            val svgCookies: SvgCookies = fillCookie.svgCookies!!
            // styleItem is replaced by a copy before its fields change, so other holders of the
            // previous object do not see these edits.
            val nameStyleItem = styleItem.copy()
            styleItem = nameStyleItem
            // The path is split at the last separator: "/a/b/x.svg" gives path "/a/b/" and file
            // name "x.svg"; with no separator, lastIndexOf returns -1, so the path is "" and the
            // file name is the whole string.
            styleItem.path = svgCookies.filePath.substring(
                0,
                svgCookies.filePath.lastIndexOf(File.separatorChar) + 1
            )
            styleItem.fileName =
                svgCookies.filePath.substring(svgCookies.filePath.lastIndexOf(File.separatorChar) + 1)
            styleItem.uri = ""
            setupSvgFill()
            // Opacity and colour are applied after setupSvgFill because that call overwrites
            // svgColor and alpha with values from the file.
            setSvgOpacity(svgCookies.alpha)
            setFillColorValue(svgCookies.newColor)
        } else {
            val photoCookie: PhotoCookie? = fillCookie.photoCookie

            // The cipher id and the delegate cookie are applied even when nothing is reloaded.
            setCipherId((photoCookie!!.alpha))
            maskedDelegate.applyCookie(photoCookie)

            // reload if the uri or the fill type changed or the item is a removal
            if ((photoCookie.uri != styleItem.uri) || removing || fillType != newFillType) {
                styleItem = styleItem.copy()
                styleItem.path = photoCookie.path
                styleItem.fileName = photoCookie.fileName
                styleItem.uri = photoCookie.uri
                styleItem.videoStart = photoCookie.videoStart
                styleItem.videoEnd = photoCookie.videoEnd
                setupPhotoFill()
            }
        }
    }

    fun attachVideoView(videoView: VideoView) {
        maskedDelegate.attachVideoView(videoView)
    }

    val isClearMode: Boolean
        get() = this.clearMode

    val fillColor: Int
        get() = svgColor ?: Color.TRANSPARENT

    open fun toCookie(): FillCookie {
        if (fillType == FillType.PHOTO) {
            // The delegate rect is stored as canvas fractions: 100,50–500,450 on a 1000×800 canvas
            // gives 0.1, 0.0625, 0.5, 0.5625, and the same rect fills both rectangle slots of the
            // cookie.
            val bitmapBounds = RectF(
                maskedDelegate.rect
            )

            val unitedStorage = RectF(
                bitmapBounds.left / canvasWidth,
                bitmapBounds.top / canvasHeight,
                bitmapBounds.right / canvasWidth,
                bitmapBounds.bottom / canvasHeight
            )

            // Example: a 2000×1500 bitmap on a 1000×800 canvas gives 2000 / 1000 = 2.0.
            val ratio = maxOf(
                maskedDelegate.getBitmapWidth(),
                maskedDelegate.getBitmapHeight()
            ) / maxOf(canvasWidth.toFloat(), canvasHeight.toFloat())

            return FillCookie(
                PhotoCookie(
                    styleItem.path,
                    styleItem.fileName,
                    styleItem.uri,
                    styleItem.maskName,
                    maskedDelegate.cipherId,
                    unitedStorage,
                    unitedStorage,
                    maskedDelegate.scale,
                    ratio,
                    maskedDelegate.angle,
                    styleItem.layerIndex,
                    false,
                    styleItem.uuid,
                    null,
                    this.isMasked,
                    styleItem.videoStart,
                    styleItem.videoEnd
                )
            )
        } else {
            // x and y hold the bounds' width and height as canvas fractions; right after
            // setupSvgFill both are 1.
            val boundWith = svgBounds.width()
            val boundHeight = svgBounds.height()

            return FillCookie(
                SvgCookies(0).apply {
                    this.filePath = styleItem.path + styleItem.fileName
                    this.x = boundWith / canvasWidth
                    this.y = boundHeight / canvasHeight
                    this.alpha = svgAlpha
                    this.newColor = fillColor
                }
            )
        }
    }

    open val cipherId: Int
        get() = maskedDelegate.cipherId

    /**
     * 255 whenever the fill is not SVG or no picture is loaded.
     */
    val svgAlpha: Int
        get() {
            if (fillType == FillType.SVG) {
                val counter = svg?.getAlpha()
                return if (counter != null) counter else 255
            } else {
                return 255
            }
        }

    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        if (item is FillHistoryItem) {
            val styleData = item.styleItem

            // Only history items for this layer's uuid apply; removing is reset once the cookie is
            // applied.
            if (styleData.uuid == styleItem.uuid) {
                removing = item.matchesType("REMOVE")
                applyCookie(item.cookie!!)
                removing = false
            }
        }
    }

    /**
     * Masking is decided by the video flag of the style item, not by the presence of a mask name.
     */
    val isMasked: Boolean
        get() = styleItem.isVideo

    override fun onDetach() {
        super.onDetach()
        // Runs after the base detach and frees the delegate's content; setup and refresh paths
        // call this too.
        maskedDelegate.release()
    }

    /**
     * Masked content in clear mode is cut out first. Otherwise fillType decides between
     * photo and SVG.
     */
    override fun draw2(canvas: Canvas) {
        if (this.isMasked && this.clearMode) {
            drawMaskedPhoto(canvas)
        } else if (fillType == FillType.PHOTO) {
            drawPhoto(canvas)
        } else {
            drawSvg(canvas)
        }
    }

    fun showVideo(videoView: VideoView) {
        videoView.playStyleFile(this.styleItem, this.cipherId)
    }

    fun setSvgOpacity(opacity: Int) {
        // Ignored in photo mode, where the delegate draws the content.
        if (fillType == FillType.SVG) {
            svg?.setAlpha(opacity)
        }
    }

    fun setClearMode(clearMode: Boolean) {
        this.clearMode = clearMode
    }

    fun setFillColorValue(value: Int) {
        val svgName = this.svgName
        val stylePath = this.stylePath
        // A photo fill that once held an SVG switches back to that SVG first; svgColor is assigned
        // afterwards because setupSvgFill would overwrite it.
        if (fillType != FillType.SVG && svgName != null && stylePath != null) {
            this.styleItem.fileName = svgName
            this.styleItem.path = stylePath
            setupSvgFill()
        }

        svgColor = value
    }

    open fun setCipherId(cipherId: Int) {
        this.maskedDelegate.cipherId = cipherId
    }

    override fun createHistoryItem(event: String): BaseStyleHistoryItem {
        return FillHistoryItem(event, styleItem.copy(), this.hidden, toCookie())
    }

    override fun hitTest(event: MotionEvent): Boolean {
        // SVG fills hit-test against their bounds; photo fills let the delegate decide, which also
        // starts its touch handling.
        if (fillType == FillType.SVG) {
            return mutableBounds.contains(event.x, event.y)
        } else {
            return maskedDelegate.onTouchDown(event)
        }
    }

    override fun onTouchSelect(event: MotionEvent): Boolean {
        // Not draggable gives false. SVG fills always select. A scalable photo fill passes
        // non-move events to the delegate but still returns false; otherwise the delegate's result
        // is returned.
        if (this.draggable) {
            if (fillType == FillType.SVG) {
                return true
            } else if (this.scalable) {
                if (event.action != MotionEvent.ACTION_MOVE) {
                    maskedDelegate.onTouchUp(event)
                }

                return false
            } else {
                return maskedDelegate.onTouchUp(event)
            }
        } else {
            return false
        }
    }

    companion object
}
