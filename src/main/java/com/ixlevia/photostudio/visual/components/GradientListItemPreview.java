/*
 * An image view that, when its public selected flag is true, draws a selection outline and then an
 * edit icon stretched over its whole drawing rect. The paint and rect are static and built once
 * from the application context. The icon is static as well, but each constructor reloads it, so
 * all instances share the drawable loaded most recently.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlevia.lib.R;

import app.core.Lib;

public class GradientListItemPreview extends ImageView {

    private static final int selectionColor;
    
    private static final int strokeWidth;
    
    private static Paint strokePaint;
    
    private static Rect drawingRect;
    
    private static Drawable editIcon;
    
    /**
     * Setting this field does not trigger a redraw; callers must invalidate the view themselves.
     */
    public boolean selected;
    
    static {
        selectionColor = Lib.getAppContext().getResources().getColor(R.color.selection_color);
        strokeWidth = (Lib.getAppContext().getResources().getDimensionPixelSize(R.dimen.one_dp)) * 2;
        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(selectionColor);
        
        drawingRect = new Rect();
    }
    
    public GradientListItemPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadEditIcon(context);
    }
    
    public GradientListItemPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadEditIcon(context);
    }
    
    private void loadEditIcon(Context context) {
        // Replaces the shared static icon with a drawable loaded through this instance's context.
        editIcon = context.getResources().getDrawable(R.drawable.ic_edit);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected) {
            getDrawingRect(drawingRect);
            canvas.drawRect(drawingRect, strokePaint);
            // The icon is stretched to the full view bounds and drawn over the outline.
            editIcon.setBounds(drawingRect);
            editIcon.draw(canvas);
        }
    }
    
}
