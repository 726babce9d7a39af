/*
 * Math helpers for placing and manipulating stickers. They turn a sticker's stored ratios, offsets
 * and scale into a canvas rect, rotate points and edge midpoints by the sticker angle, measure
 * signed rotation between two drags and clamp pinch scale. StickerDrawer calls getStickerRect and
 * normalizeScale for every draw. The other methods take plain coordinates and write into a RectF
 * or Matrix supplied by the caller where one is given.
 */
package app.render;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

import com.ixlevia.photostudio.data.cookies.SvgCookies;

import app.component.ComponentParams;

public class StickerGeometry {
    /**
     * Returns the signed difference in degrees, in the range -180 to 180, between the direction
     * from the touch to the pivot and the direction from the current point to the previous one.
     */
    public static float angleBetween(float prevX, float prevY, float currentX, float currentY, float pivotX, float pivotY, float touchX, float touchY) {
        float referenceAngle = (float) Math.atan2(prevY - currentY, prevX - currentX);
        float touchAngle = (float) Math.atan2(pivotY - touchY, pivotX - touchX);
        return angleDelta((float) Math.toDegrees(touchAngle), (float) Math.toDegrees(referenceAngle));
    }

    public static double diagonal(RectF rect) {
        return Math.sqrt(Math.pow(rect.right - rect.left, 2) + Math.pow(rect.bottom - rect.top, 2));
    }

    /**
     * The rect always keeps its center at offset*size + size*ratio/2 while its side grows as
     * size*ratio*(2*scale-1). For example, width 1000, left offset 0.25, ratio 0.5 and scale 1.2
     * give a left of 150 and a right of 850.
     */
    public static void computeBounds(SvgCookies cookies, float baseRatioX, float baseRatioY, float scaleX, float scaleY, int parentWidth, int parentHeight, RectF out) {
        float right;
        float left;
        float bottom;
        float top;

        if (cookies.rotateRight || cookies.rotateLeft) {
            // Width and height ratios are swapped, then the rect is turned around its center
            float width = parentWidth;
            float lOffs = scaleX * width * baseRatioY + cookies.getLeftOffset() * width;
            float height = parentHeight;
            float tOffs = scaleY * height * baseRatioX + cookies.getTopOffset() * height;
            float wOffs = width * baseRatioY - lOffs + parentWidth * 2 * cookies.getLeftOffset();
            float hOffs = baseRatioX * height - tOffs + parentHeight * 2 * cookies.getTopOffset();

            float sumX = lOffs + wOffs;
            float diffY = tOffs - hOffs;
            left = (sumX - diffY) / 2.0f;
            right = (sumX + diffY) / 2.0f;
            float sumY = tOffs + hOffs;
            float diffX = lOffs - wOffs;
            top = (sumY - diffX) / 2.0f;
            bottom = (sumY + diffX) / 2.0f;

            // Mirrors the rect vertically within the parent; in the example, top becomes 625 and
            // bottom 875.
            if (cookies.rotateLeft) {
                top = height - bottom;
                bottom = top + Math.abs(diffX);
            }
        } else {
            float width = parentWidth;
            right = cookies.getLeftOffset() * width + scaleX * width * baseRatioX;
            left = parentWidth * 2 * cookies.getLeftOffset() + width * baseRatioX - right;
            float height = parentHeight;
            bottom = cookies.getTopOffset() * height + scaleY * height * baseRatioY;
            top = parentHeight * 2 * cookies.getTopOffset() + height * baseRatioY - bottom;
        }

        out.set(left, top, right, bottom);
    }

    /**
     * The scale follows the square root of the distance ratio times the start scale, with a floor
     * of 0.55 and a cap of 1.75 only when limit is set. For example, 400 over 100 at scale 1 gives
     * 2, capped to 1.75.
     */
    public static float clampScale(float distance, float reference, float startingScale, boolean limit) {
        float ret = (float) Math.sqrt(distance / reference) * startingScale;
        if (ret <= 0.55f) {
            ret = 0.55f;
        }

        if (ret >= 1.75 && limit) {
            ret = 1.75f;
        }

        return ret;
    }

    /**
     * Rotates the four edge midpoints about the rect center by the sticker angle and centers a
     * square hit box on each. For example, a handleSize of 20 and a handleHeight of 10 give a half
     * side of 20, so each box is 40px wide.
     */
    public static void computeHandleRects(RectF stickerRect, float angle, Matrix transform, int handleSize, int handleHeight,
                                          RectF handleLeft, RectF handleRight, RectF handleTop, RectF handleBottom) {
        float[] stickerPoints =
                {stickerRect.left,    stickerRect.centerY(),
                 stickerRect.right,   stickerRect.centerY(),
                 stickerRect.centerX(), stickerRect.top,
                 stickerRect.centerX(), stickerRect.bottom};

        transform.reset();
        transform.setRotate(angle, stickerRect.centerX(), stickerRect.centerY());
        transform.mapPoints(stickerPoints);

        int squareSize = handleHeight + handleSize / 2;
        handleLeft.set(stickerPoints[0] - squareSize, stickerPoints[1] - squareSize, stickerPoints[0] + squareSize, stickerPoints[1] + squareSize);
        handleRight.set(stickerPoints[2] - squareSize, stickerPoints[3] - squareSize, stickerPoints[2] + squareSize, stickerPoints[3] + squareSize);
        handleTop.set(stickerPoints[4] - squareSize, stickerPoints[5] - squareSize, stickerPoints[4] + squareSize, stickerPoints[5] + squareSize);
        handleBottom.set(stickerPoints[6] - squareSize, stickerPoints[7] - squareSize, stickerPoints[6] + squareSize, stickerPoints[7] + squareSize);
    }

    /**
     * For example, a target of 170 and a start of -170 differ by 340, which folds to -20.
     */
    private static float angleDelta(float target, float start) {
        float theta = wrapAngle(target) - wrapAngle(start);
        if (theta < -180.0f) {
            theta += 360.0f;
        } else if (theta > 180.0f) {
            theta -= 360.0f;
        }

        return theta;
    }

    /**
     * Java's % keeps the sign of the dividend, so negative angles stay negative.
     */
    private static float wrapAngle(float deg) {
        return deg % 360.0f;
    }

    public static RectF getStickerRect(SvgCookies cookies, int canvasWidth, int canvasHeight, float ratioX, float ratioY) {
        RectF rect = new RectF();
        computeBounds(cookies, ratioX, ratioY, cookies.getScaleX(), cookies.getScaleY(), canvasWidth, canvasHeight, rect);
        return rect;
    }

    public static void computeRectFromState(ComponentParams comp, int canvasWidth, int canvasHeight, RectF out) {
        SvgCookies cookies = comp.cookies;
        computeBounds(cookies, comp.ratioX, comp.ratioY, cookies.getScaleX(), cookies.getScaleY(), canvasWidth, canvasHeight, out);
    }

    /**
     * Corners are returned in the order top-left, top-right, bottom-right, bottom-left, turned the
     * same way Canvas.rotate turns the drawn sticker.
     */
    public static PointF[] getRotatedCorners(SvgCookies cookies, RectF rect) {
        PointF[] corners = new PointF[4];
        float centerX = rect.centerX();
        float centerY = rect.centerY();
        corners[0] = rotatePoint(rect.left, rect.top, cookies.getAngle(), centerX, centerY);
        corners[1] = rotatePoint(rect.right, rect.top, cookies.getAngle(), centerX, centerY);
        corners[2] = rotatePoint(rect.right, rect.bottom, cookies.getAngle(), centerX, centerY);
        corners[3] = rotatePoint(rect.left, rect.bottom, cookies.getAngle(), centerX, centerY);
        return corners;
    }

    public static int marginBefore(int val) {
        return val - 50;
    }

    public static int marginAfter(int val) {
        return val + 50;
    }

    /**
     * The larger ratio becomes 1/getDiff() and the aspect ratio is kept. For example, 0.5 and 0.25
     * with a getDiff of 1 become 1.0 and 0.5.
     */
    public static void normalizeScale(ComponentParams comp) {
        float sc = Math.max(comp.ratioX, comp.ratioY);
        comp.ratioX = comp.ratioX / sc / comp.cookies.getDiff();
        comp.ratioY = comp.ratioY / sc / comp.cookies.getDiff();
    }

    private static PointF rotatePoint(float x, float y, float angle, float cx, float cy) {
        // Negating the angle in this formula gives a rotation by the positive angle in y-down
        // screen space. For example, at 90 degrees a point one unit right of the center moves one
        // unit below it.
        float theta = (float) Math.toRadians((-1) * angle);
        PointF rotated = new PointF();
        rotated.x = (float) ((x - cx) * Math.cos(theta) + (y - cy) * Math.sin(theta) + cx);
        rotated.y = (float) ((y - cy) * Math.cos(theta) - (x - cx) * Math.sin(theta) + cy);
        return rotated;
    }
}
