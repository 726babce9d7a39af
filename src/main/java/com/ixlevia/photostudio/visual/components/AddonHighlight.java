/*
 * Shows an image with a fixed icon overlaid at its top-right corner. setupIcon loads the icon once
 * and sizes it to a square set by a dimension resource. onDraw draws the image first and the icon
 * after it. When the image's bitmap is missing or recycled, neither is drawn.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.ixlevia.lib.R;

public class AddonHighlight extends AppCompatImageView {
    private Drawable icon;
    private int size;

    public AddonHighlight(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupIcon();
    }

    public AddonHighlight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupIcon();
    }

    private void setupIcon() {
        icon = ContextCompat.getDrawable(getContext(), R.drawable.ic_new_category);
        // If the drawable is missing, icon stays null and size stays 0, so onDraw draws only the
        // image.
        if (icon != null) {
            size = getResources().getDimensionPixelSize(R.dimen.addon_highlight_icon_size);
            icon.setBounds(0, 0, size, size);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final Drawable drawable = getDrawable();
        if (drawable instanceof BitmapDrawable) {
            final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            // Drawing a recycled bitmap makes Canvas throw, so the whole frame is skipped, icon
            // included.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
        }

        super.onDraw(canvas);
        if (icon != null) {
            // Right-aligns the icon, e.g. a 200 px canvas and 48 px icon gives x = 152. The
            // translate is undone afterwards because the framework draws more on this canvas.
            int translateX = canvas.getWidth() - size;
            final int saveCount = canvas.save();
            canvas.translate(translateX, 0);
            icon.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
