package com.ixlevia.photostudio.utils;

import java.util.ArrayList;
import java.util.List;

import app.texture.FontItem;

/**
 * Holds the tags of the last loaded tags config (TagsConfigManager sets them). getTags hands out
 * a copy, since TagsFragment filters the list it gets.
 */
public class FontListHolder {
    private static FontListHolder instance;

    private List<FontItem> tags = new ArrayList<>();

    public static synchronized FontListHolder getInstance() {
        if (instance == null) {
            instance = new FontListHolder();
        }
        return instance;
    }

    public synchronized List<FontItem> getTags() {
        return new ArrayList<>(tags);
    }

    public synchronized void setTags(List<FontItem> tags) {
        this.tags = tags != null ? new ArrayList<>(tags) : new ArrayList<>();
    }
}
