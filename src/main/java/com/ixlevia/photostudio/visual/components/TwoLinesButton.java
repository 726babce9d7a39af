/*
 * Inflates a layout holding two text views into this ConstraintLayout. It sets their text from the
 * optional topText and bottomText string-resource attributes, and the setters can change either
 * line later.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlevia.lib.R;

public class TwoLinesButton extends ConstraintLayout {
    private AppCompatTextView topText, bottomText;

    public TwoLinesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public TwoLinesButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        // The layout must be inflated before findViewById can find the two text views.
        View.inflate(context, R.layout.two_lines_button, this);

        topText = findViewById(R.id.top_text);
        bottomText = findViewById(R.id.bottom_text);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TwoLinesButton, defStyle, 0);

        // A missing attribute gives 0, which leaves that line's text as the layout defines it.
        int topResId = a.getResourceId(R.styleable.TwoLinesButton_topText, 0);
        int bottomResId = a.getResourceId(R.styleable.TwoLinesButton_bottomText, 0);

        if (topResId != 0) {
            topText.setText(topResId);
        }

        if (bottomResId != 0) {
            bottomText.setText(bottomResId);
        }

        // Releases the styled attributes once both ids have been read.
        a.recycle();
    }

    public void setBottomText(String text) {
        bottomText.setText(text);
    }

    public void setTopText(String text) {
        topText.setText(text);
    }
}
