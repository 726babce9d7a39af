/*
 * Draws an image with a selection overlay in the selection colour: a stroked border around the
 * whole view and a filled square in the top-right corner that holds a check icon. The icon, its
 * size and the stroke width are loaded once in init.
 */
package com.ixlevia.photostudio.visual.components;

import com.ixlevia.lib.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;


public class SelectionImageView extends ImageView {

    @SuppressWarnings("FieldCanBeLocal")
    private Paint paint;
    private Drawable checkDrawable;
    private int checkSize;

    public SelectionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public SelectionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(getContext().getResources().getColor(R.color.selection_color));

        checkDrawable = ContextCompat.getDrawable(getContext(), R.drawable.lib_ic_apply_white);
        checkSize = getResources().getDimensionPixelSize(R.dimen.check_size);
        // Bounds start at the origin, so the canvas translate in onDraw is all that places the
        // icon in the corner square.
        checkDrawable.setBounds(0, 0, checkSize, checkSize);

        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.selection_border_width);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        // One paint draws both shapes by switching its style: the outline first, then the solid
        // corner square.
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(0, 0, w, h, paint);

        paint.setStyle(Paint.Style.FILL);
        // Example: width 200 and checkSize 40 fill x 160 to 200 and y 0 to 40, and the translate
        // then draws the icon inside that square.
        canvas.drawRect(w - checkSize , 0, w, checkSize, paint);
        canvas.translate(w - checkSize, 0);
        checkDrawable.draw(canvas);
    }
}
