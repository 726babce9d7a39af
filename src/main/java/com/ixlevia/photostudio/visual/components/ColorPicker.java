/*
 * Shows a magnifying loupe over a view while one finger drags across it, and reports the color of
 * the pixel under the finger. show() builds the drawing resources and turns the picker on. On the
 * first press, onTouch takes a snapshot of the view's content, through a CanvasRenderer if one is
 * set and otherwise from the view's drawing cache. It then calls updatePosition, which reads the
 * pixel, notifies the listener and repaints the magnifier bitmap. draw() paints that bitmap, a
 * blurred shadow and a swatch of the picked color onto the host canvas at the stored offset, and
 * recycle() frees the bitmaps.
 */
package com.ixlevia.photostudio.visual.components;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.SystemUtils;

import app.config.ConfigPreferences;

import app.core.Lib;

public class ColorPicker {
    /**
     * Side of the square magnifier bitmap in pixels, twice the miniature size; it is also the
     * offset that places the loupe up and to the left of the finger.
     */
    private final int magnifierSize;
    private int backgroundColor;
    private Paint outlinePaint;
    private Paint crosshairPaint;
    private Rect outerRect;
    private Rect innerRect;
    private int shadowRadius;
    private Bitmap shadowBitmap;
    private Canvas bufferCanvas;

    private Bitmap magnifierBitmap;

    private float touchX;
    private float touchY;

    private boolean active;
    private boolean locked;
    /**
     * Set once a snapshot exists for the current activation; draw() paints nothing until then, and
     * deactivation clears it.
     */
    private boolean hasCapture;

    private Bitmap sourceBitmap;
    /**
     * Last picked color; 0 before any in-bounds touch and after deactivation.
     */
    private int selectedColor;

    private CanvasRenderer renderer;
    private ColorPickerListener listener;

    public ColorPicker() {
        magnifierSize = 2 * Lib.getMiniatureSize();
    }

    /**
     * Pre-renders the halo drawn behind the magnifier, and needs innerRect already sized, so
     * setActive calls it last. shadowRadius is 5 dp and outerRect is a square of 8 radii, the
     * swatch area. With OUTER blur only the glow outside each rect is painted, and the one-radius
     * translate keeps that glow from being cut off at the top and left. Example with 1 dp = 2 px
     * and a 200 px magnifier: radius 10, outerRect 80, innerRect side 141, bitmap side 141 + 40 +
     * 20 = 201.
     */
    private void createShadow() {
        int dp = Lib.getAppContext().getResources().getDimensionPixelSize(R.dimen.one_dp);
        shadowRadius = 5 * dp;

        outerRect.set(0, 0, 8 * shadowRadius, 8 * shadowRadius);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.OUTER));
        int size = innerRect.width() + (outerRect.width() >> 1) + (shadowRadius << 1);
        shadowBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(shadowBitmap);
        c.translate(shadowRadius, shadowRadius);
        c.drawRect(outerRect, paint);
        c.drawRect(innerRect, paint);
    }

    /**
     * The drawing resources are built only when the magnifier bitmap is missing or recycled, so
     * after recycle() the next show() rebuilds all of them.
     */
    private void setActive(boolean active) {
        ConfigPreferences config = Lib.getMessenger();

        // The hint toast appears while this preference reads true; afterwards the key is
        // overwritten with "0".
        if (config.getBoolean("SHOW_COLOR_PICKER_MESSAGE")) {
            config.putString("SHOW_COLOR_PICKER_MESSAGE", "0");
            Toast.makeText(Lib.getAppContext(), R.string.color_picker_message, Toast.LENGTH_LONG).show();
        }

        if (magnifierBitmap == null || magnifierBitmap.isRecycled()) {
            crosshairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            crosshairPaint.setStyle(Paint.Style.STROKE);
            crosshairPaint.setStrokeWidth(2f);
            crosshairPaint.setColor(Color.WHITE);

            outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            outlinePaint.setStyle(Paint.Style.STROKE);
            outlinePaint.setStrokeWidth(2f);

            innerRect = new Rect();
            outerRect = new Rect();

            backgroundColor = SystemUtils.resolveThemeAttribute(Lib.getAppContext(), R.attr.colorPrimaryLite);

            magnifierBitmap = Bitmap.createBitmap(magnifierSize, magnifierSize, Bitmap.Config.ARGB_8888);
            bufferCanvas = new Canvas(magnifierBitmap);

            // innerRect is the centered square whose diagonal equals magnifierSize: for 200 px,
            // cropped = 141 and the rect spans 29..170 on both axes.
            int cropped = (int) (magnifierSize / Math.sqrt(2));
            innerRect.set((magnifierSize - cropped) >> 1, (magnifierSize - cropped) >> 1, (magnifierSize + cropped) >> 1, (magnifierSize + cropped) >> 1);

            createShadow();
        }

        this.active = active;
        // Turning off clears the capture and the color, so draw() stops and a stale color is not
        // reported on the next show.
        if (!active) {
            hasCapture = false;
            selectedColor = 0;
        }
    }

    /**
     * Translates to the loupe's corner, then by one more shadow radius to match the offset baked
     * into shadowBitmap. The inner square shows the magnifier, and the 8-radius corner square is
     * filled with the picked color. The closing translate undoes both shifts, so the caller's
     * canvas matrix ends as it began without a save/restore.
     */
    public void draw(Canvas canvas) {
        if (active && hasCapture) {
            canvas.translate(touchX, touchY);

            canvas.drawBitmap(shadowBitmap, 0, 0, null);

            canvas.translate(shadowRadius, shadowRadius);

            canvas.save();
            canvas.clipRect(innerRect);
            canvas.drawBitmap(magnifierBitmap, 0, 0, null);
            canvas.restore();

            canvas.save();
            canvas.clipRect(outerRect);
            canvas.drawColor(selectedColor);
            canvas.restore();

            canvas.translate(-(touchX + shadowRadius), -(touchY + shadowRadius));
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void dismiss(boolean applied) {
        if (listener != null) {
            // The listener runs before setActive(false) clears the state, so getSelectedColor()
            // still returns the picked color inside onPickerDismissed.
            listener.onPickerDismissed(applied);
        }

        setActive(false);
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * While active, every event is consumed, including multi-touch events, which are otherwise
     * ignored; when inactive the event is left to the view.
     */
    public boolean onTouch(View view, MotionEvent e) {
        if (active) {
            if (e.getPointerCount() == 1) {
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        if (renderer != null) {
                            // With a renderer, the snapshot bitmap is allocated on the first press
                            // at the view's current size and redrawn on every later press.
                            if (sourceBitmap == null) {
                                int width = view.getWidth();
                                int height = view.getHeight();
                                sourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                            }

                            renderer.renderTo(new Canvas(sourceBitmap));
                        } else {
                            // Without a renderer, the previous snapshot is recycled and replaced
                            // by a freshly rebuilt drawing cache of the view.
                            if (sourceBitmap != null) {
                                sourceBitmap.recycle();
                            }

                            view.destroyDrawingCache();
                            view.buildDrawingCache();
                            sourceBitmap = view.getDrawingCache(false);
                        }

                        // No break here: a press falls through into the move handling, so the
                        // first touch already places the loupe and picks a color.
                        hasCapture = true;
                    case MotionEvent.ACTION_MOVE:
                        float x = e.getX();
                        float y = e.getY();

                        updatePosition(x, y);
                        view.invalidate();
                        break;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Needs show() to have run, since outerRect and innerRect are created there; the active check
     * enforces this.
     */
    public void updatePosition(float x, float y) {
        if (!active) {
            return;
        }

        touchX = x - magnifierSize;
        touchY = y - magnifierSize;

        // edgeSpace is half the swatch width, which is four shadow radii. Near the top-left corner
        // the loupe jumps to the right of the finger and pins to the top; near only one edge it is
        // held back on that axis. Example with a 200 px magnifier, radius 10 and a touch at (50,
        // 50): both offsets are -150, which is below the limit -29 + 40 = 11, so touchX becomes 50
        // + 70.5 = 120.5 and touchY becomes -29.
        int edgeSpace = outerRect.width() >> 1;

        // keep the magnifier inside the view near its top and left edges
        if (touchY < -innerRect.top + edgeSpace && touchX < -innerRect.left + edgeSpace) {
            touchX = x + innerRect.width() / 2f;
            touchY = -innerRect.top;
        } else if (touchX < -innerRect.left + edgeSpace) {
            touchX = -innerRect.left + edgeSpace;
        } else if (touchY < -innerRect.top + edgeSpace) {
            touchY = -innerRect.top + edgeSpace;
        }

        // The loupe position is updated even without a snapshot; only picking and repainting need
        // one.
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return;
        }

        // Draw offset that puts the touched source pixel at the magnifier's center at 1:1 scale:
        // for x = 300 and a 200 px magnifier, dx = -200, so source column 300 lands at column 100.
        float dx = magnifierSize / 2f - x;
        float dy = magnifierSize / 2f - y;

        int ix = (int) x;
        int iy = (int) y;

        // Touches outside the snapshot keep the previous color and skip the listener, but the
        // magnifier is still repainted.
        if (ix >= 0 && ix < sourceBitmap.getWidth() && iy >= 0 && iy < sourceBitmap.getHeight()) {
            int pickedColor = sourceBitmap.getPixel(ix, iy);

            // A fully transparent pixel equals 0, the cleared value, so it is replaced by a fixed
            // color before being stored and reported.
            if (pickedColor == Color.TRANSPARENT) {
                pickedColor = Color.parseColor("#212121");
            }

            selectedColor = pickedColor;

            if (listener != null) {
                listener.onColorPicked(pickedColor);
            }
        }

        magnifierBitmap.eraseColor(backgroundColor);

        bufferCanvas.save();
        bufferCanvas.drawBitmap(sourceBitmap, dx, dy, null);
        bufferCanvas.restore();

        // ml is the crosshair radius, 5% of the miniature size.
        float ml = Lib.getMiniatureSize() * 0.1f / 2f;

        // Each crosshair shape is drawn twice: first with outlinePaint, shifted 2 px up and left
        // as a drop shadow, then in white at the exact center.
        bufferCanvas.drawCircle((magnifierSize - 4) >> 1, (magnifierSize - 4) >> 1, ml, outlinePaint);
        bufferCanvas.drawCircle(magnifierSize >> 1, magnifierSize >> 1, ml, crosshairPaint);

        bufferCanvas.drawLine((magnifierSize - ml) / 2f, (magnifierSize - 4) >> 1, (magnifierSize + ml) / 2f, (magnifierSize - 4) >> 1, outlinePaint);
        bufferCanvas.drawLine((magnifierSize - 4) >> 1, (magnifierSize - ml) / 2f, (magnifierSize - 4) >> 1, (magnifierSize + ml) / 2f, outlinePaint);

        bufferCanvas.drawLine((magnifierSize - ml) / 2f, magnifierSize >> 1, (magnifierSize + ml) / 2f, magnifierSize >> 1, crosshairPaint);
        bufferCanvas.drawLine(magnifierSize >> 1, (magnifierSize - ml) / 2f, magnifierSize >> 1, (magnifierSize + ml) / 2f, crosshairPaint);
    }

    /**
     * Frees every bitmap and nulls the fields; a later show() and press recreate them.
     */
    public void recycle() {
        if (shadowBitmap != null) {
            shadowBitmap.recycle();
            shadowBitmap = null;
        }

        if (magnifierBitmap != null) {
            magnifierBitmap.recycle();
            magnifierBitmap = null;
        }

        if (sourceBitmap != null) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
    }

    public void setListener(ColorPickerListener listener) {
        this.listener = listener;
    }

    public void setRenderer(CanvasRenderer renderer) {
        this.renderer = renderer;
    }

    public void show() { setActive(true); }

    public interface CanvasRenderer {
        void renderTo(Canvas canvas);
    }

    public interface ColorPickerListener {
        void onColorPicked(int color);

        void onPickerDismissed(boolean applied);
    }
}
