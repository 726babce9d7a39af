/*
 * Callbacks for tap, press and scale-with-rotation gestures on a Layer, with center coordinates.
 */
package com.ixlevia.photostudio.utils;

public interface GestureListener {
    void onTap(Layer layer, float centerX, float centerY);

    void onPress(Layer layer, float centerX, float centerY);

    void onScale(Layer layer, float centerX, float centerY, float scale, float rotateAngle);
}
