/*
 * Draws sticker miniatures into pooled ARGB_4444 bitmaps. decode picks a background from the
 * sticker's stored state, then drawSticker fills the bitmap and renders the sticker on top.
 * Resource stickers use per-id default cookies held in a companion cache shared by all instances.
 * Other stickers are drawn from their file or URI through a colorizer callback that sets the theme
 * sticker color.
 */
package com.ixlevia.photostudio.utils.glide.provider

import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import app.core.Lib
import app.render.StickerDrawer
import com.ixlevia.lib.R
import com.ixlevia.photostudio.data.cookies.SvgCookies
import com.ixlevia.photostudio.utils.BitmapPool
import com.ixlevia.photostudio.utils.DebugFlags
import com.ixlevia.photostudio.utils.StickersStore
import com.ixlevia.photostudio.utils.SystemUtils
import glide.bitmap.MiniatureNameDrawer
import model.ExtraLargeMiniature

class StickerMiniatureProvider : MiniatureDecoder<ExtraLargeMiniature> {
    /**
     * Sized from the cliparts icon dimension rather than Lib.getMiniatureSize, and only settable
     * inside this class.
     */
    var iconSize = Lib.getAppContext().resources.getDimensionPixelSize(R.dimen.cliparts_icon_size)
        private set

    // falls back to the shared colorizer on first access
    var colorizerOverride: StickerDrawer.StickerCallback? = null
        get() {
            if (field == null) {
                field = colorizer
            }
            return field
        }
        private set

    /**
     * Fills the cache for packId only when it has no entry and the messenger flag is set, so with
     * the flag off the check repeats on every call. The randomized cookies get x = y = 0.5, which
     * gives offsets of (1 - 0.5) / 2 = 0.25.
     */
    private fun applyDefaultColoring(packId: Int, color: Int) {
        var cookies: SvgCookies? = cookiesCache[packId]
        if (cookies == null) {
            if (Lib.getMessenger().getBoolean("DEFAULT_STICKERS_ARE_COLORED")) {
                cookies = SvgCookies(packId)
                Lib.getCookiesRandomizer().apply(cookies, color)
                // center the sticker
                cookies.x = 0.5f
                cookies.y = 0.5f
                cookies.leftOffset = (1 - cookies.x) / 2
                cookies.topOffset = (1 - cookies.y) / 2
                cookiesCache[packId] = cookies
            }
        }
    }

    fun drawSticker(completeBmp: Bitmap, stickerId: Int, color: Int) {
        val canvas = Canvas(completeBmp)
        canvas.drawColor(color)
        val stickersStore = StickersStore.getInstance()
        val sticker = stickersStore.getStickerById(stickerId)
        val cookies = SvgCookies(stickerId)
        if (StickersStore.isResourceSticker(stickerId)) {
            applyDefaultColoring(stickerId, color)
            // Cached defaults supply the coloring, but position and offsets are zeroed for the
            // miniature. Without defaults, the theme sticker color is used.
            val defaultCookies = cookiesCache[stickerId]
            if (defaultCookies != null) {
                cookies.copyAll(defaultCookies)
                cookies.x = 0.0f
                cookies.y = 0.0f
                cookies.leftOffset = 0.0f
                cookies.topOffset = 0.0f
            }
            else {
                cookies.newColor = SystemUtils.resolveThemeAttribute(Lib.getAppContext(), R.attr.stickerColor)
            }
            cookies.png = sticker.isAvailable
            cookies.resId = sticker.index
            StickerDrawer.renderStickerSimple(canvas, cookies)
        }
        else {
            try {
                if (sticker.localPath != null && sticker.localPath.isNotEmpty()) {
                    cookies.uri = Uri.parse(sticker.localPath)
                }
                cookies.filePath = sticker.fullPath
                cookies.resId = sticker.index
                cookies.png = sticker.isAvailable
                StickerDrawer.renderStickerCallback(canvas, cookies, colorizerOverride)
            } catch (e: Exception) {
                BitmapPool.recycle(completeBmp)
                throw e
            }

        }
        if (DebugFlags.enabled) {
            MiniatureNameDrawer.drawName(sticker.id.toString(), completeBmp)
        }
    }

    override fun decode(model: ExtraLargeMiniature): Bitmap? {
        val stickerId = model.itemId
        val stickersStore = StickersStore.getInstance()
        var color = stickersStore.getStickerState(stickerId)
        // A stored state of 0 is replaced by the theme's sticker background color.
        if (color == 0) color = SystemUtils.resolveThemeAttribute(Lib.getAppContext(), R.attr.stickerBackgroundColor)
        val bmb = BitmapPool.obtain(iconSize, iconSize, Bitmap.Config.ARGB_4444)
        try {
            drawSticker(bmb, stickerId, color)
        } catch (e: Exception) {
            return null
        }
        return bmb
    }

    companion object {
        @JvmStatic
        val instance: StickerMiniatureProvider
            get() = defaultInstance

        private val defaultInstance = StickerMiniatureProvider()

        /**
         * Keyed by sticker id, filled by applyDefaultColoring and read by drawSticker and
         * getCookies; nothing in this class removes entries.
         */
        private  val cookiesCache: MutableMap<Int, SvgCookies> = mutableMapOf()
        private val colorizer = StickerDrawer.StickerCallback { cookies ->
            cookies.newColor = SystemUtils.resolveThemeAttribute(Lib.getAppContext(), R.attr.stickerColor)
        }

        fun getCookies(id: Int): SvgCookies? = cookiesCache[id]
    }
}
