/*
 * Keeps a polygon as a flat array of x,y pairs and caches its axis-aligned bounds in public
 * min/max fields. setRect or setPointsFromRect build a four-corner shape, setPivot picks the
 * rotation center, and rotate turns the points in place and refreshes the bounds. containsPoint
 * uses an even-odd crossing test, so the points must be set before rotate or any bounds reads are
 * meaningful.
 */
package app.texture;

import android.graphics.Matrix;
import android.graphics.RectF;

public class TransformPolygon {
    private float[] points;
    /**
     * Shared by every instance and reset on each rotate call, so concurrent rotations from
     * different threads would overwrite each other.
     */
    private static Matrix tempMatrix = new Matrix();
    private float pivotX;
    private float pivotY;
    /**
     * Valid only after setRect or rotate; setPointsFromRect does not refresh them.
     */
    public float minX;
    public float minY;
    public float maxX;
    public float maxY;

    /**
     * Even indices hold x values and odd indices hold y values. With an empty array the minimums
     * stay at Float.MAX_VALUE and the maximums at -Float.MAX_VALUE.
     */
    private void updateBounds() {
        minX = + Float.MAX_VALUE;
        maxX = - Float.MAX_VALUE;
        minY = + Float.MAX_VALUE;
        maxY = - Float.MAX_VALUE;
        for (int i = points.length - 1; i >= 0; --i) {
            if (i % 2 == 0) {
                if (minX > points[i]) minX = points[i];
                if (maxX < points[i]) maxX = points[i];
            } else {
                if (minY > points[i]) minY = points[i];
                if (maxY < points[i]) maxY = points[i];
            }
        }
    }

    /**
     * Casts a ray toward positive x and flips cnt each time an edge crosses it, so an odd count
     * means inside. A null array returns false.
     */
    public boolean containsPoint(float x, float y) {
        int  i, cnt;
        int  j = 0;
        cnt = 0;
        if (points != null) {
            j = points.length / 2 - 1;
            // j trails i by one vertex, starting at the last, so edge (j, i) walks the closed
            // outline including the wrap-around edge.
            for (i = 0; i < points.length / 2; j=i++) {
                // The half-open y test is false for horizontal edges, so the division is only done
                // when the two y values differ. Points exactly on a lower edge count as inside
                // while those on an upper edge do not.
                if (((points[i * 2 + 1] <= y && y < points[j * 2 + 1] || points[j * 2 + 1] <= y && y < points[i * 2 + 1]) &&
                        (x < (points[j * 2] - points[i * 2]) * (y - points[i * 2 + 1]) / (points[j * 2 + 1] - points[i * 2 + 1]) + points[i * 2])))
                    cnt = (cnt ^ 1);
            }
        }
        return (cnt != 0);
    }

    public float[] getPoints() {
        return points;
    }

    /**
     * Degrees are taken around the current pivot, which defaults to (0, 0) if setPivot was never
     * called. The points array is changed in place.
     */
    public void rotate(float angle) {
        tempMatrix.setRotate(angle, pivotX, pivotY);
        tempMatrix.mapPoints(points);
        updateBounds();
    }

    public void setRect(float left, float top, float right, float bottom) {
        // Corners go clockwise in screen coordinates: top-left, top-right, bottom-right,
        // bottom-left.
        points = new float[] { left, top, right, top, right, bottom, left, bottom };
        updateBounds();
    }

    /**
     * Same corner order as setRect, but the bounds fields keep their earlier values.
     */
    public void setPointsFromRect(RectF rect) {
        points = new float[]{rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom};
    }

    public void setPivot(float x, float y) {
        pivotX = x;
        pivotY = y;
    }

    /**
     * Returns a new rectangle from the cached bounds, so after a 45-degree rotation it covers the
     * whole tilted shape.
     */
    public RectF toRectF() {
        return new RectF(minX, minY, maxX, maxY);
    }
}
