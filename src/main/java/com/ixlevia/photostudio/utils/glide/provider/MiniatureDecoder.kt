/*
 * Turns a miniature model into a bitmap; implementations may return null.
 */
package com.ixlevia.photostudio.utils.glide.provider

import android.graphics.Bitmap
import model.MiniatureModel

interface MiniatureDecoder<Model : MiniatureModel> {
    fun decode(model: Model): Bitmap?
}
