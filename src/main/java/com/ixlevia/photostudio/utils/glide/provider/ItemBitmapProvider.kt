/*
 * Builds square miniature bitmaps for texture items. decode looks up the texture by id and decodes
 * it from one of three sources at the shared miniature size. It scales the result to fit when its
 * dimensions differ, then draws it centered and rotated onto a pooled size×size ARGB_8888 bitmap.
 * All state lives in the companion object, so every instance shares the size, paint and resource
 * name format that are read once from Lib and TextureManager.
 */
package com.ixlevia.photostudio.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import app.core.Lib
import com.ixlevia.photostudio.data.PhotoPath
import com.ixlevia.photostudio.utils.BitmapPool
import com.ixlevia.photostudio.utils.BitmapUtils
import com.ixlevia.photostudio.utils.DebugFlags
import com.ixlevia.photostudio.utils.FileIOTools
import com.ixlevia.photostudio.utils.OrientationUtils
import com.ixlevia.photostudio.utils.TextureManager
import glide.bitmap.MiniatureNameDrawer
import model.PreviewMiniature
import java.util.Locale

/**
 * The Provider loads a miniature and makes needed steps with it:
 * scaling, rotation and, in debug mode, drawing the texture id
 */
class ItemBitmapProvider : MiniatureDecoder<PreviewMiniature> {

    /**
     * Load original bitmap and make preparation
     */
    override fun decode(model: PreviewMiniature): Bitmap? {
        // Only the item id of the model is used, so models with equal ids produce the same bitmap.
        return decodeBitmap(model.itemId)
    }

    companion object {
        private val instance = ItemBitmapProvider()
        /**
         * Read once when the companion is initialised and used as both target width and height by
         * every decode call.
         */
        var size = Lib.getMiniatureSize()
            private set
        /**
         * Filtering smooths the bitmap when it is drawn rotated.
         */
        private val paint: TextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

        private val resourceNameFormat = TextureManager.getInstance().getTextureNameFormat(Lib.getAppContext())

        @JvmStatic
        fun getSharedInstance(): ItemBitmapProvider {
            return instance
        }

        private fun decodeBitmap(id: Int): Bitmap? {
            // An unknown id yields null, while every other path returns a bitmap, even if it is
            // blank.
            val texture = TextureManager.getInstance().getTexture(id) ?: return null
            val context = Lib.getAppContext()

            // Sources are tried in order: a texture with a registered name, then a texture with
            // its own file source, then an app resource whose name is built from the id.
            val miniature = if (TextureManager.getInstance().hasTextureName(id)) {
                TextureManager.getInstance().decodeBitmap(id, size, size)
            } else if (texture.hasSource()) {
                val openAssetName = PhotoPath.create(texture.path, texture.name)
                val stream = FileIOTools.openStream(context, openAssetName)
                stream?.use {
                    try {
                        val options: BitmapFactory.Options = BitmapUtils.createDecodeOptionsForAsset(texture.path, texture.name, size, size)
                        BitmapFactory.decodeStream(it, null, options)
                    } finally {
                        FileIOTools.close(it)
                    }
                }
            } else {
                val resources = context.resources
                // The id is substituted into the shared format string, and the name is then
                // resolved through getIdentifier.
                val resourceName = String.format(Locale.ENGLISH, resourceNameFormat, id.toString())
                val resId = resources.getIdentifier(resourceName, null, null)
                val options: BitmapFactory.Options = BitmapUtils.createDecodeOptionsForResource(resId, size, size)
                BitmapFactory.decodeResource(resources, resId, options)
            }

            // Scale
            val scaled = miniature?.let {
                // Skips scaling when the decoded bitmap already matches, for example 200×200 when
                // size is 200.
                if (it.width != size || it.height != size) {
                    BitmapUtils.scaleToFit(it, size)
                } else {
                    it
                }
            }

            // Obtained even when decoding failed, so the caller then receives an empty bitmap of
            // the full size.
            val completeBmp = BitmapPool.obtain(size, size, Bitmap.Config.ARGB_8888)

            scaled?.let {
                // Only custom textures carry an EXIF-style rotation from their photo path;
                // built-in ones are drawn upright.
                val orientation = if (TextureManager.isCustomTexture(id)) {
                    OrientationUtils.getRotationDegrees(texture.photoPath)
                } else {
                    0
                }

                // Processing for centering
                val left: Float = (size - scaled.width) / 2f
                // With size 200 and a scaled bitmap of 200×150, left is 0 and top is 25, leaving
                // equal bands above and below.
                val top: Float = (size - scaled.height) / 2f

                // Drawing
                val canvas = Canvas(completeBmp)
                val save = canvas.save()
                try {
                    // Rotating about the canvas center keeps the centered image in the middle of
                    // the square.
                    canvas.rotate(orientation.toFloat(), size / 2f, size / 2f)
                    canvas.drawBitmap(it, left, top, paint)
                } finally {
                    canvas.restoreToCount(save)
                }

                // Draw the texture id in debug mode
                if (DebugFlags.DEBUG) {
                    MiniatureNameDrawer.drawName(id.toString(), completeBmp)
                }

                // Source is not needed anymore
                it.recycle()
            }

            return completeBmp
        }
    }
}
