/*
 * Abstract base for a drawable poster layer. It keeps the transform and placement state that every
 * layer shares, an optional bitmap, and a stroke paint for the selection outline. Subclasses
 * supply touch handling, styling, bounds, drawing and animation. It extends Observable so
 * observers can be attached, and release drops both the bitmap and every observer.
 */
package com.ixlevia.posters.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import android.view.MotionEvent
import androidx.core.content.ContextCompat
import app.texture.RotationInfo
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.PhotoPath
import com.ixlevia.photostudio.utils.OrientationUtils
import com.ixlevia.photostudio.utils.PhotoPathResolver
import com.ixlevia.posters.data.cookie.PhotoCookie
import com.ixlevia.posters.data.style.StyleFile
import com.ixlevia.posters.ui.animation.Animation
import java.util.Observable

abstract class BaseLayer(context: Context) : Observable() {
    var scale = 1.0f
    var angle = 0f
    var index = 0
    val rect: Rect = Rect()
    val rectF: RectF = RectF()
    var cipherId: Int = 0
    var isSelected: Boolean = false
    var originalWidth: Int = 0
    var originalHeight: Int = 0
    protected var offsetX: Float = 0f
    protected var offsetY: Float = 0f
    protected var bitmap: Bitmap? = null
    /**
     * Stroke-only paint with anti-aliasing and bitmap filtering; its width and color are read from
     * resources.
     */
    protected val selectionPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = context.resources.getDimension(R.dimen.selection_stroke)
        color = ContextCompat.getColor(context, R.color.selection_color)
    }

    var enabled: Boolean = true

    fun release() {
        recycleBitmap()
        deleteObservers()
    }

    /**
     * Clearing the field after recycle makes the size getters report 0 and turns a second call
     * into a no-op.
     */
    open fun recycleBitmap() {
        bitmap?.recycle()
        bitmap = null
    }

    fun getBitmapHeight(): Int {
        return bitmap?.height ?: 0
    }

    fun getBitmapWidth(): Int {
        return bitmap?.width ?: 0
    }

    /**
     * Loads no bitmap. With useCache false it resolves the file's path and returns that file's
     * orientation info; with useCache true it returns null at once.
     */
    fun loadStyleFileBitmap(context: Context, styleFile: StyleFile, useCache: Boolean): RotationInfo? {
        var path: String? = null
        if (!useCache) {
            // A non-empty uri takes precedence over path and fileName, which are joined with no
            // separator added.
            if (styleFile.uri.isNotEmpty()) {
                path = PhotoPathResolver.getPathFromUri(context, Uri.parse(styleFile.uri), false)
            } else {
                path = styleFile.path + styleFile.fileName
            }

            val pathObj = PhotoPath.create(path, styleFile.uri)
            return OrientationUtils.getOrientationInfo(pathObj)
        }
        return null
    }

    abstract fun onTouchDown(event: MotionEvent): Boolean

    abstract fun onTouchUp(event: MotionEvent): Boolean

    abstract val animation: Animation?
    abstract fun resize(canvasWidth: Int, canvasHeight: Int, pageWidth: Int)
    abstract fun applyStyle(styleFile: StyleFile, path: Path, scale: Float)
    abstract fun applyCookie(cookie: PhotoCookie)
    abstract fun drawContent(canvas: Canvas, selected: Boolean)
    abstract fun computeBounds(): RectF
    abstract fun drawClearing(canvas: Canvas, selected: Boolean)
    abstract fun startAnimation(animation: Animation?)
}
