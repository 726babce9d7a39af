package com.ixlevia.photostudio.utils;

/**
 * Overrides both texture ids with the fixed value -1.
 */
public class EmptyOption extends CookiesRandomizer {
    @Override
    public int getPrimaryTextureId() {
        return -1;
    }

    @Override
    public int getSecondaryTextureId() {
        return -1;
    }
}
