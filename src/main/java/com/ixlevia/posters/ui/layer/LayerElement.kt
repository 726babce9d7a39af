/*
 * Wraps a StickerView so that a style file's sticker, either an SVG or a raster image, can be
 * placed, drawn, touched and restored from history as one poster layer. Construction builds
 * cookies from the style item's page box, scaled to the canvas, and loads the picture into the
 * component. It centres the picture when the style gives no usable box. Drawing, hit testing and
 * touch dispatch all go through the current component, and a size change releases that component
 * and builds a fresh one. History items carry cookies read from the component, stamped with the
 * style uuid and animation, and applying an item pushes those cookies back.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.view.MotionEvent
import com.ixlevia.photostudio.data.Photo
import com.ixlevia.photostudio.data.PhotoPath
import com.ixlevia.photostudio.data.cookies.SvgCookies
import com.ixlevia.photostudio.utils.Logger
import com.ixlevia.photostudio.utils.StickersStore
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.history.BaseStyleHistoryItem
import com.ixlevia.posters.history.ElementHistoryItem
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.ui.animation.AnimationType
import com.ixlevia.posters.utils.ColorUtils
import com.larvalabs.svgandroid.SVGParser
import app.core.Lib
import effects.AnimationRenderer
import logging.Logger as DebugLog
import app.component.ComponentParams
import app.render.StickerGeometry
import app.render.StickerView
import app.texture.StickerItem
import java.io.FileInputStream
import java.io.InputStream

class LayerElement(
    context: Context,
    styleItem: StyleFile,
    canvasWidth: Int,
    canvasHeight: Int,
    viewWidth: Int,
    viewHeight: Int
) : Layer<StyleFile, SvgCookies>(context, styleItem, canvasWidth, canvasHeight) {

    /**
     * Hold the view size that createCookies divides by to get the canvas scale. They are stored
     * before initComponent runs, both in init and in onSizeChanged.
     */
    private var viewWidth: Int
    private var viewHeight: Int

    private var scalableFlag = false

    var selected2 = false

    private var lockedFlag = false

    /**
     * Set on a locked, draggable MOVE to whether the layer was hidden, so later events keep being
     * dispatched to the component. It is cleared on UP or CANCEL.
     */
    private var wasPressed = false

    /**
     * Keeps the decoded raster so onDetach can recycle it. loadSvg never sets it.
     */
    private var cachedBitmap: Bitmap? = null

    /**
     * When true, a locked draggable layer passes every touch to the component, even one off the
     * sticker. movableEvents exposes it read-only.
     */
    private var movable = false

    /**
     * Set on the element StylePageLayout makes from the watermark's logo.
     */
    var isWatermarkLogo = false

    /**
     * Replaced by a new StickerView on each size change, so a reference held across onSizeChanged
     * points at a released view.
     */
    var component = StickerView(context)
        private set

    /**
     * The view size is stored before initComponent because createCookies reads it. Any exception
     * from loading is logged and not rethrown, so the layer is still created.
     */
    init {
        this.viewWidth = viewWidth
        this.viewHeight = viewHeight

        if (styleItem.animation != null)     {
            animation = Animation(styleItem.animation!!)
        }

        try {
            initComponent()
        } catch (e: Exception) {
            DebugLog.e(e)
        }
    }

    /**
     * Reads the SVG from an Android resource when the store has this sticker with a positive
     * index. Otherwise it reads from the uri or path stream, which use closes after parsing.
     */
    private fun loadSvg(sticker: StickerItem?) {
        val svg = if (sticker != null && sticker.index > 0) {
            SVGParser.getSVGFromResource(context.resources, sticker.index)
        } else {
            openStreamForUri(context, styleItem.path + styleItem.fileName, styleItem.uri)?.use {
                SVGParser.getSVGFromInputStream(it)
            }
        }

        if (svg != null) {
            val p = ComponentParams(
                styleItem.stickerId,
                styleItem.path + styleItem.fileName,
                styleItem.uri
            )
            p.svgPicture = svg
            // resId is recorded only for resource-backed stickers.
            if (sticker != null && sticker.index > 0) {
                p.resId = sticker.index
            }
            val cookies = createCookies(
                styleItem,
                canvasWidth,
                canvasHeight,
                viewWidth,
                viewHeight
            )
            p.cookies = cookies
            p.ratioX = cookies.x
            p.ratioY = cookies.y

            // For a file or uri SVG with no style colour, the tint comes from the last pure-black
            // layer, or from the last layer if none is black. That colour goes through
            // ColorUtils.withAlpha with 255 into newColor, and its own alpha goes into
            // cookies.alpha; for example, a last layer of 0x80FF0000 gives alpha 128.
            if (sticker == null && svg.isColorable() && cookies.newColor == 0) {
                val item = svg.shapeGroup.layers.findLast { it.paint.color == Color.BLACK }
                    ?: svg.shapeGroup.layers.last()
                cookies.newColor = ColorUtils.withAlpha(item.paint.color, 255)
                cookies.alpha = Color.alpha(item.paint.color)
            }

            // The second argument tells the component whether the picture came from the sticker
            // store.
            component.loadPictureSticker(p, sticker != null)
            component.setSizeEnabled(StickersStore.isStickerEnabled(styleItem.stickerId))
        } else {
            // A failed open or parse is only logged, so the component receives no picture.
            Logger.logPair("stickerId", styleItem.stickerId.toString())
            Logger.error(NullPointerException("LayerElement: can't open svg"))
        }
    }

    /**
     * Store stickers decode through Photo.decodeWithProgress with the sticker's key from
     * StickersStore, and other images decode from the uri or path stream. A null result loads
     * nothing and logs nothing.
     */
    private fun loadBitmap(sticker: StickerItem?) {
        val bitmap = if (sticker != null) {
             Photo.decodeWithProgress(
                styleItem.path + styleItem.fileName,
                styleItem.uri,
                null,
                StickersStore.getStickerKey(sticker.id)
            )
        } else {
            openStreamForUri(context, styleItem.path + styleItem.fileName, styleItem.uri)?.use {
                BitmapFactory.decodeStream(it)
            }
        }

        // Assigned before the null check so that onDetach sees whatever was decoded.
        cachedBitmap = bitmap

        if (bitmap != null) {
            val p = ComponentParams(
                styleItem.stickerId,
                styleItem.path + styleItem.fileName,
                styleItem.uri
            )
            val cookies = createCookies(
                styleItem,
                canvasWidth,
                canvasHeight,
                viewWidth,
                viewHeight
            )

            p.cookies = cookies
            p.ratioX = cookies.x
            p.ratioY = cookies.y

            component.loadBitmapSticker(bitmap, p, sticker != null)
            component.setSizeEnabled(StickersStore.isStickerEnabled(styleItem.stickerId))
        }
    }

    /**
     * The value goes into lockedFlag, which locked returns, and the grid follows it.
     */
    override var locked: Boolean
        get() = lockedFlag
        set(value) {
            this.lockedFlag = value
            component.gridVisible = value
        }

    /**
     * The value goes into scalableFlag, which scalable returns; controls are hidden while it is true.
     */
    override var scalable: Boolean
        get() = scalableFlag
        set(value) {
            this.scalableFlag = value
            component.setControlsVisible(!value)
        }

    /**
     * Order matters here: the old component and bitmap are released, the new sizes are stored, and
     * only then is a fresh StickerView built, because initComponent reads canvasWidth,
     * canvasHeight and the view size. Cookies edited on the old component are not carried over, so
     * the new component starts again from styleItem.
     */
    override fun onSizeChanged(canvasWidth: Int, canvasHeight: Int, viewWidth: Int, viewHeight: Int) {
        onDetach()
        super.onSizeChanged(canvasWidth, canvasHeight, viewWidth, viewHeight)
        this.viewWidth = viewWidth
        this.viewHeight = viewHeight
        component = StickerView(context)
        initComponent()
    }

    /**
     * cookie must be an SvgCookies or the cast throws ClassCastException. The animation is
     * replaced, or cleared when the cookie has none. The sticker gets a new SvgCookies built from
     * c, and the component is then given c itself.
     */
    fun applyCookie(cookie: Any) {
        val c = cookie as SvgCookies
        animation = c.animation?.let { Animation(it) }
        component.sticker?.cookies = SvgCookies(c)
        component.applyCookies(c)
    }

    /**
     * The SVG path is taken when the file name is empty but the store has a sticker with a
     * positive resource index, when the file name ends in .svg, or when the uri's extension is svg
     * in any letter case. Everything else decodes as a bitmap. Keep-aspect is off so the width and
     * height scales set by createCookies apply independently.
     */
    fun initComponent() {
        component.setViewBounds(Rect(0, 0, canvasWidth, canvasHeight))
        component.setKeepAspect(false)
        component.gridVisible = locked

        val sticker = StickersStore.getInstance().getStickerById(styleItem.stickerId)

        if ((styleItem.fileName.isEmpty() && sticker != null && sticker.index > 0) ||
                    styleItem.fileName.endsWith(".svg") ||
                    styleItem.uri.isNotEmpty() && "svg".equals(SystemUtils.getImageExtension(context, PhotoPath.create("", styleItem.uri)), true)) {
            loadSvg(sticker)
        } else {
            loadBitmap(sticker)
        }

        // A style box with no positive width or height counts as unplaced. For example, x1 = x2 =
        // 0 centres the sticker on the canvas.
        if (styleItem.x1 >= styleItem.x2 || styleItem.y1 >= styleItem.y2) {
            // just to center
            component.centerHorizontally()
            component.centerVertically()
        }
    }

    /**
     * Animation only applies while selected and not NONE. Speed 1 draws directly, speed -1 draws
     * nothing, and any other speed goes through AnimationRenderer inside bounds.
     */
    override fun draw2(canvas: Canvas) {
        // A local copy lets the null check smart-cast the mutable animation property.
        val animation = animation
        if (selected && animation != null) {
            if (animation.type != AnimationType.NONE) {
                val speedMultiplier = animation.speed
                if (speedMultiplier == 1f) {
                    component.draw(canvas, 0, 0, hidden, false)
                    return
                } else if (animation.speed == -1f) {
                    return
                } else {
                    // AnimationRenderer is given a lambda that draws the component onto its cached
                    // canvas.
                    AnimationRenderer.render(animation, speedMultiplier, canvas, bounds) { cachedCanvas ->
                        component.draw(cachedCanvas, 0, 0, hidden, false)
                    }
                    return
                }
            }
        }

        component.draw(canvas, 0, 0, hidden, false)
    }

    override fun onDrawOverlay(canvas: Canvas) {
        // The selection frame is drawn only while hidden is true.
        if (hidden) {
            component.drawSelection(canvas)
        }
    }

    /**
     * Pairs a copy of styleItem with the value of the cookies getter. That value carries the uuid
     * and the animation, so applyHistoryItem can match the item and restore its animation.
     */
    override fun createHistoryItem(eventName: String): BaseStyleHistoryItem {
        return ElementHistoryItem(
            eventName,
            styleItem.copy(),
            hidden,
            cookies
        )
    }

    /**
     * Follows the component's selection rect, so the animation bounds track the current transform.
     */
    override val bounds: RectF
        get() = component.selectionRect

    override fun hitTest(event: MotionEvent): Boolean {
        // Refuses only when the layer is disabled and locked at once. A disabled, unlocked layer
        // still hit tests against the sticker.
        if (!enabled && locked) {
            return false
        }
        return component.isTouchOnSticker(event)
    }

    override fun onTouchDown(event: MotionEvent): Boolean {
        // Uses isTouchInside, a different test from the isTouchOnSticker check in hitTest.
        return component.isTouchInside(event)
    }

    /**
     * touchEnabled is set only for this dispatch and always ends as draggable. A scalable layer
     * drops MOVE events. A locked, non-draggable layer dispatches nothing.
     */
    override fun onTouchSelect(event: MotionEvent): Boolean {
        component.setTouchEnabled(if (locked) draggable else true)

        if (scalable) {
            if (event.action != MotionEvent.ACTION_MOVE) {
                component.dispatchTouch(event)
            }
        } else if (locked) {
            if (draggable) {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // On DOWN, the component is marked hidden only if the layer is hidden and the
                    // touch lands inside the component.
                    component.setHidden(hidden && component.isTouchInside(event))
                } else if (event.action == MotionEvent.ACTION_MOVE) {
                    wasPressed = hidden
                }

                // The event reaches the component when movable is set, the touch is on the
                // sticker, the component is hidden, or a MOVE happened while hidden.
                if (movable || component.isTouchOnSticker(event) || component.isHidden || wasPressed) {
                    component.dispatchTouch(event)
                }

                if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
                    wasPressed = false  // reset flags on action up or cancel
                    component.setHidden(false)
                }
            }
        } else {
            component.dispatchTouch(event)
        }

        component.setTouchEnabled(draggable)

        return draggable
    }

    /**
     * The bitmap reference is cleared after recycling, so a second call does not recycle it again.
     */
    override fun onDetach() {
        component.release()
        cachedBitmap?.let {
            it.recycle()
            cachedBitmap = null
        }
    }

    override fun applyHistoryItem(item: BaseStyleHistoryItem?) {
        if (item is ElementHistoryItem && item.styleItem.uuid == styleItem.uuid) {
            // An earlier failed load leaves no sticker, so the component is built again first.
            if (component.sticker == null) {
                initComponent()
            }
            applyCookie(item.cookie)
            component.notifyChanged()
        }
    }

    /**
     * Each read builds a new value from copyCookies, cast to SvgCookies, and stamps it with this
     * layer's uuid and animation.
     */
    val cookies: SvgCookies
        get() = (component.copyCookies() as SvgCookies).apply {
            setUuid(styleItem.uuid)
            animation = this@LayerElement.animation
        }

    companion object {
        /**
         * Only cookies still at unit scale are adjusted. Both scales step by 0.001 up or down, and
         * the rect is recomputed after each step until its width crosses widthPx, so the result
         * lands one step past the target. For example, a 100 px rect with widthPx 120 grows until
         * it is at least 120 px wide.
         */
        fun fitToWidth(c: SvgCookies, widthPx: Float, w: Int, h: Int) {
            if (c.scaleX == 1f && c.scaleY == 1f) {
                var rect = StickerGeometry.getStickerRect(c, w, h, c.x, c.y)

                if (rect.width() < widthPx) {
                    while (rect.width() < widthPx) {
                        c.scaleX = c.scaleX + .001f
                        c.scaleY = c.scaleY + .001f
                        rect = StickerGeometry.getStickerRect(c, w, h, c.x, c.y)
                    }
                } else if (rect.width() > widthPx) {
                    while (rect.width() > widthPx) {
                        c.scaleX = c.scaleX - .001f
                        c.scaleY = c.scaleY - .001f
                        rect = StickerGeometry.getStickerRect(c, w, h, c.x, c.y)
                    }
                }
            }
        }

        /**
         * Offsets are stored as fractions of the canvas, so left 50 on w 500 gives 0.1. At unit
         * scale the offset then shifts by the gap between the computed rect and the wanted corner;
         * if rect.left is 60, it becomes 0.1 - 10/500 = 0.08.
         */
        fun adjustPosition(c: SvgCookies, left: Float, top: Float, w: Int, h: Int) {
            c.setLeftOffset(left / w)
            c.setTopOffset(top / h)
            if (c.scaleX == 1f && c.scaleY == 1f) {
                val rect = StickerGeometry.getStickerRect(c, w, h, c.x, c.y)
                c.setLeftOffset(c.leftOffset - (rect.left - left) / w)
                c.setTopOffset(c.topOffset -(rect.top - top) / h)
            }
        }

        fun createCookies(styleItem: StyleFile, w: Int, h: Int, vW: Int, vH: Int): SvgCookies {
            // Maps style coordinates to the canvas with the smaller axis ratio. For example, a
            // 1000x1500 canvas over a 500x1000 view gives min(2, 1.5) = 1.5.
            val scale = minOf(w.toFloat() / vW, h / vH.toFloat())
            val cookies = SvgCookies(styleItem.stickerId).apply {
                filePath = styleItem.path + styleItem.fileName
                png = styleItem.fileName.endsWith(".png") || styleItem.uri.isNotEmpty() && "png".equals(SystemUtils.getImageExtension(Lib.getAppContext(), PhotoPath.create("", styleItem.uri)), true)
                flipHorizontal = styleItem.isFlipH
                flipVertical = styleItem.isFlipV
                if (styleItem.color.isNotEmpty()) {
                    newColor = ColorUtils.parseColor(styleItem.color)
                }
                // A value of -1 marks alpha, and below it borderSize, as unset; an unset border
                // size becomes 0.
                if (styleItem.alpha != -1) {
                    alpha = styleItem.alpha
                }
                if (styleItem.borderColor.isNotEmpty()) {
                    setBorder(ColorUtils.parseColor(styleItem.borderColor), if (styleItem.borderSize != -1) styleItem.borderSize else 0)
                }
            }

            // A stickerId of -1 with every coordinate at zero fills the canvas. Stretch 1 spans
            // the full width, stretch 2 the full height, and stretch 3 the whole canvas. For
            // example, stretch 1 with y1 = 10, y2 = 50 and scale 1.5 gives RectF(0, 15, w, 75).
            val bounds = when {
                styleItem.stickerId == -1 && styleItem.x1 == 0f && styleItem.y1 == 0f && styleItem.x1 == styleItem.x2 && styleItem.y1 == styleItem.y2 -> RectF(0f, 0f, w.toFloat(), h.toFloat())
                styleItem.stretch.toInt() == 1 -> RectF(0f, styleItem.y1 * scale, w.toFloat(), styleItem.y2 * scale)
                styleItem.stretch.toInt() == 2 -> RectF(styleItem.x1 * scale, 0f, styleItem.x2 * scale, h.toFloat())
                styleItem.stretch.toInt() == 3 -> RectF(0f, 0f, w.toFloat(), h.toFloat())
                else -> RectF(styleItem.x1 * scale, styleItem.y1 * scale, styleItem.x2 * scale, styleItem.y2 * scale)
            }

            if (!bounds.isEmpty) {
                cookies.angle = styleItem.angle
                val wPx = bounds.width()
                val hPx = bounds.height()
                // x and y hold the box size as a fraction of the canvas, so 300 px on a 1000 px
                // canvas gives 0.3.
                cookies.setX(wPx.toFloat() / w)
                cookies.setY(hPx.toFloat() / h)
                // With style scale 1 this divides wPx by w * x. With wPx 300, w 1000 and x 0.3,
                // that is 300 / 300 = 1, which leaves fitToWidth to adjust it.
                cookies.setScaleX(if (styleItem.scaleX == 1f) wPx / (w * cookies.x) else styleItem.scaleX)
                cookies.setScaleY(if (styleItem.scaleY == 1f) hPx / (h * cookies.y) else styleItem.scaleY)
                fitToWidth(cookies, wPx, w, h)
                adjustPosition(cookies, bounds.left, bounds.top, w, h)
            } else {
                // An empty box zeroes the size, sets both offsets to Float.MIN_VALUE and diff to
                // 2, and is logged only at debug level.
                cookies.setX(0f)
                cookies.setY(0f)
                cookies.setLeftOffset(Float.MIN_VALUE)
                cookies.setTopOffset(Float.MIN_VALUE)
                cookies.setDiff(2f)
                DebugLog.d("Wrong svg bounds ${styleItem.fileName}: $bounds")
            }
            return cookies
        }

        fun openStreamForUri(context: Context, path: String, uriStr: String): InputStream? {
            // An empty uri string becomes null, so only the path is tried.
            return openStream(context, path, if (uriStr.isEmpty()) null else Uri.parse(uriStr))
        }

        fun openStream(context: Context, path: String, uri: Uri?): InputStream? {
            try {
                if (uri != null) {
                    try {
                        if (uri.toString().isNotEmpty()) {
                            return context.contentResolver.openInputStream(uri)
                        }
                    } catch (e: SecurityException) {
                        // falls back to the file path below
                        Logger.logPair("uri", uri.toString())
                        Logger.error(e)
                    }
                }

                if (!path.isEmpty()) {
                    return if (path.startsWith("file:///android_asset/")) {
                        context.assets.open(path.substring(22))
                    } else {
                        FileInputStream(path)
                    }
                }
            } catch (e: java.lang.Exception) {
                Logger.logPair("path", path)
                Logger.error(e)
            }
            // Returned when both the uri and the path are empty, or when opening failed.
            return null
        }
    }

    val movableEvents: Boolean
        get() = movable

}
