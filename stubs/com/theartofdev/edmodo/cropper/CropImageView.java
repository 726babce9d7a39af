/*
 * Unlike the library's CropImageView, which extends FrameLayout and lays a separate crop overlay
 * view over an image view, this one draws the bitmap and the window itself on a plain View. A
 * touch inside the window does not move the whole window here, as it does in the library.
 */
package com.theartofdev.edmodo.cropper;

// Stand-in for the Android-Image-Cropper library's CropImageView (not served by any registry): it
// shows a bitmap fitted to the view with a crop window over it. Dragging moves the window corner
// nearest to the touch. Rotation and flips transform the bitmap itself and reset the window to the
// whole image; crop points and the cropped image are in the transformed bitmap's pixels.

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageMatrix = new Matrix();
    private final RectF cropRect = new RectF();
    private Bitmap bitmap;
    private int dragCorner = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3f);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCropRect();
    }

    public void clearImage() {
        bitmap = null;
        cropRect.setEmpty();
        invalidate();
    }

    /**
     * The library turns the crop window along with the image, so it stays over the same area,
     * where this resets it.
     */
    public void rotateImage(int degrees) {
        Matrix m = new Matrix();
        m.postRotate(degrees);
        transform(m);
    }

    public void flipImageHorizontally() {
        Matrix m = new Matrix();
        m.postScale(-1f, 1f);
        transform(m);
    }

    public void flipImageVertically() {
        Matrix m = new Matrix();
        m.postScale(1f, -1f);
        transform(m);
    }

    /** The window corners clockwise from top left: x0, y0, ..., x3, y3, in bitmap pixels. */
    public float[] getCropPoints() {
        // The library gives these points in the source bitmap as first set, before any rotation,
        // not in the turned bitmap as here.
        return new float[]{
                cropRect.left, cropRect.top,
                cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom,
                cropRect.left, cropRect.bottom};
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.max(0, Math.round(cropRect.left));
        int top = Math.max(0, Math.round(cropRect.top));
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(cropRect.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(cropRect.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private void transform(Matrix m) {
        if (bitmap == null) {
            return;
        }
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        resetCropRect();
    }

    private void resetCropRect() {
        if (bitmap != null) {
            cropRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        } else {
            cropRect.setEmpty();
        }
        invalidate();
    }

    private void updateImageMatrix() {
        imageMatrix.reset();
        if (bitmap != null && getWidth() > 0 && getHeight() > 0) {
            imageMatrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        updateImageMatrix();
        canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
        RectF frame = new RectF(cropRect);
        imageMatrix.mapRect(frame);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        updateImageMatrix();
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        float x = Math.max(0, Math.min(bitmap.getWidth(), p[0]));
        float y = Math.max(0, Math.min(bitmap.getHeight(), p[1]));

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = getCropPoints();
                float best = Float.MAX_VALUE;
                for (int i = 0; i < 4; i++) {
                    float d = (float) Math.hypot(c[2 * i] - x, c[2 * i + 1] - y);
                    if (d < best) {
                        best = d;
                        dragCorner = i;
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // corners 0 and 3 hold the left edge, 0 and 1 the top edge
                if (dragCorner == 0 || dragCorner == 3) {
                    cropRect.left = Math.min(x, cropRect.right - 1);
                } else if (dragCorner >= 0) {
                    cropRect.right = Math.max(x, cropRect.left + 1);
                }
                if (dragCorner == 0 || dragCorner == 1) {
                    cropRect.top = Math.min(y, cropRect.bottom - 1);
                } else if (dragCorner >= 0) {
                    cropRect.bottom = Math.max(y, cropRect.top + 1);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragCorner = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }
}
