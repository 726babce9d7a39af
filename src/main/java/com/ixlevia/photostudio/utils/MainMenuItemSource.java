/*
 * Supplies the main menu items for a given category id.
 */
package com.ixlevia.photostudio.utils;

import com.ixlevia.photostudio.data.MainMenuItem;

import java.util.List;

public interface MainMenuItemSource {
    List<MainMenuItem> getMenuItems(int categoryId);
}
