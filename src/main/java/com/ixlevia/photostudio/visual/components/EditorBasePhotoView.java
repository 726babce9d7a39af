/*
 * An image view that fits a bitmap inside its bounds with a scale-and-translate matrix it builds
 * itself, lets one finger pan the image when it is larger than the view, and offers a compare
 * preview that cycles through the edited result, the original photo and a half-and-half split.
 * Bitmaps arrive through setBitmap, which waits for layout and then runs setBitmapInternal,
 * updateFitScale and updateLayoutIfNeeded in turn. updateLayoutIfNeeded derives the scaled size,
 * edges and matrix from scale, centerX and centerY. The preview modes overwrite the current
 * bitmap's pixels in place and keep the result in savedPixels until restoreResultPixels writes it
 * back. onDraw stacks the shadow, the image, the compare icon, the overlay and the color picker,
 * in that order.
 */
package com.ixlevia.photostudio.visual.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.BitmapCache;
import com.ixlevia.photostudio.utils.BitmapUtils;
import com.ixlevia.photostudio.utils.PhotoHolder;
import com.ixlevia.photostudio.utils.SystemUtils;

import app.core.Lib;
import callbacks.ViewScaleListener;

public class EditorBasePhotoView extends AppCompatImageView {
    /**
     * Factor from bitmap pixels to view pixels. A value of -1 means not computed yet, and
     * updateFitScale then replaces it with minScale.
     */
    protected float scale = -1;
    /**
     * Bitmap size times scale, set by updateBounds and used for panning limits, icon placement and
     * the matrix translation.
     */
    protected float scaledWidth;
    protected float scaledHeight;
    
    /**
     * Image center in view coordinates. Panning moves it, and -1 makes the next setBitmapInternal
     * recenter the image.
     */
    protected float centerX = -1;
    protected float centerY = -1;
    /**
     * Center recorded by resetCenter the first time it is positive, or when a caller asks for it.
     */
    protected float fitCenterX = -1;
    protected float fitCenterY = -1;
    /**
     * imageTop is set to centerY plus half the scaled height, so it holds the lower edge in view
     * coordinates; updateImageRect depends on that. A value of -1 means no layout yet, and
     * drawShadow then skips.
     */
    protected float imageLeft = -1;
    protected float imageTop = -1;

    /**
     * Uniform scale that fits the whole bitmap inside the view. updateFitScale never leaves scale
     * below it.
     */
    protected float minScale;
    
    protected int bitmapWidth, bitmapHeight;

    /**
     * Together with compareEnabled, this decides whether the compare icon is drawn and whether a
     * tap on it switches the preview.
     */
    protected boolean modified;

    /**
     * True from a one-finger down (not on the icon) until a pointer lifts; ACTION_MOVE pans only
     * while it is set.
     */
    protected boolean dragging;
    
    /**
     * Forces updateLayoutIfNeeded to recompute even when the scaled size already matches, for
     * example after a pan that moved only the center.
     */
    private boolean sizeChanged;

    /**
     * Last touch position used for panning deltas; -1 on both axes means no touch is in progress.
     */
    private final Point lastTouchPoint = new Point();
    
    protected Matrix imageMatrix;

    protected RectF imageBounds;
    
    private final Rect textBounds;
    private final Paint bitmapPaint;
    private final TextPaint textPaint;

    private ViewScaleListener viewScaleListener;
    private int lastMeasuredWidth;
    private int lastMeasuredHeight;
    private final int iconSize, iconMarginValue;

    protected WatermarkDrawer overlayRenderer;

    protected ColorPicker colorPickerController;
    
    private final Rect iconBounds;
    private final Drawable originalIcon, separateIcon, resultIcon;

    protected PreviewState previewState = PreviewState.RESULT;
    protected boolean compareEnabled = true;
    /**
     * Result pixels saved while the original or the split is on screen; null means the result
     * itself is showing.
     */
    private int[] savedPixels;

    // shown while no bitmap is set
    private Bitmap emptyBitmap;
    private Bitmap shadowBitmap;
    private final String loadingText;
    
    /**
     * Kept in a field so onDetachedFromWindow can remove the same listener instance that the
     * constructor added.
     */
    protected View.OnLayoutChangeListener layoutListener = (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> onLayoutChanged(view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);

    public EditorBasePhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorBasePhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imageBounds = new RectF();
        overlayRenderer = new WatermarkDrawer();
        colorPickerController = new ColorPicker();
        imageMatrix = new Matrix();
        final Resources r = getResources();
        super.setBackgroundColor(SystemUtils.resolveThemeAttribute(context, R.attr.colorPrimaryDark));
        textBounds = new Rect();
        lastTouchPoint.x = -1;
        lastTouchPoint.y = -1;

        textPaint = new TextPaint();
        textPaint.setColor(r.getColor(R.color.percents));
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.loading_text_size));

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setAntiAlias(true);

        iconSize = getResources().getDimensionPixelSize(R.dimen.preview_original_icon_size);
        iconMarginValue = getResources().getDimensionPixelSize(R.dimen.preview_original_icon_size);
        iconBounds = new Rect();
        originalIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_preview_dark);
        separateIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_preview_half);
        resultIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_preview_light);

        // Placeholder image and shadow are decoded once here; onDetachedFromWindow recycles them
        // and sets them to null, and nothing shown loads them again.
        emptyBitmap = BitmapCache.decodeBitmap(r, R.drawable.pic_empty);
        shadowBitmap = BitmapCache.decodeBitmap(r, R.drawable.shadow);
        loadingText = r.getString(R.string.loading);

        // MATRIX scale type makes the image follow the matrix passed to setImageMatrix in
        // updateMatrix.
        setScaleType(ScaleType.MATRIX);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        addOnLayoutChangeListener(layoutListener);
    }

    /**
     * Runs the task now if the view has been laid out and no layout is pending; otherwise it runs
     * after the next layout, so getWidth and getHeight are valid when the task reads them.
     */
    static void runWhenLaidOut(View v, Runnable runnable) {
        if (ViewCompat.isLaidOut(v) && !v.isLayoutRequested()) {
            runnable.run();
        } else {
            runOnNextLayout(v, runnable);
        }
    }

    /**
     * The listener removes itself before running, so the task runs only once, on the first layout
     * change.
     */
    private static void runOnNextLayout(View v, Runnable runnable) {
        v.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v2, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                v.removeOnLayoutChangeListener(this);
                runnable.run();
            }
        });
    }

    public void setDrawImageShadow(boolean value) {
    }

    /**
     * Scales the shadow evenly so its width matches the image's scaled width. For example, a 100
     * px wide shadow under a 500 px wide image is drawn at 5x, starting from (imageLeft,
     * imageTop).
     */
    private void drawShadow(Canvas canvas) {
        if (shadowBitmap == null || shadowBitmap.isRecycled() || imageLeft == -1) {
            return;
        }

        final float scale = scaledWidth / shadowBitmap.getWidth();

        canvas.save();
        canvas.translate(imageLeft, imageTop);
        canvas.scale(scale, scale);
        canvas.drawBitmap(shadowBitmap, 0, 0, bitmapPaint);
        canvas.restore();
    }
    
    /**
     * The offset given to the overlay is the image's top-left corner in view coordinates, the same
     * translation that updateMatrix applies.
     */
    private void drawOverlay(Canvas canvas) {
        if (overlayRenderer.isEnabled()) {
            overlayRenderer.setOffset(centerX - scaledWidth / 2, centerY - scaledHeight / 2);
            overlayRenderer.setScale(scale);
            overlayRenderer.setAnchor(bitmapWidth, bitmapHeight);
            overlayRenderer.draw(canvas);
        }
    }

    private void postSetBitmap(Bitmap bitmap) {
        setBitmap(bitmap);
    }

    /**
     * Reacts only when the right or bottom edge moves; onMeasureChanged then checks whether the
     * measured size really changed.
     */
    private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (bottom != oldBottom || right != oldRight) {
            onMeasureChanged();
        }
    }

    private void applyBitmap(Bitmap bitmap) {
        setBitmapInternal(bitmap, false);
    }

    /**
     * Geometry counts as stale when sizeChanged is set or when the scaled size no longer equals
     * the bitmap size times scale. With a shadow, the stored edges are also compared against the
     * current center. Bounds must be computed first, because the rect and the matrix read
     * scaledWidth and imageLeft.
     */
    private void updateLayoutIfNeeded() {
        // layout new bitmap
        if (sizeChanged
                || Float.compare(scaledWidth, (bitmapWidth * scale)) != 0
                || Float.compare(scaledHeight, (bitmapHeight * scale)) != 0
                || shadowBitmap != null &&
                (Float.compare(imageLeft, centerX - bitmapWidth * scale / 2f) != 0
                || Float.compare(imageTop, centerY + bitmapHeight * scale / 2f) != 0)) {

            // update view size
            updateBounds();
            updateImageRect();
            // update matrix transform
            updateMatrix();

            sizeChanged = false;
            if (viewScaleListener != null) {
                viewScaleListener.onImageBoundsChanged();
            }
        }
    }

    /**
     * Does nothing when no pixels are saved. Otherwise it returns to RESULT and writes the saved
     * array back into the current bitmap, which must still be non-null and the same size.
     * postInvalidate lets this run from any thread.
     */
    public void restoreResultPixels() {
        if (savedPixels != null) {
            previewState = PreviewState.RESULT;
            Bitmap bitmap = getCurrBitmap();
            bitmap.setPixels(savedPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            savedPixels = null;
            postInvalidate();
        }
    }

    /**
     * Ignores a null bitmap. If the center is unset, or resetScale is true, it recenters and sets
     * scale to -1 so updateFitScale refits. Passing the same instance again only refits. A
     * different bitmap clears savedPixels and records whether its size changed. It then either
     * copies pixels into the old bitmap, when that bitmap is mutable and the same size, or
     * recycles the old bitmap and installs the new one.
     */
    public void setBitmapInternal(Bitmap bitmap, boolean resetScale) {
        if (bitmap == null) {
            return;
        }

        Bitmap bmp = getCurrBitmap();
        // first set view center
        if (centerX == -1 || centerY == -1 || resetScale) {
            centerImage();
            scale = -1; // reset scale
        }

        if (bitmap != bmp) {
            savedPixels = null;

            if (bitmapHeight == bitmap.getHeight() &&
                    bitmapWidth == bitmap.getWidth()) {
                sizeChanged = false;
            } else {
                sizeChanged = true;
                bitmapHeight = bitmap.getHeight();
                bitmapWidth = bitmap.getWidth();
            }
            
            if (bmp != null && !bmp.isRecycled()) {
                if (bmp.getWidth() == bitmap.getWidth() && bmp.getHeight() == bitmap.getHeight() && bmp.isMutable()) {
                    // just copy pixels - fast way
                    BitmapUtils.copyPixels(bitmap, bmp, null);
                } else {
                    if (!bmp.isRecycled()) {
                        bmp.recycle();
                    }

                    super.setImageBitmap(bitmap);
                }
            } else {
                super.setImageBitmap(bitmap);
            }

            // Refit comes before layout because updateLayoutIfNeeded reads scale.
            updateFitScale();
            updateLayoutIfNeeded();
            invalidate();
            
        } else {

            updateFitScale();
        }

        // getSafeBitmap also resets the preview state to RESULT before the overlay is prepared for
        // the bitmap width.
        Bitmap safeBitmap = getSafeBitmap();
        overlayRenderer.prepare(safeBitmap.getWidth());
    }

    /**
     * Advances in declaration order and wraps around. From RESULT, ordinal 2 + 1 = 3 reaches
     * values().length, so the next state is SEPARATE. Leaving SEPARATE or RESULT stops any drag in
     * progress.
     */
    protected void switchPreviewState() {
        int nextIndex = previewState.ordinal() + 1;
        if (nextIndex >= PreviewState.values().length)
            nextIndex = 0;
        previewState = PreviewState.values()[nextIndex];
        switch (previewState) {
            case SEPARATE:
                showSeparate();
                dragging = false;
                break;
            case ORIGINAL:
                showOriginal();
                break;
            case RESULT:
                dragging = false;
                restoreResultPixels();
                break;
        }

        invalidate();
    }

    /**
     * Scaling first, then translating, puts the scaled image's top-left corner at the center minus
     * half the scaled size. Example: a 1000x800 bitmap at scale 0.5 with center (300,400) scales
     * to 500x400 and is translated by (50,200). updateBounds must run first so scaledWidth is
     * current.
     */
    protected void updateMatrix() {
        imageMatrix.reset();
        imageMatrix.preScale(scale, scale);
        imageMatrix.postTranslate(centerX - scaledWidth / 2f, centerY - scaledHeight / 2f);
        setImageMatrix(imageMatrix);
    }

    protected void updateBounds() {
        scaledWidth = bitmapWidth * scale;
        scaledHeight = bitmapHeight * scale;

        imageLeft = centerX - scaledWidth / 2f;
        imageTop = centerY + scaledHeight / 2f;
    }

    /**
     * Edges are truncated toward zero when cast to int.
     */
    public Rect getBounds() {
        return new Rect(
                (int) (centerX - scaledWidth / 2),
                (int) (centerY - scaledHeight / 2),
                (int) (centerX + scaledWidth / 2),
                (int) (centerY + scaledHeight / 2)
        );
    }

    public int getColor() {
        return colorPickerController.getSelectedColor();
    }

    /**
     * Returns null when no drawable is set; the cast assumes any drawable set here is a
     * BitmapDrawable.
     */
    public Bitmap getCurrBitmap() {
        BitmapDrawable d = (BitmapDrawable) getDrawable();
        return d == null ? null : d.getBitmap();
    }

    /**
     * If the original is showing, the result is written back first so callers get the edited
     * pixels.
     */
    public Bitmap getImageBitmap() {
        if (previewState == PreviewState.ORIGINAL)
            restoreResultPixels();
        return getCurrBitmap();
    }

    public RectF getImageBounds() {
        return new RectF(imageBounds);
    }

    public int getImageHeight() {
        return (int) scaledHeight;
    }

    public int getImageWidth() {
        return (int) scaledWidth;
    }

    /**
     * Returns the result bitmap whatever the preview state. If that bitmap was recycled, a clone
     * from BitmapCache is installed through setBitmap: directly on the main thread, or posted to
     * it from any other thread. setBitmap itself waits for layout.
     */
    public Bitmap getSafeBitmap() {
        if (previewState == PreviewState.SEPARATE)
            restoreResultPixels();
        Bitmap imageBitmap = getImageBitmap();
        if (imageBitmap.isRecycled()) {
            imageBitmap = BitmapCache.getClonedBitmap();

            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                final Bitmap bitmap = imageBitmap;
                post(() -> postSetBitmap(bitmap));
            } else {
                setBitmap(imageBitmap);
            }
        }

        previewState = PreviewState.RESULT;

        return imageBitmap;
    }

    /**
     * The icon's left edge is the image's right edge minus iconSize, clamped to the display width.
     * In landscape it is also held before maxLeft. Its top sits half an icon below the image top,
     * but never above 0. Example: centerX 540, scaledWidth 900, iconSize 48 on a 1080 px display
     * gives 990, which is not past the display width, so left is 942.
     */
    protected void drawPreviewIcon(Canvas canvas) {
        // if currently color picker tool is running don't draw icons
        if (colorPickerController.isActive())
            return;
        int left = (int) (centerX + scaledWidth / 2 > getResources().getDisplayMetrics().widthPixels ? getResources().getDisplayMetrics().widthPixels - iconSize : (centerX + scaledWidth / 2 - iconSize));
        if (Lib.isLandscapeScreen()) {
            final int maxLeft = getWidth() - 2 * iconMarginValue;
            if (left >= maxLeft) {
                if (Lib.isTablet()) {
                    left = maxLeft - iconSize;
                } else {
                    left = maxLeft;
                }
            }
        }
        int iconTop = (int) ((centerY - scaledHeight / 2) + iconSize / 2);

        if (iconTop < 0)
            iconTop = 0;

        // isIconHit tests against these stored bounds, so the tap area always matches the icon
        // drawn last.
        iconBounds.set(left, iconTop, left + iconSize, iconTop + iconSize);
        switch (previewState) {
            case SEPARATE:
                separateIcon.setBounds(iconBounds);
                separateIcon.draw(canvas);
                break;
            case ORIGINAL:
                originalIcon.setBounds(iconBounds);
                originalIcon.draw(canvas);
                break;
            case RESULT:
                resultIcon.setBounds(iconBounds);
                resultIcon.draw(canvas);
                break;
        }
    }

    /**
     * imageTop holds the lower edge, so the top is found by subtracting the scaled height.
     */
    protected void updateImageRect() {
        imageBounds.right = (imageBounds.left = imageLeft) + scaledWidth;
        imageBounds.top = imageTop - scaledHeight;
        imageBounds.bottom = imageTop;
    }
    
    /**
     * Frees the decoded bitmaps, the overlay and the picker, and removes the layout listener.
     * Afterwards onDraw and drawShadow find both bitmaps null and skip them.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (shadowBitmap != null) {
            shadowBitmap.recycle();
            shadowBitmap = null;
        }

        if (emptyBitmap != null) {
            emptyBitmap.recycle();
            emptyBitmap = null;
        }

        overlayRenderer.release();
        colorPickerController.recycle();
        savedPixels = null;
        removeOnLayoutChangeListener(layoutListener);
        super.onDetachedFromWindow();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getCurrBitmap();
        // Placeholder path: the empty image is centered, and the loading text sits below the
        // view's middle by the image height plus the text's descent. textBounds.right serves as
        // the text width for centering.
        if (bitmap == null || bitmap.isRecycled()) { 
            if (emptyBitmap != null && !emptyBitmap.isRecycled()) {
                textPaint.getTextBounds(loadingText, 0, loadingText.length(), textBounds);
                if (!emptyBitmap.isRecycled()) {
                    canvas.drawBitmap(emptyBitmap, getWidth() / 2f - emptyBitmap.getWidth() / 2f, getHeight() / 2f - emptyBitmap.getHeight() / 2f, null); 
                }
                canvas.drawText(loadingText, getWidth() / 2f - textBounds.right / 2f, (getHeight() >> 1) + emptyBitmap.getHeight() + textBounds.bottom, textPaint);            
            }
            
            return;
        }

        // Shadow goes under the image; icon, overlay and picker go on top of it. A locked picker
        // is not drawn.
        drawShadow(canvas);
        super.onDraw(canvas);
        if (modified && compareEnabled)
            drawPreviewIcon(canvas);
        drawOverlay(canvas);
        if (!colorPickerController.isLocked()) {
            colorPickerController.draw(canvas);
        }
    }
    
    @SuppressLint({ "ClickableViewAccessibility" })
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The color picker gets each event first. Every event is reported as handled, so the whole
        // gesture keeps coming to this view.
        if (colorPickerController.onTouch(this, event)) {
            return true;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (event.getPointerCount() == 1) {
                // A tap on the compare icon switches the preview instead of starting a drag.
                if (modified && compareEnabled && isIconHit((int) event.getX(), (int) event.getY())) {
                    switchPreviewState();
                } else {
                    lastTouchPoint.x = (int) event.getX();
                    lastTouchPoint.y = (int) event.getY();
                    dragging = true;
                }
            } else if (event.getPointerCount() == 2) {
                if (modified && compareEnabled)
                    restoreResultPixels();
                dragging = false;
            }
            break;

        // Any pointer lifting ends the drag and forgets the last point, so a finger left on the
        // screen does not pan until a new down.
        case MotionEvent.ACTION_POINTER_UP:
        case MotionEvent.ACTION_UP:
            lastTouchPoint.x = -1;
            lastTouchPoint.y = -1;
            dragging = false;
            break;

        case MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() == 1 && dragging) {
                // Each axis pans only when the image is larger than the view on that axis, and is
                // clamped so no gap opens between the image edge and the view edge. Example: with
                // view width 1080 and scaled width 2000, centerX stays within [80, 1000].
                if (lastTouchPoint.x != -1 || lastTouchPoint.y != -1) {
                    if (scaledWidth > getWidth()) {
                        centerX += event.getX() - lastTouchPoint.x;
                        // do not allow to drag out of view
                        if (centerX - scaledWidth / 2 > 0) {
                            centerX = scaledWidth / 2;
                        } else if (centerX + scaledWidth / 2 < getWidth()) {
                            centerX = getWidth() - scaledWidth / 2;
                        }
                    }
                    if (scaledHeight > getHeight()) {
                        centerY += event.getY() - lastTouchPoint.y;
                        // do not allow to drag out of view
                        if (centerY - scaledHeight / 2 > 0) {
                            centerY = scaledHeight / 2;
                        } else if (centerY + scaledHeight / 2 < getHeight()) {
                            centerY = getHeight() - scaledHeight / 2;
                        }
                    }
                    // Only the center moved and the scaled size is unchanged, so the flag is what
                    // makes the layout refresh.
                    sizeChanged = true;
                    updateLayoutIfNeeded();
                }
                lastTouchPoint.x = (int) event.getX();
                lastTouchPoint.y = (int) event.getY();
                invalidate();
            }
            break;
        }

        return true;
    }

    protected boolean isIconHit(int x, int y) {
        return iconBounds.contains(x, y);
    }

    /**
     * Defers the bitmap until the view has been laid out, so fitting uses real view dimensions.
     */
    public void setBitmap(Bitmap bitmap) {
        runWhenLaidOut(this, () -> applyBitmap(bitmap));
    }

    public void setColorPickerListener(ColorPicker.ColorPickerListener colorPickerListener) {
        colorPickerController.setListener(colorPickerListener);
    }
    
    public void setModified(boolean value) {
        modified = value;
    }
    
    public void setOnViewScaleChangeListener(ViewScaleListener listener) {
        viewScaleListener = listener;
    }

    public void centerImage() {
        resetCenter(false);
    }

    /**
     * Puts the center at the middle of the view. The fit center is recorded only when both
     * coordinates are positive, so calls before layout (when width is 0) leave it unset.
     */
    public void resetCenter(boolean updateFitCenter) {
        centerX = getWidth() / 2f;
        centerY = getHeight() / 2f;

        // if center was not set yet or this method is
        // called from outside - update initial center
        if (centerX > 0 && centerY > 0 &&
            (fitCenterX == -1 || fitCenterY == -1 || updateFitCenter)) {
            fitCenterX = centerX;
            fitCenterY = centerY;
        }
    }

    /**
     * A zero-sized view sets the center to -1, so the next setBitmapInternal recenters. Otherwise
     * setRectToRect with CENTER gives the uniform fit-inside scale. Example: 4000x3000 into
     * 1080x1920 gives 0.27. scale is raised to it when unset, invalid or smaller. The listener is
     * notified in every case.
     */
    public void updateFitScale() {
        if (getWidth() == 0 || getHeight() == 0) {
            centerX = centerY = -1;
        } else if (getDrawable() != null) {
            // Recorded so onMeasureChanged can tell when the measured size differs.
            lastMeasuredWidth = getMeasuredWidth();
            lastMeasuredHeight = getMeasuredHeight();

            float w = getDrawable().getIntrinsicWidth();
            float h = getDrawable().getIntrinsicHeight();

            RectF src = new RectF(0, 0, w, h);
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            
            // scale to fit image into view
            imageMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

            float[] mVals = new float[9];
            imageMatrix.getValues(mVals);

            minScale = Math.min(mVals[Matrix.MSCALE_X], mVals[Matrix.MSCALE_Y]);
            if (Float.isInfinite(scale) || Float.isNaN(scale) || Float.compare(scale, -1f) == 0 || scale < minScale)
                scale = minScale;
        }
        // report new scale
        if (viewScaleListener != null) {
            viewScaleListener.onScaleChanged(scale);
        }
    }

    /**
     * On a real size change, the fit and the fit center are recomputed and scale is forced to
     * minScale, which drops any zoom. The new layout is then applied at once.
     */
    public void onMeasureChanged() {
        final int currentWidth = getMeasuredWidth();
        final int currentHeight = getMeasuredHeight();
        if (currentWidth != lastMeasuredWidth || currentHeight != lastMeasuredHeight) {
            updateFitScale();
            resetCenter(true);

            scale = minScale; // reset picture scale

            // report new scale
            if (viewScaleListener != null) {
                viewScaleListener.onScaleChanged(scale);
            }

            sizeChanged = true;
            updateLayoutIfNeeded();
            invalidate();
        }
    }

    /**
     * The result is saved only when nothing is saved yet or its size differs, so switching between
     * ORIGINAL and SEPARATE keeps the first saved result. The original photo's pixels then
     * overwrite the current bitmap. That bitmap must be mutable and at least as large as the
     * original, or setPixels throws.
     */
    public void showOriginal() {
        previewState = PreviewState.ORIGINAL;
        Bitmap origBitmap = PhotoHolder.getInstance().getPhoto().getBitmap();
        Bitmap currBitmap = getCurrBitmap();
        int[] pixels = new int[origBitmap.getWidth() * origBitmap.getHeight()];
        if (savedPixels == null || savedPixels.length != currBitmap.getWidth()
                * currBitmap.getHeight()) {
            savedPixels = new int[currBitmap.getWidth() * currBitmap.getHeight()];
            currBitmap.getPixels(savedPixels, 0, currBitmap.getWidth(), 0, 0,
                    currBitmap.getWidth(), currBitmap.getHeight());
        }
        origBitmap.getPixels(pixels, 0, origBitmap.getWidth(), 0, 0,
                origBitmap.getWidth(), origBitmap.getHeight());
        currBitmap.setPixels(pixels, 0, origBitmap.getWidth(), 0, 0,
                origBitmap.getWidth(), origBitmap.getHeight());
        invalidate();
    }

    /**
     * Restores the full result from savedPixels first, then overwrites the left half with the
     * original. Example: an original 1001 px wide fills columns 0 to 499. postInvalidate allows
     * calls from other threads.
     */
    public void showSeparate() {
        previewState = PreviewState.SEPARATE;
        Bitmap origBitmap = PhotoHolder.getInstance().getPhoto().getBitmap();
        Bitmap currBitmap = getCurrBitmap();
        int[] pixels = new int[origBitmap.getWidth() * origBitmap.getHeight()];
        if (savedPixels == null || savedPixels.length != currBitmap.getWidth()
                * currBitmap.getHeight()) {
            savedPixels = new int[currBitmap.getWidth() * currBitmap.getHeight()];
            currBitmap.getPixels(savedPixels, 0, currBitmap.getWidth(), 0, 0,
                    currBitmap.getWidth(), currBitmap.getHeight());
        }
        origBitmap.getPixels(pixels, 0, origBitmap.getWidth(), 0, 0,
                origBitmap.getWidth(), origBitmap.getHeight());
        currBitmap.setPixels(savedPixels, 0, currBitmap.getWidth(), 0, 0,
                currBitmap.getWidth(), currBitmap.getHeight());
        currBitmap.setPixels(pixels, 0, origBitmap.getWidth(), 0, 0,
                origBitmap.getWidth() / 2, origBitmap.getHeight());
        postInvalidate();
    }

    /**
     * Declaration order defines the cycle in switchPreviewState.
     */
    protected enum PreviewState {
        SEPARATE, ORIGINAL, RESULT
    }
}
