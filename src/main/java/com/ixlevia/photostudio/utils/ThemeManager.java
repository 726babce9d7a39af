/*
 * Maps theme indexes to a theme, a light variant and an accent value, and applies the chosen entry
 * to an activity and to Lib.
 */
package com.ixlevia.photostudio.utils;

import android.app.Activity;
import android.util.SparseArray;

import app.core.Lib;

public final class ThemeManager {
    public static class ThemeInfo {
        private int theme;
        private int lightTheme;
        private int accentColor;
    }

    private final SparseArray<ThemeInfo> themes;
    private static final ThemeManager instance = new ThemeManager();

    private ThemeManager() {
        themes = new SparseArray<>();
    }

    public static void applyCurrentTheme(Activity activity) {
        // Uses the regular variant of the index stored under CURRENT_THEME_INDEX.
        applyTheme(activity, false, Lib.getMessenger().getInt("CURRENT_THEME_INDEX"));
    }

    public static void applyTheme(Activity activity, boolean isLightTheme, int index) {
        ThemeInfo info = instance.themes.get(index);
        // An index with no entry leaves both the activity theme and Lib unchanged.
        if (info != null) {
            Lib.setThemeId(info.theme);
            Lib.setThemeAddOnsId(info.accentColor);
            activity.setTheme(isLightTheme ? info.lightTheme : info.theme);
        }
    }
}
