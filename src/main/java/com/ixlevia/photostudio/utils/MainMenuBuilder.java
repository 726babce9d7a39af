/*
 * Builds a new list of menu items for a category id, and each item pairs a view id with an icon
 * and a string resource. The text options (categories 1 and 2) come from one ordered sequence,
 * where guards on background drop the entries that mask-mode text lacks. The sticker options (3, 4
 * and 5) come from a second sequence, where category 5 drops colour and border. Categories 3 and 4
 * receive identical lists. Each call returns its own ArrayList, so a caller may change it without
 * affecting later calls.
 */
package com.ixlevia.photostudio.utils;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.MainMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Lib's default menus of the text editor: 6 = add text, 1 = options of a text, 2 = options of a
 * text cut out of the background (mask mode); and of the sticker editor: 3 and 4 = options of a
 * vector sticker, 5 = options of a picture sticker, which takes no colour or border. Any other id
 * has no items.
 */
public class MainMenuBuilder implements MainMenuItemSource {
    /**
     * Category ids compared against categoryId below. Each value must stay distinct, or the first
     * matching branch would take over another category.
     */
    private static final int MENU_DELETE_TEXT = 1;
    private static final int MENU_DELETE_BACKGROUND_TEXT = 2;
    private static final int MENU_ADD_TEXT = 6;
    private static final int MENU_STICKER = 3;
    private static final int MENU_STICKER_NOT_LOADED = 4;
    private static final int MENU_PICTURE_STICKER = 5;

    @Override
    public List<MainMenuItem> getMenuItems(int categoryId) {
        // An id that matches no branch leaves this list empty, so callers get an empty list rather
        // than null.
        List<MainMenuItem> items = new ArrayList<>();
        if (categoryId == MENU_ADD_TEXT) {
            items.add(new MainMenuItem(R.id.enter_text, R.drawable.ic_menu_enter_text, R.string.choose_text));
            items.add(new MainMenuItem(R.id.enter_style_text, R.drawable.ic_menu_enter_style_text, R.string.enter_text_style));
            items.add(new MainMenuItem(R.id.ready_text, R.drawable.ic_menu_ready_text, R.string.ready));
            items.add(new MainMenuItem(R.id.presets_text, R.drawable.ic_menu_presets_text, R.string.presets));
        } else if (categoryId == MENU_DELETE_TEXT || categoryId == MENU_DELETE_BACKGROUND_TEXT) {
            // True only for category 2. Each !background guard below skips one entry, so category
            // 1 gets 22 items and category 2 gets 14, with the shared entries in the same relative
            // order.
            boolean background = categoryId == MENU_DELETE_BACKGROUND_TEXT;
            items.add(new MainMenuItem(R.id.edit_text, R.drawable.ic_edit, R.string.command_edit));
            if (!background) {
                items.add(new MainMenuItem(R.id.text_editor_styles, R.drawable.ic_menu_styles, R.string.text_styles));
            }
            items.add(new MainMenuItem(R.id.font, R.drawable.ic_menu_font, R.string.text_font));
            if (!background) {
                items.add(new MainMenuItem(R.id.text_editor_color, R.drawable.ic_menu_color, R.string.text_color));
            }
            items.add(new MainMenuItem(R.id.menu_text_size, R.drawable.ic_menu_size, R.string.text_size));
            if (!background) {
                items.add(new MainMenuItem(R.id.text_editor_background, R.drawable.ic_menu_background, R.string.text_backgorund));
                items.add(new MainMenuItem(R.id.text_editor_border, R.drawable.ic_menu_border, R.string.text_border));
                items.add(new MainMenuItem(R.id.text_editor_shadow, R.drawable.ic_menu_shadow, R.string.text_shadow));
                items.add(new MainMenuItem(R.id.text_editor_glow, R.drawable.ic_menu_glow, R.string.text_glow));
                items.add(new MainMenuItem(R.id.text_editor_mask, R.drawable.ic_menu_mask, R.string.mask));
            }
            items.add(new MainMenuItem(R.id.text_editor_path, R.drawable.ic_menu_path, R.string.text_editor_path));
            items.add(new MainMenuItem(R.id.text_editor_line_spacing, R.drawable.ic_menu_line_spacing, R.string.text_line_spacing));
            items.add(new MainMenuItem(R.id.text_editor_letter_spacing, R.drawable.ic_menu_letter_spacing, R.string.text_letter_spacing));
            items.add(new MainMenuItem(R.id.text_editor_aligment, R.drawable.ic_menu_alignment, R.string.text_alignment));
            if (!background) {
                items.add(new MainMenuItem(R.id.text_editor_mirror, R.drawable.ic_menu_mirror, R.string.text_mirror));
            }
            items.add(new MainMenuItem(R.id.menu_align_vertical, R.drawable.ic_menu_align_vertical, R.string.align_vertical));
            items.add(new MainMenuItem(R.id.menu_align_horizontal, R.drawable.ic_menu_align_horizontal, R.string.align_horizontal));
            items.add(new MainMenuItem(R.id.text_menu_flip_horizontal, R.drawable.ic_flip_horizontal, R.string.flip_horizontal));
            items.add(new MainMenuItem(R.id.text_menu_flip_vertical, R.drawable.ic_flip_vertical, R.string.flip_vertical));
            // The text menu puts straight angle before zero angle, while the sticker menu lists
            // them the other way round.
            items.add(new MainMenuItem(R.id.menu_straight_angle, R.drawable.ic_menu_straight_angle, R.string.angle_straight));
            items.add(new MainMenuItem(R.id.menu_zero_angle, R.drawable.ic_menu_zero_angle, R.string.angle_zero));
            items.add(new MainMenuItem(R.id.text_editor_remove_text, R.drawable.ic_remove, R.string.remove));
        } else if (categoryId == MENU_STICKER || categoryId == MENU_STICKER_NOT_LOADED || categoryId == MENU_PICTURE_STICKER) {
            // Picture stickers (category 5) skip colour here and border below, so categories 3 and
            // 4 get 10 items and category 5 gets 8.
            if (categoryId != MENU_PICTURE_STICKER) {
                // This item has the same view id, icon and title as the text menu's colour entry,
                // so the two items are equal under MainMenuItem.equals.
                items.add(new MainMenuItem(R.id.text_editor_color, R.drawable.ic_menu_color, R.string.text_color));
            }
            items.add(new MainMenuItem(R.id.menu_stickers_flip_horizontal, R.drawable.ic_flip_horizontal, R.string.flip_horizontal));
            items.add(new MainMenuItem(R.id.menu_stickers_flip_vertical, R.drawable.ic_flip_vertical, R.string.flip_vertical));
            if (categoryId != MENU_PICTURE_STICKER) {
                // The sticker border uses its own view id, menu_stickers_border, while it shares
                // the border icon and title with the text menu.
                items.add(new MainMenuItem(R.id.menu_stickers_border, R.drawable.ic_menu_border, R.string.text_border));
            }
            items.add(new MainMenuItem(R.id.menu_align_vertical, R.drawable.ic_menu_align_vertical, R.string.align_vertical));
            items.add(new MainMenuItem(R.id.menu_align_horizontal, R.drawable.ic_menu_align_horizontal, R.string.align_horizontal));
            items.add(new MainMenuItem(R.id.menu_zero_angle, R.drawable.ic_menu_zero_angle, R.string.angle_zero));
            items.add(new MainMenuItem(R.id.menu_straight_angle, R.drawable.ic_menu_straight_angle, R.string.angle_straight));
            // Glow and shadow use sticker-specific view ids, button_menu_shadow among them, but
            // share their icons and titles with the text menu.
            items.add(new MainMenuItem(R.id.menu_stickers_glow, R.drawable.ic_menu_glow, R.string.text_glow));
            items.add(new MainMenuItem(R.id.button_menu_shadow, R.drawable.ic_menu_shadow, R.string.text_shadow));
        }
        return items;
    }
}
