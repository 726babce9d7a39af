package com.ixlevia.photostudio.visual.components;

import java.util.LinkedHashMap;

/**
 * One editable text item: its text and the per-character colours that override its fill colour.
 */
public class TextEditorComponent {
    private String text = "";
    private LinkedHashMap<Integer, Integer> colorMap;

    /**
     * Puts an alpha of 0 to 255 into the colour, replacing the colour's own alpha.
     */
    public static int combineColor(int alpha, int color) {
        return ((alpha & 0xFF) << 24) | (color & 0x00FFFFFF);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * Character index to colour; a null map leaves every character in the fill colour.
     */
    public void setColorMap(LinkedHashMap<Integer, Integer> colorMap) {
        this.colorMap = colorMap;
    }
}
