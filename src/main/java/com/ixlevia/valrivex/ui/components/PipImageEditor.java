/*
 * Draws a bitmap clipped to a vector shape and lets touch gestures pan and zoom which part of the
 * image fills that shape. The constructor scales the layer's path into clipPath and shapeBounds.
 * setImageSize, also reached through setBitmap, derives the largest shape-proportioned fit
 * rectangle inside the image and resets cropRect, a window in image pixels. Drags and pinches in
 * onTouchEvent move or resize cropRect, and every crop change passes through clampCropRect, which
 * copies it into viewRect and rebuilds drawMatrix from viewRect, shapeBounds, mirroring,
 * orientation and rotation. draw paints with that matrix inside clipPath, and createCookie exports
 * the crop as fractions of the image plus the accumulated pan. Until setImageSize runs, imageWidth
 * and the fit sizes are zero, so cropRect stays empty.
 */
package com.ixlevia.valrivex.ui.components;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.OrientationUtils;
import com.ixlevia.valrivex.data.PIPEffectCookie;
import com.larvalabs.svgandroid.SvgPicture;

import app.shape.LayeredShape;
import app.shape.PathElement;
import app.shape.ShapeLayer;

import gesture.TouchPoint;

import app.texture.RotationInfo;

import app.editor.Vec2;

public final class PipImageEditor {
    /**
     * Bounds of clipPath in view coordinates and the target rectangle that viewRect is mapped
     * onto; updateFromMatrix can replace it with the bounds of a rotated copy of clipPath.
     */
    private final RectF shapeBounds;
    private final Path shapePath;
    private final Path clipPath;
    /**
     * Size of the shape group in its own units; the bound rectangle's size divided by these gives
     * the path scale.
     */
    private final float baseWidth;
    private final float baseHeight;
    /**
     * Taken from the shape group's originX and originY and multiplied into the path scale in
     * updateShapeBounds.
     */
    private final float scaleX;
    private final float scaleY;

    /**
     * Only pinching changes it, clamped to 0.5..3; the crop window is the fit size divided by it,
     * so a larger value shows a smaller part of the image.
     */
    private float zoom = 1;
    private int orientation;
    private boolean mirrored;
    private boolean enabled;
    private boolean pinching;
    /**
     * Half of the accumulated finger movement in screen pixels, divided by panScale in
     * createCookie.
     */
    private float panX;
    private float panY;
    /**
     * Largest rectangle with the aspect ratio of shapeBounds that fits inside the image, in image
     * pixels, set by setImageSize.
     */
    private float fitWidth;
    private float fitHeight;
    private float imageWidth;
    private float imageHeight;
    /**
     * Set when a finger lifts, so the next single-finger move re-anchors touchPoint instead of
     * jumping by the distance to the remaining finger.
     */
    private boolean anchorPending;
    /**
     * Degrees applied last in updateDrawMatrix around center; set only by updateFromMatrix.
     */
    private float rotation;
    private PhotoPath photoPath;
    private RotationInfo photoInfo;

    private final PointF center = new PointF();
    private final TouchPoint touchPoint = new TouchPoint();
    /**
     * Visible window of the image in image pixels; viewRect is its float copy, which the matrix
     * reads.
     */
    private final Rect cropRect = new Rect();
    private final RectF viewRect = new RectF();
    private final Matrix drawMatrix = new Matrix();
    private final Matrix sourceMatrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    private Bitmap bitmap;

    @SuppressWarnings("ConstantConditions")
    PipImageEditor(SvgPicture pip, ShapeLayer layer, RectF boundRect) {
        shapePath = ((PathElement) layer.getElement()).getPath();
        clipPath = new Path();

        shapeBounds = new RectF();
        LayeredShape shape = pip.getShapeGroup();
        baseWidth = shape.getWidth();
        baseHeight = shape.getHeight();
        scaleX = shape.originX;
        scaleY = shape.originY;
        updateShapeBounds(boundRect.left, boundRect.top, boundRect.width(), boundRect.height());
    }

    /**
     * Scales the layer path by bound size over base size, times scaleX and scaleY, then moves it
     * to x,y; base width 100 and bound width 300 with scaleX 1 triples the path horizontally.
     * clipPath is reset first so repeated calls do not stack paths, and center is fixed here for
     * the later rotation.
     */
    private void updateShapeBounds(float x, float y, float w, float h) {
        float sx = w / baseWidth;
        float sy = h / baseHeight;
        Matrix m = new Matrix();

        m.preScale(sx * scaleX, sy * scaleY);
        m.postTranslate(x, y);
        clipPath.reset();

        clipPath.addPath(shapePath, m);
        clipPath.computeBounds(shapeBounds, true);
        center.x = shapeBounds.centerX();
        center.y = shapeBounds.centerY();
    }

    private void clampCropRect(int dw, int dh) {
        // The offset is halved: a drag delta of 10 moves the window by 5, and resetCropRect's
        // slack of 400 becomes 200, which centres the window.
        dw /= 2;
        dh /= 2;
        cropRect.offset(dw, dh);
        int cropW = cropRect.width();
        int cropH = cropRect.height();
        int minX = 0;
        int minY = 0;
        int maxX = (int) imageWidth;
        int maxY = (int) imageHeight;
        // when zoomed out, let the crop rect extend past the image by its overflow
        if (zoom < 1) {
            if (cropW > maxX) {
                // With an image 1000 wide and a window 1200 wide, the overflow of 200 lets the
                // left edge range from -200 and the right edge up to 1200.
                int overflow = cropW - maxX;
                minX -= overflow;
                maxX += overflow;
            }
            if (cropH > maxY) {
                int overflow = cropH - maxY;
                maxY += overflow;
                minY -= overflow;
            }
        }
        int o = orientation % 180;

        // Each edge is pushed back while width and height are kept; the right and bottom checks
        // run last, so a window still wider than the allowed range ends flush with the far edge.
        if (cropRect.left < minX) {
            cropRect.left = minX;
            cropRect.right = minX + cropW;
        }
        if (cropRect.top < minY) {
            cropRect.top = minY;
            cropRect.bottom = minY + cropH;
        }

        if (cropRect.right > maxX) {
            cropRect.right = maxX;
            cropRect.left = maxX - cropW;
        }
        if (cropRect.bottom > maxY) {
            cropRect.bottom = maxY;
            cropRect.top = maxY - cropH;
        }

        // viewRect must follow every crop change because updateDrawMatrix reads only viewRect.
        viewRect.set(cropRect);
        updateDrawMatrix();
    }

    /**
     * Resizes the window to fit size over zoom around (cx, cy); fitWidth 600 gives width 300 at
     * zoom 2 and 1200 at zoom 0.5. Width is the difference of truncated edges, as in
     * resetCropRect.
     */
    private void centerCropRect(int cx, int cy) {
        int newLeft = (int) ((fitWidth - fitWidth / zoom) / 2f);
        int newTop = (int) ((fitHeight - fitHeight / zoom) / 2f);

        int newRight = (int) (fitWidth / zoom) + newLeft;
        int newBottom = (int) (fitHeight / zoom) + newTop;

        int newW = newRight - newLeft;
        int newH = newBottom - newTop;

        cropRect.left = cx - newW / 2;
        cropRect.top = cy - newH / 2;
        cropRect.right = cropRect.left + newW;
        cropRect.bottom = cropRect.top + newH;

        viewRect.set(cropRect);
        clampCropRect(0, 0);
    }

    /**
     * Places a window of fit size over zoom at an offset from the origin, then lets clampCropRect
     * shift it by half the slack between image and fit size; image width 1000, fit 600 and zoom 1
     * turn 0..600 into 200..800, centred.
     */
    private void resetCropRect() {
        int offX = (int) ((fitWidth - fitWidth / zoom) / 2f);
        int offY = (int) ((fitHeight - fitHeight / zoom) / 2f);

        int newLeft = offX;
        int newTop = offY;
        int newRight = (int) (fitWidth / zoom) + offX;
        int newBottom = (int) (fitHeight / zoom) + offY;

        cropRect.set(newLeft, newTop, newRight, newBottom);
        clampCropRect((int) Math.abs(imageWidth - fitWidth), (int) Math.abs(imageHeight - fitHeight));
    }

    /**
     * Maps viewRect onto shapeBounds keeping aspect ratio and centring it, then mirrors and
     * applies orientation about the centre of shapeBounds, and finally rotation about the centre
     * stored by updateShapeBounds. Post-multiplication means mirroring happens before the
     * orientation turn. setOrientation and setMirrored take effect only when this runs, that is on
     * the next crop change.
     */
    private void updateDrawMatrix() {
        sourceMatrix.reset();
        sourceMatrix.setRectToRect(viewRect, shapeBounds, Matrix.ScaleToFit.CENTER);
        drawMatrix.set(sourceMatrix);

        if (mirrored) {
            drawMatrix.postScale(-1, 1, shapeBounds.centerX(), shapeBounds.centerY());
        }

        drawMatrix.postRotate(orientation, shapeBounds.centerX(), shapeBounds.centerY());
        drawMatrix.postRotate(rotation, center.x, center.y);
    }

    /**
     * Nothing is drawn when settingBitmap is null or recycled, even if an own bitmap is set;
     * otherwise the own bitmap takes precedence. save and restore keep the clip from affecting
     * later drawing on the canvas.
     */
    void draw(Canvas canvas, Bitmap settingBitmap) {
        if (settingBitmap == null || settingBitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.clipPath(clipPath);
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, drawMatrix, paint);
        } else {
            canvas.drawBitmap(settingBitmap, drawMatrix, paint);
        }
        canvas.restore();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Path getClipPath() {
        return clipPath;
    }

    public PhotoPath getPhotoPath() {
        return photoPath;
    }

    float getBaseHeight() {
        return baseHeight;
    }

    float getBaseWidth() {
        return baseWidth;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Always returns true, so every gesture delivered here is consumed.
     */
    public boolean onTouchEvent(MotionEvent event) {
        int me = event.getActionMasked();
        switch (me) {
            case MotionEvent.ACTION_DOWN: {
                touchPoint.setFirst(event.getX(0), event.getY(0));
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (pinching && event.getPointerCount() == 2) {
                    float x1 = event.getX(0);
                    float y1 = event.getY(0);
                    float x2 = event.getX(1);
                    float y2 = event.getY(1);
                    // Ratio of the current finger spread to the spread stored at the previous
                    // event, so each move changes zoom incrementally.
                    float dist = (float) (Vec2.hypot((x1 - x2), (y1 - y2)) / touchPoint.distance());
                    // Only a quarter of the change is applied: ratio 1.2 at zoom 1 gives 1.05.
                    float newScale = zoom + (dist - 1f) * 0.25f;
                    if (newScale < 0.5f) {
                        zoom = 0.5f;
                    } else {
                        zoom = Math.min(newScale, 3f);
                    }

                    touchPoint.setFirst(x1, y1);
                    touchPoint.setSecond(x2, y2);

                    // Resizing around the window's current centre keeps the same image point in
                    // the middle of the shape.
                    centerCropRect(cropRect.centerX(), cropRect.centerY());
                } else {
                    int dx;
                    int dy;

                    float x = event.getX(0);
                    float y = event.getY(0);

                    if (anchorPending) {
                        anchorPending = false;
                        touchPoint.setFirst(x, y);
                    }

                    // for a photo with swapped sides the drag axes are exchanged
                    if (photoInfo != null && photoInfo.isSwapped()) {
                        // The sign of the angle decides which way the exchanged axes run.
                        if (photoInfo.getAngle() > 0) {
                            dx = (int) (touchPoint.y - y);
                            dy = (int) (x - touchPoint.x);
                        } else {
                            dx = (int) (y - touchPoint.y);
                            dy = (int) (touchPoint.x - x);
                        }
                    } else {
                        // Delta is previous minus current, so the window moves against the finger
                        // and the image appears to follow it.
                        dx = (int) (touchPoint.x - x);
                        dy = (int) (touchPoint.y - y);
                    }

                    // Zoomed out, the delta is scaled by 2/zoom before clampCropRect halves it: at
                    // zoom 0.5 a 10 pixel drag becomes 40 and moves the window 20.
                    if (zoom < 1) {
                        dx = (int) (dx * 2 / zoom);
                        dy = (int) (dy * 2 / zoom);
                    }

                    // Pan uses the raw screen deltas, not the exchanged axes.
                    panX += (x - touchPoint.x) / 2f;
                    panY += (y - touchPoint.y) / 2f;
                    clampCropRect(dx, dy);

                    touchPoint.setFirst(x, y);
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                if (event.getPointerCount() > 1) {
                    pinching = true;
                    touchPoint.setSecond(event.getX(1), event.getY(1));
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                pinching = false;
                anchorPending = true;
                break;
            }
        }

        return true;
    }

    /**
     * The previous own bitmap is recycled, so callers must not keep drawing it; the new size
     * recomputes the fit and resets the crop.
     */
    public void setBitmap(Bitmap bitmap) {
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }

        this.bitmap = bitmap;
        setImageSize(bitmap.getWidth(), bitmap.getHeight());
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * atan2 of the skew and scale entries yields the negative of the matrix rotation, so rotation
     * equals that rotation: a matrix turned 30 degrees gives sr -30 and rotation 30. shapeBounds
     * becomes the bounds of a copy of clipPath turned back by that angle; clipPath and drawMatrix
     * are left unchanged here.
     */
    void updateFromMatrix(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        // radians to degrees
        float sr = (float) (Math.atan2(v[Matrix.MSKEW_X], v[Matrix.MSCALE_X]) * 57.29577951308232);
        rotation = -sr;

        Matrix rotateMatrix = new Matrix();
        rotateMatrix.postRotate(sr, shapeBounds.centerX(), shapeBounds.centerY());

        Path path = new Path(clipPath);
        path.transform(rotateMatrix);

        path.computeBounds(shapeBounds, true);
    }

    /**
     * The orientation info looked up here decides whether drags exchange their axes.
     */
    public void setPhotoPath(PhotoPath photoPath) {
        this.photoPath = photoPath;
        this.photoInfo = OrientationUtils.getOrientationInfo(photoPath);
    }

    /**
     * Normalises the crop window to fractions of the image. For orientations that are not a
     * multiple of 180, width and height are swapped and the window is shifted by half their
     * difference: a 1000x600 image at 90 degrees shifts it by -200 horizontally and +200
     * vertically, then divides by 600 and 1000.
     */
    public PIPEffectCookie.LayerPlacement createCookie(float panScale, float photoScale) {
        float ww = imageWidth;
        float wh = imageHeight;

        Rect cookieCropRect = new Rect(cropRect);

        if (orientation % 180 != 0) {
            ww = imageHeight;
            wh = imageWidth;
            int dx = (int) (imageHeight - imageWidth) / 2;
            int dy = -(int) (imageHeight - imageWidth) / 2;
            cookieCropRect.offset(dx, dy);
        }

        float cropX = (float) cookieCropRect.left / ww;
        float cropY = (float) cookieCropRect.top / wh;
        float cropX2 = (float) cookieCropRect.right / ww;
        float cropY2 = (float) cookieCropRect.bottom / wh;

        // Pan is divided by panScale; photoScale and the photo path pass through unchanged.
        return new PIPEffectCookie.LayerPlacement(cropX, cropY, cropX2, cropY2, panX / panScale, panY / panScale, photoScale, photoPath);
    }

    /**
     * Picks the scale that makes the shape-proportioned rectangle as large as possible inside the
     * image: a 200x100 shape in a 1000x1000 image is relatively wider, so scale is 5 and the fit
     * is 1000x500.
     */
    public void setImageSize(float imageW, float imageH) {
        float scale;

        float w = shapeBounds.width();
        float h = shapeBounds.height();

        if (w / h >= imageW / imageH) {
            scale = imageW / w;
        } else {
            scale = imageH / h;
        }

        imageWidth = imageW;
        imageHeight = imageH;

        fitWidth = w * scale;
        fitHeight = h * scale;
        // Capping at the image size absorbs float rounding, so the fit never exceeds the image.
        if (fitWidth > imageWidth) {
            fitWidth = imageWidth;
        }
        if (fitHeight > imageHeight) {
            fitHeight = imageHeight;
        }

        resetCropRect();
    }
}
