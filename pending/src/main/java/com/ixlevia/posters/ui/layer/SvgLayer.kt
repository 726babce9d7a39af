package com.ixlevia.posters.ui.layer

import android.content.Context
import android.graphics.Path
import android.graphics.RectF
import com.ixlevia.posters.data.style.StyleFile

abstract class SvgLayer<E>(context: Context, styleItem: StyleFile, canvasWidth: Int, canvasHeight: Int) :
    StyleLayer<StyleFile, E>(context, styleItem, canvasWidth, canvasHeight) {
    protected var svg: com.larvalabs.svgandroid.c_2? = null

    protected var svgScale = 0f
        private set
    protected val svgBounds = RectF()
    protected var outlinePath = Path()
        private set

    /**
     * If loading returns null, svg becomes null while scale, outline path and bounds keep their
     * previous values.
     */
    protected fun loadSvg(path: String) {
        val picture = com.larvalabs.svgandroid.a_2.a(context, path).also {
            svg = it
        } ?: return

        svgScale = com.larvalabs.svgandroid.a_2.c(picture)
        outlinePath = com.larvalabs.svgandroid.a_2.b(picture, canvasWidth, canvasHeight)
        // The bounds are refreshed from the outline built for the current canvas size.
        outlinePath.computeBounds(svgBounds, true)
    }
}
