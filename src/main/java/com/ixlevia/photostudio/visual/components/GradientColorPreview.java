/*
 * A plain view that, when its public selected flag is true, outlines its own drawing rect after
 * normal drawing. The outline is a stroke in the selection color, two one_dp units wide. The paint
 * and rect are static and built once from the application context, so every instance shares them.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ixlevia.lib.R;

import app.core.Lib;

public class GradientColorPreview extends View {

    private static final int selectionColor;
    
    private static final int strokeWidth;
    
    private static Paint strokePaint;
    
    /**
     * One shared rect is refilled on each draw instead of allocating a new one.
     */
    private static Rect drawingRect;
    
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
    
    public GradientColorPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public GradientColorPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected) {
            getDrawingRect(drawingRect);
            canvas.drawRect(drawingRect, strokePaint);
        }
    }
    
}
