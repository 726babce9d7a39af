/*
 * Tracks a draggable, rotatable handle drawn as a bitmap: center is where the bitmap is painted
 * and hit-tested, and handle is a second point that rotates with it. Drags are relative:
 * saveCenter or saveHandle records a start point, and the translate methods set the point to that
 * start plus a delta. init records the top-left corner and rotation of the bounds. updateBounds
 * then moves the centre by how far that corner has moved and, if the rotation differs, rotates
 * both points about the centre of the bounds.
 */
package com.ixlevia.photostudio.visual.components;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ixlevia.lib.R;

import app.core.Lib;

public class TransformHandle {
    /**
     * Decoded once when the class loads and shared by every handle.
     */
    private static Bitmap lightOnBitmap = BitmapFactory.decodeResource(Lib.getAppContext().getResources(), R.drawable.lighton);
    private boolean pressed = false;
    private boolean rotating = false;
    private float originX;
    private float originY;
    private float rotation;
    private PointF center = new PointF(-1, -1);
    private PointF centerStart = new PointF(-1, -1);
    private PointF handle = new PointF(-1, -1);
    private PointF handleStart = new PointF(-1, -1);
    private Paint paint = new Paint();

    /**
     * The hit box is a 100 by 100 square centred on center, with open edges. For center (200,
     * 300), x must lie strictly between 150 and 250.
     */
    public void updatePressed(MotionEvent event) {
        pressed = (center.x - 50 < event.getX() && event.getX() < center.x + 50
                && center.y - 50 < event.getY() && event.getY() < center.y + 50);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(lightOnBitmap, center.x - lightOnBitmap.getWidth() / 2.0f,
                center.y - lightOnBitmap.getHeight() / 2.0f, paint);
    }

    /**
     * Returns the live object, so changes made by the caller move the centre.
     */
    public PointF getCenter() {
        return center;
    }

    public PointF getHandle() {
        return handle;
    }

    public void saveCenter() {
        centerStart.set(center.x, center.y);
    }

    public void saveHandle() {
        handleStart.set(handle.x, handle.y);
    }

    public boolean isPressed() {
        return pressed;
    }

    public boolean isRotating() {
        return rotating;
    }

    /**
     * The delta is measured from the saved start, not added up step by step; call saveCenter when
     * a drag begins.
     */
    public void translateCenter(float xDelta, float yDelta) {
        center.set(centerStart.x + xDelta, centerStart.y + yDelta);
    }

    public void translateHandle(float xDelta, float yDelta) {
        handle.set(handleStart.x + xDelta, handleStart.y + yDelta);
    }

    /**
     * Shifts each point by (-w, -h), rotates it by angle degrees about the centre of oldRect, then
     * shifts it back by (w, h). For example, 90 degrees about (0, 0) with w and h at zero moves
     * (10, 0) to (0, 10).
     */
    public void rotate(float angle, int w, int h, RectF oldRect) {
        PointF oldCenter = getCenter();
        PointF newCenter = rotatePointAround(oldCenter, angle, w, h, oldRect);
        setCenterXY(newCenter.x + w, newCenter.y + h);
        PointF oldHandle = getHandle();
        PointF newHandle = rotatePointAround(oldHandle, angle, w, h, oldRect);
        setHandle(newHandle.x + w, newHandle.y + h);
    }

    /**
     * The centre moves by the offset of rect's top-left from the origin recorded by init, starting
     * from the centre saved there. Rotation runs only when the angle differs from the one stored
     * at init.
     */
    public void updateBounds(RectF rect, int w, int h, float rotation) {
        translateCenter(rect.left - originX, rect.top - originY);
        if (Float.compare(this.rotation, rotation) != 0) {
            rotate(rotation - this.rotation, w, h, rect);
        }
    }

    public PointF rotatePointAround(PointF p, float alpha, int w, int h, RectF rect) {
        PointF temp = new PointF();
        float pTemp[] = new float[] {p.x - w, p.y - h};
        Matrix mt = new Matrix();
        mt.preRotate(alpha, rect.centerX(), rect.centerY());
        mt.mapPoints(pTemp);
        temp.x = pTemp[0];
        temp.y = pTemp[1];
        return temp;
    }

    /**
     * Unlike rotatePointAround, the point is rotated as given and (w, h) is only added afterwards.
     */
    public PointF rotatePoint(PointF p, float alpha, int w, int h, RectF rect) {
        PointF temp = new PointF();
        float pTemp[] = new float[] {p.x, p.y};
        Matrix mt = new Matrix();
        mt.preRotate(alpha, rect.centerX(), rect.centerY());
        mt.mapPoints(pTemp);
        temp.x = pTemp[0] + w;
        temp.y = pTemp[1] + h;
        return temp;
    }

    /**
     * Also snapshots the current centre as the start for translateCenter, so call this after the
     * centre is placed.
     */
    public void init(RectF boundsRect, float rotation) {
        originX = boundsRect.left;
        originY = boundsRect.top;
        this.rotation = rotation;
        saveCenter();
    }

    public void setCenterXY(float x, float y) {
        center.set(x, y);
    }

    public void setCenter(PointF c) {
        center.set(c.x, c.y);
    }

    public void setRotating(boolean rotating) {
        this.rotating = rotating;
    }

    public void setHandle(float x, float y) {
        handle.set(x, y);
    }
}
