/*
 * Draws an ordered list of ShapeLayer entries as one unit, each pairing a PaintElement with its
 * own Paint, under a shared alpha, outline, shadow, fill color and optional shader. The setters
 * only store this shared style. drawScaled pushes it into every layer just before drawing into an
 * offscreen layer around the target bounds. The create*Picture methods record the same layers into
 * a Picture of the size from setSize. Call setSize before setShadowRadius and before any drawing,
 * because both read width and height.
 */
package app.shape;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Shader;

import app.core.Lib;

import com.ixlevia.photostudio.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class LayeredShape {

    private List<ShapeLayer> layers;
    private float scaleX;
    private float scaleY;
    private int alpha;
    private int outlineColor;
    private int outlineWidth;
    private boolean drawAfter;
    private float shadowRadius;
    private int shadowAlpha;
    private int shadowColor;
    private boolean skipFill;
    private int fillColor;
    private Shader shader;
    private Bitmap bitmap;
    private boolean usingBitmap;
    private int bitmapWidth;
    private int bitmapHeight;
    public float scaleHintX;
    public float scaleHintY;
    public float originX;
    public float originY;
    public RectF bounds;
    private int width;
    private int height;
    private boolean clipToBounds;

    public LayeredShape() {
        drawAfter = true;
        layers = new ArrayList<>();
        scaleX = 1.0F;
        scaleY = 1.0F;
        alpha = 255;
    }

    /**
     * Ratio of the display's shorter side to 1080, applied to stroke and shadow sizes in
     * drawScaled; a 720x1280 display gives 720/1080 ≈ 0.667.
     */
    private static float screenScale() {
        Point p = SystemUtils.getDisplaySize(Lib.getAppContext());
        return (float) Math.min(p.x, p.y) / 1080;
    }

    private void applyLayerStyle(ShapeLayer layer, int outlineWidth, float strokeScale,
                                 boolean hasCustomColor, int customColor) {
        // The caller's color is used only when hasCustomColor is set and outlineColor is zero;
        // otherwise outlineColor is used.
        int outlineColor = (!hasCustomColor || this.outlineColor != 0) ? this.outlineColor : customColor;
        layer.configureOutline(outlineColor, outlineWidth * strokeScale,
                drawAfter, skipFill);
    }

    /**
     * Needs bitmapWidth and bitmapHeight from setBitmapWithMatrix. The matrix first applies the
     * caller's scale about the bitmap centre, then the cover scale, then the offset.
     */
    public void setShaderScaleAndOffset(float viewW, float viewH, float scaleX, float scaleY, float offsetX, float offsetY) {
        if (shader != null) {
            Matrix matrix = new Matrix();
            // Takes the larger ratio so the bitmap covers the whole view: a 1000x500 view over a
            // 500x500 bitmap gives max(2, 1) = 2.
            float coverScale = Math.max(viewW / bitmapWidth, viewH / bitmapHeight);

            matrix.preScale(scaleX, scaleY, bitmapWidth / 2F, bitmapHeight / 2F);
            matrix.postScale(coverScale, coverScale);
            matrix.postTranslate(offsetX, offsetY);

            shader.setLocalMatrix(matrix);
        }
    }

    public void setShaderMatrix(Matrix matrix) {
        if (shader != null && matrix != null) {
            shader.setLocalMatrix(matrix);
        }
    }

    public void setShaderScale(float scaleX, float scaleY) {
        if (shader != null) {
            Matrix matrix = new Matrix();
            matrix.setScale(scaleX, scaleY);
            shader.setLocalMatrix(matrix);
        }
    }

    /**
     * Layers draw in insertion order, so a later element and its shadow paint over earlier ones.
     */
    public void addElement(PaintElement element, Paint paint) {
        layers.add(new ShapeLayer(element, paint));
    }

    public void draw(Canvas canvas, RectF rectF, float scaleX, float scaleY) {
        drawScaled(canvas, rectF, scaleX, scaleY, false, 0);
    }

    /**
     * Draws when there is no shader, when the shader came from setShader, or when the bitmap
     * behind it is still live. After releaseBitmap, a bitmap shader leaves bitmap null while
     * usingBitmap stays true, so nothing is drawn until a new bitmap is set.
     */
    public void drawScaled(Canvas canvas, RectF bounds, float scaleX, float scaleY,
                           boolean hasCustomColor, int customColor) {
        // Skip drawing when the bitmap shader has lost its bitmap
        if (shader == null || !usingBitmap || (bitmap != null && !bitmap.isRecycled())) {
            // Maps the shape's own size from setSize onto the bounds, so setSize must have run
            // first; bounds 600 wide over a width of 300 gives 2.
            float shaderScaleX = bounds.width() / this.width;
            float shaderScaleY = bounds.height() / this.height;
            // Bounds 540 wide with scaleX 270 and bounds 300 high with scaleY 300 give max(2, 1) =
            // 2. On a 1080-wide display that stays 2; zero or negative scales fall back to 1.
            float strokeScale = ((scaleX > 0.0F && scaleY > 0.0F)
                    ? Math.max(bounds.width() / scaleX, bounds.height() / scaleY)
                    : 1.0F) * screenScale();
            float effectiveShadowRadius = shadowRadius * strokeScale;
            boolean hasShadow = effectiveShadowRadius > 0.0F && shadowAlpha > 0;
            // Only a custom-color draw without a shadow raises the outline to at least 6, so an
            // outlineWidth of 2 becomes 6.
            int effectiveOffset = (hasCustomColor && !hasShadow)
                    ? Math.max(outlineWidth, 6)
                    : outlineWidth;
            float effectiveOutline = Math.max(effectiveShadowRadius, effectiveOffset * strokeScale);
            // Grows the offscreen layer by the larger of the shadow radius and the scaled outline,
            // so strokes and blur outside the bounds are not clipped. The group alpha is applied
            // once to the finished layer.
            int layerId = canvas.saveLayerAlpha(bounds.left - effectiveOutline,
                    bounds.top - effectiveOutline,
                    bounds.right + effectiveOutline,
                    bounds.bottom + effectiveOutline,
                    alpha,
                    Canvas.ALL_SAVE_FLAG);
            // Elements draw from their own origin, so this shift places them at the top-left of
            // the bounds.
            canvas.translate(bounds.left, bounds.top);

            for (ShapeLayer layer : layers) {
                applyLayerStyle(layer, effectiveOffset, strokeScale, hasCustomColor,
                        customColor);
                layer.configureShadow(effectiveShadowRadius, shadowAlpha, shadowColor);
                layer.drawShadow(canvas, shaderScaleX, shaderScaleY);
                layer.drawLayer(canvas, shader, fillColor, shaderScaleX, shaderScaleY, hasCustomColor);
            }

            // Also undoes the translate, because the translate was made after the save.
            canvas.restoreToCount(layerId);
        }
    }

    /**
     * Recycles the bitmap the shader samples, so drawScaled skips drawing until a new bitmap is
     * set.
     */
    public void releaseBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public int getAlpha() {
        return alpha;
    }

    public List<ShapeLayer> getLayers() {
        return layers;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Permanently switches every layer's paint to STROKE in strokeColor. Later draws and pictures
     * therefore also come out as strokes until the paints are changed again.
     */
    public Picture createStrokePicture(int strokeColor) {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(width, height);

        for (ShapeLayer layer : layers) {
            if (layer.getPaint().getStyle() != Paint.Style.STROKE) {
                layer.getPaint().setStyle(Paint.Style.STROKE);
            }
            layer.getPaint().setColor(strokeColor);
            layer.draw(canvas, shader, strokeColor, scaleX, scaleY);
        }

        picture.endRecording();
        return picture;
    }

    public int getWidth() {
        return width;
    }

    public Picture createPicture() {
        return createPictureWith(alpha, outlineWidth, outlineColor);
    }

    /**
     * Unlike drawScaled, applies no screen or bounds scaling. It uses the stored scaleX and
     * scaleY, which nothing in this class changes from 1 after the constructor.
     */
    public Picture createPictureWith(int alpha, int outlineWidth, int outlineColor) {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(width, height);

        // Grows the saved layer by the unscaled shadow radius or outline width so their overflow
        // stays in the recording.
        float expand = Math.max(shadowRadius, outlineWidth);
        canvas.saveLayerAlpha(-expand, -expand, canvas.getWidth() + expand, canvas.getHeight() + expand,
                alpha, Canvas.ALL_SAVE_FLAG);

        for (ShapeLayer layer : layers) {
            layer.configureOutline(outlineColor, outlineWidth, drawAfter, skipFill);
            layer.configureShadow(shadowRadius, shadowAlpha, shadowColor);
            layer.drawShadow(canvas, scaleX, scaleY);
            layer.setClipOptions(clipToBounds, width, height);
            layer.draw(canvas, shader, fillColor, scaleX, scaleY);
        }

        canvas.restore();
        picture.endRecording();
        return picture;
    }

    /**
     * An outline width of 0 disables each outline, and a shadow radius of 0 removes each shadow
     * paint. Each element is then drawn once in black with the given paint, keeping the alpha of
     * that layer's own paint.
     */
    public Picture createMaskPicture(Paint paint) {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(width, height);

        float expand = 0.0F;
        canvas.saveLayerAlpha(-expand, -expand, canvas.getWidth() + expand, canvas.getHeight() + expand,
                255, Canvas.ALL_SAVE_FLAG);

        for (ShapeLayer layer : layers) {
            layer.configureOutline(outlineColor, expand, drawAfter, skipFill);
            layer.configureShadow(0.0F, shadowAlpha, shadowColor);
            layer.setClipOptions(false, width, height);
            layer.drawWithPaint(canvas, paint, Color.BLACK, scaleX, scaleY);
        }

        canvas.restore();
        picture.endRecording();
        return picture;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * Shorthand for setLayerOptionsAll with drawAfter true and skipFill false.
     */
    public void setLayerOptions(int outlineColor, int outlineWidth) {
        setLayerOptionsFlagged(outlineColor, outlineWidth, false);
    }

    public void setLayerOptionsFlagged(int outlineColor, int outlineWidth, boolean skipFill) {
        setLayerOptionsAll(outlineColor, outlineWidth, true, skipFill);
    }

    public void setLayerOptionsAll(int outlineColor, int outlineWidth, boolean drawAfter, boolean skipFill) {
        this.outlineColor = outlineColor;
        this.outlineWidth = outlineWidth;
        this.drawAfter = drawAfter;
        this.skipFill = skipFill;
    }

    public void setShadowAlpha(int shadowAlpha) {
        // Keeps 80% of the value given: 200 is stored as 160.
        this.shadowAlpha = Math.round(shadowAlpha * 0.8F);
    }

    public void setShadowColor(int fillColor) {
        this.shadowColor = fillColor;
    }

    public void setShadowRadius(float shadowRadius) {
        // Relative to the shorter side, so setSize must come first: width 400, height 200 and
        // radius 0.5 give 200 * 0.5 / 4 = 25.
        this.shadowRadius = Math.min(width, height) * shadowRadius / 4.0F;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setShader(Shader shader) {
        this.shader = shader;
        // Marks the shader as not bitmap-backed, so drawScaled no longer checks the bitmap.
        usingBitmap = false;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmapWithMatrix(bitmap, null);
    }

    public void setBitmapWithMatrix(Bitmap bitmap, Matrix matrix) {
        if (bitmap != null && !bitmap.isRecycled()) {
            this.bitmap = bitmap;
            usingBitmap = true;
            // REPEAT tiles the bitmap when the local matrix leaves gaps.
            shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();

            if (matrix != null) {
                shader.setLocalMatrix(matrix);
            }
        } else {
            // A null or recycled bitmap removes the shader but keeps the old bitmap field and
            // usingBitmap.
            shader = null;
        }
    }
}
