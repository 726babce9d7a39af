/*
 * Shows TextView text turned a quarter turn so that it reads from bottom to top. onMeasure swaps
 * the width and height, and onDraw rotates the canvas, centres the text along the height and draws
 * the view's layout.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixlevia.photostudio.utils.AndroidVersionChecks;

public class VerticalTextView extends TextView {

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // On platforms that support RTL, the text direction is forced to left-to-right.
        if (AndroidVersionChecks.isRtlSupported()) {
            setTextDirection(TEXT_DIRECTION_LTR);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();

        // The text is ellipsized to the height minus the vertical padding, because that is the
        // length available along the rotated axis.
        final CharSequence ellipsizedText = TextUtils.ellipsize(getText(), paint, getHeight() - getPaddingBottom() - getPaddingTop(),
                TextUtils.TruncateAt.END, false, null);

        int textWidth = Math.round(paint.measureText(ellipsizedText, 0, ellipsizedText.length()));
        canvas.save();

        canvas.translate(0, getHeight());
        // After moving to the bottom and rotating by -90 degrees, x runs upward and y runs to the
        // right, so the text reads from bottom to top.
        canvas.rotate(-90);

        // Subtraction binds before the shift, so this is (height − textWidth) / 2, which centres
        // the text: height 300 and width 100 give 100.
        int x = getHeight() - textWidth >> 1;

        // paddingLeft moves the text right on screen, because y now points right.
        canvas.translate(x, getPaddingLeft());

        if (getLayout() != null) {
            // The layout is what gets drawn; the ellipsized text is used only to work out the
            // centring.
            getLayout().draw(canvas);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measuring with the specs swapped sizes the text as if it lay flat, and swapping the
        // results gives the rotated view its size.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
}
