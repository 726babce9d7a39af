package com.ixlevia.photostudio.visual.fragment

import android.view.View
import android.view.ViewGroup
import com.ixlevia.lib.R
import com.ixlevia.photostudio.utils.SystemUtils
import com.ixlevia.photostudio.visual.components.TextEditorComponent
import app.core.Lib
import app.render.StickerView


// Moves the text component when it extends past the limit left free by the options panel
fun alignTextPanelToImage(bof: BaseOptionsFragment<TextEditorComponent>, applyToNexus: Boolean = true) {
    val layout = bof.view as? ViewGroup ?: return
    val cmp = bof.component ?: return

    // With applyToNexus false the vertical branch runs even in landscape.
    if (Lib.isLandscapeScreen() && applyToNexus) {
        val limit = bof.getHorizontalLimit(layout)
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

        val cmpLeft = cmp.originX
        val cmpOffset = ((if (SystemUtils.isRtl()) cmp.handleLeft else cmp.handleRight) * ivScale)
        val cmpRight = cmpOffset.toInt() + cmpLeft + bannerWidth

        val outOfLimits = if (SystemUtils.isRtl()) cmpRight < modifiedLimit else cmpRight > modifiedLimit
        if (outOfLimits) {
            // Any pan in progress ends before the new drag starts.
            cmp.endPanDrag()

            if (SystemUtils.isRtl()) {
                cmp.startDragY((modifiedLimit / ivScale) - cmp.originX)
            } else {
                cmp.startDragX((modifiedLimit / ivScale) - cmp.originX - bannerWidth)
            }
        }

    } else {
        val limit = bof.getVerticalLimit(layout)
        if (limit < 0) {
            return
        }

        val iv = bof.activity?.findViewById<View>(R.id.mainImage)
        val ivScale = iv?.scaleX ?: 1.0f
        // Bottom edge in screen pixels: handle top plus origin, times the image scale.
        val cmpHeight = (cmp.handleTop + cmp.originY) * ivScale

        val cmpY = cmpHeight.toInt()
        if (cmpY > limit) {
            cmp.endPanDrag()
            cmp.startDragTop((limit - cmp.originY) / ivScale)
        }
    }
}
