package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The photo, fitted into the view and centred; its display rect is where the photo shows.
 */
public class SimplePhotoView extends AppCompatImageView {

    public SimplePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimplePhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /**
     * The photo's rectangle in view coordinates, or null while there is no photo.
     */
    public RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        rect.offset(getPaddingLeft(), getPaddingTop());
        return rect;
    }
}
