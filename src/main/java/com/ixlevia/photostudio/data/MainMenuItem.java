/*
 * Immutable value made of three resource ints. Two items are equal when all three ints match, and
 * hashCode mixes the same fields, so equal items hash alike.
 */
package com.ixlevia.photostudio.data;

/**
 * One entry of the editor's main menu: its id (also the view id), icon and title.
 */
public class MainMenuItem {
    private final int id;
    private final int iconResId;
    private final int title;

    public MainMenuItem(int id, int iconResId, int title) {
        this.id = id;
        this.iconResId = iconResId;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getTitle() {
        return title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MainMenuItem)) return false;
        MainMenuItem that = (MainMenuItem) o;
        return id == that.id && iconResId == that.iconResId && title == that.title;
    }

    @Override
    public int hashCode() {
        // Folds id, icon and title with multiplier 31. For example, id 1, icon 2 and title 3 give
        // 31*(31*1+2)+3 = 1026.
        return 31 * (31 * id + iconResId) + title;
    }
}
