/*
 * Draws a filled right triangle in one corner of the view, with its corner, color and size taken
 * from XML attributes. initAttributes reads the attributes once at construction and builds a Path
 * in pixel coordinates starting at the view's origin. onDraw clips the canvas to that path and
 * floods the clip with the paint. The overridden background setters recolor that paint instead of
 * the view's own background and then request a redraw.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ixlevia.lib.R;

public class AddOnCornerView extends View {
    /**
     * Built once at construction from attribute sizes, not from the measured view size, so
     * resizing the view never reshapes the triangle.
     */
    private Path path;
    private Paint paint;

    public AddOnCornerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public AddOnCornerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        int widthCorner = 0;
        int heightCorner = 0;
        // Defaults apply when attrs is null: corner 1 and zero width and height, which give a
        // degenerate path and nothing visible.
        int corner = 1;
        int backgroundColor = 0;

        if (attrs != null) {
            TypedArray a = null;

            try {
                a = context.obtainStyledAttributes(attrs, R.styleable.AddOnCornerView, defStyle, 0);
                corner = a.getInt(R.styleable.AddOnCornerView_corner, 1);
                backgroundColor = a.getColor(R.styleable.AddOnCornerView_corner_color, 0);
                widthCorner = a.getDimensionPixelSize(R.styleable.AddOnCornerView_corner_width, 0);
                heightCorner = a.getDimensionPixelSize(R.styleable.AddOnCornerView_corner_height, 0);
            } finally {
                if (a != null) {
                    a.recycle();
                }
            }
        }

        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);

        // A corner value outside 0 to 3 leaves the path empty, so the clip in onDraw is empty and
        // nothing is painted. For example, width 40, height 20 and corner 1 give the vertices
        // (0,0), (40,0) and (40,20).
        switch (corner) {
            case 0: // top left
                path.moveTo(0, 0);
                path.lineTo(0, heightCorner);
                path.lineTo(widthCorner, 0);
                path.close();
                break;
            case 1: // top right
                path.moveTo(0, 0);
                path.lineTo(widthCorner, 0);
                path.lineTo(widthCorner, heightCorner);
                path.close();
                break;
            case 2: // bottom left
                path.moveTo(0, 0);
                path.lineTo(0, heightCorner);
                path.lineTo(widthCorner, heightCorner);
                path.close();
                break;
            case 3: // bottom right
                path.moveTo(0, heightCorner);
                path.lineTo(widthCorner, heightCorner);
                path.lineTo(widthCorner, 0);
                path.close();
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // drawPaint fills the whole clip, so clipping first limits the fill to the triangle.
        canvas.clipPath(path);
        canvas.drawPaint(paint);
    }

    @Override
    public void setBackgroundColor(int color) {
        // super is not called, so the View's own background stays unchanged; only the triangle
        // color changes.
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void setBackgroundResource(int resid) {
        // resid is read as a color resource, not a drawable.
        paint.setColor(getResources().getColor(resid));
        invalidate();
    }
}
