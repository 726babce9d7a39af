/*
 * Contract for drawables that scale their own geometry before painting.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface PaintElement {
    void draw(Canvas canvas, Paint paint, float scaleX, float scaleY);
}
