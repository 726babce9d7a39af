/*
 * Image view that, while pressed, draws a translucent circle at the touch point and grows it until
 * it passes one and a half times the view width. ACTION_DOWN starts the growth by posting
 * revealRunnable, which re-posts itself each step. ACTION_UP performs a click when the finger is
 * released inside the view, and ACTION_UP or ACTION_CANCEL stops the growth and resets the radius.
 */
package com.ixlevia.valrivex.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.ixlevia.valrivex.R;

public class ImageReveal extends AppCompatImageView implements View.OnTouchListener {

    private Paint revealPaint;
    
    private int revealColor;

    private float touchX;
    private float touchY;
    /**
     * Starting radius in pixels, set back to 50 on each release or cancel.
     */
    private float revealRadius = 50;
    private boolean revealing;
    
    /**
     * Adds a fifth of the width (integer division) per step while revealing is true. For width 500
     * the radius goes 50, 150 … 750, then stops because 750 is not below 750.
     */
    private Runnable revealRunnable = new Runnable() {
        
        @Override
        public void run() {
            if (revealing) {
                if (revealRadius < getWidth() * 1.5f) {
                    revealRadius += getWidth() / 5;
                    invalidate();
                    post(this);
                }
            }
        }
    };

    public ImageReveal(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }


    private void initAttributes(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.ImageReveal, defStyle, 0);
            
            // Reads the colour at index 1 of the ImageReveal styleable, or white if it is unset.
            revealColor = a.getColor(1, Color.WHITE);
            
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
        
        revealPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        revealPaint.setColor(revealColor);
        // setAlpha after setColor replaces the colour's alpha with 90 of 255, so the circle is
        // always translucent.
        revealPaint.setAlpha(90);

        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (revealing) {
            canvas.drawCircle(touchX, touchY, revealRadius, revealPaint);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                touchY = event.getY();
                
                revealing = true;
                
                // Growth starts on the next message loop pass, not inside the touch callback.
                post(revealRunnable);
                break;
            case MotionEvent.ACTION_UP:
                touchX = event.getX();
                touchY = event.getY();

                // A release outside the view's bounds ends the reveal without a click.
                if (new RectF(0, 0, v.getWidth(), v.getHeight()).contains(touchX, touchY)) {
                    performClick();
                }
                // fall through: releasing the finger also ends the reveal

            case MotionEvent.ACTION_CANCEL:
                revealing = false;
                revealRadius = 50;

                invalidate();
                break;
        }
        
        // Consuming every event keeps the later UP and CANCEL events coming to this listener.
        return true;
    }

    public ImageReveal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs, defStyle);
    }

}
