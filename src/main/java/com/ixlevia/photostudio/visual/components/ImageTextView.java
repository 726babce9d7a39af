/*
 * A compound view of an image and a text, both set from android:src and android:text, that sends
 * its clicks to the hosting context. The attributes are read, and the typed array recycled, before
 * the layout is inflated and its children are filled in.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixlevia.lib.R;

public class ImageTextView extends ConstraintLayout {
    private AppCompatImageView imageView;
    private TextView textView;

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        String text;
        int drawable;
        TypedArray a = null;
        try {
            a = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView, defStyleAttr, 0);
            text = a.getString(R.styleable.ImageTextView_android_text);
            drawable = a.getResourceId(R.styleable.ImageTextView_android_src, 0);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
        View.inflate(getContext(), R.layout.image_text_view, this);
        imageView = findViewById(R.id.image_view);
        textView = findViewById(R.id.text_view);
        // A null text or a drawable id of 0 means the attribute was not given, so the layout's
        // defaults stay.
        if (text != null) {
            textView.setText(text);
        }
        if (drawable != 0) {
            imageView.setImageResource(drawable);
        }
        // The context must implement View.OnClickListener; any other context makes this cast throw
        // ClassCastException during construction.
        setOnClickListener((OnClickListener) context);
    }

    public ImageTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setText(int resId) {
        textView.setText(resId);
    }
}
