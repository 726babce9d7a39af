/*
 * A ConstraintLayout compound button that shows an image above a title and sets both from XML
 * attributes. Each constructor hands its attributes to initAttributes, which must run before
 * setImageResource or setText, because those methods use the child views that it looks up.
 * Attributes left unset keep the layout's own values, except the text colour, the line count and
 * the two margins, which always receive a default.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.SystemUtils;

public class ImageButton extends ConstraintLayout {
    private ImageView imageView;
    private TextView titleView;

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public ImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs, defStyleAttr);
    }

    /**
     * The layout is inflated into this view first, so that the lookups below find its children. A
     * resource id of 0 from the typed array means the attribute is absent, and the child is left
     * as the layout made it. The image top margin and the title bottom margin are written straight
     * into the ConstraintLayout params before the first layout pass.
     */
    private void initAttributes(@Nullable AttributeSet attrs, int defStyleAttr) {
        View.inflate(getContext(), R.layout.image_button, this);

        imageView = findViewById(R.id.image_view);
        titleView = findViewById(R.id.text_view);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageButton, defStyleAttr, 0);
        if (a != null) {
            int textResId = a.getResourceId(R.styleable.ImageButton_android_text, 0);
            if (textResId > 0) {
                titleView.setText(textResId);
            }

            // -1 marks an unset attribute; any other value is used as an ordinal of
            // TextUtils.TruncateAt, so 0 selects its first constant.
            int ellipsize = a.getInt(R.styleable.ImageButton_text_ellipsize, -1);
            if (ellipsize > -1) {
                titleView.setEllipsize(TextUtils.TruncateAt.values()[ellipsize]);
            }

            // Without text_color, the title takes the theme's colorAccent.
            int defaultColor = SystemUtils.resolveThemeAttribute(getContext(), R.attr.colorAccent);
            titleView.setTextColor(a.getColor(R.styleable.ImageButton_text_color, defaultColor));

            int lineCount = a.getInteger(R.styleable.ImageButton_text_lines, 1);
            titleView.setLines(lineCount);

            int imageResId = a.getResourceId(R.styleable.ImageButton_android_src, 0);
            if (imageResId > 0) {
                imageView.setImageResource(imageResId);
            }

            ((LayoutParams) imageView.getLayoutParams()).topMargin = a.getDimensionPixelSize(R.styleable.ImageButton_src_top_margin, 0);
            ((LayoutParams) titleView.getLayoutParams()).bottomMargin = a.getDimensionPixelSize(R.styleable.ImageButton_text_bottom_margin, 0);

            a.recycle();
        }
    }

    public void setImageResource(int resId) {
        imageView.setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
    }

    public void setText(int resId) {
        titleView.setText(resId);
    }

    public void setText(String text) {
        titleView.setText(text);
    }
}
