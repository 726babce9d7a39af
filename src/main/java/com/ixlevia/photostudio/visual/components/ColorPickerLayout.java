/*
 * Wraps its child views with a color picker overlay that draws above them and gets the first look
 * at touch events. The picker draws itself after the children in dispatchDraw, and it receives a
 * renderer callback that draws the children alone without the overlay. Touches reach the picker
 * both as this layout's own touch listener and through onInterceptTouchEvent, so a touch the
 * picker consumes is taken away from the children. Show, dismiss and color queries are passed
 * straight to the picker, and each change of visibility triggers a redraw.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class ColorPickerLayout extends RelativeLayout implements View.OnTouchListener {
    private final ColorPicker colorPickerPreview;
    private Bitmap drawingCacheBitmap;

    public ColorPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        colorPickerPreview = new ColorPicker();
        // The method reference calls super.dispatchDraw and skips the overridden dispatchDraw, so
        // the picker can render the children without drawing its own overlay into that output.
        colorPickerPreview.setRenderer(this::dispatchDrawSuper);

        setOnTouchListener(this);
    }

    private void dispatchDrawSuper(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    public void dismissPicker(boolean applied) {
        colorPickerPreview.dismiss(applied);
        invalidate();
    }

    public boolean isPickerActive() {
        return colorPickerPreview.isActive();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // A bitmap that is present and not recycled replaces all live drawing, children and picker
        // alike; otherwise the children are drawn first and the picker goes on top of them.
        if (drawingCacheBitmap == null || drawingCacheBitmap.isRecycled()) {
            super.dispatchDraw(canvas);
            colorPickerPreview.draw(canvas);
        } else {
            canvas.drawBitmap(drawingCacheBitmap, 0, 0, null);
        }
    }

    public void showPicker() {
        colorPickerPreview.show();
        invalidate();
    }

    public int getColor() {
        return colorPickerPreview.getSelectedColor();
    }

    public ColorPicker getColorPickerPreview() {
        return colorPickerPreview;
    }

    public Bitmap getDrawingCacheBitmap() {
        return drawingCacheBitmap;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The renderer points back into this layout through the method reference, so the listener
        // and the renderer are both cleared here along with the cached bitmap.
        drawingCacheBitmap = null;
        setDrawingCacheEnabled(false);
        colorPickerPreview.recycle();
        colorPickerPreview.setListener(null);
        colorPickerPreview.setRenderer(null);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the picker consumes the event, this returns true and the layout intercepts the
        // gesture, so its children stop receiving it.
        return colorPickerPreview.onTouch(this, ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return colorPickerPreview.onTouch(view, event);
    }

    public void setListener(ColorPicker.ColorPickerListener colorChangedListener) {
        colorPickerPreview.setListener(colorChangedListener);
    }
}
