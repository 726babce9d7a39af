/*
 * Measures the width of the widest newline-separated line with the given paint; empty text returns
 * 0 without measuring.
 */
package com.ixlevia.photostudio.utils

import android.text.TextPaint

object TextMeasureUtils {

    @JvmStatic
    fun measureMaxLineWidth(text: CharSequence, paint: TextPaint): Float {
        if (text.isEmpty()) return 0f
        var maxWidth = 0f
        for (line in text.split("\n")) {
            val width = paint.measureText(line)
            if (width > maxWidth) {
                maxWidth = width
            }
        }
        return maxWidth
    }
}
