/*
 * Renders the miniature for a mask option. decode draws onto a pooled square bitmap of the
 * miniature size and finds the registry item for the option number. It tints that item with the
 * theme's default tint color, points it at a raw resource named after the option, and then lets
 * StickerDrawer paint it.
 */
package com.ixlevia.photostudio.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import app.core.Lib
import app.render.StickerDrawer
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.cookies.SvgCookies
import com.ixlevia.photostudio.utils.BitmapPool
import com.ixlevia.photostudio.utils.ItemRegistry
import com.ixlevia.photostudio.utils.SystemUtils
import model.IconMiniature
import java.util.Locale

class MaskBitmapProvider : MiniatureDecoder<IconMiniature> {
    private val size = Lib.getMiniatureSize()
    /**
     * %1$s takes the option number, so option 5 becomes <package>:raw/txt_mask_5 for
     * getIdentifier.
     */
    private val maskResourceFormat = "${Lib.getAppContext().packageName}:raw/txt_mask_%1\$s"

    override fun decode(model: IconMiniature): Bitmap? {
        val context = Lib.getAppContext()

        val miniature = BitmapPool.obtain(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(miniature)

        // Here model.itemId carries the mask option number.
        val option = model.itemId
        // An unknown option still returns the blank pooled bitmap instead of null.
        val item = ItemRegistry.getInstance().getItem(option) ?: return miniature

        val cookies = SvgCookies(item.id)
        cookies.newColor = SystemUtils.resolveThemeAttribute(context, R.attr.tintColorDefault)
        cookies.resId = context.resources.getIdentifier(String.format(Locale.ENGLISH, maskResourceFormat, option.toString()), null, null)

        StickerDrawer.renderStickerSimple(canvas, cookies)

        return miniature
    }
}
