/*
 * Drives a blur editor in which a picture-in-picture effect is laid over a blurred background.
 * setSourceBitmap has to come before most other calls: it clones the source into scaledBitmap,
 * allocates blurBitmap at the same size, fits the image into the view as imageBounds and creates
 * the BlurFilter. Changes to radius, colour filter, background or effect all end in applyBlur,
 * which renders into blurBitmap only while the controls hold an effect. Radius, effect id and
 * background path go into a Bundle and are restored once the view has non-empty image bounds.
 * applyEffect turns the final setup into queued operations.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.ixlevia.photostudio.data.Operation;
import com.ixlevia.photostudio.data.Photo;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.photostudio.utils.BitmapCache;
import com.ixlevia.photostudio.utils.Logger;
import com.ixlevia.photostudio.utils.OperationsManager;
import com.ixlevia.photostudio.utils.PhotoHolder;
import com.ixlevia.valrivex.algorithms.BlurFilter;
import com.ixlevia.valrivex.algorithms.FilterFactory;
import com.ixlevia.valrivex.core.App;
import com.ixlevia.valrivex.data.PIPEffectCookie;
import com.ixlevia.valrivex.data.PreviewCookies;
import com.ixlevia.valrivex.ui.components.PipEffectHolder;

import analytics.AnalyticsLogger;
import app.core.Lib;
import app.editor.EffectsRegistry;
import filters.FilterHelper;
import listeners.PipListener;

import java.util.List;

public class BlurPresenter extends BasePresenter<BlurView> {
    private PipEffectHolder controls;
    private final Context context;
    private Bitmap sourceBitmap;
    private Bitmap scaledBitmap;
    /**
     * Same default as the one restoreCookies falls back to; once a filter exists, this holds the
     * value the filter's setRadius returned, not the value that was requested.
     */
    private float radius = 18.75f;
    private BlurFilter blurFilter;
    private Bitmap backgroundBitmap;
    /**
     * True while a background request is in flight; loadBackground ignores new requests until it
     * is cleared by either callback.
     */
    private boolean loading = false;
    /**
     * Output buffer that the blur filter writes into; it is the same size as scaledBitmap.
     */
    private Bitmap blurBitmap;
    /**
     * Area of the view, in view pixels, where the fitted image is drawn; it stays empty until
     * layoutImage runs with a live bitmap and a view.
     */
    private Rect imageBounds;
    /**
     * Zero means no colour filter; applyEffect queues the filter operation only when this is
     * nonzero.
     */
    private int filterId = 0;

    /**
     * Null means the background is the source photo itself.
     */
    private PhotoPath backgroundPath;

    public BlurPresenter(Context context, BlurView view) {
        super(view);
        this.context = context;

        // initControls calls view.getView(), so the constructor needs a non-null view.
        initControls();
    }

    public void refreshState() {
        updateApplyState();
        notifyView();
    }

    /**
     * The background bitmap is only dropped here, not recycled.
     */
    private void releaseFilter() {
        if (blurFilter != null) {
            blurFilter.release();
            blurFilter = null;
        }

        if (backgroundBitmap != null) {
            backgroundBitmap = null;
        }
    }

    /**
     * The radius goes in first so that the blur run by selectEffect uses it. The background then
     * loads asynchronously. Any exception is logged, so a restore can stop partway through.
     */
    private void restoreCookies(Bundle inState) {
        try {
            setRadius(inState.getFloat("key.edi.cookies.radius", 18.75f));
            selectEffect(inState.getInt("key.edi.cookies.effectid"));
            PhotoPath path = inState.getParcelable("key.edi.blur.bg");
            if (path != null) {
                loadBackground(path);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        return controls.onTouch(event);
    }

    @Override
    public void restoreState(final Bundle inState) {
        super.restoreState(inState);

        if (inState == null) {
            return;
        }

        if (view != null) {
            final View root = view.getView();
            // Restoring needs the image bounds, so wait until the view has been laid out
            root.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (!hasImageBounds()) {
                        // Returning true lets this frame draw and keeps the listener waiting for a
                        // later pass.
                        return true;
                    }

                    restoreCookies(inState);
                    root.getViewTreeObserver().removeOnPreDrawListener(this);
                    // The listener is removed before returning, and returning false cancels this
                    // frame so that the next frame shows the restored state.
                    return false;
                }
            });
        } else {
            restoreCookies(inState);
        }
    }

    @Override
    public void saveState(Bundle outState) {
        super.saveState(outState);

        // The effect id and radius are always written, but the background only when one was
        // chosen, so a restore without it keeps the source photo as background.
        outState.putFloat("key.edi.cookies.radius", radius);
        // The saved id is the controls' effect, not the filterId field.
        outState.putInt("key.edi.cookies.effectid", controls.getEffectId());
        if (backgroundPath != null) {
            outState.putParcelable("key.edi.blur.bg", backgroundPath);
        }
    }

    /**
     * Needs sourceBitmap. Passing the stored radius through the new filter replaces it with the
     * value the filter accepts.
     */
    private void createBlurFilter() {
        blurFilter = FilterFactory.create(filterId, null, sourceBitmap, context, 0);
        radius = blurFilter.setRadius(radius);
    }

    /**
     * The parameter shadows the field. Without a filter the value is stored unchanged and only
     * clamped later by createBlurFilter.
     */
    public void setRadius(float radius) {
        if (blurFilter != null) {
            radius = blurFilter.setRadius(radius);
        }
        this.radius = radius;
        applyBlur();
    }

    private void applyBackground(Bitmap bm) {
        // A background load that completes after releaseFilter finds no filter and is dropped
        // here.
        if (blurFilter == null) {
            return;
        }
        backgroundBitmap = bm;
        blurFilter.setBitmap(backgroundBitmap);
        applyBlur();
    }

    private void applyBlur() {
        // Does nothing until an effect is selected and a filter exists; the filter renders into
        // blurBitmap and the view is then redrawn.
        if (controls.hasState() && blurFilter != null) {
            blurFilter.processBitmap(blurBitmap);
            view.refreshView();
        }
    }

    public Bitmap getBlurBitmap() {
        return blurBitmap;
    }

    private void initControls() {
        imageBounds = new Rect();
        controls = PipEffectHolder.createWithFlag(view.getView(), true);
    }

    public Bitmap getScaledBitmap() {
        return scaledBitmap;
    }

    public Rect getImageBounds() {
        return imageBounds;
    }

    public float getRadius() {
        // Syncs the field from the filter so that saved and applied radii match what the filter
        // uses.
        if (blurFilter != null) {
            radius = blurFilter.getRadius();
        }
        return radius;
    }

    /**
     * Rebuilds scaledBitmap from the untouched sourceBitmap with the new colour filter, so filters
     * never stack. It needs setSourceBitmap first, because blurFilter is dereferenced without a
     * check.
     */
    public void setFilterId(int filterId) {
        if (this.filterId != filterId) {
            this.filterId = filterId;
            FilterHelper.applyFilter(sourceBitmap, scaledBitmap, filterId);
            blurFilter.setFilterId(filterId);
            applyBlur();
        }
    }

    public int getFilterId() {
        return filterId;
    }

    /**
     * imageBounds becomes a new empty Rect, so layoutImage must run again before selectEffect can
     * succeed.
     */
    public void reset() {
        release();
        initControls();
    }

    public void release() {
        releaseFilter();
        if (controls != null) {
            controls.release();
        }

        if (blurBitmap != null) {
            blurBitmap.recycle();
        }
        if (scaledBitmap != null) {
            scaledBitmap.recycle();
        }
        // With scaledBitmap null, layoutImage returns early until a new source is set.
        scaledBitmap = null;
        setListener(null);
    }

    public void setOverlay(int layer, PhotoPath path) {
        // Passes the longer side of the source to the controls along with the layer photo.
        int maxSide = Math.max(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        controls.replaceLayerPhoto(layer, path, maxSide);
    }

    public void onDestroy() {
    }

    public void setSourceBitmap(Bitmap sourceBitmap) {
        // The old filter is released first. Cloning keeps the original available for setFilterId.
        // layoutImage needs scaledBitmap, so it has to run before the filter is built.
        releaseFilter();
        this.sourceBitmap = sourceBitmap;
        this.scaledBitmap = BitmapCache.cloneBitmap(sourceBitmap);
        blurBitmap = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        layoutImage();
        createBlurFilter();
        notifyView();
    }

    public PhotoPath getBackgroundPath() {
        // When no background was chosen, this reports the current photo's path without storing it,
        // so backgroundPath stays null.
        if (backgroundPath == null) {
            Photo photo = PhotoHolder.getInstance().getPhoto(false);
            if (photo != null) {
                return PhotoPath.create(photo.getPath(), photo.getUri());
            }
        }

        return backgroundPath;
    }

    public void loadBackground(PhotoPath path) {
        // Only one background request runs at a time; later calls are ignored, not queued.
        if (loading) {
            return;
        }

        Photo photo = PhotoHolder.getInstance().getPhoto();
        // Choosing the current photo reuses sourceBitmap directly, with no request, and clears the
        // stored path.
        if (photo != null && PhotoPath.create(photo.getPath(), photo.getUri()).equals(path)) {
            blurFilter.setBitmap(sourceBitmap);
            applyBlur();
            backgroundPath = null;
            return;
        }
        RequestBuilder<Bitmap> builder = Glide.with(view.getView()).asBitmap();
        // A file path wins over a URI; with neither, nothing changes and no loading state is set.
        if (path.getPath() != null) {
            builder = builder.load(path.getPath());
        } else {
            String url = path.getUri();
            if (url == null) {
                return;
            } else {
                try {
                    builder = builder.load(Uri.parse(url));
                } catch (Exception e) {
                    Log.e(BlurPresenter.class.getSimpleName(), "", e);
                }
            }
        }

        // Kept so that a failed load can put the earlier choice back.
        final PhotoPath previousPath = backgroundPath;
        backgroundPath = path;
        loading = true;
        view.showLoading();
        // Center-crops to exactly the size of scaledBitmap, so the background lines up pixel for
        // pixel with the bitmaps the filter processes.
        builder
                .apply(RequestOptions.centerCropTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(scaledBitmap.getWidth(), scaledBitmap.getHeight())
                ).into(new BaseTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Drawable placeholder) {
                        view.hideLoading();
                        super.onLoadFailed(placeholder);
                        // The path reverts, but the earlier background bitmap is still the one
                        // held by the filter.
                        backgroundPath = previousPath;
                        loading = false;
                        refreshViewFrom(BlurPresenter.this);
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The background is applied before loading is cleared, so a new request
                        // cannot start in between.
                        applyBackgroundFrom(BlurPresenter.this, resource);
                        view.hideLoading();
                        loading = false;
                        refreshViewFrom(BlurPresenter.this);
                    }

                    // Left empty because the override above gives Glide the size, so Glide does
                    // not ask the target for one.
                    @Override
                    public void getSize(SizeReadyCallback callback) {
                    }

                    @Override
                    public void removeCallback(SizeReadyCallback callback) {
                    }
                });
    }

    public void draw(Canvas canvas) {
        // Clipping keeps the effect layers from drawing outside the fitted image.
        canvas.clipRect(imageBounds);
        controls.draw(canvas, scaledBitmap);
    }

    /**
     * Fit-centre: a view of 1080x1920 and a bitmap of 2000x1500 give ratios of 0.54 and 1.28. The
     * smaller ratio, 0.54, yields 1080x810, centred at y=555, so the bounds are (0,555,1080,1365).
     */
    public void layoutImage() {
        if (scaledBitmap == null || scaledBitmap.isRecycled() || view == null) {
            return;
        }

        float width = view.getViewWidth();
        float height = view.getViewHeight();
        float ratioWidth = width / scaledBitmap.getWidth();
        float ratioHeight = height / scaledBitmap.getHeight();

        float ratio = Math.min(ratioWidth, ratioHeight);

        int w = Math.round(scaledBitmap.getWidth() * ratio);
        int h = Math.round(scaledBitmap.getHeight() * ratio);


        int x = (int) Math.max(0, (width - w) / 2);
        int y = (int) Math.max(0, (height - h) / 2);

        imageBounds.set(x, y, x + w, y + h);
    }

    public boolean isControlsReady() {
        return controls.hasMultipleLayers();
    }

    /**
     * Queues an operation for a nonzero filterId first, then the blur cookie bundle (only while a
     * PiP effect is on), then one more when DRAW_WATERMARK is set.
     */
    public void applyEffect() {
        PIPEffectCookie cookie = controls.getCookie();
        OperationsManager manager = Lib.getOperations();

        if (filterId != 0) {
            manager.addOperation(new Operation(0, new int[]{filterId}), null);
        }

        if (cookie != null) {
            PreviewCookies prevCookies = view.getPreviewCookies();
            // The preview values are normalized against the shorter side of the on-screen image,
            // which is 810 in the layout example above.
            prevCookies.normalize(Math.min(imageBounds.width(), imageBounds.height()));

            // getRadius syncs with the filter first. A null backgroundPath stands for the source
            // photo as background.
            cookie.setBlurRadius(getRadius());
            cookie.setSourcePath(backgroundPath);
            if (filterId != 0) {
                cookie.setFilterId(filterId);
            }
            manager.addOperation(new Operation(13, new model.CookieBundle(cookie, prevCookies)), null);
        }
        if (App.getPreferences().getBoolean("DRAW_WATERMARK")) {
            manager.addOperation(new Operation(38, null), null);
        }
        // Logged even when no effect is active, in which case the cookie is null.
        AnalyticsLogger.logCapture(cookie, filterId, false);
    }

    public int getPipEffectId() {
        return controls.getEffectId();
    }

    public void selectEffect(int effectId) {
        // Tries one layout pass; if the view has no size yet, the call returns silently without
        // changing the effect.
        if (!hasImageBounds()) {
            layoutImage();
        }

        if (!hasImageBounds()) {
            return;
        }

        // An id unknown to the registry clears the controls and resets the view.
        if (EffectsRegistry.getInstance().getEffect(effectId) == null) {
            controls.release();
            view.resetView();
        } else {
            // The current layer photos carry over to the new effect, which is sized to the
            // on-screen image and offset to its top-left corner in view coordinates.
            List<PhotoPath> paths = controls.getPhotoPaths();
            controls.setEffectWithPhotos(effectId, imageBounds.width(), imageBounds.height(),
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), paths);
            controls.setOffset(imageBounds.left, imageBounds.top);
        }

        updateApplyState();

        applyBlur();
        notifyView();
    }

    public void setListener(PipListener listener) {
        controls.setListener(listener);
    }

    public void setMirrorVertical(boolean vertical) {
        controls.setFlipVertical(vertical);
        view.resetView();
        notifyView();
    }

    public void setMirrorHorizontal(boolean horizontal) {
        controls.setFlipHorizontal(horizontal);
        view.resetView();
        notifyView();
    }

    public boolean isHorizontalMirrored() {
        return controls.isFlippedHorizontal();
    }

    public boolean isVerticalMirrored() {
        return controls.isFlippedVertical();
    }

    public boolean hasImageBounds() {
        // A zero-area Rect means layout has not produced usable bounds yet.
        return imageBounds.width() > 0 && imageBounds.height() > 0;
    }

    public boolean isBlurActive() {
        return controls.hasState();
    }

    private void updateApplyState() {
        boolean enabled = isBlurActive();
        view.setApplyEnabled(enabled);
    }

    /**
     * hasBackground is taken from whether a loaded background bitmap is held, not from
     * backgroundPath.
     */
    private void notifyView() {
        if (view != null) {
            view.setBlurState(radius, isHorizontalMirrored(), isVerticalMirrored(),
                    backgroundBitmap != null);
        }
    }


    /**
     * These static helpers let the anonymous callbacks and listener reach private methods through
     * a package-level entry point.
     */
    static void restoreCookiesFrom(BlurPresenter presenter, Bundle inState) {
        presenter.restoreCookies(inState);
    }

    static void refreshViewFrom(BlurPresenter presenter) {
        presenter.notifyView();
    }

    static void applyBackgroundFrom(BlurPresenter presenter, Bitmap bm) {
        presenter.applyBackground(bm);
    }
}
