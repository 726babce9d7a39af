/*
 * Renders a square miniature for a text mask looked up by the model's item id. A mask with an
 * empty name is generated from its id unless it is a user mask, falling back to a blank bitmap. A
 * mask with a name is decoded from that file path and centered on an iconSize canvas. In debug
 * mode the id is drawn onto the result.
 */
package com.ixlevia.photostudio.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.text.TextUtils
import app.core.Lib
import com.ixlevia.photostudio.utils.CustomTextMaskUtils
import com.ixlevia.photostudio.utils.DebugFlags
import com.ixlevia.photostudio.utils.TextMaskStore
import com.ixlevia.photostudio.utils.BitmapUtils
import glide.bitmap.MiniatureNameDrawer
import model.MediumMiniature

class CustomTextMaskMiniatureProvider : MiniatureDecoder<MediumMiniature> {
    private val iconSize = Lib.getMiniatureSize()

    private val maskStore by lazy { TextMaskStore.getInstance() }

    override fun decode(model: MediumMiniature): Bitmap? {
        // The model's item id is the mask id; an unknown id returns null.
        val maskId = model.itemId
        var bitmap: Bitmap? = null
        val textMask = maskStore.getMask(maskId) ?: return null
        // mask without a file: build it from its id
        if (TextUtils.isEmpty(textMask.name)) {
            if (!TextMaskStore.isUserMaskId(maskId)) {
                val customMask = CustomTextMaskUtils.createTextMask(maskId)
                if (customMask != null) {
                    bitmap = Bitmap.createScaledBitmap(customMask, iconSize, iconSize, false)
                    // createScaledBitmap can hand back the same instance when no scaling is
                    // needed, so only a distinct source is recycled.
                    if (customMask != bitmap) {
                        customMask.recycle()
                    }
                }
            }
            // Covers user masks and failed generation: a blank iconSize ARGB_8888 bitmap is
            // returned instead of null.
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
            }
        }
        // mask stored as a file
        else {
            val maskPath = textMask.name
            val maskOptions = BitmapUtils.createDecodeOptionsForFile(textMask.name, iconSize, iconSize)
            var maskBitmap = BitmapFactory.decodeFile(maskPath, maskOptions)
            // Decoding is sampled toward iconSize but may not match it exactly. For example, with
            // iconSize 120 a 100x80 result is drawn at offset (10, 20). A null decode leaves
            // bitmap null, so decode returns null.
            if (maskBitmap != null && (maskBitmap.width != iconSize || maskBitmap.height != iconSize)) {
                bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawBitmap(
                    maskBitmap, (iconSize - maskBitmap.width) / 2f,
                    (iconSize - maskBitmap.height) / 2f,
                    null
                )
                maskBitmap.recycle()
            }
            else {
                bitmap = maskBitmap
            }
        }
        if (DebugFlags.enabled && bitmap != null) {
            val text = maskId.toString()
            MiniatureNameDrawer.drawName(text, bitmap)
        }
        return bitmap
    }
}
