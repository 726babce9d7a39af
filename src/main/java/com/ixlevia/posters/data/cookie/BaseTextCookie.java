/*
 * Holds a text's string, color, alpha, style, spacing and scale for KParcelable subclasses; the
 * six-argument constructor sets all of them, after which the only setters here are for color and
 * alpha.
 */
package com.ixlevia.posters.data.cookie;

import com.ixlevia.posters.utils.KParcelable;

public abstract class BaseTextCookie implements KParcelable {

    protected String text = "";
    /**
     * Only color has an initializer, yet style and alpha start at 0 too, as all int fields do.
     */
    protected int style, alpha, color = 0;
    protected float scale, spacing = 0.0f;


    public BaseTextCookie() {
    }

    public int getStyle() {
        return style;
    }

    public float getSpacing() {
        return spacing;
    }

    public float getScale() {
        return scale;
    }

    public String getText() {
        return text;
    }

    public int getColor() {
        return color;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public BaseTextCookie(final String text, final int color, final int alpha,
                          final float spacing, final int style, final float scale) {
        this.text = text;
        this.color = color;
        this.alpha = alpha;
        this.spacing = spacing;
        this.style = style;
        this.scale = scale;
    }

}
