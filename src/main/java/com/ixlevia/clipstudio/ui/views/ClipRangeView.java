/*
 * Shows a horizontal strip of thumbnail previews for a clip's items, with a ControlsOverlay
 * stacked above it for the range pins and progress, and a spinner shown while thumbnails load.
 * setClipProvider rebuilds the strip. It registers this view as the provider's listener, adds one
 * duration-weighted PreviewLinearLayout per item and requests thumbnails for each. The provider
 * answers through onThumbs with an item index that addresses the strip's children in the order
 * they were added. The range, progress and listener methods delegate to the overlay.
 */
package com.ixlevia.clipstudio.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixlevia.clipstudio.coreclip.ClipProvider;
import com.ixlevia.clipstudio.ui.activities.BasePreviewActivity;
import com.ixlevia.lib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import logging.Logger;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;

/**
 * This view shows previews of clip items of set clip and can show offset point in the clip.
 *
 */
public class ClipRangeView extends FrameLayout implements ClipProvider.Listener, BasePreviewActivity.ProgressControl {

    /**
     * Set by setClipProvider, which registers this view as its listener so thumbnail replies come
     * back through onThumbs.
     */
    private ClipProvider clipProvider;

    /**
     * The layout that includes set of previews of clip items.
     */
    private LinearLayout previewRow;
    /**
     * Fills the whole view and is drawn above the strip; it owns the pin, progress and tracking
     * state that the public accessors forward to.
     */
    private ControlsOverlay controls;
    /**
     * Shown whenever thumbnails are requested and hidden by any onThumbs reply.
     */
    private ProgressBar progressBar;

    /**
     * The minimum size of item.
     */
    /* package */ int minItemSize;
    /* package */ int actionsHeight;

    public ClipRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ClipRangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    /**
     * Children are added as strip, overlay, spinner, so the overlay and spinner draw above the
     * thumbnails. The strip and spinner are pushed down by actionsHeight, which leaves a band at
     * the top covered only by the full-size overlay.
     */
    private void initViews(Context context, AttributeSet attrs) {
        previewRow = new LinearLayout(context);

        // minItemSize sets the thumbnail density in setClipProvider; actionsHeight is the top
        // margin used for the strip and the spinner.
        minItemSize = getResources().getDimensionPixelSize(R.dimen.min_item_size);
        actionsHeight = getResources().getDimensionPixelSize(R.dimen.trim_overlay_actions_height);

        FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlp.topMargin = actionsHeight;
        previewRow.setLayoutParams(rlp);
        previewRow.setOrientation(LinearLayout.HORIZONTAL);

        addView(previewRow);

        controls = new ControlsOverlay(context);
        FrameLayout.LayoutParams controlsLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        controls.setLayoutParams(controlsLayoutParams);
        addView(controls);

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(GONE);
        FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        progressBarParams.topMargin = actionsHeight;
        progressBarParams.gravity = Gravity.CENTER_HORIZONTAL;

        progressBar.setAlpha(0.67f);

        progressBar.setLayoutParams(progressBarParams);
        addView(progressBar);
    }

    /**
     * Each reply hides the spinner, even if other items are still loading. itemIndex is used
     * directly as a child index of previewRow, so it must be one of the indices requested by the
     * latest setClipProvider call. The cast holds because setClipProvider adds only
     * PreviewLinearLayout children.
     */
    @Override
    public void onThumbs(int itemIndex, List<Bitmap> previews) {
        progressBar.setVisibility(GONE);
        Logger.tag("ClipRangeView").log("onReceivedMicroPreviews: Preview" + previews.size() + " For item at " + itemIndex);
        ((PreviewLinearLayout) previewRow.getChildAt(itemIndex)).setThumbs(previews);
    }

    /**
     * Hands both pin positions to the overlay without any range check here.
     */
    public void setRange(float start, float end) {
        controls.setPinPositions(start, end);
    }

    public float getLeftPin() {
        return controls.getLeftPin();
    }

    public float getRightPin() {
        return controls.getRightPin();
    }

    /**
     * Item layouts already present are removed on every call. A non-null provider then adds one
     * layout per item.
     */
    public void setClipProvider(ClipProvider provider) {

        // The listener is set before any requestItemThumbs call, so every reply to those requests,
        // including one made during the call, reaches this view.
        clipProvider = provider;
        previewRow.removeAllViews();

        if (clipProvider != null) {
            clipProvider.setListener(this);

            // With zero items nothing is added, the strip stays empty, and the overlay duration
            // keeps its previous value.
            if (clipProvider.getItemCount() > 0) {
                long clipDuration = provider.getDuration();
                controls.setDuration(clipDuration);
                // Before the first layout getWidth() is 0, so the screen width serves as the
                // estimate of the strip width.
                int containerWidth = getWidth() <= 0 ? getResources().getDisplayMetrics().widthPixels : getWidth();
                int itemsNumber = provider.getItemCount();
                for (int itemIndex = 0; itemIndex < itemsNumber; itemIndex++) {
                    // An item's share of the total duration becomes its layout weight, so item
                    // widths follow durations. For example, items of 2000 and 6000 ms in an 8000
                    // ms clip get weights 0.25 and 0.75.
                    float itemWeight = ((float) provider.getItemDuration(itemIndex)) / clipDuration;
                    PreviewLinearLayout itemPreviewLayout = new PreviewLinearLayout(getContext());
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                    lp.weight = itemWeight;
                    itemPreviewLayout.setLayoutParams(lp);
                    previewRow.addView(itemPreviewLayout);

                    Logger.tag("ClipRangeView").log("setClipProvider: weight [i,w] " + itemIndex + " " + itemWeight);

                    // Number of previews for item is equal to the size of item divided by thumbnail's size.
                    int previewsNumber = ((int) (containerWidth * itemWeight / minItemSize) + 1);
                    progressBar.setVisibility(VISIBLE);
                    // previewsNumber example: a width of 1080, a weight of 0.25 and a minItemSize
                    // of 90 give (int)(3.0) + 1 = 4 thumbnails. Truncating and then adding 1 means
                    // at least one thumbnail is requested even for a very short item.
                    provider.requestItemThumbs(itemIndex, previewsNumber);
                }
            }
        } else {
            previewRow.removeAllViews();
        }
    }

    /**
     * Reads the overlay's progress to satisfy ProgressControl; setProgress and
     * setProgressControlListener below forward the same way.
     */
    @Override
    public float getProgress() {
        return controls.getProgressControl();
    }

    /**
     * A row of equally weighted, centre-cropped ImageViews, one per bitmap given to setThumbs.
     * Views dropped when the list shrinks go into imageCache and are reused when it grows again.
     */
    private static class PreviewLinearLayout extends LinearLayout {

        /**
         * Starts empty, so the row shows nothing until setThumbs runs; setThumbs replaces null
         * with an empty list.
         */
        private List<Bitmap> thumbs = Collections.emptyList();

        /**
         * Spare ImageViews for reuse; takeCachedImage hands out only entries that isDetached
         * confirms are not current children.
         */
        private List<ImageView> imageCache = new ArrayList<>();

        public PreviewLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            initLayout(context, attrs);
        }

        public PreviewLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            initLayout(context, attrs);
        }

        public PreviewLinearLayout(Context context) {
            super(context);
            initLayout(context, null);
        }

        /**
         * Returns the first cached view that is not attached here and removes it from the cache.
         * It returns null when the cache is empty or every entry is attached, and obtainImageView
         * then builds a new view.
         */
        private ImageView takeCachedImage() {
            if (!imageCache.isEmpty()) {
                Optional<ImageView> freeImageView = Stream.of(imageCache)
                        .filter(this::isDetached)
                        .findFirst();
                if (freeImageView.isPresent()) {
                    ImageView imageView = freeImageView.get();
                    imageCache.remove(imageView);
                    Logger.tag("PreviewLinearLayout").log("detachedFromCache: useCachedImage");
                    return imageView;
                }
            }
            return null;
        }

        private void initLayout(Context context, AttributeSet attrs) {
            setOrientation(HORIZONTAL);
            // The cache is still empty at this point, so obtainImageView creates a fresh view and
            // the cache starts with one spare.
            imageCache.add(obtainImageView());
        }

        private ImageView obtainImageView() {
            ImageView cachedImageView = takeCachedImage();
            if (cachedImageView == null) {
                cachedImageView = new ImageView(getContext());
                // Zero width with weight 1 splits the row evenly among the thumbnails, whatever
                // the bitmap sizes.
                LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                cachedImageView.setLayoutParams(lp);
                cachedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            return cachedImageView;
        }

        private boolean isDetached(ImageView candidate) {
            return indexOfChild(candidate) == -1;
        }

        /**
         * Existing children are re-filled in place for the first thumbs.size() bitmaps, missing
         * views are appended via obtainImageView, and children past the bitmap count are cached
         * and then removed. For example, 5 children and 3 bitmaps keep children 0 to 2 and cache 3
         * and 4; 2 children and 4 bitmaps append two views.
         */
        private void updateThumbs() {
            int thumbsNumber = thumbs.size();
            if (!thumbs.isEmpty()) {
                for (int thumbIndex = 0; thumbIndex < thumbsNumber; thumbIndex++) {
                    ImageView imageView;
                    if (thumbIndex < getChildCount()) {
                        imageView = (ImageView) getChildAt(thumbIndex);
                    } else {
                        imageView = obtainImageView();
                        addView(imageView);
                    }
                    imageView.setImageBitmap(thumbs.get(thumbIndex));
                }
            }

            // Surplus views are cached while getChildAt can still reach them, before removeViews
            // detaches them; contains prevents a view from entering the cache twice.
            if (thumbsNumber < getChildCount()) {
                for (int childIndex = thumbsNumber; childIndex < getChildCount(); childIndex++) {
                    ImageView imageView = (ImageView) getChildAt(childIndex);
                    if (!imageCache.contains(imageView)) {
                        Logger.tag("PreviewLinearLayout").log("setThumbs: put to cache: " + childIndex);
                        imageCache.add(imageView);
                    }
                }
                // All surplus children are removed in one call after the loop, so the indices read
                // by the loop do not shift.
                removeViews(thumbsNumber, getChildCount() - thumbsNumber);
            }
        }

        protected void setThumbs(List<Bitmap> bitmaps) {
            thumbs = bitmaps;
            if (thumbs == null)
                thumbs = Collections.emptyList();
            updateThumbs();

        }
    }

    @Override
    public void setProgress(float progress) {
        controls.setProgressControl(progress);
    }

    @Override
    public void setProgressControlListener(BasePreviewActivity.ProgressControlListener progressControlListener) {
        controls.setProgressControlListener(progressControlListener);
    }

    /**
     * Passes the listener to the overlay, which reports pin dragging to it.
     */
    public void setTrackingListener(ControlsOverlay.TrackingListener trackingListener) {
        controls.setOnTrackingListener(trackingListener);
    }
}
