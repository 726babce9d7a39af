/*
 * Draws a bubble template's SVG, stretched over a pooled iconSize bitmap filled with the theme's
 * colorPrimaryLite. The SVG is loaded from the resource id held in the bubble's height field.
 */
package com.ixlevia.photostudio.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.cookies.SvgCookies
import com.ixlevia.photostudio.utils.BitmapPool
import com.ixlevia.photostudio.utils.BubbleTemplateManager
import com.ixlevia.photostudio.utils.DebugFlags
import com.ixlevia.photostudio.utils.SystemUtils
import com.larvalabs.svgandroid.SVGParser
import app.core.Lib
import model.SmallMiniature

class SvgClipartMiniatureProvider : MiniatureDecoder<SmallMiniature> {
    private val iconSize = Lib.getMiniatureSize()

    override fun decode(model: SmallMiniature): Bitmap? {
        // The model's item id is the bubble id; an unknown id returns null.
        val bubble = BubbleTemplateManager.getInstance().getBubble(model.itemId) ?: return null
        val bmb = BitmapPool.obtain(iconSize, iconSize, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmb)
        canvas.drawColor(SystemUtils.resolveThemeAttribute(Lib.getAppContext(), R.attr.colorPrimaryLite))
        // Parse or draw failures are only printed when DebugFlags is enabled, so the caller still
        // gets the background-only bitmap.
        try {
            val svg = SVGParser.getSVGFromResource(Lib.getAppContext().getResources(), bubble.height)
            // Base cookies with id 0 and a fixed color argument are applied to the SVG before its
            // picture is drawn.
            val cookies = SvgCookies(0, -0x4f413b)
            svg.applyBaseCookies(cookies)
            canvas.drawPicture(svg.picture, Rect(0, 0, iconSize, iconSize))
        } catch (e: Exception) {
            if (DebugFlags.enabled) e.printStackTrace()
        }

        return bmb
    }
}
