/*
 * Draws the oval inscribed in a rectangle whose edges are scaled per axis.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class ScaledOvalRect implements PaintElement {

    private RectF bounds;

    public ScaledOvalRect(RectF bounds) {
        this.bounds = bounds;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float scaleX, float scaleY) {
        RectF rectF = new RectF(bounds.left * scaleX, bounds.top * scaleY, bounds.right * scaleX, bounds.bottom * scaleY);
        canvas.drawOval(rectF, paint);
    }
}
