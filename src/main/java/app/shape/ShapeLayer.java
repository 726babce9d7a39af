/*
 * Wraps one PaintElement with its base Paint plus per-draw outline, shadow and clip settings,
 * which LayeredShape sets before each draw. configureOutline, configureShadow and setClipOptions
 * store state that the later drawShadow, drawLayer or drawWithPaint calls read. Within one layer,
 * the shadow is drawn first. The fill and outline then follow in an order set by drawAfter.
 */
package app.shape;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class ShapeLayer {

    private PaintElement element;
    private Paint paint;
    private boolean hasOutline;
    private Paint outlinePaint;
    private Paint shadowPaint;
    private boolean drawAfter;
    private boolean clipToBounds;
    private int clipWidth;
    private int clipHeight;
    private boolean useOwnColor;
    private boolean skipFill;

    public ShapeLayer(PaintElement element, Paint paint) {
        this.drawAfter = true;
        this.element = element;
        this.paint = paint;
    }

    /**
     * Plain draw with no custom-color handling.
     */
    public void draw(Canvas canvas, Shader shader, int color, float scaleX, float scaleY) {
        drawLayer(canvas, shader, color, scaleX, scaleY, false);
    }

    public void drawLayer(Canvas canvas, Shader shader, int color, float scaleX, float scaleY,
                          boolean hasCustomColor) {
        float originalStrokeWidth = paint.getStrokeWidth();
        // Temporarily scales the base stroke width by scaleX only. The copy made next keeps the
        // scaled width, and the base width is restored at the end.
        paint.setStrokeWidth(originalStrokeWidth * scaleX);

        Paint scaledPaint = new Paint(paint);

        if (hasCustomColor) {
            if (hasOutline && outlinePaint != null) {
                element.draw(canvas, outlinePaint, scaleX, scaleY);
            }
            // Clear the shape's interior so only the outline remains
            scaledPaint.setColor(0);
            scaledPaint.setAlpha(255);
            element.draw(canvas, scaledPaint, scaleX, scaleY);
            scaledPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            element.draw(canvas, scaledPaint, scaleX, scaleY);
        } else {
            // With useOwnColor set, the layer keeps its paint's own color and shader; otherwise
            // the shared shader and color apply at full alpha.
            if (!useOwnColor) {
                if (shader != null) {
                    scaledPaint.setShader(shader);
                }
                scaledPaint.setColor(color);
                scaledPaint.setAlpha(255);
            }

            // The stored values come from setClipOptions and serve as the clip width and height.
            if (clipToBounds && element instanceof PathElement) {
                ((PathElement) element).setClip(true, clipWidth, clipHeight);
            }

            // With drawAfter false, the fill goes first and the whole outline stays visible on
            // top. With drawAfter true, the fill covers the inner half of the stroke. skipFill
            // leaves only the outline.
            if (!skipFill && !drawAfter) {
                element.draw(canvas, scaledPaint, scaleX, scaleY);
            }
            if (hasOutline && outlinePaint != null) {
                element.draw(canvas, outlinePaint, scaleX, scaleY);
            }
            if (!skipFill && drawAfter) {
                element.draw(canvas, scaledPaint, scaleX, scaleY);
            }
        }

        paint.setStrokeWidth(originalStrokeWidth);
    }

    /**
     * Draws only when configureShadow left a paint, meaning a positive radius and alpha.
     */
    public void drawShadow(Canvas canvas, float scaleX, float scaleY) {
        if (shadowPaint != null) {
            element.draw(canvas, shadowPaint, scaleX, scaleY);
        }
    }

    /**
     * Takes the color but keeps this layer's alpha: Color.BLACK with a layer alpha of 128 draws
     * half-transparent black.
     */
    public void drawWithPaint(Canvas canvas, Paint overridePaint, int color, float scaleX, float scaleY) {
        Paint paint = new Paint(overridePaint);
        paint.setColor(color);
        paint.setAlpha(this.paint.getAlpha());

        if (clipToBounds && element instanceof PathElement) {
            ((PathElement) element).setClip(true, clipWidth, clipHeight);
        }

        if (!skipFill && !drawAfter) {
            element.draw(canvas, paint, scaleX, scaleY);
        }
        if (hasOutline && outlinePaint != null) {
            element.draw(canvas, outlinePaint, scaleX, scaleY);
        }
        if (!skipFill && drawAfter) {
            element.draw(canvas, paint, scaleX, scaleY);
        }
    }

    public PaintElement getElement() {
        return element;
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Creates a new outline paint on each call, copied from the layer paint so it shares its
     * shader and alpha. An outline width of 0 or less turns the outline off.
     */
    public void configureOutline(int outlineColor, float outlineWidth, boolean drawAfter, boolean skipFill) {
        hasOutline = outlineWidth > 0.0F;
        outlinePaint = new Paint(paint);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeWidth(outlineWidth);
        outlinePaint.setColor(outlineColor);
        this.drawAfter = drawAfter;
        this.skipFill = skipFill;
    }

    public void setUseOwnColor(boolean useOwnColor) {
        this.useOwnColor = useOwnColor;
    }

    /**
     * The blur is a quarter of the stroke width: a radius of 20 gives a 20-wide stroke with a blur
     * of 5.
     */
    public void configureShadow(float shadowRadius, int shadowAlpha, int shadowColor) {
        if (shadowRadius <= 0.0F || shadowAlpha <= 0) {
            shadowPaint = null;
            return;
        }
        shadowPaint = new Paint();
        shadowPaint.setColor(shadowColor);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeJoin(Paint.Join.ROUND);
        shadowPaint.setStrokeWidth(shadowRadius);
        shadowPaint.setAlpha(Math.round(shadowAlpha));
        shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius / 4.0F, BlurMaskFilter.Blur.NORMAL));
    }

    public void setClipOptions(boolean clipToBounds, int clipWidth, int clipHeight) {
        this.clipToBounds = clipToBounds;
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
    }
}
