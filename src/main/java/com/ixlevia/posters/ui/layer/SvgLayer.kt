/*
 * Base for layers drawn from an SVG file; subclasses call loadSvg to fill in the picture, a value
 * from the SVG helpers, and an outline path with its bounds.
 */
package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Path
import android.graphics.RectF
import com.ixlevia.posters.data.style.StyleFile
import com.larvalabs.svgandroid.SvgPicture
import com.larvalabs.svgandroid.SvgUtils

abstract class SvgLayer<E>(context: Context, styleItem: StyleFile, canvasWidth: Int, canvasHeight: Int) :
    StyleLayer<StyleFile, E>(context, styleItem, canvasWidth, canvasHeight) {
    protected var svg: SvgPicture? = null

    protected var svgScale = 0f
        private set
    protected val svgBounds = RectF()
    protected var outlinePath = Path()
        private set

    protected fun loadSvg(path: String) {
        // If loading yields null, svg is cleared and the scale, path and bounds keep their earlier
        // values.
        val picture = SvgUtils.loadSvg(context, path).also {
            svg = it
        } ?: return

        svgScale = SvgUtils.getRotation(picture)
        outlinePath = SvgUtils.createMaskPath(picture, canvasWidth, canvasHeight)
        outlinePath.computeBounds(svgBounds, true)
    }
}
