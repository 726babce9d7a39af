/*
 * Draws a line segment whose endpoint coordinates are multiplied by the x and y scales.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

public class ScaledLine implements PaintElement {

    float startX;
    float startY;
    float endX;
    float endY;

    public ScaledLine(float startX, float startY, float endX, float endY) {
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float scaleX, float scaleY) {
        canvas.drawLine(startX * scaleX, startY * scaleY, endX * scaleX, endY * scaleY, paint);
    }
}
