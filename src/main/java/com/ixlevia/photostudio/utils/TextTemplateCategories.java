/*
 * Maps a fixed set of six text template category ids to the magic templates loaded from each
 * category's id range, and loads a text style table by key.
 */
package com.ixlevia.photostudio.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import order.OrderTables;

class TextTemplateCategories {
    /**
     * Returns a new mutable list on every call.
     */
    List<Integer> getCategoryIds() {
        List<Integer> textTemplateCategories = new ArrayList<Integer>();
        textTemplateCategories.add(16);
        textTemplateCategories.add(28);
        textTemplateCategories.add(30);
        textTemplateCategories.add(31);
        textTemplateCategories.add(35);
        textTemplateCategories.add(45);
        return textTemplateCategories;
    }

    List<TextEditorMagicTemplate> getTemplatesForCategory(int categoryId) {
        // Each case passes its own range bounds to SystemUtils.createRange, such as 101 and 112
        // for category 16. An id listed in getCategoryIds without a case here gets no templates,
        // so the two must be kept in step.
        switch (categoryId) {
            case 16:
                return TextMagicTemplateManager.loadTemplates(SystemUtils.createRange(101, 112));
            case 28:
                return TextMagicTemplateManager.loadTemplates(SystemUtils.createRange(201, 210));
            case 30:
                return TextMagicTemplateManager.loadTemplates(SystemUtils.createRange(301, 312));
            case 31:
                return TextMagicTemplateManager.loadTemplates(SystemUtils.createRange(401, 408));
            case 35:
                return TextMagicTemplateManager.loadTemplates(SystemUtils.createRange(501, 508));
            case 45:
                return TextMagicTemplateManager.loadTemplates(SystemUtils.createRange(701, 714));
        }
        // Any other category id gets an empty list, which cannot be modified.
        return Collections.emptyList();
    }

    Hashtable<Integer, Integer> loadTextStyles() {
        // Returns whatever table OrderTables holds for this key; nothing is cached here.
        return OrderTables.forKey("text_styles.review");
    }
}
