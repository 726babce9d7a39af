/*
 * Serializable source item holding a relative photo rectangle and a top layer's relative position,
 * scale and rotation.
 */
package com.ixlevia.photostudio.data.cookies

import android.graphics.RectF
import model.SourceItem
import java.io.Serializable

data class SegmentationCookies(
    val relativePhotoRect: RectF,
    val relativeTopLayerLeft: Float,
    val relativeTopLayerTop: Float,
    val relativeTopLayerScaleX: Float,
    val relativeTopLayerScaleY: Float,
    val topLayerRotation: Float
) : Serializable, SourceItem {
    /**
     * Delegates to the generated data-class copy, keeping every field value.
     */
    override fun copy(): SegmentationCookies = copy(relativePhotoRect = relativePhotoRect)
}
