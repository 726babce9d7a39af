package app.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * A layer that draws nothing and carries the transform of the shape that follows it, so a mask
 * can tell how far that shape is turned.
 */
public class MatrixContent implements PaintElement {

    private final Matrix matrix;

    public MatrixContent(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float scaleX, float scaleY) {
    }

    public Matrix getMatrix() {
        return matrix;
    }
}
