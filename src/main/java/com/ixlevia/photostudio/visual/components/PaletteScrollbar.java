/*
 * A horizontal colour strip with a round thumb: the strip shows the ColorPalette colours, and
 * dragging maps the thumb's x position to a palette index. rebuildBitmap builds the pixels at the
 * first layout with a nonzero width, and again on reattach. Detaching drops the pixel array and
 * recycles the bitmap, and onDraw draws nothing while the array is null. thumbX and selectedColor
 * move together: setSelectedColor and rebuildBitmap derive the position from a colour, and touches
 * derive the colour from the position.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.ColorPalette;

public class PaletteScrollbar extends View {
    private int barHeight;
    private int barWidth;

    private int thumbRadius;
    private float thumbX;

    private int padding;

    private int[] colors;
    private Bitmap bitmap;

    private int selectedColor;

    private Paint paint;

    private int borderWidth;

    private OnColorSelectedListener listener;

    public PaletteScrollbar(Context context) {
        super(context);
        initView();
    }

    public PaletteScrollbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PaletteScrollbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The bar spans the width minus the padding on both sides, so 1000 px with 60 px of padding
     * leaves 880 px. A colour of 0 puts the thumb in the middle; any other colour has its palette
     * index scaled to the bar and clamped to the bar's ends.
     */
    private void rebuildBitmap() {
        barWidth = getWidth() - padding * 2;
        if (barWidth != 0 && barHeight != 0) {
            int size = barWidth * barHeight;

            if (selectedColor != 0) {
                float position = ColorPalette.indexOfColor(selectedColor);
                thumbX = padding + position * barWidth / ColorPalette.getColorCount();
                if (thumbX < padding) {
                    thumbX = padding;
                } else if (thumbX > padding + barWidth) {
                    thumbX = padding + barWidth;
                }
            } else {
                thumbX = padding + barWidth / 2;
            }

            bitmap = Bitmap.createBitmap(barWidth, barHeight, Bitmap.Config.ARGB_8888);

            // The palette pixels are refilled only when they are missing or the bar size has
            // changed. The selected colour then snaps to the palette entry under the thumb.
            if (colors == null || colors.length != size) {
                colors = new int[size];
                ColorPalette.fillPalette(colors, barWidth, barHeight);

                int index = (int) ((thumbX - padding) * ColorPalette.getColorCount() / barWidth);
                if (index >= 0 && index < ColorPalette.getColorCount()) {
                    selectedColor = ColorPalette.getColor(index);
                }

                invalidate();
            }
        }
    }

    private void initView() {
        // All sizes are multiples of one dp: a 10 dp thumb with a 2 dp border, a 12 dp bar and 20
        // dp of padding on each side.
        thumbRadius = getResources().getDimensionPixelSize(R.dimen.one_dp) * 10;
        barHeight = getResources().getDimensionPixelSize(R.dimen.one_dp) * 12;
        padding = getResources().getDimensionPixelSize(R.dimen.one_dp) * 20;
        borderWidth = getResources().getDimensionPixelSize(R.dimen.one_dp) * 2;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        ViewTreeObserver observer = getViewTreeObserver();
        // The listener removes itself once the width is nonzero, so this path builds the pixels
        // only once.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getWidth() == 0) {
                    return;
                }

                getViewTreeObserver().removeGlobalOnLayoutListener(this);

                rebuildBitmap();
            }
        });
    }

    /**
     * Before the first layout barWidth is 0, so the thumb lands at the padding; rebuildBitmap
     * later places it again from the stored colour. The listener is not notified.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;

        if (color != 0) {
            float position = ColorPalette.indexOfColor(color);
            thumbX = padding + position * barWidth / ColorPalette.getColorCount();
            if (thumbX < padding) {
                thumbX = padding;
            } else if (thumbX > padding + barWidth) {
                thumbX = padding + barWidth;
            }
        } else {
            thumbX = padding + barWidth / 2;
        }

        invalidate();
    }
    
    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view attached again keeps its width, but its palette was released on detach.
        if (colors == null && getWidth() != 0) {
            rebuildBitmap();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        colors = null;
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);

        if (colors == null) {
            return;
        }

        canvas.translate(padding, 0);

        int h = barHeight;
        // Copies the pixel array into the bitmap on every draw, one row per barWidth entries, and
        // centres the strip vertically. The thumb is a white disc, larger by the border width,
        // under a disc of the selected colour.
        bitmap.setPixels(colors, 0, barWidth, 0, 0, barWidth, h);
        canvas.drawBitmap(bitmap, 0, (getHeight() - h) / 2f, null);

        paint.setColor(Color.WHITE);
        float x = thumbX - padding;
        canvas.drawCircle(x, getHeight() >> 1, thumbRadius + borderWidth, paint);

        paint.setColor(selectedColor);
        canvas.drawCircle(x, getHeight() >> 1, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Only moves and lifts select, so a plain tap picks its colour on release. x is clamped to
        // the bar, and the index is clamped as well, because x at the right end gives an index
        // equal to the colour count. With 880 px and 220 colours, x at padding + 440 picks index
        // 110.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_MOVE) {
            float x = event.getX();
            if (x < padding) {
                x = padding;
            } else if (x > padding + barWidth) {
                x = padding + barWidth;
            }

            int index = (int) ((x - padding) * ColorPalette.getColorCount() / barWidth);
            if (index < 0) {
                index = 0;
            } else if (index >= ColorPalette.getColorCount()) {
                index = ColorPalette.getColorCount() - 1;
            }

            thumbX = x;
            selectedColor = ColorPalette.getColor(index);
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }

            invalidate();
        }

        // Returning true for every action, ACTION_DOWN included, keeps the moves that follow
        // coming to this view.
        return true;
    }
    
    public void setListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }
}
