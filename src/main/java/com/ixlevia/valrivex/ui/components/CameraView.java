/*
 * Shows a live camera preview on a SurfaceView using the android.hardware.Camera API. Each preview
 * frame is passed through a filter into bitmaps and drawn as a pannable, zoomable background under
 * a picture-in-picture effect, with an optional grid and watermark. Surface callbacks open the
 * camera and call startPreview, which sets the camera parameters, computes the on-screen geometry
 * in updateTransform, allocates the frame buffers and then registers this view for preview frames.
 * The shutter either copies the current preview bitmap or takes a full picture after autofocus,
 * and then saves it on a single-thread executor before handing WorkManager input data to the
 * activity. The isRestarting flag pauses drawing and frame work while the ratio changes, and
 * pendingCookie carries effect state across camera switches and restored instance state.
 */
package com.ixlevia.valrivex.ui.components;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.work.Data;

import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.BitmapUtils;
import com.ixlevia.photostudio.utils.AndroidVersionChecks;
import com.ixlevia.photostudio.utils.FileIOTools;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.algorithms.BlurFilter;
import com.ixlevia.valrivex.algorithms.FilterFactory;
import com.ixlevia.valrivex.core.App;
import com.ixlevia.valrivex.data.PIPEffectCookie;
import com.ixlevia.valrivex.data.PreviewCookies;
import com.ixlevia.valrivex.utils.worker.FinalSaveWorker;

import app.config.ConfigPreferences;
import app.core.Lib;
import app.editor.CameraUtils;
import app.editor.EffectsRegistry;
import app.editor.TaskRunner;
import app.editor.Vec2;
import app.editor.WatermarkUtils;

import editor.BaseEditorFragment;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import listeners.CameraActivityCallback;
import listeners.CameraStateListener;
import listeners.FocusReadyListener;

import analytics.AnalyticsLogger;

import logging.Logger;

/**
 * The view acts as the surface lifecycle listener, the JPEG result callback and the per-frame
 * preview callback for the camera it opens.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PictureCallback, Camera.PreviewCallback {
    private int gridStrokeWidth;
    private Camera camera;
    /**
     * Set in setUpPreviewSize in the sensor's landscape orientation, so its width is the long
     * side; updateTransform compares the view width against its height for this reason.
     */
    private Camera.Size cameraPreviewSize;
    private SurfaceHolder surfaceHolder;
    /**
     * Copied into animRect by flashFeedback; nothing else in this class writes it after
     * construction.
     */
    private RectF viewRect;
    /**
     * Scratch rect for mapping the preview bounds through previewMatrix in updateTransform.
     */
    private RectF sourceRect;
    /**
     * Scratch rect that clampPan reuses on every call.
     */
    private RectF tempRect;
    /**
     * Area of the view in view pixels where the preview appears; it clips drawing, bounds touches
     * and sizes the effect.
     */
    private RectF previewRect;
    /**
     * Maps preview-bitmap pixels to view coordinates, including the mirroring, rotation, scaling
     * and centering built in updateTransform.
     */
    private Matrix previewMatrix;
    /**
     * Scratch matrix for clampPan.
     */
    private Matrix cookieMatrix;
    /**
     * Copy of previewMatrix whose origin is the top of previewRect. A non-null value tells
     * setPipEffect and applyCookie that the geometry has been computed at least once.
     */
    private Matrix finalMatrix;
    /**
     * Both frame bitmaps have the preview size: previewBitmap receives processYuvFrame output, and
     * blurBitmap is the output target the filter was created with.
     */
    private Bitmap previewBitmap;
    private Bitmap blurBitmap;
    private Bitmap watermarkBitmap;
    private Rect watermarkBounds;
    private TextPaint watermarkPaint;
    private boolean drawWatermark;
    private boolean isGridEnabled;
    private float fitScale;
    private boolean isFrontCamera;
    /**
     * True on screens of at most 640*480 pixels; it forces a 640x480, 4:3 preview in
     * getDesiredPreviewSize.
     */
    private boolean useLowResPreview;
    /**
     * Set by onPreviewFrame and cleared by startPreview or a processing error; onDraw draws frame
     * content only while it is true.
     */
    private boolean hasFrame;
    private boolean isZooming = false;
    /**
     * Set after a second finger lifts, so that the next single-finger move re-anchors the last
     * point instead of panning by the jump between fingers.
     */
    private boolean needsPanInit = false;
    /**
     * True only between a successful startPreview and surfaceDestroyed; onShutter ignores presses
     * while it is false.
     */
    private boolean isPreviewReady;
    private boolean isRestarting = false;
    private BaseEditorFragment touchHelper = new BaseEditorFragment();
    private Paint paint;
    private BlurFilter blurFilter;
    /**
     * NaN means the slider has never set a radius, and allocateBuffers then keeps the new filter's
     * own radius.
     */
    private float blurRadius = Float.NaN;
    private int filterId = 0;
    private PreviewCookies previewCookies;
    /**
     * Runs photo saves and the 5 s autofocus fallback. onDetachedFromWindow shuts it down and
     * onAttachedToWindow replaces it.
     */
    private ScheduledExecutorService executor;
    /**
     * Latched on ACTION_DOWN and cleared on ACTION_UP, so a whole gesture that starts outside
     * previewRect is ignored.
     */
    private boolean touchOutside = false;
    private int pipEffectId;
    /**
     * Stays null when the CAMERA_SILENT preference is set, which makes onShutter skip the sound.
     */
    private TaskRunner shutterSound;

    private PreferPreviewSize previewRatio;
    private int toolbarHeight;
    private CameraStateListener cameraListener;
    private CameraActivityCallback activityCallback;
    private FocusReadyListener focusListener;
    private PipEffectHolder effectRenderer;
    /**
     * Rotation returned by CameraUtils when the camera opens. It rotates the preview matrix and is
     * passed to the effect and to the save task.
     */
    private int displayRotation;
    private RectF animRect;
    /**
     * Effect state to restore at the next updateTransform(true). Only setPipEffect clears it, so
     * applyCookie re-applies it on every transform until then.
     */
    private PIPEffectCookie pendingCookie;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Outside edit mode the context must be an Activity because of the cast below; each listener
     * role is picked up only if the context implements that interface.
     */
    private void init() {
        if (getContext() instanceof CameraStateListener) {
            cameraListener = (CameraStateListener) getContext();
        }
        if (getContext() instanceof CameraActivityCallback) {
            activityCallback = (CameraActivityCallback) getContext();
        }
        if (getContext() instanceof FocusReadyListener) {
            focusListener = (FocusReadyListener) getContext();
        }

        final ConfigPreferences prefs = App.getPreferences();
        // fromId returns null for an id that matches no constant; if nothing is stored, the
        // default is the 4:3 id.
        previewRatio = PreferPreviewSize.fromId(prefs.getInt("LATEST_RATIO", PreferPreviewSize.RATIO_4_3.id));
        filterId = prefs.getInt("CURRENT_FILTER", 0);
        toolbarHeight = getResources().getDimensionPixelSize(R.dimen.toolbar_size);
        // With no stored effect, a random effect id is chosen at each construction.
        pipEffectId = prefs.getInt("LATEST_PIP", EffectsRegistry.randomEffectId());
        effectRenderer = PipEffectHolder.create(this);

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // Push-buffer surfaces are what the Camera API needed on old Android versions; newer
        // versions ignore this call.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // SurfaceView skips onDraw by default, and all preview content here is drawn in onDraw.
        setWillNotDraw(false);

        executor = Executors.newSingleThreadScheduledExecutor();
        previewCookies = new PreviewCookies();
        tempRect = new RectF();
        sourceRect = new RectF();
        cookieMatrix = new Matrix();
        previewRect = new RectF();
        viewRect = new RectF();

        paint = new Paint();
        gridStrokeWidth = 1;
        paint.setStrokeWidth(gridStrokeWidth);

        if (!isInEditMode()) {
            final Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            // For example, a 480x640 screen gives 307200 pixels, which equals 640*480, so the
            // low-res path is used; a 720x1280 screen does not use it.
            useLowResPreview = dm.widthPixels * dm.heightPixels <= 640 * 480;
        }
        // The view starts fully transparent.
        setAlpha(0.0f);

        if (!AndroidVersionChecks.isHardwareAccelerationSupported()) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void invalidateView() {
        invalidate();
    }

    private void reloadEffect() {
        setPipEffect(pipEffectId);
    }

    /**
     * Copies viewRect into animRect, then redraws now and again 200 ms later.
     */
    private void flashFeedback() {
        if (animRect == null) {
            animRect = new RectF(viewRect);
        } else {
            animRect.set(viewRect);
        }
        postDelayed(() -> invalidateView(), 200);
        invalidate();
    }

    /**
     * Any previous sound object is released first, so repeated calls never hold two at once.
     */
    public void loadShutterSound() {
        if (shutterSound != null) {
            shutterSound.release();
            shutterSound = null;
        }

        if (!App.getPreferences().getBoolean("CAMERA_SILENT")) {
            shutterSound = new TaskRunner();
        }
    }

    public void releaseShutterSound() {
        if (shutterSound != null) {
            shutterSound.release();
            shutterSound = null;
        }
    }

    /**
     * Re-reads the watermark and grid flags on every call. It reopens the camera only when none is
     * open and the view has been laid out; before layout, the surface callbacks handle opening.
     * Errors are swallowed here because openCamera and startPreview report to cameraListener
     * themselves.
     */
    public void onResume() {
        final ConfigPreferences prefs = App.getPreferences();
        drawWatermark = prefs.getBoolean("DRAW_WATERMARK");
        isGridEnabled = prefs.getBoolean("IS_GRID_ENABLED");

        if (camera == null && getWidth() != 0 && getHeight() != 0) {
            try {
                openCamera();
                startPreview();
            } catch (Exception ignored) {
            }
        }
    }

    public void resetEffect() {
        setPipEffect(EffectsRegistry.randomEffectId());
    }

    /**
     * Clearing pendingCookie stops a later updateTransform(true) from replacing the chosen id with
     * the saved cookie. Before the first geometry pass only the id is stored; reloadEffect applies
     * it once updateTransform runs.
     */
    public void setPipEffect(int id) {
        pendingCookie = null;
        pipEffectId = id;
        System.out.println("::::ID: " + pipEffectId);
        if (previewRect == null) {
            previewRect = new RectF();
            updateTransform(false);
        }
        if (effectRenderer == null) {
            effectRenderer = PipEffectHolder.create(this);
        }
        if (finalMatrix != null) {
            // The effect gets the preview rect size in view pixels, the camera frame size in
            // sensor orientation, and the rotation and facing it needs to map between them.
            effectRenderer.setEffect(
                    id,
                    (int)previewRect.width(),
                    (int)previewRect.height(),
                    cameraPreviewSize.width,
                    cameraPreviewSize.height,
                    displayRotation,
                    isFrontCamera
            );
            // Places the effect at the top-left corner of the preview area.
            effectRenderer.setOffset(previewRect.left, previewRect.top);
        }
    }

    /**
     * Returns false when the ratio is unchanged or a ratio restart is still pending. With an open
     * camera it stops frame delivery before stopPreview, so no frame reaches the released bitmaps.
     * It rebuilds the sizes, transform and buffers, and restarts the preview 100 ms later through
     * applyParameters.
     */
    public boolean setRatio(PreferPreviewSize r) {
        if (previewRatio == r || isRestarting) {
            return false;
        }

        previewRatio = r;

        if (camera != null) {
            // Stays true until applyParameters runs 100 ms later or the camera is closed. Meanwhile onDraw and
            // onPreviewFrame skip all frame work, and further ratio changes are refused.
            isRestarting = true;
            final Camera.Parameters params = camera.getParameters();
            camera.setPreviewCallback(null);
            camera.stopPreview();
            // false keeps the watermark bitmap, which depends only on the view width and so stays
            // valid.
            releaseBuffers(false);
            setUpPreviewSize(params);
            setUpPictureSize(params);
            updateTransform(true);
            allocateBuffers();
            // The id is read before the reset to 0, so that setting it again makes the renderer
            // rebuild the effect for the new geometry.
            final int effId = effectRenderer.getEffectId();
            setPipEffect(0);
            setPipEffect(effId);
            // The same Parameters object, already holding the new preview and picture sizes, is
            // applied when the delayed call runs.
            postDelayed(() -> applyParameters(params), 100);

        }
        // Refits the current pan and zoom to the new previewRect even when no camera is open.
        clampPan();

        // setUpPreviewSize can replace the requested ratio, for example square with pseudo-square,
        // or any ratio with 4:3 on low-res screens; in that case this returns false.
        return r == previewRatio;
    }

    /**
     * The current effect state is kept in pendingCookie so updateTransform(true) restores it after
     * the switch. The restart is posted to the UI thread.
     */
    public void switchCamera(final Runnable r) {
        if (focusListener != null) {
            focusListener.onCameraSwitchStarted();
        }
        invalidate();
        pendingCookie = effectRenderer.getCookie();
        post(() -> restartCamera(r));
    }

    /**
     * A false SAVE_ORIGINAL saves a copy of the preview-resolution bitmap at once. Otherwise a
     * full camera picture is taken, which arrives later in onPictureTaken. A failure to play the
     * sound is logged and the capture still goes ahead.
     */
    public void onShutter() {
        if (isPreviewReady && camera != null) {
            if (activityCallback != null) {
                activityCallback.onCaptureStarted();
            }
            if (shutterSound != null) {
                try {
                    shutterSound.play(MediaActionSound.SHUTTER_CLICK);
                } catch (Exception e) {
                    AnalyticsLogger.logException(getClass().getSimpleName(), e);
                }
            }
            if (!App.getPreferences().getBoolean("SAVE_ORIGINAL")) {
                capturePreviewFrame();
            } else {
                capture();
            }
        }
    }

    public float getBlurRadius() {
        // 18.75 is returned while no filter exists, before the first allocateBuffers or after
        // releaseBuffers.
        return blurFilter != null ? blurFilter.getRadius() : 18.75f;
    }

    public int getFilterId() {
        return filterId;
    }

    public int getPIPEffect() {
        return pipEffectId;
    }

    /**
     * Takes a snapshot of the effect from the renderer and records the blur radius currently in
     * use.
     */
    private PIPEffectCookie getPIPEffectCookies() {
        PIPEffectCookie cookie = effectRenderer.buildCookie();
        cookie.setBlurRadius(getBlurRadius());
        return cookie;
    }

    /**
     * Sizes the label from the view width: a width of 1080 gives a text size of 1080 / 28 = 38 and
     * a padding of 38 / 20 = 1 by integer division. The icon bitmap is reloaded only when missing
     * or when the text size has changed, and its height is the text height plus 4 * padding.
     */
    private void updateWatermark() {
        int textSize = getWidth() / 28;
        final int paddingDp = textSize / 20;

        if (watermarkBounds == null) {
            watermarkBounds = new Rect();
        }
        if (watermarkPaint == null) {
            watermarkPaint = new TextPaint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        if (watermarkBitmap == null || Float.compare(watermarkPaint.getTextSize(), textSize) != 0) {
            watermarkPaint.setTextSize(textSize);
            // The range 0..10 covers all ten characters of the label.
            watermarkPaint.getTextBounds("PIP Camera", 0, 10, watermarkBounds);
            if (watermarkBitmap != null) {
                watermarkBitmap.recycle();
            }
            watermarkBitmap = BitmapUtils.loadFittedBitmap(null, R.drawable.watermark_icon, watermarkBounds.height() + 4 * paddingDp, null);
        }
    }

    /**
     * Removes every pending callback posted to the view's handler, including a delayed
     * applyParameters or notifyReady. release sits in finally, so the camera is freed even if
     * stopPreview throws. The fields are reset even when a RuntimeException was logged.
     */
    public void closeCamera() {
        if (camera == null) {
            return;
        }

        try {
            try {
                if (getHandler() != null) {
                    getHandler().removeCallbacksAndMessages(null);
                }
                camera.setPreviewCallback(null);
                camera.stopPreview();
            } finally {
                camera.release();
            }
        } catch (RuntimeException e) {
            AnalyticsLogger.logException("ValriVex", e);
            AnalyticsLogger.logEvent("ValriVex", Collections.singletonMap("exception:closeCamera", e.toString()));
        }
        camera = null;
        // The delayed applyParameters that would have cleared this flag was just removed, so it is
        // cleared here.
        isRestarting = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replaces an executor that an earlier detach shut down, so saves work again after
        // reattaching.
        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        effectRenderer.release();
        // shutdown lets saves already queued finish but rejects new tasks until the view is
        // attached again.
        executor.shutdown();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fills the whole view with black first, so bands outside previewRect stay black.
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), paint);

        // Frame content is drawn only once a preview size exists and a frame has been processed,
        // and never during a ratio restart.
        if (cameraPreviewSize != null && hasFrame && !isRestarting) {
            // The clip keeps the zoomed or panned background and the effect inside the preview
            // area.
            canvas.clipRect(previewRect);

            if (previewMatrix != null && blurBitmap != null) {
                canvas.save();

                // Canvas operations apply in reverse order: the background is scaled about the
                // preview center first and then offset, the same order clampPan uses.
                canvas.translate(previewCookies.getOffsetX(), previewCookies.getOffsetY());
                canvas.scale(previewCookies.getScale(), previewCookies.getScale(), previewRect.centerX(), previewRect.centerY());
                canvas.drawBitmap(blurBitmap, previewMatrix, null);
                canvas.restore();

                // The effect is drawn after restore, so pan and zoom move only the background and
                // not the effect.
                effectRenderer.draw(canvas, previewBitmap);
            }

            if (isGridEnabled) {
                final float w = previewRect.width();
                final float h = previewRect.height();
                final float dw = w / 3;
                final float dh = h / 3;
                paint.setColor(0x77FFFFFF);
                paint.setStyle(Paint.Style.STROKE);

                canvas.save();
                canvas.translate(previewRect.left, previewRect.top);
                // Each rect extends one stroke width past the clip, so its horizontal edges fall
                // outside the preview. Only its two vertical sides show, as the lines at one third
                // and two thirds of the width.
                canvas.drawRect(dw, -gridStrokeWidth, dw + dw, h + gridStrokeWidth, paint);
                // Likewise only the two horizontal sides of this rect show, dividing the height
                // into thirds.
                canvas.drawRect(-gridStrokeWidth, dh, w + gridStrokeWidth, dh + dh, paint);
                canvas.restore();
            }

            if (drawWatermark && watermarkBitmap != null) {
                // When the preview is larger than the view, the watermark area is cut to the
                // visible part. For example, a 1080-wide view with a preview wider than 1080
                // starting at left 0 gives bw = 1080.
                int bw = previewRect.width() > getWidth() ? getWidth() - (int)previewRect.left : (int)previewRect.width();
                int bh = previewRect.height() > getHeight() ? getHeight() - (int)previewRect.top : (int)previewRect.height();
                WatermarkUtils.drawTextWithShadow(
                    canvas,
                    watermarkBitmap,
                    "PIP Camera",
                    watermarkPaint,
                    watermarkBounds,
                    (int) previewRect.left,
                    (int) previewRect.top,
                    bw,
                    bh
                );
            }
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (data == null) {
            if (activityCallback != null) {
                activityCallback.onCaptureFailed("data is null");
            }
            return;
        }
        if (activityCallback != null) {
            activityCallback.onPictureCaptured();
        }

        flashFeedback();
        final PIPEffectCookie cookie = getPIPEffectCookies();
        final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        // The blur radius was tuned at preview resolution, so it is scaled by the ratio of shorter
        // edges. For example, a 4000x3000 picture and a 960x720 preview give 3000 / 720 ≈ 4.17, so
        // 18.75 becomes about 78.1. This needs previewBitmap to still be allocated.
        int lessEdge = Math.min(previewBitmap.getHeight(), previewBitmap.getWidth());
        float ratio = (float) Math.min(bitmap.getHeight(), bitmap.getWidth()) / lessEdge;
        cookie.setBlurRadius(cookie.getBlurRadius() * ratio);

        // true marks a full-resolution capture, so the current filter id is stored with it.
        savePhotoAsync(bitmap, cookie, true);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames that arrive while the buffers are released or a ratio restart is pending are
        // dropped.
        if (blurFilter == null) return;
        if (isRestarting) return;
        try {
            hasFrame = true;
            blurFilter.processYuvFrame(data, previewBitmap);
            invalidate();
        } catch (Exception e) {
            Log.e("RATIO_TAG", "exception on processing");
            Log.e(getClass().getSimpleName(), "exception on processing", e);
            // After a processing error, onDraw stops drawing frame content until a later frame
            // succeeds.
            hasFrame = false;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // A saved cookie takes priority over the saved id. It is kept in pendingCookie and applied
        // at the next updateTransform(true).
        if (state instanceof SavedState) {
            SavedState savedState = (SavedState) state;
            final PIPEffectCookie cookie = savedState.cookie;
            if (cookie != null) {
                pipEffectId = cookie.getEffectId();
                pendingCookie = cookie;
            } else {
                pipEffectId = savedState.pipEffectId;
            }
        }

        try {
            // Errors from the base class restore are logged and do not stop the view from
            // restoring.
            super.onRestoreInstanceState(state);
        } catch (Exception e) {
            AnalyticsLogger.logException(getClass().getSimpleName(), e);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        SavedState savedState = new SavedState(state);
        if (effectRenderer != null) {
            savedState.cookie = effectRenderer.getCookie();
        }
        savedState.pipEffectId = pipEffectId;
        return savedState;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // ignore the event if it is beyond the preview borders
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A gesture that starts outside previewRect gets false on ACTION_DOWN, and by
            // Android's touch rules the view then receives no more events from that gesture.
            float x = event.getX(0);
            float y = event.getY(0);

            touchOutside = x < previewRect.left || x > previewRect.right || y < previewRect.top || y > previewRect.bottom;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            touchOutside = false;
        }

        if (touchOutside) {
            return false;
        }

        // The effect gets each event first; only events it does not consume drive pinch zoom and
        // pan of the background.
        boolean res = effectRenderer.onTouch(event);
        if (!res) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // storePoint records the start point of the pan, so no re-anchor is needed on
                    // the first move.
                    needsPanInit = false;
                    touchHelper.storePoint(event);
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    isZooming = false;
                    // The finger that stays down may be far from the stored point, so the next
                    // move re-anchors instead of jumping.
                    needsPanInit = true;
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    if (event.getPointerCount() > 1) {
                        isZooming = true;
                        // Stores the starting finger distance that the zoom ratio is measured
                        // against.
                        touchHelper.storeDistance(event);
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    if (isZooming && event.getPointerCount() == 2) {
                        float x1 = event.getX(0);
                        float y1 = event.getY(0);
                        float x2 = event.getX(1);
                        float y2 = event.getY(1);
                        // The ratio of the current finger distance to the stored one. Storing the
                        // point and distance again below makes each move step incremental.
                        float distance = (float) (Vec2.hypot(x1 - x2, y1 - y2) / touchHelper.getDistance());

                        // Half of the relative change is added to the scale, which is then clamped
                        // to [1, 2]. For example, at scale 1.0, fingers spreading from 200 px to
                        // 300 px give 1.5 and a new scale of 1.25.
                        float newScale = previewCookies.getScale() + (distance - 1.0f) / 2.0f;
                        newScale = newScale < 1.0f ? 1.0f : newScale > 2.0f ? 2.0f : newScale;
                        previewCookies.setScale(newScale);
                        clampPan();

                        touchHelper.storePoint(event);
                        touchHelper.storeDistance(event);
                    } else {
                        float x = event.getX(0);
                        float y = event.getY(0);

                        if (needsPanInit) {
                            touchHelper.setLastPoint(x, y);
                            needsPanInit = false;
                        }

                        // At scale 1 the background exactly fills the preview, so it cannot pan
                        // and the offset is held at zero.
                        if (previewCookies.getScale() == 1.0f) {
                            previewCookies.setOffset(0, 0);
                        } else {
                            previewCookies.translateX(x - touchHelper.lastX);
                            previewCookies.translateY(y - touchHelper.lastY);
                            clampPan();
                        }

                        touchHelper.setLastPoint(x, y);
                    }
                    break;

            }
        } else {
            return true;
        }

        return true;
    }

    /**
     * Both flips toggle the renderer's state and then report the new pair to cameraListener.
     */
    public void flipHorizontal() {
        effectRenderer.setFlipHorizontal(!effectRenderer.isFlippedHorizontal());
        notifyEffectChanged();
    }

    public void flipVertical() {
        effectRenderer.setFlipVertical(!effectRenderer.isFlippedVertical());
        notifyEffectChanged();
    }

    public void refreshView() {
        notifyEffectChanged();
    }

    /**
     * The radius is also kept in blurRadius, so a filter created later by allocateBuffers starts
     * with it.
     */
    public void setBlurRaduis(float sliderValue) {
        if (blurFilter != null) {
            blurFilter.setRadius(sliderValue);
        }
        blurRadius = sliderValue;
    }

    /**
     * A changed id goes straight to the live filter, so this expects the buffers to be allocated;
     * allocateBuffers also uses filterId when it creates the next filter.
     */
    public void setFilterId(int idFilter) {
        if (idFilter != filterId) {
            filterId = idFilter;
            blurFilter.setFilterId(idFilter);
        }
    }

    /**
     * OFF maps to null, which never matches a supported mode. An unsupported request is recorded
     * as OFF. A supported one is applied directly to the open camera and stored as the ordinal in
     * text form.
     */
    public void setFocusMode(FocusMode mode) {
        String value;
        switch (mode) {
            case AUTO : value = Camera.Parameters.FOCUS_MODE_AUTO; break;
            case MACRO : value = Camera.Parameters.FOCUS_MODE_MACRO; break;
            case CONTINUOUS : value = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE; break;
            default : value = null; break;
        }

        final Camera.Parameters params = camera.getParameters();
        final List<String> supportedFocusModes = params.getSupportedFocusModes();
        if (supportedFocusModes != null && supportedFocusModes.contains(value)) {
            params.setFocusMode(value);
            camera.setParameters(params);
        } else {
            mode = FocusMode.OFF;
        }

        App.getPreferences().putString("FOCUS_MODE", String.valueOf(mode.ordinal()));
    }

    /**
     * Every surface size change runs a full preview restart, and the watermark is resized to the
     * new width.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        startPreview();
        updateWatermark();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null) openCamera();
    }

    /**
     * Removing the callback is undone by openCamera, which adds it again. true also drops the
     * watermark bitmap, since the next surface may have a different width.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isPreviewReady = false;
        closeCamera();
        holder.removeCallback(this);
        releaseBuffers(true);
    }

    public boolean isRatio16x9() {
        return PreferPreviewSize.RATIO_16_9 == previewRatio;
    }

    public boolean isSquareRatio() {
        return PreferPreviewSize.RATIO_SQUARE == previewRatio ||
                PreferPreviewSize.RATIO_PSEUDO_SQUARE == previewRatio;
    }

    /**
     * Requires more than one mode, because a single entry leaves nothing to choose.
     */
    public boolean hasFlashModes() {
        if (camera != null) {
            final List<String> modes = camera.getParameters().getSupportedFlashModes();
            return modes != null && modes.size() > 1;
        }
        return false;
    }

    /**
     * The capture is logged on the calling thread; the file write and the hand-off run on the
     * executor.
     */
    private void savePhotoAsync(final Bitmap original, final PIPEffectCookie cookie, final boolean applyFilter) {
        AnalyticsLogger.logCapture(cookie, filterId, true);
        executor.execute(() -> savePhoto(original, cookie, applyFilter));
    }

    /**
     * Runs on the executor thread. The bitmap is recycled in every case after the write. On
     * failure the error is posted to the UI thread and no work data is built; on success the saved
     * path and URI are stored in the messenger first.
     */
    private void savePhoto(final Bitmap original, final PIPEffectCookie cookie, final boolean applyFilter) {
        try {
            PhotoPath photoPath = FileIOTools.save2file(original, null);
            Lib.getMessenger().putString("SELECTED_PATH", photoPath.getPath());
            Lib.getMessenger().putString("SELECTED_URI", photoPath.getUri());
        } catch (Exception e) {
            Logger.log(e);
            if (activityCallback != null) {
                post(() -> activityCallback.onCaptureFailed(e.toString()));
            }
            return;
        } finally {
            original.recycle();
        }

        // Full pictures carry the current filter id, while preview-frame saves carry 0.
        cookie.setFilterId(applyFilter ? filterId : 0);

        boolean squareRatio = previewRatio == PreferPreviewSize.RATIO_PSEUDO_SQUARE || previewRatio == PreferPreviewSize.RATIO_SQUARE;

        // Bundles the effect cookie with the background pan and zoom, the rotation, the facing and
        // whether a square ratio is active.
        final Data workTask = FinalSaveWorker.buildInputData(
            cookie,
            previewCookies,
            displayRotation,
            isFrontCamera,
            squareRatio
        );

        // Called on the executor thread, not posted to the UI thread.
        activityCallback.onPictureTaken(workTask);
    }

    /**
     * Works like setPipEffect but restores the full cookie state. It leaves pendingCookie set, so
     * later transforms apply the cookie again.
     */
    private void applyCookie(PIPEffectCookie c) {
        pipEffectId = c.getEffectId();
        if (finalMatrix != null) {
            effectRenderer.setEffectFromCookie(
                    c,
                    (int) previewRect.width(),
                    (int) previewRect.height(),
                    cameraPreviewSize.width,
                    cameraPreviewSize.height,
                    displayRotation,
                    isFrontCamera
            );
            effectRenderer.setOffset(previewRect.left, previewRect.top);
        }

        System.out.println("::::ID: " + pipEffectId);
    }

    private void openCamera () {
        // With no camera at all, the listener is told and camera stays null.
        if (Camera.getNumberOfCameras() == 0) {
            if (cameraListener != null) {
                cameraListener.onCameraError("no camera");
            }
            return;
        }

        int numCamera = 0;
        isFrontCamera = false;

        numCamera = App.getPreferences().getInt("CAMERA_INDEX");
        // A stored index past the last camera falls back to 0; for example, index 1 on a device
        // with one camera opens camera 0.
        if (Camera.getNumberOfCameras() <= numCamera) {
            numCamera = 0;
        }

        try {
            // Re-registers the surface callback that surfaceDestroyed removed.
            surfaceHolder.addCallback(this);
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(numCamera, cameraInfo);
            // Facing is read before opening because updateTransform and setUpFocusMode branch on
            // it.
            isFrontCamera = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            camera = Camera.open(numCamera);
            if (camera != null) {
                displayRotation = CameraUtils.setCameraDisplayOrientation((Activity) getContext(), numCamera, camera);
            }
        } catch (Exception e) {
            // Open failures only reach the listener; camera stays null, so startPreview returns
            // early.
            if (cameraListener != null) {
                cameraListener.onCameraError(e.getMessage());
            }
        }
    }

    /**
     * Clears the ready and frame flags first, so the shutter and frame drawing stay off until the
     * restart finishes. The preview size must be chosen before the picture size and
     * updateTransform, which both read it. Buffers are allocated before this view becomes the
     * preview callback, so the first frame has bitmaps to fill.
     */
    private void startPreview() {
        try {
            isPreviewReady = false;
            hasFrame = false;

            if (camera == null) return;

            camera.setPreviewCallback(null);
            camera.stopPreview();
            final Camera.Parameters params = camera.getParameters();
            setUpPreviewSize(params);
            setUpPreviewFormat(params);
            setUpPictureSize(params);
            // hasFlashModes checks the flash modes the open camera reports, not this params
            // object.
            setUpFlashMode(params);
            setUpFocusMode(params);
            updateTransform(true);
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            allocateBuffers();
            // Parameters are applied in one call after every setUp step has written to params.
            camera.setParameters(params);
            camera.setPreviewCallback(this);
            camera.startPreview();

            if (cameraListener != null) {
                // Posted, so the listener hears about the start after this method returns.
                post(() -> notifyPreviewStarted());
            }

            isPreviewReady = true;

            postInvalidate();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(getClass().getSimpleName(), null, e);
            if (cameraListener != null) {
                cameraListener.onCameraError(e.getMessage());
            }
        }
    }

    /**
     * Reallocates only when the preview size differs from the current bitmaps, so a restart at the
     * same size keeps the existing filter. The old filter is released before the new bitmaps are
     * created, and the new filter writes into blurBitmap.
     */
    private void allocateBuffers() {
        if (blurBitmap == null || blurBitmap.getWidth() != cameraPreviewSize.width || blurBitmap.getHeight() != cameraPreviewSize.height) {
            if (previewBitmap != null) {
                previewBitmap.recycle();
            }
            if (blurBitmap != null) {
                blurBitmap.recycle();
            }
            if (blurFilter != null) {
                blurFilter.release();
            }
            previewBitmap = Bitmap.createBitmap(cameraPreviewSize.width, cameraPreviewSize.height, Bitmap.Config.ARGB_8888);
            blurBitmap = Bitmap.createBitmap(cameraPreviewSize.width, cameraPreviewSize.height, Bitmap.Config.ARGB_8888);
            blurFilter = FilterFactory.create(filterId, null, blurBitmap, getContext(), 17);

            if (!Float.isNaN(blurRadius)) {
                blurFilter.setRadius(blurRadius);
            }
        }
    }

    /**
     * The filter is released before the bitmaps it works on are recycled. setRatio passes false to
     * keep the watermark; surfaceDestroyed passes true.
     */
    private void releaseBuffers(boolean clearWatermark) {
        if (blurFilter != null) {
            blurFilter.release();
            blurFilter = null;
        }
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
        if (clearWatermark && watermarkBitmap != null) {
            watermarkBitmap.recycle();
            watermarkBitmap = null;
        }
    }

    /**
     * For focus-capable modes it starts autofocus and schedules a 5 s fallback. Whichever path
     * cancels or runs the future first takes the picture, so exactly one picture is taken, whether
     * or not focus succeeded. Other modes shoot at once.
     */
    private void capture() {
        final String mode = camera.getParameters().getFocusMode();
        if (Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode) ||
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode)) {
            final Future f = executor.schedule(() -> takePictureOnTimeout(mode), 5000, TimeUnit.MILLISECONDS);
            try {
                camera.autoFocus((success, camera) -> onAutoFocusDone(f, mode, success, camera));
            } catch (RuntimeException e) {
                // autoFocus threw before any callback could run; the same cancel guard shoots now,
                // unless the timeout has already fired.
                if (f.cancel(false)) {
                    takePicture(mode);
                }
            }
        } else {
            camera.takePicture(null, null, this);
        }
    }

    /**
     * The preview is stopped first, so no new frame overwrites previewBitmap while it is copied,
     * and it is left stopped. The copy belongs to the save task, which recycles it after writing.
     */
    private void capturePreviewFrame() {
        camera.setPreviewCallback(null);
        camera.stopPreview();
        if (activityCallback != null) {
            activityCallback.onPictureCaptured();
        }
        final PIPEffectCookie cookie = getPIPEffectCookies();

        Bitmap bitmapCopy = previewBitmap.copy(previewBitmap.getConfig(), false);

        savePhotoAsync(bitmapCopy, cookie, false);
    }

    /**
     * Runs on the executor thread and posts the shot to the UI thread; the value returned is
     * whether the post was queued.
     */
    private Boolean takePictureOnTimeout(String mode) throws Exception {
        return post(() -> takePictureAfterFocus(mode));
    }

    private void onAutoFocusDone(Future task, String mode, boolean success, Camera camera) {
        // cancel fails when the timeout task already ran, so the autofocus callback then does
        // nothing and no second picture is taken.
        if (task.cancel(false)) {
            takePicture(mode);
        }
    }

    private void takePictureAfterFocus(String mode) {
        takePicture(mode);
    }

    /**
     * The camera may have closed during the focus wait, which can last up to 5 s, so this case is
     * reported as a failure.
     */
    private void takePicture(String mode) {
        if (camera == null) {
            if (activityCallback != null) {
                activityCallback.onCaptureFailed("camera is null");
            }
            return;
        }

        if (Camera.Parameters.FOCUS_MODE_MACRO.equals(mode) ||
            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(mode)) {
            // For macro and continuous focus, any focus still in progress is cancelled before
            // shooting.
            camera.cancelAutoFocus();
        }
        // Only the JPEG callback is set, so the result arrives in onPictureTaken.
        camera.takePicture(null, null, this);
    }

    /**
     * Runs 450 ms after a camera switch to report the new camera is ready and to redraw.
     */
    private void notifyReady() {
        if (focusListener != null) {
            focusListener.onCameraSwitched();
        }

        postInvalidate();
    }

    /**
     * Builds previewMatrix and previewRect from the view size, the preview size, the ratio, the
     * facing and the rotation, then derives finalMatrix. It returns early until the view is laid
     * out and a preview size is known. With updateCookie set, it reapplies the effect for the new
     * geometry.
     */
    private void updateTransform(boolean updateCookie) {
        final int w = getWidth();
        final int h = getHeight();
        final float dh = h;
        final float dw = w;
        // A screen counts as narrow when height / width is at most 1.66, for example 1280x800;
        // such screens get no toolbar offset in 4:3.
        final boolean isNarrow = PreferPreviewSize.isNarrow(dh / w);

        if (w == 0 || cameraPreviewSize == null) {
            return;
        }

        // The preview is landscape, so the view width is matched against the preview height and
        // the view height against the preview width.
        final float scaleWidth = dw / cameraPreviewSize.height;
        final float scaleHeight = dh / cameraPreviewSize.width;

        // The smaller scale fits the whole frame inside the view.
        fitScale = Math.min(scaleWidth, scaleHeight);

        if (previewMatrix == null) {
            previewMatrix = new Matrix();
        } else {
            previewMatrix.reset();
        }

        if (isFrontCamera) {
            previewMatrix.preScale(-1, 1, cameraPreviewSize.width / 2f, cameraPreviewSize.height / 2f);
        }

        previewMatrix.postRotate(displayRotation, cameraPreviewSize.height / 2f, cameraPreviewSize.height / 2f);

        previewMatrix.postScale(fitScale, fitScale);
        sourceRect.set(0, 0, cameraPreviewSize.width, cameraPreviewSize.height);
        previewMatrix.mapRect(sourceRect);

        // If the fitted frame is not as wide as the view, it is scaled up to fill the width. For
        // example, a 1080x1440 view and a 1920x1080 preview with a 90-degree rotation give scales
        // of 1.0 and 0.75; the fit of 0.75 makes the frame 810 wide, and 1.0 / 0.75 brings it back
        // to 1080.
        if (Math.abs(sourceRect.width() - getWidth()) > 1.0f) {
            final float correctFactor = Math.max(scaleWidth, scaleHeight) / fitScale;
            previewMatrix.postScale(correctFactor, correctFactor);
            sourceRect.set(0, 0, cameraPreviewSize.width, cameraPreviewSize.height);
            previewMatrix.mapRect(sourceRect);
        }

        // Moves the mapped frame so it starts at the top of the view; sourceRect is then mapped
        // again for the centering step.
        if (Float.compare(sourceRect.top, 0) != 0) {
            previewMatrix.postTranslate(0, -sourceRect.top);
        }
        sourceRect.set(0, 0, cameraPreviewSize.width, cameraPreviewSize.height);
        previewMatrix.mapRect(sourceRect);

        switch (previewRatio) {
            case RATIO_4_3:
                // 4:3 sits under the toolbar except on narrow screens. Its height is width * 4/3,
                // for example 1080 * 1.333 = 1440.
                int offset = isNarrow ? 0 : toolbarHeight;
                previewMatrix.postTranslate(0, offset);
                previewRect.set(0, offset, dw, offset + dw * previewRatio.ratio);
                break;

            case RATIO_16_9:
                // 16:9 starts at the top, with the height of the frame's long side after fitting.
                previewRect.set(0, 0, dw, cameraPreviewSize.width * fitScale);
                break;

            case RATIO_PSEUDO_SQUARE:
                // Pseudo-square uses a square area under the toolbar but, unlike square, does not
                // move the matrix; the centering step below places the frame instead.
                previewRect.set(0, toolbarHeight, dw, w + toolbarHeight);
                break;


            case RATIO_SQUARE:
                previewMatrix.postTranslate(0, toolbarHeight);
                previewRect.set(0, toolbarHeight, dw, w + toolbarHeight);
                break;
        }

        final float dstCenterY = sourceRect.centerY();
        final float previewRectCenterY = previewRect.centerY();
        final float previewRectTop = previewRect.top;

        // For 4:3 and square the matrix was already shifted by previewRect.top, so top is
        // subtracted here. For pseudo-square and 16:9 it is not. In every case the frame ends up
        // vertically centered on previewRect.
        float newOffsetY = previewRectCenterY - (previewRectTop > 0 && previewRatio != PreferPreviewSize.RATIO_PSEUDO_SQUARE ? previewRectTop : 0);
        if (Math.abs(dstCenterY - newOffsetY) >= 1.0f) {
            previewMatrix.postTranslate(0, newOffsetY - dstCenterY);
        }

        if (finalMatrix == null) {
            finalMatrix = new Matrix(previewMatrix);
        } else {
            finalMatrix.reset();
            finalMatrix.set(previewMatrix);
        }
        // The toolbar shift is removed in exactly the cases where previewRect starts at
        // toolbarHeight (non-narrow 4:3, square and pseudo-square), so finalMatrix's origin is the
        // top of the preview area.
        if (!isNarrow && previewRatio == PreferPreviewSize.RATIO_4_3) {
            finalMatrix.postTranslate(0, -toolbarHeight);
        } else if (previewRatio == PreferPreviewSize.RATIO_SQUARE) {
            finalMatrix.postTranslate(0, -toolbarHeight);
        } else if (previewRatio == PreferPreviewSize.RATIO_PSEUDO_SQUARE) {
            finalMatrix.postTranslate(0, -toolbarHeight);
        }

        if (updateCookie) {
            if (pendingCookie == null) {
                // With no saved cookie, reloadEffect is registered with the data cache to set the
                // current effect id again.
                Lib.getDataCache().addInitListener(this::reloadEffect);
            } else {
                applyCookie(pendingCookie);
            }
        }
    }

    private Pair<Integer, Integer> getDesiredPreviewSize() {
        Pair<Integer, Integer> desirePreviewSize;
        // Low-res screens always get 640x480 and are forced to 4:3, whatever ratio was requested.
        if (useLowResPreview) {
            desirePreviewSize = Pair.create(640, 480);
            previewRatio = PreferPreviewSize.RATIO_4_3;
        } else {
            // For example, a 1080-wide view gives 960x720 for 4:3, 1280x720 for 16:9 and 720x720
            // for square.
            desirePreviewSize = previewRatio.previewSizeFor(getWidth());
        }

        return desirePreviewSize;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setUpFocusMode(Camera.Parameters params) {
        if (params == null) {
            return;
        }

        final List<String> supportedFocusModes = params.getSupportedFocusModes();
        if (supportedFocusModes == null || supportedFocusModes.isEmpty()) {
            return;
        }
        FocusMode mode = FocusMode.OFF;

        if (isFrontCamera) {
            for (String focusMode : supportedFocusModes) {
                if (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    mode = FocusMode.CONTINUOUS;
                } else if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    mode = FocusMode.AUTO;
                }
            }
            if (mode != FocusMode.OFF) {
                params.setFocusMode(mode == FocusMode.CONTINUOUS ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : Camera.Parameters.FOCUS_MODE_AUTO);
            }
        } else {
            int focusMode = App.getPreferences().getInt("FOCUS_MODE");
            // A negative stored value, which means nothing usable is stored, defaults to
            // continuous focus.
            if (focusMode < 0) {
                focusMode = FocusMode.CONTINUOUS.ordinal();
            }

            // A stored ordinal that matches no enum value leaves the mode OFF and changes nothing
            // on the camera.
            for (FocusMode fMode : FocusMode.values()) {
                if (focusMode == fMode.ordinal()) {
                    mode = fMode;
                    setFocusMode(mode);
                    params.setFocusMode(camera.getParameters().getFocusMode());
                    break;
                }
            }
        }

        // api 16 only
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (mode == FocusMode.AUTO || mode == FocusMode.CONTINUOUS) {
                camera.setAutoFocusMoveCallback((start, camera) -> {
                    // do nothing
                });
            }
        }
    }

    /**
     * Chooses the largest picture whose aspect ratio exactly matches the preview and whose width
     * is at least the preview width. For example, with a 1440x1080 preview, 4000x3000 beats
     * 3264x2448 and 4000x2250 is skipped.
     */
    private void setUpPictureSize(Camera.Parameters params) {
        final List<Camera.Size> sizes = params.getSupportedPictureSizes();

        if (sizes == null || sizes.isEmpty()) {
            return;
        }

        int size = Integer.MIN_VALUE;
        int selectedW = 0;
        int selectedH = 0;
        final float ratio = cameraPreviewSize.width / (float) cameraPreviewSize.height;

        for (Camera.Size s : sizes) {
            boolean suppoted = cameraPreviewSize.width <= s.width &&
                    Float.compare(ratio, s.width / (float) s.height) == 0;

            int newSize = s.width * s.height;
            if (suppoted && newSize > size) {
                selectedW = s.width;
                selectedH =s.height;
                size = newSize;
            }
        }

        // With no exact match, the widest size is used instead; among equal widths, the first one
        // listed wins.
        if (selectedW == 0 || selectedH == 0) {
            for (Camera.Size s : sizes) {
                boolean suppoted = s.width > selectedW;
                if (suppoted) {
                    selectedW = s.width;
                    selectedH =s.height;
                }
            }
        }

        params.setPictureSize(selectedW, selectedH);
    }

    /**
     * Asks CameraUtils for the closest supported size. A square request becomes pseudo-square when
     * that size is not exactly 1:1. The final ratio is stored and reported to the listener.
     */
    private void setUpPreviewSize(Camera.Parameters params) {
        Pair<Integer, Integer> desirePreviewSize = getDesiredPreviewSize();
        cameraPreviewSize = CameraUtils.findOptimalPreviewSize(camera, desirePreviewSize.first, desirePreviewSize.second);
        float cameraPreviewRatio = cameraPreviewSize.width / (float) cameraPreviewSize.height;
        if (previewRatio == PreferPreviewSize.RATIO_SQUARE && Float.compare(cameraPreviewRatio, previewRatio.ratio) != 0) {
            previewRatio = PreferPreviewSize.RATIO_PSEUDO_SQUARE;
        }
        params.setPreviewSize(cameraPreviewSize.width, cameraPreviewSize.height);
        App.getPreferences().putInt("LATEST_RATIO", previewRatio.id);
        if (cameraListener != null) {
            cameraListener.onPreviewSizeChanged(previewRatio);
        }
    }

    private void setUpPreviewFormat(Camera.Parameters params) {
        final List<Integer> formats =  params.getSupportedPreviewFormats();
        if (formats == null || formats.isEmpty()) {
            return;
        }

        for (int format : formats) {
            // NV21 is chosen when offered; otherwise the camera's current format is left
            // unchanged.
            if (format == ImageFormat.NV21) {
                params.setPreviewFormat(ImageFormat.NV21);
                return;
            }
        }
    }

    /**
     * Front and back cameras keep separate stored flash settings. The stored code is checked
     * against the number of supported modes, not the enum. For example, code 2 (AUTO) with two
     * supported modes is reset to OFF and saved. Codes map by ordinal: 1 is on, 2 is auto,
     * anything else is off.
     */
    private void setUpFlashMode(Camera.Parameters params) {
        final String key;

        if (isFrontCamera) {
            key = "FLASH_MODE";
        } else {
            key = "FLASH_MODE_BACK";
        }
        int latestFlashCode = App.getPreferences().getInt(key);
        if (hasFlashModes()) {
            final List<String> flashModes = params.getSupportedFlashModes();
            if (latestFlashCode < 0 || latestFlashCode >= flashModes.size()) {
                latestFlashCode = FlashMode.OFF.ordinal();
                App.getPreferences().putString(key, String.valueOf(latestFlashCode));
            }
            String mode = null;
            for (FlashMode flashCode : FlashMode.values()) {
                if (latestFlashCode == flashCode.ordinal()) {
                    switch (flashCode) {
                        case ON:
                            mode = Camera.Parameters.FLASH_MODE_ON;
                            break;
                        case AUTO:
                            mode = Camera.Parameters.FLASH_MODE_AUTO;
                            break;
                        default:
                            mode = Camera.Parameters.FLASH_MODE_OFF;
                            break;
                    }
                    break;
                }
            }
            if (mode != null) {
                params.setFlashMode(mode);
            }
        }
    }

    /**
     * Tail of setRatio. If the camera closed in the meantime, closeCamera has already cleared
     * isRestarting and nothing more is done.
     */
    private void applyParameters(final Camera.Parameters params) {
        if (camera == null) {
            return;
        }

        camera.setParameters(params);
        camera.setPreviewCallback(this);
        camera.startPreview();
        isRestarting = false;
    }

    /**
     * Moves to the next camera index, wrapping around. For example, index 1 on a two-camera device
     * becomes 0. onResume reopens from that stored index because the view is already laid out. r
     * runs on a later pass, and the ready notice comes 450 ms later.
     */
    private void restartCamera(final Runnable r) {
        int numCamera = Camera.getNumberOfCameras();
        int cameraIndex = App.getPreferences().getInt("CAMERA_INDEX") + 1;
        if (cameraIndex >= numCamera) {
            cameraIndex = 0;
        }
        App.getPreferences().putInt("CAMERA_INDEX", cameraIndex);
        closeCamera();
        onResume();
        post(() -> safeExecute(r));
        postDelayed(() -> notifyReady(), 450);
    }

    /**
     * Finds where the background lands after scaling about the preview center and then offsetting,
     * the same order onDraw uses, then shifts the offsets so no preview edge is left uncovered.
     * For example, a preview 1080 wide at scale 1.5 spans -270..1350; an offset of 400 moves it to
     * 130..1750, giving deltaX = -130 and a final offset of 270, the most allowed.
     */
    private void clampPan() {
        tempRect.set(previewRect);

        // apply scale matrix

        cookieMatrix.reset();
        cookieMatrix.setScale(previewCookies.getScale(), previewCookies.getScale(), previewRect.centerX(), previewRect.centerY());
        cookieMatrix.mapRect(tempRect);

        // apply translation matrix

        cookieMatrix.setTranslate(previewCookies.getOffsetX(), previewCookies.getOffsetY());
        cookieMatrix.mapRect(tempRect);

        float deltaX = 0.0f;
        float deltaY = 0.0f;

        if (tempRect.left > previewRect.left) {
            deltaX = previewRect.left - tempRect.left;
        } else if (tempRect.right < previewRect.right) {
            deltaX = previewRect.right - tempRect.right;
        }

        if (tempRect.top > previewRect.top) {
            deltaY = previewRect.top - tempRect.top;
        } else if (tempRect.bottom < previewRect.bottom) {
            deltaY = previewRect.bottom - tempRect.bottom;
        }

        previewCookies.translateX(deltaX);
        previewCookies.translateY(deltaY);
    }

    private void notifyEffectChanged() {
        if (effectRenderer != null && cameraListener != null) {
            cameraListener.onFlipChanged(effectRenderer.isFlippedHorizontal(), effectRenderer.isFlippedVertical());
        }
    }

    private static void safeExecute(Runnable r) {
        if (r != null) {
            r.run();
        }
    }

    /**
     * Posted only when a listener existed, so cameraListener is non-null here.
     */
    private void notifyPreviewStarted() {
        cameraListener.onCameraOpened();
    }

    /**
     * id is the value stored under LATEST_RATIO. ratio is the long side over the short side.
     * Pseudo-square requests a 4:3 camera frame but shows it in a square area with the square
     * icon.
     */
    public enum PreferPreviewSize {
        RATIO_4_3(1, 4, 3, R.drawable.ic_ratio_4_3),
        RATIO_16_9(2, 16, 9, R.drawable.ic_ratio_16_9),
        RATIO_SQUARE (3, 1, 1,  R.drawable.ic_ratio_1_1),
        RATIO_PSEUDO_SQUARE(4, 4, 3, R.drawable.ic_ratio_1_1);

        final int id;
        public final float ratio;
        public final int drawable;

        PreferPreviewSize(int id, int d1, int d2, int res) {
            this.id = id;
            ratio = d1 / (float) d2;
            drawable = res;
        }

        public static PreferPreviewSize fromId(int id) {
            for (PreferPreviewSize ratio : values()) {
                if (ratio.id == id) {
                    return ratio;
                }
            }
            // Returns null for an id that matches no constant.
            return null;
        }

        /**
         * Cycles 4:3, 16:9, square, pseudo-square and back to 4:3.
         */
        public PreferPreviewSize next() {
            switch (this) {
                case RATIO_4_3: return PreferPreviewSize.RATIO_16_9;
                case RATIO_16_9: return PreferPreviewSize.RATIO_SQUARE;
                case RATIO_SQUARE: return PreferPreviewSize.RATIO_PSEUDO_SQUARE;
                case RATIO_PSEUDO_SQUARE: return PreferPreviewSize.RATIO_4_3;
                default: return PreferPreviewSize.RATIO_4_3;
            }
        }

        /**
         * The short side is width / 1.5 and the long side is that times ratio; for example, width
         * 1080 with 16:9 gives (1280, 720).
         */
        public Pair<Integer, Integer> previewSizeFor(int width) {
            int ours = (int) (width / 1.5f);
            return Pair.create((int)(ours * ratio), ours);
        }

        /**
         * ratio here is height / width of the screen; for example, 1920 / 1080 = 1.78 is not
         * narrow.
         */
        public static boolean isNarrow(float ratio) {
            return ratio <= 1.66f;
        }
    }

    /**
     * The ordinals are what gets stored as flash codes, so reordering the constants changes the
     * meaning of stored settings.
     */
    public enum FlashMode {
        OFF,
        ON,
        AUTO;
    }

    /**
     * The ordinals are stored under FOCUS_MODE, so reordering the constants changes the meaning of
     * stored settings.
     */
    enum FocusMode {
        OFF,
        CONTINUOUS,
        AUTO,
        MACRO;
    }

    /**
     * Carries the effect id and cookie through instance-state saving; the parcel constructor must
     * read them in the same order writeToParcel writes them.
     */
    private static class SavedState extends BaseSavedState {
        PIPEffectCookie cookie;
        int pipEffectId;

        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(pipEffectId);
            out.writeParcelable(cookie, flags);
        }

        /**
         * Parcelable requires this creator so the system can rebuild the state from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SavedState(Parcel source) {
            super(source);
            pipEffectId = source.readInt();
            // The cookie's own class loader is passed so the Parcelable class can be found when
            // reading it back.
            cookie = source.readParcelable(PIPEffectCookie.class.getClassLoader());
        }
    }
}
