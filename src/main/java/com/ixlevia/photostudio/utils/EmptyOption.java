package com.ixlevia.photostudio.utils;

/**
 * Overrides both colors with the fixed value -1.
 */
public class EmptyOption extends CookiesRandomizer {
    @Override
    public int getPrimaryColor() {
        return -1;
    }

    @Override
    public int getSecondaryColor() {
        return -1;
    }
}
