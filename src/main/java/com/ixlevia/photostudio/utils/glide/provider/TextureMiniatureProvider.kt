/*
 * Looks up the model's item id as a gradient in GradientManager and renders it into a new
 * iconSize-square bitmap.
 */
package com.ixlevia.photostudio.utils.glide.provider

import android.graphics.Bitmap
import app.core.Lib
import com.ixlevia.photostudio.utils.GradientManager
import gradient.BitmapFactoryHelper
import model.LargeMiniature

class TextureMiniatureProvider : MiniatureDecoder<LargeMiniature> {
    override fun decode(model: LargeMiniature): Bitmap? {
        // The model's item id is used as the gradient id.
        return createTextureBitmap(model.itemId)
    }

    companion object {
        /**
         * Read once when the companion is initialized and shared by every instance.
         */
        private val iconSize = Lib.getMiniatureSize()

        private fun createTextureBitmap(textureId: Int): Bitmap {
            val decoratedGradient = GradientManager.getInstance().getGradient(textureId)
            return BitmapFactoryHelper.createGradientBitmap(
                iconSize,
                iconSize,
                decoratedGradient.gradient,
                null
            )
        }
    }
}
