/*
 * Narrows Glide's RequestBuilder so that each chained option returns MiniatureRequestBuilder
 * rather than the base type, which lets a caller keep the subclass through a whole chain. Each
 * override calls the parent method and casts its result. The cast holds because the parent returns
 * either this builder or a copy made by clone.
 */
package com.ixlevia.valrivex.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;


public class MiniatureRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so only code in this package, such as MiniatureRequestManager.as, creates
     * these builders; all four arguments go straight to the parent.
     */
    MiniatureRequestBuilder(Glide glide,
                            RequestManager requestManager,
                            Class<TranscodeType> transcodeClass,
                            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }


    @Override
    public MiniatureRequestBuilder<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
        // Replaces any listeners set earlier with this one; addListener below keeps the earlier
        // ones and appends.
        return (MiniatureRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> load(Uri uri) {
        // The three load overloads store the model to fetch; Uri and String are separate only to
        // match the parent's overloads.
        return (MiniatureRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> load(Object model) {
        return (MiniatureRequestBuilder<TranscodeType>) super.load(model);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> load(String string) {
        return (MiniatureRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> addListener(RequestListener<TranscodeType> requestListener) {
        return (MiniatureRequestBuilder<TranscodeType>) super.addListener(requestListener);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        // Merges the given options into this builder's own, and values set in requestOptions take
        // over.
        return (MiniatureRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> optionalCenterCrop() {
        // The optional transformations apply only to resource types that support them, instead of
        // failing on the others.
        return (MiniatureRequestBuilder<TranscodeType>) super.optionalCenterCrop();
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> optionalCenterInside() {
        return (MiniatureRequestBuilder<TranscodeType>) super.optionalCenterInside();
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> optionalCircleCrop() {
        return (MiniatureRequestBuilder<TranscodeType>) super.optionalCircleCrop();
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> optionalFitCenter() {
        return (MiniatureRequestBuilder<TranscodeType>) super.optionalFitCenter();
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> override(int width, int height) {
        // Fixes the target width and height in pixels instead of taking them from the view or
        // target.
        return (MiniatureRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> placeholder(int resourceId) {
        // Shown while the load runs, taken from a resource id here or from a ready Drawable in the
        // next overload.
        return (MiniatureRequestBuilder<TranscodeType>) super.placeholder(resourceId);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> placeholder(Drawable drawable) {
        return (MiniatureRequestBuilder<TranscodeType>) super.placeholder(drawable);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> priority(Priority priority) {
        return (MiniatureRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @Override
    public <Y> MiniatureRequestBuilder<TranscodeType> set(Option<Y> option, Y y) {
        return (MiniatureRequestBuilder<TranscodeType>) super.set(option, y);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> signature(Key key) {
        // The key becomes part of the cache key, so a new signature makes Glide fetch again rather
        // than reuse a cached result.
        return (MiniatureRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        // Glide rejects multipliers outside 0 to 1; 0.5 requests half the target width and height.
        return (MiniatureRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> skipMemoryCache(boolean skip) {
        return (MiniatureRequestBuilder<TranscodeType>) super.skipMemoryCache(skip);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> transform(Transformation<Bitmap> theTransformation) {
        return (MiniatureRequestBuilder<TranscodeType>) super.transform(theTransformation);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> useAnimationPool(boolean flag) {
        return (MiniatureRequestBuilder<TranscodeType>) super.useAnimationPool(flag);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> clone() {
        // Returns an independent copy, so options set on the copy later leave this builder
        // unchanged.
        return (MiniatureRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (MiniatureRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        // Chooses which of the source data and the decoded results go into the disk cache.
        return (MiniatureRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> dontTransform() {
        // Removes any transformation set earlier, so the result keeps its decoded shape.
        return (MiniatureRequestBuilder<TranscodeType>) super.dontTransform();
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        // Picks how a large image is scaled down while decoding, before any transformation runs.
        return (MiniatureRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }
}
