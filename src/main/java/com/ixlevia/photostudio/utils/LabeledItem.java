/*
 * Exposes a title and a subtitle string for an item.
 */
package com.ixlevia.photostudio.utils;

public interface LabeledItem {
    String getTitle();

    String getSubtitle();
}
