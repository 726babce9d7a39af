/*
 * Holds one poster page's background and draws it onto a canvas: a flat color, a tiled pattern
 * texture, a decoded image or texture bitmap, or the first frame of a video. Every loader
 * (loadMedia, setResource, setColor) first clears the paints and bitmaps, then updateBounds sizes
 * the destination and crop rectangles, and updateMatrix turns the crop into the matrix used by the
 * video shader and the attached VideoView. Touch input either moves and resizes the crop window
 * over a bitmap, or changes the zoom and translation of a pattern shader. applyStyle and
 * restoreCookie rebuild this state from saved data. Changes reach observers through the Observable
 * base via notifyChanged.
 */
package com.ixlevia.posters.ui.layer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.view.MotionEvent

import androidx.core.content.ContextCompat

import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.BasePackage
import com.ixlevia.photostudio.data.PhotoPath
import com.ixlevia.photostudio.utils.BitmapUtils
import com.ixlevia.photostudio.utils.DebugFlags
import com.ixlevia.photostudio.utils.OrientationUtils
import com.ixlevia.photostudio.utils.TextureManager
import com.ixlevia.posters.data.cookie.BackgroundCookie
import com.ixlevia.posters.data.style.Style
import com.ixlevia.posters.data.style.StyleBackground
import com.ixlevia.posters.ui.view.VideoView
import com.ixlevia.posters.utils.StyleMediaHelper
import com.ixlevia.posters.utils.VideoMetadata

import app.core.Lib
import app.pack.KeyStreamCipher
import app.texture.RotationInfo
import app.texture.Vector2
import app.ui.callback.FloatChangeListener

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import java.util.Observable

import kotlin.math.abs
import kotlin.math.max

/**
 * width and height are the canvas size in pixels, and pageWidth is the width of the style page,
 * used in applyStyle to convert stored coordinates; a Context that implements FloatChangeListener
 * receives pinch zoom values.
 */
class BackgroundComponent(context: Context, private var width: Int, private var height: Int, private var pageWidth: Int) : Observable() {
    /**
     * Stored without its alpha byte, which setColor splits off into alpha; both are then copied
     * onto bitmapPaint.
     */
    var color: Int = Color.WHITE
        private set
    var alpha: Int = 255
        private set
    /**
     * -1 means no texture; setResource sets it, while loadMedia and setColor clear it, and touch
     * handling uses it to choose between pattern zoom and crop moves.
     */
    var resourceId: Int = -1
        private set
    /**
     * Running totals of every crop shift made by moveContent and by pinch resizing.
     */
    private var offsetX: Int = 0
    private var offsetY: Int = 0
    /**
     * Pattern shader translation in canvas pixels, applied after the zoom scale in setZoom;
     * panning adds the finger delta.
     */
    var translateX: Float = 0.toFloat()
        private set
    var translateY: Float = 0.toFloat()
        private set
    /**
     * Crop magnification: the crop is the scaled size divided by scale, and pinching keeps it
     * strictly between 1 and 4.
     */
    var scale: Float = 1.0f
        private set
    /**
     * Orientation angle from OrientationUtils, applied around the canvas center either by rotating
     * the canvas or by the background matrix; videos always get 0.
     */
    var rotation: Int = 0
        private set
    /**
     * Pattern shader scale; pinching keeps it strictly between toScale(100) = 0.5 and toScale(0) =
     * 1.5.
     */
    var zoom: Float = 1.0f
        private set
    var filePath: String = ""
        private set

    /**
     * The PhotoStore id of the picked photo shown, or -1.
     */
    var photoId = -1
    /**
     * Id of a simple style pack; when non-zero, loadMedia takes that pack's key instead of the
     * current style key, and setColor and setResource reset it to 0.
     */
    var backgroundId: Int = 0

    /**
     * Set only from whether the path contains ".mp4".
     */
    var isVideo = false
        private set

    /**
     * Size of the current bitmap, cached by updateBounds and used as the bounds in moveContent.
     */
    private var bitmapWidth: Float = 0.toFloat()
    private var bitmapHeight: Float = 0.toFloat()

    /**
     * Largest region of the bitmap that has dstRect's aspect ratio, computed in updateBounds
     * before scale is applied.
     */
    private var scaledWidth: Float = 0.toFloat()
    private var scaledHeight: Float = 0.toFloat()

    /**
     * Pointer indexes of the two fingers during a gesture; ACTION_POINTER_UP swaps them so the
     * remaining finger is primary.
     */
    private var primaryPointerIndex = -1
    private var secondaryPointerIndex = -1
    private var touchX: Float = 0.toFloat()
    private var touchY: Float = 0.toFloat()
    private var secondTouchX: Float = 0.toFloat()
    private var secondTouchY: Float = 0.toFloat()
    /**
     * True only while exactly two pointers are down, from the second ACTION_POINTER_DOWN to the
     * next ACTION_POINTER_UP.
     */
    private var isPinching = false

    /**
     * Set when orientation reports swapped width and height, so dstRect is built with the canvas
     * dimensions exchanged.
     */
    private var swapSize = false

    /**
     * Source rectangle in bitmap pixels that is drawn into dstRect.
     */
    val clipRect = Rect()
    /**
     * Destination in canvas coordinates; with swapSize it is centered and has its sides exchanged,
     * so that rotating it by 90 degrees covers the canvas.
     */
    val dstRect = RectF()

    private val contentRect = Rect()

    /**
     * Canvas rectangle inset by half the border stroke, so the whole stroke stays inside the
     * canvas.
     */
    private val frameRect = RectF()
    private val canvasRect = RectF()

    private val lastVector = Vector2(0f, 0f)
    private val currentVector = Vector2(0f, 0f)

    /**
     * bitmapPaint draws the still bitmap, the flat color, or the tiled pattern through its shader;
     * shaderPaint carries only the video frame shader.
     */
    private val bitmapPaint: Paint
    private val borderPaint: Paint

    /**
     * Each loader fills at most one of these two: bitmap for photos, video frames and non-pattern
     * textures, patternBitmap for tiled textures.
     */
    private var bitmap: Bitmap? = null
    private var patternBitmap: Bitmap? = null

    /**
     * Built by setZoom as scale by zoom, then translate by translateX and translateY.
     */
    private val patternMatrix = Matrix()
    /**
     * Maps bitmap pixels to canvas pixels for the video shader and VideoView.
     */
    private val backgroundMatrix = Matrix()

    private var listener: FloatChangeListener? = null

    private val shaderPaint: Paint

    private var videoView: VideoView? = null

    /**
     * Stays null until applyStyle, so updateMatrix posts nothing to the VideoView before then.
     */
    private var scope: CoroutineScope? = null

    /**
     * Reports the cached width while a bitmap exists, otherwise the pattern's width, otherwise 0;
     * the height getter below follows the same rule.
     */
    val bitmapWidth_: Int
        get() = if (bitmap != null) bitmapWidth.toInt() else if (patternBitmap == null) 0 else patternBitmap!!.width

    val bitmapHeight_: Int
        get() = if (bitmap != null) bitmapHeight.toInt() else if (patternBitmap == null) 0 else patternBitmap!!.height

    init {

        shaderPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        borderPaint.style = Paint.Style.STROKE
        borderPaint.color = ContextCompat.getColor(context, R.color.selection_color)
        // A 5 px stroke makes frameRect inset by 2.5 px on every side.
        borderPaint.strokeWidth = 5.0f

        if (context is FloatChangeListener) {
            listener = context
        }
    }

    /**
     * resetScale defaults to false here, so a scale set before the call, as restoreCookie does,
     * survives the recycle.
     */
    private fun loadMedia(filePath: String, notify: Boolean = true, resetScale: Boolean = false) {
        resetPaint()
        recycleBitmap(resetScale)
        recyclePattern()

        resourceId = -1
        this.filePath = filePath
        var cipher: KeyStreamCipher? = null

        // Videos are recognised by the ".mp4" substring alone.
        isVideo = filePath.contains(".mp4")

        val path = PhotoPath.create(filePath)

        // Videos skip the orientation lookup and get angle 0 and no swap.
        val info = if (isVideo) RotationInfo(Matrix(), 0, false) else OrientationUtils.getOrientationInfo(path)

        rotation = info.angle
        swapSize = info.isSwapped

        val styleMediaHelper = StyleMediaHelper
        // Because && binds tighter than ||, a key is used for image sources, for video sources
        // only with the debug flag, or when backgroundId is set and the theme check is off.
        if (styleMediaHelper.isImageSource(path) || styleMediaHelper.isVideoSource(path) && DebugFlags.forceVideoPath || backgroundId != 0 && !Lib.isThemeCheckEnabled()) {
            cipher = if (backgroundId == 0) styleMediaHelper.getCurrentStyleKey() else styleMediaHelper.getStyleKey(backgroundId)
        }

        // Videos decode the frame at time 0 at canvas size; images are sampled down to the longer
        // canvas side.
        bitmap = if (isVideo) VideoMetadata.getFrameBitmap(path, width, height, 0, cipher) else BitmapUtils.decodeSampled(path, cipher, max(width, height))
        if (bitmap != null) {
            // This shader is drawn only on the video branch of drawContent.
            shaderPaint.shader = BitmapShader(bitmap!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        }

        // Order matters: centerContent reads scaledWidth and clipRect from updateBounds, and
        // updateMatrix reads the centered clipRect.
        updateBounds()
        centerContent(clipRect.centerX(), clipRect.centerY())
        updateMatrix()

        if (notify) {
            notifyChanged()
        }
    }

    /**
     * Ids that pass this test are handled by touch input as pattern zoom and pan rather than crop
     * moves.
     */
    private fun isSupportedId(id: Int): Boolean {
        return id != -1 && TextureManager.isLegacyRange(id) && !TextureManager.isSourceTexture(id) && !TextureManager.isPackTexture(id)
    }

    private fun resetPaint() {
        color = Color.WHITE
        alpha = 255
        bitmapPaint.color = color
        bitmapPaint.alpha = alpha
        bitmapPaint.shader = null
        shaderPaint.shader = null
    }

    /**
     * The translate moves the crop origin to 0,0, and the two scales multiply to dstRect width
     * over clipRect width (or the heights), so a 540 px wide crop into a 1080 px dstRect gives a
     * factor of 2.
     */
    private fun updateMatrix() {
        if (bitmap == null) {
            return
        }

        backgroundMatrix.reset()
        backgroundMatrix.postTranslate(-clipRect.left.toFloat(), -clipRect.top.toFloat())
        // The axis is chosen by comparing aspect ratios: a bitmap narrower than dstRect scales by
        // width, otherwise by height.
        if (bitmap!!.width / bitmap!!.height.toFloat() < dstRect.width() / dstRect.height()) {
            backgroundMatrix.postScale(dstRect.width() / bitmap!!.width, dstRect.width() / bitmap!!.width)
            backgroundMatrix.postScale(bitmap!!.width.toFloat() / clipRect.width(), bitmap!!.width.toFloat() / clipRect.width())
        } else {
            backgroundMatrix.postScale(dstRect.height() / bitmap!!.height, dstRect.height() / bitmap!!.height)
            backgroundMatrix.postScale(bitmap!!.height.toFloat() / clipRect.height(), bitmap!!.height.toFloat() / clipRect.height())
        }
        if (rotation != 0) {
            backgroundMatrix.postRotate(rotation.toFloat(), canvasRect.centerX(), canvasRect.centerY())
        }

        // The matrix copy is taken when the coroutine runs on the main thread, so it reflects the
        // latest state at that moment.
        if (isVideo) {
            scope?.launch(Dispatchers.Main) {
                videoView?.let {
                    it.setVideoMatrix(Matrix(backgroundMatrix))
                    it.invalidate()
                }
            }
        }
    }

    private fun updateBounds() {
        canvasRect.set(0f, 0f, width.toFloat(), height.toFloat())

        frameRect.set(canvasRect)
        frameRect.inset(borderPaint.strokeWidth / 2, borderPaint.strokeWidth / 2)

        // For a 1080x1920 canvas this gives a 1920x1080 rectangle centered at 540,960, with left
        // at -420 and top at 420.
        if (swapSize) {
            dstRect.left = canvasRect.centerX() - canvasRect.height() / 2
            dstRect.top = canvasRect.centerY() - canvasRect.width() / 2
            dstRect.right = canvasRect.centerX() + canvasRect.height() / 2
            dstRect.bottom = canvasRect.centerY() + canvasRect.width() / 2
        } else {
            dstRect.set(canvasRect)
        }

        if (bitmap != null) {
            bitmapWidth = bitmap!!.width.toFloat()
            bitmapHeight = bitmap!!.height.toFloat()

            // ratio of view settings
            val viewRatio = dstRect.width() / dstRect.height()
            // if the view is wider than the picture we take the width of the view and scale the picture
            // if higher - the height of the view and scale the image
            val imageToViewRatio = if (viewRatio >= bitmapWidth / bitmapHeight) bitmapWidth / dstRect.width() else bitmapHeight / dstRect.height()
            // Example: dstRect 1080x1920 with a 3000x2000 bitmap takes the height branch, ratio
            // 2000/1920 ≈ 1.042, giving a scaled region of about 1125x2000.
            scaledWidth = dstRect.width() * imageToViewRatio
            scaledHeight = dstRect.height() * imageToViewRatio
            val diffHeight = scaledHeight
            // Clamps the region so it never exceeds the bitmap in either axis.
            if (scaledWidth > bitmapWidth) {
                scaledWidth = bitmapWidth
            }
            if (diffHeight > bitmapHeight) {
                scaledHeight = bitmapHeight
            }
            PhotoLayer.centerRect(clipRect, scaledWidth, scaledHeight, scale)
            // Shifts the crop by half of the unused bitmap size in each axis (about 937 and 0 in
            // the example) and keeps it inside the bitmap.
            moveContent(abs((bitmapWidth - scaledWidth) / 2).toInt(), abs((bitmapHeight - scaledHeight) / 2).toInt())
        }
    }

    /**
     * Moves the crop while keeping its size, sliding it back inside the bitmap at each edge; if
     * the crop is larger than the bitmap, the right and bottom clamps win.
     */
    private fun moveContent(dx: Int, dy: Int) {
        offsetX += dx
        offsetY += dy

        clipRect.offset(dx, dy)
        val width = clipRect.width()
        val height = clipRect.height()
        if (clipRect.left < 0) {
            clipRect.left = 0
            clipRect.right = width
        }
        if (clipRect.top < 0) {
            clipRect.top = 0
            clipRect.bottom = height
        }
        if (clipRect.right > bitmapWidth) {
            clipRect.right = bitmapWidth.toInt()
            clipRect.left = clipRect.right - width
        }
        if (clipRect.bottom > bitmapHeight) {
            clipRect.bottom = bitmapHeight.toInt()
            clipRect.top = clipRect.bottom - height
        }
    }

    /**
     * The crop size becomes the scaled size divided by scale, for example 1125/2 = 562 px wide; it
     * is centered on cx,cy and then clamped through moveContent(0, 0).
     */
    private fun centerContent(cx: Int, cy: Int) {
        contentRect.left = ((scaledWidth - scaledWidth / scale) / 2).toInt()
        contentRect.top = ((scaledHeight - scaledHeight / scale) / 2).toInt()
        contentRect.right = contentRect.left + (scaledWidth / scale).toInt()
        contentRect.bottom = contentRect.top + (scaledHeight / scale).toInt()

        val width = contentRect.width()
        val height = contentRect.height()

        // center the content
        clipRect.left = cx - width / 2
        clipRect.top = cy - height / 2
        clipRect.right = clipRect.left + width
        clipRect.bottom = clipRect.top + height

        moveContent(0, 0)
    }

    /**
     * Pans the pattern and reapplies the current zoom with notification, so the shader matrix
     * picks up the new translation.
     */
    private fun panBy(dx: Int, dy: Int) {
        translateX += dx.toFloat()
        translateY += dy.toFloat()
        setZoom(zoom, true)
    }

    /**
     * Fills the whole canvas with shaderPaint, letting the repeating video shader cover it through
     * its local matrix.
     */
    private fun drawClipPath(canvas: Canvas) {
        val clearPath = Path()
        clearPath.addRect(canvasRect, Path.Direction.CW)
        val saveCount = canvas.save()
        try {
            canvas.drawPath(clearPath, shaderPaint)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    private fun drawContent(canvas: Canvas, drawBorder: Boolean) {
        if (isVideo) {
            val shader = shaderPaint.shader
            if (shader != null) {
                // Uses the same matrix the VideoView gets, so the still frame and the playing
                // video line up.
                shader.setLocalMatrix(backgroundMatrix)
                drawClipPath(canvas)
            }
        } else if (bitmap != null && !bitmap!!.isRecycled) {
            canvas.save()
            // Rotating about the canvas center turns the swapped dstRect back so it covers the
            // canvas.
            if (rotation != 0) {
                canvas.rotate(rotation.toFloat(), canvasRect.centerX(), canvasRect.centerY())
            }
            canvas.drawBitmap(bitmap!!, clipRect, dstRect, bitmapPaint)
            canvas.restore()
        } else {
            // With no usable bitmap, the flat color or pattern shader of bitmapPaint fills
            // dstRect.
            canvas.drawRect(dstRect, bitmapPaint)
        }
        if (drawBorder) {
            canvas.drawRect(frameRect, borderPaint)
        }
    }

    /**
     * Unlike loadMedia, this resets scale by default; rotation and swap are always cleared.
     */
    private fun recycleBitmap(resetScale: Boolean = true) {
        if (resetScale) {
            scale = 1.0f
        }

        rotation = 0
        swapSize = false

        bitmap?.recycle()
        bitmap = null
    }

    private fun recyclePattern() {
        patternBitmap?.recycle()
        patternBitmap = null
    }

    // the stored crop is applied only when its aspect ratio matches the canvas
    fun applyStyle(styleItem: StyleBackground) {
        // A fresh main scope is created here, and release cancels it.
        scope = MainScope()
        isVideo = false
        // pageRatio turns style coordinates into canvas pixels and sizeRatio turns canvas pixels
        // into bitmap pixels. For example, width 1080 with pageWidth 540 gives 2, and a 2160 px
        // bitmap on a 1080 px canvas gives 2, so left 100 becomes 400.
        val pageRatio = width.toFloat() / pageWidth
        // The sources are tried in this priority: media path, texture id, simple style pack, then
        // plain color.
        if (styleItem.path.isNotEmpty()) {
            isVideo = styleItem.path.contains(".mp4")
            loadMedia(styleItem.path, false)
        } else if (styleItem.textureId != -1) {
            if (TextureManager.isAvailable(styleItem.textureId)) {
                // A shaderScale of 1 keeps zoom at 1, otherwise it is multiplied by the canvas
                // width; the offsets are fractions of the canvas size.
                zoom = if (styleItem.shaderScale != 1.0f) width * styleItem.shaderScale else 1.0f
                translateX = styleItem.shaderOffsetX * width
                translateY = styleItem.shaderOffsetY * height
                setResource(styleItem.textureId)
            } else {
                setColor(styleItem.color, false)
            }
        } else if (styleItem.simpleStyleId != 0) {
            backgroundId = styleItem.simpleStyleId
            // Only the first file of the pack's first page is loaded; a missing pack, a pack that
            // is not installed, or an empty pack all fall back to the color.
            val pack = Lib.getDataCache<BasePackage<*>, Any>().getPack(styleItem.simpleStyleId)
            if (pack != null && pack.isInstalled()) {
                val style = pack.loader as Style
                if (style.pages.size > 0 && style.pages[0].files.size > 0) {
                    val file = style.pages[0].files[0]
                    isVideo = (file.path + file.fileName).contains(".mp4")
                    loadMedia(file.path + file.fileName, false)
                } else {
                    setColor(styleItem.color, false)
                }
            } else {
                setColor(styleItem.color, false)
            }
        } else {
            setColor(styleItem.color, false)
        }

        // Recomputes bounds so the default crop matches this canvas before the stored crop is
        // tested against it.
        updateBounds()
        // This is 0 when neither bitmap exists, which makes the stored rectangle empty so that it
        // is skipped.
        val sizeRatio = max(bitmapWidth_, bitmapHeight_) / max(width.toFloat(), height.toFloat())
        if (TextureManager.isCustomTexture(resourceId) || TextureManager.isSourceTexture(resourceId) || TextureManager.isPackTexture(resourceId) || styleItem.path.isNotEmpty()) {
            val rect = RectF(styleItem.x1 * pageRatio * sizeRatio, styleItem.y1 * pageRatio * sizeRatio,
                styleItem.x2 * pageRatio * sizeRatio, styleItem.y2 * pageRatio * sizeRatio)
            if (!rect.isEmpty) {
                val viewRatio = width.toFloat() / height
                // With swapSize the crop lies in unrotated bitmap coordinates, so its ratio is
                // inverted before comparing it with the canvas.
                val rectRatio = if (swapSize) rect.height() / rect.width() else rect.width() / rect.height()
                scale = styleItem.scale
                // For example, a 1080x1920 canvas (0.5625) and a crop ratio of 0.6 differ by
                // 0.0375, so the crop is applied.
                if (abs(viewRatio - rectRatio) < 0.05f) {
                    // Each edge is clamped on its own, so an out-of-bounds crop shrinks instead of
                    // sliding as it would in moveContent.
                    clipRect.set(rect.left.toInt(), rect.top.toInt(), rect.right.toInt(), rect.bottom.toInt())
                    if (clipRect.left < 0) {
                        clipRect.left = 0
                    }
                    if (clipRect.top < 0) {
                        clipRect.top = 0
                    }
                    if (clipRect.right > bitmapWidth) {
                        clipRect.right = bitmapWidth.toInt()
                    }
                    if (clipRect.bottom > bitmapHeight) {
                        clipRect.bottom = bitmapHeight.toInt()
                    }
                    updateMatrix()
                }
            }
        }
        notifyChanged()
    }

    /**
     * Observable only notifies when its changed flag is set, so setChanged must come first.
     */
    fun notifyChanged() {
        setChanged()
        notifyObservers()
    }

    fun isTouchInside(event: MotionEvent): Boolean {
        return canvasRect.contains(event.x, event.y)
    }

    /**
     * With no usable bitmap and an unsupported id, the event is consumed with no effect.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        if ((bitmap == null || bitmap!!.isRecycled) && !isSupportedId(resourceId)) {
            return true
        }

        when(event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                primaryPointerIndex = event.actionIndex
                touchX = event.getX(primaryPointerIndex)
                touchY = event.getY(primaryPointerIndex)
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Gestures with more than two pointers are ignored, leaving the pinch state
                // unchanged.
                if (event.pointerCount != 2) {
                    return true
                }
                isPinching = true
                secondaryPointerIndex = event.actionIndex
                secondTouchX = event.getX(secondaryPointerIndex)
                secondTouchY = event.getY(secondaryPointerIndex)
            }
            MotionEvent.ACTION_POINTER_UP -> {
                if (event.pointerCount != 2) {
                    return true
                }
                isPinching = false
                // The finger that stays down becomes primary (index 0 if the stored index is out
                // of range), and its position is reloaded so the next move does not jump.
                val index = if (event.actionIndex == secondaryPointerIndex) {
                    if (primaryPointerIndex > -1 && primaryPointerIndex < event.pointerCount) {
                        primaryPointerIndex
                    } else {
                        0
                    }
                } else {
                    primaryPointerIndex = secondaryPointerIndex
                    secondaryPointerIndex
                }
                touchX = event.getX(index)
                touchY = event.getY(index)
            }
            MotionEvent.ACTION_MOVE -> {
                if (isPinching && event.pointerCount == 2) {
                    if ((bitmap == null || bitmap!!.isRecycled) && !isSupportedId(resourceId)) {
                        return false
                    }

                    // Finger-to-finger vector before this move; its length ratio to the new vector
                    // is the pinch factor.
                    lastVector.x = touchX - secondTouchX
                    lastVector.y = touchY - secondTouchY

                    touchX = event.getX(primaryPointerIndex)
                    touchY = event.getY(primaryPointerIndex)
                    secondTouchX = event.getX(secondaryPointerIndex)
                    secondTouchY = event.getY(secondaryPointerIndex)

                    currentVector.x = touchX - secondTouchX
                    currentVector.y = touchY - secondTouchY

                    val oldWidth = bitmapWidth * scale
                    val oldHeight = bitmapHeight * scale
                    // For example, fingers moving from 200 px apart to 300 px apart give diff 1.5.
                    val diff = (currentVector.length() / lastVector.length()).toFloat()

                    if (isSupportedId(resourceId)) {
                        // Only half the change is applied: zoom 1 with diff 1.5 becomes 1.25,
                        // which is accepted because it lies between 0.5 and 1.5.
                        val scale = zoom + (diff - 1) / 2
                        if (scale > toScale(100) && scale < toScale(0)) {
                            setZoom(scale, true)
                            listener?.onFloatValueChanged(scale)
                        }
                    } else {
                        // Halved in the same way and accepted only strictly between 1 and 4; the
                        // crop is then re-centered at its new size.
                        val scale = scale + (diff - 1) / 2
                        if (scale > 1.0f && scale < 4.0f) {
                            this.scale = scale
                        }
                        offsetX += ((oldWidth - bitmapWidth * this.scale) / 2).toInt()
                        offsetY += ((oldHeight - bitmapHeight * this.scale) / 2).toInt()
                        centerContent(clipRect.centerX(), clipRect.centerY())
                    }
                } else if (!isPinching) {
                    val x = event.x
                    val y = event.y

                    if (isSupportedId(resourceId)) {
                        panBy((-touchX + x).toInt(), (-touchY + y).toInt())
                    } else if (swapSize) {
                        if (rotation > 0) {
                            moveContent((touchY - y).toInt(), (x - touchX).toInt())
                        } else {
                            moveContent((-touchY + y).toInt(), (-x + touchX).toInt())
                        }
                    } else if (rotation > 0) {
                        moveContent((-touchX + x).toInt(), (-touchY + y).toInt())
                    } else {
                        // Without rotation the crop moves against the finger, so the image follows
                        // the finger; a positive rotation flips both signs.
                        moveContent((touchX - x).toInt(), (touchY - y).toInt())
                    }
                    touchX = x
                    touchY = y
                }
                // Runs after both pinch and drag so the video matrix follows every move.
                updateMatrix()
            }
        }
        return true
    }

    fun setColor(colorValue: Int, notify: Boolean) {
        filePath = ""
        resourceId = -1
        backgroundId = 0
        // For example, 0x80FF0000 becomes color 0xFF0000 with alpha 128.
        color = colorValue and 0x00FFFFFF
        alpha = Color.alpha(colorValue)
        bitmapPaint.color = color
        bitmapPaint.alpha = alpha
        bitmapPaint.shader = null
        isVideo = false
        recycleBitmap()
        recyclePattern()
        updateBounds()
        if (notify) {
            notifyChanged()
        }
    }

    /**
     * The zoom is stored and applied only while a pattern bitmap exists; notification happens
     * either way when requested.
     */
    fun setZoom(value: Float, notify: Boolean) {
        if (patternBitmap != null && !patternBitmap!!.isRecycled) {
            zoom = value
            patternMatrix.reset()
            patternMatrix.preScale(value, value)
            patternMatrix.postTranslate(translateX, translateY)
            bitmapPaint.shader.setLocalMatrix(patternMatrix)
        }
        if (notify) {
            notifyChanged()
        }
    }

    /**
     * Texture ids that pass isAnyTexture load a bitmap (a custom texture from its photo with
     * orientation, others decoded and scaled to the longer canvas side); any other id becomes a
     * repeating pattern shader.
     */
    fun setResource(resId: Int, resetScale: Boolean = true) {
        filePath = ""
        isVideo = false
        backgroundId = 0
        resourceId = resId
        resetPaint()
        recycleBitmap(resetScale)
        recyclePattern()
        if (TextureManager.isAnyTexture(resId)) {
            val newId = TextureManager.getValidTextureId(resId)
            if (TextureManager.isCustomTexture(newId)) {
                val item = TextureManager.getInstance().getTexture(newId)
                val path = item.photoPath
                val info = OrientationUtils.getOrientationInfo(path)
                rotation = info.angle
                swapSize = info.isSwapped
                bitmap = BitmapUtils.loadBitmap(path, max(width, height))
            } else {
                bitmap = TextureManager.getInstance().decodeBitmap(newId, width, height)
                if (bitmap != null) {
                    val b = BitmapUtils.scaleBitmap(bitmap!!, max(width, height))
                    // A different bitmap is returned only when scaling was needed, so the unscaled
                    // one is recycled and replaced.
                    if (b != bitmap) {
                        bitmap?.recycle()
                        bitmap = b
                    }
                }
            }
        } else {
            patternBitmap = TextureManager.getInstance().decodeBitmap(resId, width, height)
            bitmapPaint.shader = BitmapShader(patternBitmap!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
            // Reapplies any zoom and translation set beforehand, as applyStyle and restoreCookie
            // do.
            setZoom(zoom, false)
        }
        updateBounds()
    }

    fun setSize(width: Int, height: Int, pageWidth: Int) {
        this.pageWidth = pageWidth
        this.width = width
        this.height = height
        updateBounds()
        updateMatrix()
    }

    /**
     * scale is set before loading because loadMedia and setResource(…, false) keep it, while
     * setColor resets it.
     */
    fun restoreCookie(cookie: BackgroundCookie) {
        backgroundId = cookie.backgroundId
        scale = cookie.scale
        if (cookie.filePath.isNotEmpty()) {
            loadMedia(cookie.filePath, false)
        } else if (cookie.textureId != -1) {
            zoom = if (cookie.zoom != 1.0f) width * cookie.zoom else 1.0f
            translateX = cookie.translateX * width
            translateY = cookie.translateY * height
            setResource(cookie.textureId, false)
        } else {
            setColor(cookie.color, false)
        }

        // The stored crop is in fractions of the canvas and is used only when the aspect ratio
        // matches exactly; a crop wider or taller than the canvas is reverted.
        if (cookie.aspectRatio == width / height.toFloat()) {
            val tempRect = Rect(clipRect)
            clipRect.set((cookie.clipRect.left * width).toInt(), (cookie.clipRect.top * height).toInt(),
                (cookie.clipRect.right * width).toInt(), (cookie.clipRect.bottom * height).toInt())
            if (clipRect.width() > width || clipRect.height() > height) {
                clipRect.set(tempRect)
            }
        }

        updateMatrix()
        notifyChanged()
    }

    fun release() {
        recycleBitmap()
        recyclePattern()
        scope?.cancel()
        bitmapPaint.shader = null
    }

    /**
     * The view gets the frame size, destination, canvas-sized clip and a copy of the current
     * matrix.
     */
    @SuppressLint("NewApi")
    fun attachVideoView(videoView: VideoView) {
        this.videoView = videoView
        videoView.videoWidth = bitmap?.width ?: 0
        videoView.videoHeight = bitmap?.height ?: 0
        videoView.setDstRect(dstRect)
        videoView.setClipBounds(Rect(0, 0, canvasRect.width().toInt(), canvasRect.height().toInt()))
        videoView.setVideoMatrix(Matrix(backgroundMatrix))
    }

    fun draw(canvas: Canvas, drawBorder: Boolean) {
        drawContent(canvas, drawBorder)
    }

    /**
     * CLEAR is set only on shaderPaint, so only the video branch erases pixels; it is removed
     * again after drawing.
     */
    fun drawClearing(canvas: Canvas, drawBorder: Boolean) {
        shaderPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        draw(canvas, drawBorder)
        shaderPaint.xfermode = null
    }

    companion object {
        /**
         * Maps a 0–100 value to 1.5 down to 0.5: (150 − value) / 100, so 0 gives 1.5 and 100 gives
         * 0.5.
         */
        fun toScale(value: Int): Float {
            val MAX = 150
            return (MAX - value) / 100.0f
        }
    }
}
