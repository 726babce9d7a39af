/*
 * Keeps the component being edited in an options fragment clear of the options panel by comparing
 * its scaled edge with a limit the fragment reports. In landscape, the right edge (left in RTL) is
 * computed as an image-space offset times the main image's scaleX, plus a base x and, in LTR only,
 * the tablet banner width. That edge is tested against getContentEdge; in portrait the bottom edge
 * is tested against getTopEdgeOffset. A negative limit means nothing is moved. The sticker variant
 * applies a drag offset, while the text variant calls resetState and then moves one edge of the
 * text component.
 */
package com.ixlevia.photostudio.visual.fragment

import android.view.View
import android.view.ViewGroup
import com.ixlevia.lib.R
import com.ixlevia.photostudio.utils.SystemUtils
import app.core.Lib
import com.ixlevia.photostudio.visual.components.TextEditorComponent
import app.render.StickerView

// Shifts the component when it extends past the limit left free by the options panel
fun alignPanelToImage(bof: BaseOptionsFragment<StickerView>) {
    // Nothing happens if the fragment has no ViewGroup root or no bound component.
    val layout = bof.view as? ViewGroup ?: return
    val cmp = bof.data ?: return

    if (Lib.isLandscapeScreen()) {
        val limit = bof.getContentEdge(layout)
        // A negative edge is treated as no usable limit, so the component stays where it is.
        if (limit < 0) {
            return
        }
        val iv = bof.activity?.findViewById<View>(R.id.mainImage)
        // Selection values are in image space; scaleX converts them to screen pixels, and a
        // missing image view counts as scale 1.
        val ivScale = iv?.scaleX ?: 1.0f
        var bannerWidth = 0
        // The banner width is only counted in LTR, where the banner sits on the same side as the
        // measured edge.
        if (!SystemUtils.isRtl()) {
            bof.activity?.findViewById<View>(R.id.banner_layout_native_tablet)?.let { banner ->
                bannerWidth = banner.width
            }
        }

        // In RTL the limit is shifted by the left of the image's parent; a null left counts as 0.
        val ivLeft = if (SystemUtils.isRtl() && iv != null) (iv.parent as? ViewGroup)?.left else 0
        val modifiedLimit: Int = limit - (ivLeft ?: 0)
        // The base x is imageWidth, falling back to viewLeft when imageWidth is 0.
        val cmpLeft = if (cmp.imageWidth == 0) cmp.viewLeft else cmp.imageWidth
        val cmpOffset = if (SystemUtils.isRtl()) cmp.selectionLeft else cmp.selectionRight
        val cmpRight = (cmpOffset * ivScale).toInt() + cmpLeft + bannerWidth
        // In RTL the left edge must not cross to the left of the limit; in LTR the right edge must
        // not pass it.
        val outOfLimits = if (SystemUtils.isRtl()) cmpRight < modifiedLimit else cmpRight > modifiedLimit

        if (outOfLimits) {
            // Example in LTR: selectionRight 300, scale 2, cmpLeft 100, no banner, limit 500 gives
            // an edge of 700, which is past 500; the offset is 300 - (500/2 - 100) = 150.
            cmp.setDragOffsetX((((cmpOffset) - ((modifiedLimit / ivScale) - cmpLeft - bannerWidth))).toInt())
        }

    } else {
        val limit = bof.getTopEdgeOffset(layout)
        if (limit < 0) {
            return
        }
        val iv = bof.activity?.findViewById<View>(R.id.mainImage)
        val ivScale = iv?.scaleX ?: 1.0f
        val cmpHeight = if (cmp.imageHeight == 0) cmp.viewTop else cmp.imageHeight
        // This is the bottom edge in screen pixels: (selectionBottom + base height) times the
        // scale.
        val cmpWidth = ((cmp.selectionBottom + cmpHeight) * ivScale).toInt()

        if (cmpWidth > limit) {
            // Example: selectionBottom 200, base height 100, scale 2, limit 400 gives 600 > 400,
            // so the offset is 200 - (400 - 100)/2 = 50.
            cmp.setDragOffsetY((cmp.selectionBottom - ((limit - cmpHeight) / ivScale)).toInt())
        }
    }
}

// Moves the text component when it extends past the limit left free by the options panel
fun alignTextPanelToImage(bof: BaseOptionsFragment<TextEditorComponent>, applyToNexus: Boolean = true) {
    val layout = bof.view as? ViewGroup ?: return
    val cmp = bof.data ?: return

    // With applyToNexus false, a landscape screen also takes the vertical branch below.
    if (Lib.isLandscapeScreen() && applyToNexus) {
        val limit = bof.getContentEdge(layout)
        if (limit < 0) {
            return
        }

        val iv = bof.activity?.findViewById<View>(R.id.mainImage)
        val ivScale = iv?.scaleX ?: 1.0f
        var bannerWidth = 0
        if (!SystemUtils.isRtl()) {
            bof.activity?.findViewById<View>(R.id.banner_layout_native_tablet)?.let { banner ->
                bannerWidth = banner.width
            }
        }

        val ivLeft = if (SystemUtils.isRtl() && iv != null) (iv.parent as? ViewGroup)?.left else 0
        val modifiedLimit: Int = limit - (ivLeft ?: 0)

        // canvasWidth serves as the base x for the text component.
        val cmpLeft = cmp.canvasWidth
        val cmpOffset = ((if (SystemUtils.isRtl()) cmp.handleLeft else cmp.handleRight) * ivScale)
        val cmpRight = cmpOffset.toInt() + cmpLeft + bannerWidth

        val outOfLimits = if (SystemUtils.isRtl()) cmpRight < modifiedLimit else cmpRight > modifiedLimit
        if (outOfLimits) {
            // The component state is reset before its edge is moved.
            cmp.resetState()

            if (SystemUtils.isRtl()) {
                // In RTL the left edge is placed at the limit converted to image space, minus
                // canvasWidth.
                cmp.moveLeftEdgeTo((modifiedLimit / ivScale) - cmp.canvasWidth)
            } else {
                // In LTR the right edge is placed the same way, with the banner width also
                // subtracted.
                cmp.moveRightEdgeTo((modifiedLimit / ivScale) - cmp.canvasWidth - bannerWidth)
            }
        }

    } else {
        val limit = bof.getTopEdgeOffset(layout)
        if (limit < 0) {
            return
        }

        val iv = bof.activity?.findViewById<View>(R.id.mainImage)
        val ivScale = iv?.scaleX ?: 1.0f
        // Bottom edge in screen pixels: handle bottom plus canvas height, times the image scale.
        val cmpHeight = (cmp.handleBottom + cmp.canvasHeight) * ivScale

        val cmpY = cmpHeight.toInt()
        if (cmpY > limit) {
            cmp.resetState()
            // Example: limit 400, canvasHeight 100, scale 2 moves the bottom edge to 150.
            cmp.moveBottomEdgeTo((limit - cmp.canvasHeight) / ivScale)
        }
    }
}
