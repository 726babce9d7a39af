/*
 * Draws a stored Path scaled by the given factors. It can also be in clip mode: the clip rectangle
 * is filled, and the path, fitted into it, is punched out.
 */
package app.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class PathElement implements PaintElement {

    private Path path;
    private int clipWidth;
    private int clipHeight;
    private boolean clipToBounds;

    public PathElement(Path path) {
        this.path = path;
    }

    @Override
    public void draw(Canvas canvas, Paint paint, float scaleX, float scaleY) {
        // Builds a scaled copy on each call so the stored path is never changed.
        Path localPath = new Path();

        Matrix matrix = new Matrix();
        matrix.preScale(scaleX, scaleY);
        localPath.addPath(path, matrix);

        if (clipToBounds) {
            RectF bounds = new RectF(0, 0, clipWidth, clipHeight);

            canvas.save();
            canvas.clipRect(bounds);
            canvas.drawPaint(paint);
            canvas.restore();

            // The copy's bounds are written over by computeBounds; only the rectangle object is
            // reused.
            RectF pathBounds = new RectF(bounds);
            localPath.computeBounds(pathBounds, true);

            // Fit the path into the filled area and cut it out with XOR
            Matrix matrix2 = new Matrix();
            // CENTER keeps the path's aspect ratio, so a 100x50 path fitted into 200x200 becomes
            // 200x100 and is centred vertically.
            matrix2.setRectToRect(pathBounds, bounds, Matrix.ScaleToFit.CENTER);
            localPath.transform(matrix2);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
            canvas.drawPath(localPath, paint);
            paint.setXfermode(null);

        } else {
            canvas.drawPath(localPath, paint);
        }
    }

    public Path getPath() {
        return path;
    }

    /**
     * The setting stays on this element for every later draw until it is called again.
     */
    public void setClip(boolean clipToBounds, int w, int h) {
        this.clipToBounds = clipToBounds;
        clipWidth = w;
        clipHeight = h;
    }
}
