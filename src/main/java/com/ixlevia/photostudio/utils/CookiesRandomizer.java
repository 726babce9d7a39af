/*
 * Assigns random looks to an SvgCookies: a border color inverted from a generated color, a border
 * size, a primary or secondary texture or a plain fill, and an optional glow. Colors come from
 * ColorPickerLayout2.randomDistinctColor, chained through a static seed shared by all instances,
 * so each color generated feeds the next one. Subclasses supply the two texture ids.
 */
package com.ixlevia.photostudio.utils;

import com.ixlevia.photostudio.data.cookies.SvgCookies;
import com.ixlevia.photostudio.visual.components.ColorPickerLayout2;
import com.ixlevia.posters.utils.ColorUtils;

import java.util.ArrayList;
import java.util.Random;

public abstract class CookiesRandomizer {
    /**
     * Static, so every randomizer instance continues the same color chain.
     */
    protected static int seed;

    protected CookiesRandomizer() {
        new ArrayList<>();
    }


    private int nextSeed() {
        return mixSeed(0);
    }

    private int mixSeed(int offset) {
        // Saves the generated color back into seed before returning it.
        return seed = ColorPickerLayout2.randomDistinctColor(seed, offset);
    }

    /**
     * nextInt(100) > 50 holds for 51..99, which is 49 chances in 100, and then yields 0..69;
     * otherwise it returns -100, the value applyWithOptions reads as "no glow".
     */
    private int randomOffset() {
        Random rand = new Random();

        boolean shouldGenerate = rand.nextInt(100) > 50;

        if (shouldGenerate) {
            return rand.nextInt(70);
        } else {
            return -100;
        }
    }

    private int randomAlpha() {
        Random rand = new Random();
        // Picks a percentage from 50 to 59 and maps it onto 0..255: 50 gives round(127.5) = 128,
        // and 59 gives round(150.45) = 150.
        int random = rand.nextInt(10) + 50;

        return Math.round(255 * random / 100f);
    }

    private int randomBorderSize() {
        Random rand = new Random();
        // True for 31..99, so about 69 in 100 cookies get a border of 10 and the rest get none.
        boolean shouldGenerate = rand.nextInt(100) > 30;

        if (shouldGenerate) {
            return 10;
        } else {
            return 0;
        }
    }

    /**
     * Applies random parameters to cookie
     *
     * @param cookies        cookie to apply
     * @param backgroundColor background color. Needed to invert border color
     */
    public void apply(SvgCookies cookies, int backgroundColor) {
        applyWithOptions(cookies, backgroundColor, true);
    }

    /**
     * Applies random parameters to cookie
     * @param cookies cookie to apply
     * @param backgroundColor background color. Needed to invert border color
     * @param withTexture if true, applies a random texture or color
     *
     */
    public void applyWithOptions(SvgCookies cookies, int backgroundColor, boolean withTexture) {
        // The background color is passed as the offset, so the cookie color depends on both the
        // chain seed and the background.
        int cookieColor = mixSeed(backgroundColor);

        // border
        cookies.setBorderColor(ColorUtils.INSTANCE.invertColor(cookieColor));
        cookies.setBorderSize(randomBorderSize());

        // texture
        Random rand = new Random();
        if (withTexture) {
            // Three equally likely outcomes; only the plain-fill branch applies cookieColor, and
            // it clears the texture with -1.
            final int texture = rand.nextInt(3);
            if (texture == 0) {
                cookies.setTextureId(getPrimaryTextureId());
            } else if (texture == 1) {
                cookies.setTextureId(getSecondaryTextureId());
            } else {
                cookies.setTextureId(-1);
                cookies.setNewColor(cookieColor);
            }
        }

        int randomOffset = randomOffset();
        if (randomOffset != -100) {
            // The offset becomes a fraction, e.g. 35 gives a glow size of 0.35; the glow color is
            // the next link in the seed chain after cookieColor.
            cookies.setGlowSize(randomOffset / 100f);
            cookies.setGlowColor(nextSeed());
            cookies.setGlowAlpha(randomAlpha());
        }
    }

    public abstract int getPrimaryTextureId();

    public abstract int getSecondaryTextureId();
}
