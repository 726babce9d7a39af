/*
 * An image view that paints a press highlight over its image: either a circle that grows from the
 * touch point, or a full overlay when draw_circle is false. onTouch records the touch point and
 * the revealing flag, starts the growth runnable and requests a redraw; onDraw reads that state
 * after the image is drawn. The view installs itself as its own touch listener and consumes every
 * event, so it raises clicks and long clicks from the touch stream itself.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.ixlevia.lib.R;

public class ImageReveal extends AppCompatImageView implements View.OnTouchListener {
    private float touchX, touchY, defaultRadius = 50, radius = 50;
    private boolean revealing, longPressed, drawCircle;
    private int revealColor;
    private Paint revealPaint;
    private GestureDetector gestureDetector;
    /**
     * Adds a tenth of the larger side (integer division) to the radius and re-posts itself until
     * the touch ends or the radius reaches 1.5 times that side. For a 300x200 view the step is 30,
     * so from 50 it takes 14 steps and stops at 470.
     */
    private Runnable revealRunnable = new Runnable() {
        @Override
        public void run() {
            int maxRad = Math.max(getWidth(), getHeight());
            if (revealing && radius < maxRad * 1.5f) {
                radius += maxRad / 10;
                invalidate();
                post(this);
            }
        }
    };

    public ImageReveal(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public ImageReveal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.ImageReveal, defStyleAttr, 0);
            revealColor = a.getColor(R.styleable.ImageReveal_reveal_color, getResources().getColor(R.color.ripple));
            drawCircle = a.getBoolean(R.styleable.ImageReveal_draw_circle, true);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
        revealPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        revealPaint.setStyle(Paint.Style.FILL);
        revealPaint.setColor(revealColor);
        // Flags a long press so that the following ACTION_UP does not also fire a click.
        gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                longPressed = true;
                performLongClick();
            }
        });
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // When the bitmap is missing or recycled, nothing is drawn, not even the highlight,
        // because a canvas throws when asked to draw a recycled bitmap.
        Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
        if (revealing) {
            if (drawCircle) {
                canvas.drawCircle(touchX, touchY, radius, revealPaint);
            } else {
                canvas.drawRect(0f, 0f, canvas.getWidth(), canvas.getHeight(), revealPaint);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                revealing = true;
                if (drawCircle) {
                    post(revealRunnable);
                }
                // The flag is reset after the detector has taken the DOWN event, so each new
                // gesture starts without a long press.
                longPressed = false;
                break;

            case MotionEvent.ACTION_UP:
                touchX = event.getX();
                touchY = event.getY();
                // A click fires only when the finger lifts inside the view and no long press
                // occurred. Lifting also restores the radius for the next press.
                RectF rect = new RectF(0, 0, v.getWidth(), v.getHeight());
                if (rect.contains(touchX, touchY) && !longPressed) {
                    performClick();
                }
                revealing = false;
                radius = defaultRadius;
                break;

            case MotionEvent.ACTION_CANCEL:
                revealing = false;
                radius = defaultRadius;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * Sets both the starting radius and the value that is restored at the end of each touch.
     */
    public void setRadius(float radius) {
        defaultRadius = radius;
        this.radius = radius;
    }
}
