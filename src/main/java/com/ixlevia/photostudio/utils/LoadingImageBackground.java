/*
 * Lists five preload background colors, each holding a color resource id. ALL is filled from
 * values() once, when the class loads.
 */
package com.ixlevia.photostudio.utils;

import com.ixlevia.lib.R;

public enum LoadingImageBackground {

    GREEN(R.color.preload_bg_green),
    VIOLET(R.color.preload_bg_violet),
    BLUE(R.color.preload_bg_blue),
    BROWN(R.color.preload_bg_brown),
    HACKY(R.color.preload_bg_hacky);

    public static final LoadingImageBackground[] ALL = values();

    /**
     * Holds the R.color id given to the constant; getDrawableId returns it unchanged.
     */
    private int mDrawableId;

    LoadingImageBackground(int drawableId) {
        mDrawableId = drawableId;
    }

    public int getDrawableId() {
        return mDrawableId;
    }
}
