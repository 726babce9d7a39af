package com.ixlevia.photostudio.utils;

import java.util.ArrayList;
import java.util.List;

import app.texture.FontItem;

/**
 * Holds the tags of the last loaded tags config (TagsConfigManager sets them). getFonts hands out
 * a copy, since TagsFragment filters the list it gets.
 */
public class FontListHolder {
    private static FontListHolder instance;

    private List<FontItem> fonts = new ArrayList<>();

    public static synchronized FontListHolder getInstance() {
        if (instance == null) {
            instance = new FontListHolder();
        }
        return instance;
    }

    public synchronized List<FontItem> getFonts() {
        return new ArrayList<>(fonts);
    }

    public synchronized void setFonts(List<FontItem> fonts) {
        this.fonts = fonts != null ? new ArrayList<>(fonts) : new ArrayList<>();
    }
}
