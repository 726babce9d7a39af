/*
 * Draws an ellipse from a centre and one radius, with each axis scaled on its own.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class ScaledOval implements PaintElement {

    private float centerX;
    private float centerY;
    private float radius;

    public ScaledOval(float cx, float cy, float radius) {
        this.centerX = cx;
        this.centerY = cy;
        this.radius = radius;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float scaleX, float scaleY) {
        float cx = centerX * scaleX;
        float cy = centerY * scaleY;
        // Unequal scales stretch the circle: radius 10 with scales 2 and 1 gives half-axes of 20
        // and 10.
        float rx = radius * scaleX;
        float ry = radius * scaleY;
        RectF rectF = new RectF(cx - rx, cy - ry, cx + rx, cy + ry);
        canvas.drawOval(rectF, paint);
    }

}
