/*
 * Describes the text object a watermark drawer positions, styles and paints: font and content
 * setters, layout and measurement, movement and rotation, size queries, and drawing onto a canvas,
 * optionally with a transfer mode.
 */
package com.ixlevia.photostudio.utils;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Xfermode;

public interface WatermarkTarget {
    int getRepeatWidth();
    int getStartY();
    int getStartX();

    void moveTo(float dx, float dy, boolean drawPath);
    void setColor(int color);
    void measure();
    void layout();
    void setFont(String content, int typeface, float textSize);
    void setAlpha(int alpha);
    void setRotation(float degrees);
    void setBounds(RectF rect);
    void setTextContent(String content);

    void drawWithMode(Canvas canvas, Xfermode mode);
    void draw(Canvas canvas);

    int getTextHeight();

    int getTextRight();

    float getCharWidth();
}
