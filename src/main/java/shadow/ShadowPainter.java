package shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;

import androidx.core.graphics.ColorUtils;

/**
 * Draws shadows by using gradients.
 */
public class ShadowPainter {
    /**
     * Paint with the dark shadow color
     */
    private final Paint paint = new Paint();
    /**
     * Transparent paint drawn over the arc path
     */
    private Paint clearPaint;
    /**
     * Path of the drawn circle sector
     */
    private final Path arcPath = new Path();
    /**
     * Paint for drawing radial gradient
     */
    private final Paint radialPaint;
    /**
     * Paint for drawing linear gradient
     */
    private final Paint linearPaint;
    /**
     * Shared by every instance and rewritten on each draw call, so each call sets all four colors
     * before building its shader.
     */
    private static final int[] RADIAL_COLORS = new int[4];
    /**
     * Slots 1 and 2 are overwritten on each call with the shadow start stop and the point halfway
     * from it to the edge.
     */
    private static final float[] RADIAL_POSITIONS = new float[] { 0, 0, 0.5f, 1 };
    private static final int[] LINEAR_COLORS = new int[3];
    private static final float[] LINEAR_POSITIONS = new float[] { 0, 0.5f, 1 };
    /**
     * Shadow colors used in the gradients: the shadow color with alpha 68, 20 and 0.
     */
    private int colorDark;
    private int colorMid;
    private int colorLight;

    public ShadowPainter() {
        this(Color.BLACK);
    }

    public ShadowPainter(int shadowColor) {
        setShadowColor(shadowColor);
        clearPaint = new Paint();
        clearPaint.setColor(Color.TRANSPARENT);
        radialPaint = new Paint(Paint.DITHER_FLAG);
        radialPaint.setStyle(Paint.Style.FILL);
        linearPaint = new Paint(radialPaint);
    }

    /**
     * Draw radial gradient on arc path. If sweepAngle is negative the gradient colors are reversed
     * and the sector path is not clipped.
     *
     * @param transformMatrix just applies matrix of transformations
     * @param bounds bounds of the arc
     * @param bottomOffset size of the shadow
     * @param startAngle start angle of the arc
     * @param sweepAngle sweep angle of arc path
     */
    public void drawArcShadow(Canvas canvas, Matrix transformMatrix, RectF bounds, int bottomOffset, float startAngle, float sweepAngle) {
        // A negative sweep keeps the caller's bounds as they are, reverses the color order and
        // skips clipping out the sector.
        boolean revert = sweepAngle < 0;
        Path p = arcPath;
        if(revert) {
            RADIAL_COLORS[0] = Color.TRANSPARENT;
            RADIAL_COLORS[1] = colorLight;
            RADIAL_COLORS[2] = colorMid;
            RADIAL_COLORS[3] = colorDark;
        } else {
            // draw path as this arc has own bounds
            p.rewind();
            p.moveTo(bounds.centerX(), bounds.centerY());
            p.arcTo(bounds, startAngle, sweepAngle);
            p.close();
            // A negative inset grows the caller's RectF outward by bottomOffset on every side,
            // e.g. 100 wide with offset 10 becomes 120 wide, radius 60.
            float ovalInset = -bottomOffset;
            bounds.inset(ovalInset, ovalInset);
            RADIAL_COLORS[0] = Color.TRANSPARENT;
            RADIAL_COLORS[1] = colorDark;
            RADIAL_COLORS[2] = colorMid;
            RADIAL_COLORS[3] = colorLight;
        }
        float radius = bounds.width() / 2;
        // Returns before canvas.save(), so there is nothing to restore; RadialGradient also
        // rejects a radius of zero or less.
        if(radius <= 0) {
            return;
        }
        // gradient stop at which the shadow begins
        float mid = 1 - bottomOffset / radius;
        RADIAL_POSITIONS[1] = mid;
        RADIAL_POSITIONS[2] = mid + (1 - mid) / 2;
        Shader radialShader = new RadialGradient(bounds.centerX(), bounds.centerY(), radius, RADIAL_COLORS, RADIAL_POSITIONS, Shader.TileMode.CLAMP);
        radialPaint.setShader(radialShader);
        canvas.save();
        canvas.concat(transformMatrix);
        // adjust canvas to draw shadow on ellipse bounds
        float k = bounds.height() / bounds.width();
        canvas.scale(1, k);
        if (!revert) {
            // Clips out the arc's own sector so the radial fill only lands outside it.
            canvas.clipPath(p, Region.Op.DIFFERENCE);
            canvas.drawPath(p, clearPaint);
        }
        canvas.drawArc(bounds, startAngle, sweepAngle, true, radialPaint);
        canvas.restore();
    }

    /**
     * Draw vertical linear gradient rect as shadow.
     *
     * @param transformMatrix matrix of transformations
     * @param bounds bounds of rect
     * @param bottomOffset offset of gradient from actual bounds
     */
    public void drawRectShadow(Canvas canvas, Matrix transformMatrix, RectF bounds, int bottomOffset) {
        // extend rect upwards by the offset
        bounds.bottom += bottomOffset;
        // Together with the line above, this moves top up by bottomOffset and keeps bottom in
        // place, e.g. top 50, bottom 100, offset 10 gives top 40, bottom 100; the caller's rect is
        // changed.
        bounds.offset(0, -bottomOffset);
        // adjust colors
        LINEAR_COLORS[0] = colorLight;
        LINEAR_COLORS[1] = colorMid;
        LINEAR_COLORS[2] = colorDark;
        // Vertical gradient from light at the top to dark at the bottom edge.
        Shader linearShader = new LinearGradient(bounds.left, bounds.top, bounds.left, bounds.bottom, LINEAR_COLORS, LINEAR_POSITIONS, Shader.TileMode.CLAMP);
        linearPaint.setShader(linearShader);
        canvas.save();
        canvas.concat(transformMatrix);
        canvas.drawRect(bounds, linearPaint);
        canvas.restore();
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Called from the constructor before the other paints exist, so it may touch only the color
     * fields and paint.
     */
    public void setShadowColor(int color) {
        colorDark = ColorUtils.setAlphaComponent(color, 68);
        colorMid = ColorUtils.setAlphaComponent(color, 20);
        colorLight = ColorUtils.setAlphaComponent(color, 0);
        paint.setColor(colorDark);
    }
}
