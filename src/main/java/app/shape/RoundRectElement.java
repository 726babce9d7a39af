/*
 * Draws a rounded rectangle whose box and corner radii scale on each axis.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class RoundRectElement implements PaintElement {

    private RectF bounds;
    private float cornerRadiusX;
    private float cornerRadiusY;

    public RoundRectElement(RectF bounds, float cornerRadiusX, float cornerRadiusY) {
        this.bounds = bounds;
        this.cornerRadiusX = cornerRadiusX;
        this.cornerRadiusY = cornerRadiusY;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float scaleX, float scaleY) {
        RectF rectF = new RectF(bounds.left * scaleX, bounds.top * scaleY, bounds.right * scaleX, bounds.bottom * scaleY);
        // Radius 10 with scaleX 2 and scaleY 3 gives elliptical corners of 20 by 30.
        canvas.drawRoundRect(rectF, cornerRadiusX * scaleX, cornerRadiusY * scaleY, paint);
    }

}
