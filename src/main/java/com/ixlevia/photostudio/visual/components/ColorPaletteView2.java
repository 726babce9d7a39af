/*
 * Combines a ColorPaletteView slider, added as a child at the top, with a grid of generated colors
 * drawn below it and a swatch of the selected color beside or under that grid. A one-shot layout
 * listener sizes the palette once the view has dimensions. After that, touches, slider changes and
 * selectColor calls update selectedColor and the selector position, then redraw. The palette
 * pixels live in a static array that all instances share; detaching clears it and recycles the
 * bitmap, and the draw and touch paths rebuild them. Color changes go back to the slider and to an
 * optional PaletteViewListener.
 */
package com.ixlevia.photostudio.visual.components;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.ColorPalette;
import com.ixlevia.photostudio.utils.SystemUtils;

import app.core.Lib;

public class ColorPaletteView2 extends FrameLayout implements ColorPaletteView.ColorChangeListener {

    /**
     * Cached palette pixels, shared between instances and released when the view is detached.
     */
    private static int[] palette;

    /**
     * Current opaque color; Color.TRANSPARENT (0) means none is chosen yet, which makes
     * updatePalette center the selector and read the color under it.
     */
    private int selectedColor;

    /**
     * True in landscape unless minimum width was requested: the palette then spans the full width
     * and the swatch sits beneath it instead of to its right.
     */
    private boolean fullWidth;

    private int paletteWidth;
    private int paletteHeight;
    /**
     * Equal to the slider's height; selectorY is kept in view coordinates, so the palette row is
     * selectorY minus this.
     */
    private int paletteTop;

    private float selectorX;
    private float selectorY;

    /**
     * Base color the pixels were last generated from; it starts at 0, and selectColor always makes
     * its base opaque, so the first selectColor regenerates the pixels.
     */
    private int paletteBaseColor;

    private Paint paint;
    private int borderWidth;
    private int circleRadius;

    /**
     * Area filled with selectedColor, set once the first layout completes.
     */
    private Rect dirtyRect;

    private ColorPaletteView colorSlider;
    private OnColorChangedListener colorListener;
    private PaletteViewListener paletteListener;

    private Bitmap paletteBitmap;

    public ColorPaletteView2(Activity activity, OnColorChangedListener onColorChangedListener, boolean minimumWidth) {
        super(activity);

        fullWidth = Lib.isLandscapeScreen() && !minimumWidth;
        colorListener = onColorChangedListener;

        Resources res = getResources();
        // Both sizes are built from the one_dp dimension, so they scale with density: a 2 dp white
        // ring around a 10 dp selector.
        borderWidth = 2 * res.getDimensionPixelSize(R.dimen.one_dp);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        circleRadius = 10 * res.getDimensionPixelSize(R.dimen.one_dp);

        dirtyRect = new Rect();

        // This view is the slider's listener, so slider changes come back through onColorChanged.
        colorSlider = new ColorPaletteView(activity, this, fullWidth);
        addView(colorSlider, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Initialize the view only when its size defined
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout can run before the view is measured; the listener stays registered until
                // both sides are non-zero, then unregisters so this setup runs once.
                if (getWidth() != 0 && getHeight() != 0) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // calculate size of the inner palette
                    updatePalette();

                    if (fullWidth) {
                        // The swatch starts one pixel inside the palette edge, below it in
                        // fullWidth mode and to its right otherwise.
                        dirtyRect.set(0, paletteHeight + paletteTop - 1, getWidth(), getHeight());
                    } else {
                        dirtyRect.set(paletteWidth - 1, paletteTop, getWidth(), paletteHeight + paletteTop);
                    }
                    invalidate();
                }
            }
        });

        setBackgroundColor(SystemUtils.resolveThemeAttribute(getContext(), R.attr.colorPrimaryLite));
    }

    /**
     * Derives palette bounds from the view and slider sizes and allocates a new bitmap. It
     * regenerates the shared pixels when their size changed, then places the selector on
     * selectedColor, or at the center when none is set. Example: a 1000x800 view in the narrow
     * mode with a 100 px slider gives a 650x700 palette starting at y 100.
     */
    private void updatePalette() {
        int w = getWidth();
        int h = getWidth();
        if (w == 0 || h == 0)
            return;

        // The palette is placed below the color slider
        paletteTop = colorSlider.getHeight();
        if (fullWidth) {
            paletteWidth = getWidth();
            // Example: height 800 with a 100 px slider gives 520 - 100 = 420 rows.
            paletteHeight = (int) (getHeight() * 0.65) - paletteTop;
        } else {
            paletteWidth = (int) (getWidth() * 0.65);
            paletteHeight = getHeight() - paletteTop;
        }
        int size = paletteWidth * paletteHeight;
        paletteBitmap = Bitmap.createBitmap(paletteWidth, paletteHeight, Bitmap.Config.ARGB_8888);
        // first time view created, current view size != palette size
        if (palette == null || palette.length != size) {
            palette = new int[size];
            ColorPalette.createPalette(palette, paletteWidth, paletteHeight, paletteBaseColor);
        }

        // update circle position
        if (selectedColor != Color.TRANSPARENT) {
            // Exact match only; if the color is absent, the selector keeps its previous position.
            for (int i = 0; i < palette.length; i++) {
                // search the position of the selected color
                if (selectedColor == palette[i]) {
                    selectorY = i / paletteWidth + paletteTop;
                    selectorX = i - selectorY * paletteWidth;
                    break;
                }
            }
        } else {
            // position the circle at the center of the palette
            selectorX = paletteWidth / 2;
            selectorY = paletteHeight / 2 + paletteTop;
            // Reads the center pixel so selectedColor matches what the selector covers.
            selectedColor = palette[((int) selectorY - paletteTop) * paletteWidth + (int) selectorX];
        }
    }

    /**
     * Keeps the slider in sync and forwards to the optional palette listener; colorListener is not
     * called here.
     */
    private void notifyColorChanged(int color) {
        colorSlider.setColor(color);
        if (paletteListener != null) {
            paletteListener.onColorChanged(color);
        }
    }

    private void notifyPaletteHidden(boolean notifyColorListener) {
        if (paletteListener != null) {
            paletteListener.onPaletteHidden(notifyColorListener);
        }
    }

    /**
     * True when each of red, green and blue differs by at most range; alpha is ignored. Example:
     * 0xff102030 and 0xff122131 are near at range 2 but not at 1.
     */
    private boolean isColorNear(int c1, int c2, int range) {
        return Math.abs(Color.blue(c1) - Color.blue(c2)) <= range && Math.abs(Color.red(c1) - Color.red(c2)) <= range && Math.abs(Color.green(c1) - Color.green(c2)) <= range;
    }

    /**
     * Called by the slider. It snaps the color to the closest hue for the base and selects the
     * color on that palette. It then reports the hue, not the exact color, to colorListener.
     * Repeating the current color does nothing.
     */
    @Override
    public void onColorChanged(int color) {
        if (selectedColor != color) {
            int color2 = ColorPalette.findClosestHue(color);

            selectColor(color, color2, true);
            colorListener.onColorPicked(color2);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The slider child is drawn first; the swatch, palette and selector are painted after it.
        super.dispatchDraw(canvas);

        // Buffers released on detach are rebuilt once layout has sized the palette.
        if (paletteBitmap != null && (palette == null || paletteBitmap.isRecycled()))
            updatePalette();
        // Nothing is drawn until layout has sized the palette and both buffers exist.
        if (paletteWidth == 0 || paletteHeight == 0 || palette == null || paletteBitmap == null)
            return;

        // fill the area next to the palette with the selected color
        paint.setColor(selectedColor);
        canvas.drawRect(dirtyRect, paint);

        // draw palette
        paletteBitmap.setPixels(palette, 0, paletteWidth, 0, 0, paletteWidth, paletteHeight);
        canvas.drawBitmap(paletteBitmap, 0, paletteTop, null);

        // draw selector
        paint.setColor(0xffffffff);
        // A white disc slightly larger than the selector, overdrawn by the selected color, leaves
        // a white ring borderWidth wide.
        canvas.drawCircle(selectorX, selectorY, circleRadius + borderWidth, paint);
        paint.setColor(selectedColor);
        canvas.drawCircle(selectorX, selectorY, circleRadius, paint);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Does nothing before layout. It forces full alpha on both colors, so 0x00336699 becomes
     * 0xff336699, and regenerates pixels only when the base changed. It then finds the color with
     * an exact search first, and after that a per-channel tolerance that widens by one from 2 on
     * each pass. At tolerance 255 every entry matches, so the search ends as long as the palette
     * has pixels.
     */
    public void selectColor(int color, int baseColor, boolean notifyListener) {
        if (paletteWidth == 0 || paletteHeight == 0) return;

        if (palette == null) {
            updatePalette();
        }

        color = 0xff000000 | color;
        baseColor = 0xff000000 | baseColor;

        if (paletteBaseColor != baseColor) {
            ColorPalette.createPalette(palette, paletteWidth, paletteHeight, baseColor);
        }

        paletteBaseColor = baseColor;
        selectedColor = color;

        // search the position of the selected color
        boolean found = false;
        int delta = 1;

        for (int i = 0; i < palette.length; i++) {
            if (color == palette[i]) {
                // With width 650 and top 100, index 1310 is row 2, column 10, giving selectorY 102
                // and selectorX 10.
                selectorY = i / paletteWidth + paletteTop;
                selectorX = i - (selectorY - paletteTop) * paletteWidth;
                found = true;
                break;
            }
        }

        while (!found) {
            delta++;
            for (int i = 0; i < palette.length; i++) {
                if (isColorNear(color, palette[i], delta)) {
                    selectorY = i / paletteWidth + paletteTop;
                    selectorX = i - (selectorY - paletteTop) * paletteWidth;
                    found = true;
                    break;
                }
            }
        }

        if (notifyListener) {
            notifyColorChanged(selectedColor);
        }

        invalidate();
    }

    /**
     * Regenerates the palette for a new base but keeps the selector where it is, taking whatever
     * color now lies under it.
     */
    public void updateSelectedColor(int newColor, boolean notifyListener) {
        if (paletteWidth == 0 || paletteHeight == 0 || palette == null)
            return;

        if (paletteBaseColor != newColor) {
            ColorPalette.createPalette(palette, paletteWidth, paletteHeight, newColor);
        }

        paletteBaseColor = newColor;

        // take the color under the current selector position
        int index = (int) (selectorY - paletteTop) * paletteWidth + (int) selectorX;
        // Skips the lookup when the selector position would index past the array.
        if (index < palette.length) {
            selectedColor = palette[index];
            if (notifyListener) {
                notifyColorChanged(selectedColor);
            }
        }

        invalidate();
    }

    /**
     * Always hides the slider's keyboard. The visibility change and the notification happen only
     * if the view was still shown, and the callback runs later from the main message queue.
     */
    public void hidePalette(final boolean notifyColorListener) {
        colorSlider.hideKeyboard(false);
        if (getVisibility() == View.GONE) return;
        setVisibility(View.GONE);
        post(new Runnable() {
            @Override
            public void run() {
                notifyPaletteHidden(notifyColorListener);
            }
        });
    }

    /**
     * Queues selectColor on the view's message queue; when it runs, it still returns early if the
     * palette has no size.
     */
    public void postSelectColor(final int color, final int baseColor, final boolean notifyListener) {
        post(new Runnable() {
            @Override
            public void run() {
                selectColor(color, baseColor, notifyListener);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the static array drops it for every instance; the draw and touch paths rebuild
        // it on demand.
        palette = null;
        if (paletteBitmap != null) {
            paletteBitmap.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches outside the palette are consumed but change nothing, which keeps the index below
        // inside the array. Example: x 10.7, y 102.3, top 100 and width 650 read index 2*650 + 10
        // = 1310.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            // ignore borders
            if (event.getX() < 1) return true;
            if (event.getX() >= paletteWidth - 1) return true;
            if (event.getY() < paletteTop) return true;
            if (event.getY() >= paletteHeight + paletteTop) return true;

            if (palette == null) updatePalette();
            selectorX = event.getX();
            selectorY = event.getY();
            int index = (int) (selectorY - paletteTop) * paletteWidth + (int) selectorX;
            selectedColor = palette[index];
            notifyColorChanged(selectedColor);
            invalidate();
        }
        // Returning true for every event keeps the rest of a gesture coming to this view.
        return true;
    }

    public void setPaletteViewListener(PaletteViewListener paletteViewListener) {
        paletteListener = paletteViewListener;
    }

    /**
     * Receives selection changes and the deferred notice that the palette was hidden.
     */
    public interface PaletteViewListener {
        void onColorChanged(int color);
        void onPaletteHidden(boolean notifyListener);
    }

    public interface OnColorChangedListener {
        void onColorPicked(int color);
    }
}
