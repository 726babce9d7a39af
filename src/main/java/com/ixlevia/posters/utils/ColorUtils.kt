/*
 * Packs and unpacks ARGB color ints: it parses color strings, replaces or fills in the alpha byte,
 * inverts the RGB channels and converts alpha between the 0–255 range and percent.
 */
package com.ixlevia.posters.utils

import android.graphics.Color

object ColorUtils {
    fun parseColor(color: String): Int = try {
        Color.parseColor(color)
    } catch (e: IllegalArgumentException) {
        // A string that cannot be parsed yields 0, which is fully transparent black.
        0
    }

    fun withAlpha(color: Int, alpha: Int): Int =
        (alpha shl 24) or (color and 0x00FFFFFF)

    /**
     * Results are truncated, not rounded: 50 percent gives 127.5, which becomes 127.
     */
    fun percentToAlpha(percent: Float): Int = (255f / 100f * percent).toInt()
    fun percentToAlphaInt(percent: Int): Int = (255f / 100f * percent).toInt()
    fun alphaToPercent(alpha: Int): Int = (alpha / (255f / 100f)).toInt()
    fun alphaToPercentFloat(alpha: Int): Float = alpha / (255f / 100f)

    // inverts the RGB channels, alpha stays the same
    fun invertColor(color: Int) =
        ((color shr 24 and 0xFF) shl 24) or
                ((255 - (color shr 16 and 0xFF)) shl 16) or
                ((255 - (color shr 8 and 0xFF)) shl 8) or
                (255 - (color and 0xFF))

    fun makeOpaque(color: Int): Int =
        0xFF000000.toInt() or (color and 0x00FFFFFF)
}
