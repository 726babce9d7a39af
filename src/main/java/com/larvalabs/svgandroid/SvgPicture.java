package com.larvalabs.svgandroid;

import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.RectF;

import app.shape.LayeredShape;
import app.shape.ShapeLayer;

import com.ixlevia.photostudio.data.cookies.SvgCookies;

/**
 * A parsed SVG: its shapes as a LayeredShape, the bounds of what they cover, and the colour,
 * border and glow settings that the pictures it records are drawn with.
 */
public class SvgPicture {

    private final LayeredShape shapeGroup;
    private final RectF bounds;
    private final boolean colorable;
    private final boolean colorEditable;

    SvgPicture(LayeredShape shapeGroup, RectF bounds, boolean colorable, boolean colorEditable) {
        this.shapeGroup = shapeGroup;
        this.bounds = bounds;
        this.colorable = colorable;
        this.colorEditable = colorEditable;
    }

    public LayeredShape getShapeGroup() {
        return shapeGroup;
    }

    /**
     * A new recording of the shapes at the document size, with the current settings.
     */
    public Picture getPicture() {
        return shapeGroup.createPicture();
    }

    /**
     * The part of the picture the shapes cover, in picture units (a copy); null when there are none.
     */
    public RectF getBounds() {
        return bounds == null ? null : new RectF(bounds);
    }

    public boolean hasBounds() {
        return bounds != null && bounds.width() > 0 && bounds.height() > 0;
    }

    /**
     * True when every shape is filled or stroked with a plain colour, so one colour can replace
     * them all.
     */
    public boolean isColorable() {
        return colorable;
    }

    /**
     * True when the shapes use a single colour, so replacing it loses no detail.
     */
    public boolean isColorEditable() {
        return colorEditable;
    }

    /**
     * Every layer is drawn in this colour from now on; the layers' own alpha is replaced by the
     * group alpha.
     */
    public void setColor(int color) {
        shapeGroup.setFillColor(color);
        for (ShapeLayer layer : shapeGroup.getLayers()) {
            layer.setUseOwnColor(false);
        }
    }

    public int getAlpha() {
        return shapeGroup.getAlpha();
    }

    public void setAlpha(int alpha) {
        shapeGroup.setAlpha(alpha);
    }

    public void setBorder(int color, int width) {
        shapeGroup.setLayerOptions(color, width);
    }

    public void setGlowAlpha(int alpha) {
        shapeGroup.setShadowAlpha(Math.max(alpha, 0));
    }

    public void setGlowColor(int color) {
        shapeGroup.setShadowColor(color);
    }

    public void setGlowSize(float size) {
        shapeGroup.setShadowRadius(Math.max(size, 0));
    }

    /**
     * Colour and opacity only. A new colour of 0 means none was chosen and keeps the SVG's own.
     */
    public void applyBaseCookies(SvgCookies cookies) {
        if (cookies.getNewColor() != 0) {
            setColor(cookies.getNewColor());
        }
        setAlpha(cookies.getAlpha());
    }

    /**
     * Colour, opacity, border and glow.
     */
    public void applyCookies(SvgCookies cookies) {
        applyBaseCookies(cookies);
        setBorder(cookies.getBorderColor(), cookies.getBorderSize());
        setGlowColor(cookies.getGlowColor());
        setGlowAlpha(cookies.getGlowAlpha());
        setGlowSize(cookies.getGlowSize());
    }

    public Picture getTintedPicture(int color) {
        setColor(color);
        return getPicture();
    }

    public Picture getTintedPicture(int color, int alpha) {
        setColor(color);
        setAlpha(alpha);
        return getPicture();
    }

    /**
     * The silhouette of the shapes drawn with the given paint, e.g. one carrying a blur.
     */
    public Picture renderPicture(Paint paint) {
        return shapeGroup.createMaskPicture(paint);
    }
}
