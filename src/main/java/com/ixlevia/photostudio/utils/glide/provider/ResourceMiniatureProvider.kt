/*
 * Builds a miniature for a mask from app resources. Id 0 yields a bitmap erased to a single color.
 * Any other id is decoded from the resource that TextMaskRegistry maps it to, then scaled with
 * filtering to iconSize.
 */
package com.ixlevia.photostudio.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.core.Lib
import com.ixlevia.photostudio.utils.BitmapUtils
import com.ixlevia.photostudio.utils.DebugFlags
import com.ixlevia.photostudio.utils.TextMaskRegistry
import glide.bitmap.MiniatureNameDrawer
import model.HugeMiniature

class ResourceMiniatureProvider() : MiniatureDecoder<HugeMiniature> {

    private val iconSize = Lib.getMiniatureSize()

    override fun decode(model: HugeMiniature): Bitmap? {
        val maskId = model.itemId
        val maskBitmap: Bitmap
        if (maskId == 0) {
            // simply create white texture
            maskBitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
            maskBitmap.eraseColor(-0x1)
        }
        else {
            // load mask from resources
            val maskResourceId = TextMaskRegistry.getMaskResource(maskId)
            maskBitmap = BitmapFactory.decodeResource(
                Lib.getAppContext().resources,
                maskResourceId,
                BitmapUtils.createDecodeOptionsForResource(maskResourceId, iconSize, iconSize)
            )
        }
        // The debug label goes on the scaled result. The source is recycled only when scaling
        // produced a new bitmap, because createScaledBitmap may return its input unchanged.
        val bitmapToSet = Bitmap.createScaledBitmap(maskBitmap, iconSize, iconSize, true)
        if (DebugFlags.enabled) {
            val text = maskId.toString()
            MiniatureNameDrawer.drawName(text, bitmapToSet)
        }
        if (maskBitmap != bitmapToSet) {
            maskBitmap.recycle()
        }
        return bitmapToSet
    }
}
