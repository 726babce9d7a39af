/*
 * Renders a path resource's SVG across a pooled iconSize bitmap, tinted with the theme's default
 * tint color. The model's item id selects the path, and the path's variant is used as the SVG
 * resource id.
 */
package com.ixlevia.photostudio.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import app.core.Lib
import com.ixlevia.lib.R
import com.ixlevia.photostudio.utils.BitmapPool
import com.ixlevia.photostudio.utils.PathResourceStore
import com.ixlevia.photostudio.utils.SystemUtils
import com.larvalabs.svgandroid.SVGParser
import logging.Logger
import model.BannerMiniature

class TintedSvgMiniatureProvider : MiniatureDecoder<BannerMiniature> {
    private val iconSize = Lib.getMiniatureSize()

    override fun decode(model: BannerMiniature): Bitmap? {
        val context = Lib.getAppContext()
        val bmb = BitmapPool.obtain(iconSize, iconSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmb)
        // Any failure in the lookup, parsing or drawing is logged, and the bitmap is still
        // returned without the drawing.
        try {
            val color = SystemUtils.resolveThemeAttribute(context, R.attr.tintColorDefault)
            // The model's item id is used as the path id.
            val path = PathResourceStore.getInstance().getPath(model.itemId)
            val svg = SVGParser.getSVGFromResource(context.resources, path.variant)
            canvas.drawPicture(svg.getTintedPicture(color), Rect(0, 0, iconSize, iconSize))
        } catch (e: Exception) {
            Logger.e(e)
        }

        return bmb
    }
}
