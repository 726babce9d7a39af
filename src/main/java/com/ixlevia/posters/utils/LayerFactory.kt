/*
 * Builds the text layer for one StyleText. createLayer picks the bubble or plain path, and each
 * path makes an editor component sized to the bitmap and page. It then applies a cookie built from
 * the style text to that editor and wraps the editor in a LayerText. The two paths use different
 * cookie types, so the result is typed LayerText<*>.
 */
package com.ixlevia.posters.utils

import android.content.Context
import android.graphics.Rect
import com.ixlevia.photostudio.data.TextCookie
import com.ixlevia.photostudio.visual.components.ColorPickerLayout2
import com.ixlevia.photostudio.visual.components.TextEditorComponent
import com.ixlevia.posters.data.style.StyleText
import com.ixlevia.posters.ui.layer.LampTextComponent
import com.ixlevia.posters.ui.layer.LayerText
import app.core.Lib

object LayerFactory {

    private fun createBubbleTextLayer(context: Context, text: StyleText, bitmapWidth: Int, bitmapHeight: Int, pageWidth: Int, pageHeight: Int): LayerText<TextCookie> {
        // The editor fills the whole bitmap with no frame and starts outside edit mode.
        val editor = TextEditorComponent(context, bitmapWidth, bitmapHeight, pageWidth, pageHeight).apply {
            setFrameVisible(false)
            setBounds(Rect(0, 0, bitmapWidth, bitmapHeight))
            fitToView()
            isEditing = false
        }
        
        // Bubble defaults: the messenger's bubble color forced opaque and the first palette entry
        // as glow, both at full alpha, plus a background opacity of 128 out of 255, about half.
        val cookie = LayerText.createPhotoStudioCookie(text, bitmapWidth, bitmapHeight, pageWidth, pageHeight).apply {
            bubbleId = -1
            bubbleColor = ColorUtils.makeOpaque(Lib.getMessenger().getInt("TEXT_EDITOR_BUBBLE_COLOR"))
            bubbleColorAlpha = 255
            bubbleGlowColor = ColorPickerLayout2.newPaletteArgb[0]
            bubbleGlowAlpha = 255
            backgroundOpacity = 128
        }
        
        // The cookie goes to the editor before LayerText is built around it.
        editor.applyCookie(cookie)
        return LayerText(context, editor, text, bitmapWidth, bitmapHeight, pageWidth, pageHeight).apply {
            locked = true
        }
    }

    private fun createPlainTextLayer(context: Context, text: StyleText, bitmapWidth: Int, bitmapHeight: Int, pageWidth: Int, pageHeight: Int): LayerText<com.ixlevia.posters.data.cookie.TextCookie> {
        val editor = LampTextComponent(context, bitmapWidth, bitmapHeight, pageWidth, pageHeight).apply {
            applyCookie(LayerText.createCookie(text, bitmapWidth, bitmapHeight, pageWidth, pageHeight))
        }
        return LayerText(context, editor, text, bitmapWidth, bitmapHeight, pageWidth, pageHeight)
    }

    fun createLayer(context: Context, styleItem: StyleText, bitmapWidth: Int, bitmapHeight: Int, pageWidth: Int, pageHeight: Int, isBubble: Boolean): LayerText<*> {
        return if (isBubble) {
            createBubbleTextLayer(context, styleItem, bitmapWidth, bitmapHeight, pageWidth, pageHeight)
        } else {
            createPlainTextLayer(context, styleItem, bitmapWidth, bitmapHeight, pageWidth, pageHeight)
        }
    }
}
