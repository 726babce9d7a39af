/*
 * Shortens a string to fit a pixel width at a given text size by trimming characters and appending
 * "...", measuring with a fresh TextPaint.
 */
package com.ixlevia.photostudio.utils;

import android.text.TextPaint;

public class TextEllipsizer {

    public static String ellipsize(String text, int maxWidth, float textSize) {
        TextPaint textPaint = new TextPaint();
        textPaint.setTextSize(textSize);

        if (textPaint.measureText(text) <= maxWidth) {
            return text;
        } else {
            StringBuilder sb = new StringBuilder(text);
            sb.append("...");

            // Each pass deletes the character just before "...", so "Hello" becomes "Hell...",
            // then "Hel...", down to "H..."; if none of these fits, the untrimmed text is
            // returned.
            for (int i = 1; i < text.length(); i++) {
                sb.deleteCharAt(text.length() - i);

                if (textPaint.measureText(String.valueOf(sb)) < maxWidth) {
                    return sb.toString();
                }
            }
        }

        return text;
    }
}
