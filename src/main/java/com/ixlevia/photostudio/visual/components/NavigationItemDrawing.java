/*
 * A view that renders a PaintElement with its own anti-aliased paint. setDrawable supplies the
 * element and the paint colour, and onDraw hands both to the element with scale factors of 1.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import app.shape.PaintElement;

public class NavigationItemDrawing extends View {
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private PaintElement drawable;
    private Paint paint;

    public NavigationItemDrawing(Context context, AttributeSet set) {
        super(context, set);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Nothing is invalidated here, so the change shows at the view's next draw.
     */
    public void setDrawable(PaintElement drawable, int color) {
        this.drawable = drawable;
        paint.setColor(color);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (drawable != null) {
            drawable.draw(canvas, paint, scaleX, scaleY);
        }
    }
}
