package com.ixlevia.valrivex.data;

import java.io.Serializable;

/**
 * A crop made on the working bitmap: the four window corners (x, y pairs, clockwise from top left)
 * in the pixels of the bitmap as turned and flipped on screen, the quarter turns (0-3), the last
 * flip (4 vertical, 5 horizontal, 0 none), the working bitmap's size before turning and the photo's
 * EXIF orientation.
 */
public class CropCookie implements Serializable {
    private final float[] points;
    private final int rotation;
    private final int flipState;
    private final int width;
    private final int height;
    private final int orientation;

    public CropCookie(float[] points, int rotation, int flipState, int width, int height, int orientation) {
        this.points = points;
        this.rotation = rotation;
        this.flipState = flipState;
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    public float[] getPoints() {
        return points;
    }

    public int getRotation() {
        return rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
