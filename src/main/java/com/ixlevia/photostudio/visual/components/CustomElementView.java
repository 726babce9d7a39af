/*
 * Draws store item thumbnails with an optional rotation, an optional edit icon stretched over the
 * view, and a lock badge in the top-right corner. configureSpec or setSpecCondition sets a
 * condition type. When the build is not the free version, onDraw asks StoreItemResolver for a
 * value based on the view id and that type, and the lock is drawn only if that value is positive
 * and the data cache reports it as visible. Type 6 adds a filled rectangle behind the lock, and
 * type 4 adds a corner triangle. Vector drawables are drawn without rotation or the edit icon.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.BitmapCache;
import com.ixlevia.photostudio.utils.StoreItemResolver;

import app.core.Lib;

public class CustomElementView extends ImageView {
    /**
     * This is static, and each constructor call replaces it, so every instance draws the icon
     * loaded most recently.
     */
    private static Drawable editIcon;
    /**
     * One scratch rect is shared by all instances. It is filled and used within a single onDraw
     * call.
     */
    private static Rect tempRect = new Rect();
    private int categoryId;
    private boolean showLock = true;
    private float cornerSize;
    /** Type of a condition. If set to 0 (default) then no specs. */
    private int specType = 0;

    public boolean showEditIcon;

    private Paint fillPaint;
    private Rect fillRect;

    private Paint cornerPaint;

    private Path trianglePath;

    private float rotateAngle = 0;
    // Bitmap for locked pack/item overlay
    private Bitmap lockBitmap;

    public CustomElementView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomElementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.MATRIX);
        lockBitmap = BitmapCache.decodeBitmap(getResources(), R.drawable.lib_ic_lock);

        trianglePath = new Path();
        cornerPaint = new Paint();
        cornerPaint.setColor(getResources().getColor(R.color.libColorCorner));
        // The triangle is 1.7 times the lock width; for example, a 40 px lock gives a 68 px
        // corner. The path runs along the top edge and down the right edge, which covers the
        // upper-right half of the square.
        cornerSize = lockBitmap.getWidth() * 1.7f;
        trianglePath.moveTo(0, 0);
        trianglePath.lineTo(cornerSize, 0);
        trianglePath.lineTo(cornerSize, cornerSize);
        trianglePath.close();

        editIcon = context.getResources().getDrawable(R.drawable.ic_edit);
    }

    private void loadLockBitmap() {
        if (lockBitmap == null || lockBitmap.isRecycled()) {
            lockBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lib_ic_lock);
        }
    }

    private void drawLock(Canvas canvas) {
        if (specType <= 0 || !showLock) {
            return;
        }
        int value = StoreItemResolver.getInstance().getStoreItemValue(getId(), specType);
        if (value > 0 && Lib.getDataCache().isVisible(value)) {
            loadLockBitmap();
            // The origin moves to the right edge, so the lock drawn at x = -width sits flush in
            // the top-right corner. For type 4, the extra shift left by cornerSize places the
            // triangle in that corner, and the shift back restores the frame before the lock is
            // drawn.
            canvas.translate(getMeasuredWidth(), 0);
            if (specType == 6) {
                canvas.drawRect(fillRect, fillPaint);
            } else if (specType == 4) {
                canvas.translate(-cornerSize, 0);
                canvas.drawPath(trianglePath, cornerPaint);
                canvas.translate(cornerSize, 0);
            }
            canvas.drawBitmap(lockBitmap, -lockBitmap.getWidth(), 0, null);
            // This undoes the translation so later drawing on the same canvas keeps the original
            // origin.
            canvas.translate(-getMeasuredWidth(), 0);
        }
    }

    /**
     * Returns null for vector drawables (the platform VectorDrawable on API 21 and above, the
     * compat class below), for a state list whose current state is a vector, and for drawables
     * that are neither bitmaps nor state lists. Any other current state of a state list is cast to
     * BitmapDrawable.
     */
    private Bitmap getCurrBitmap() {
        final Drawable drawable = getDrawable();
        Bitmap currBitmap = null;
        if (Build.VERSION.SDK_INT >= 21) {
            if (drawable instanceof VectorDrawable) {
                return null;
            }
        } else {
            if (drawable instanceof VectorDrawableCompat) {
                return null;
            }
        }
        if (drawable instanceof StateListDrawable) {
            if (Build.VERSION.SDK_INT >= 21) {
                if (drawable.getCurrent() instanceof VectorDrawable) {
                    return null;
                }
            } else {
                if (drawable.getCurrent() instanceof VectorDrawableCompat) {
                    return null;
                }
            }
            currBitmap = ((BitmapDrawable) drawable.getCurrent()).getBitmap();
        } else if (drawable instanceof BitmapDrawable){
            currBitmap = ((BitmapDrawable)drawable).getBitmap();
        }

        return currBitmap;
    }

    public void configureSpec(int specType, int itemSize) {
        if (specType == 6 && itemSize > 0) {
            fillPaint = new Paint();
            fillPaint.setColor(getResources().getColor(R.color.shapes_locked_bg));
            fillPaint.setStyle(Paint.Style.FILL);
            int padding = Lib.getMiniaturePadding() * 2;
            // Each side is inset by twice the miniature padding; for example, a padding of 4 with
            // itemSize 100 gives the rect (8, 8, 92, 92). The paint and rect are built only for
            // type 6 with a positive itemSize.
            fillRect = new Rect(padding, padding, itemSize - padding, itemSize - padding);
        }
        this.specType = specType;
    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap currBitmap = getCurrBitmap();
        // A null bitmap means a vector or non-bitmap drawable, which is drawn plainly with no
        // rotation and no edit icon. A recycled bitmap skips the image entirely, because drawing a
        // recycled bitmap throws.
        if (currBitmap == null) {
            super.onDraw(canvas);
        } else {
            if (!currBitmap.isRecycled()) {
                if (rotateAngle != 0) {
                    canvas.save();
                    // The view rotates about its center; for example, a 120 by 80 view pivots at
                    // (60, 40). save and restore keep the rotation from affecting the edit icon
                    // and the lock drawn afterwards.
                    canvas.rotate(rotateAngle, getWidth() >> 1, getHeight() >> 1);
                    super.onDraw(canvas);
                    canvas.restore();
                } else {
                    super.onDraw(canvas);
                }

                if (showEditIcon) {
                    getDrawingRect(tempRect);
                    editIcon.setBounds(tempRect);
                    editIcon.draw(canvas);
                }
            }
        }

        // The lock is drawn even when the image was skipped, which leaves the badge visible over
        // an empty view.
        if (!Lib.isFreeVersion()) {
            drawLock(canvas);
        }
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setRotateAngle(float angle) {
        rotateAngle = angle;
        invalidate();
    }

    public void setShowLock(boolean showLock) {
        this.showLock = showLock;
    }

    /** {@code specType} - a condition type. */
    public void setSpecCondition(int specType) {
        configureSpec(specType, 0);
    }
}
