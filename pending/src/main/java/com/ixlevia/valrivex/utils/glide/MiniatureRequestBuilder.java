package com.ixlevia.valrivex.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import o3.f_2;

/**
 * RequestBuilder whose chained calls return MiniatureRequestBuilder, so callers never need to cast
 * back.
 */
public class MiniatureRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private: in the shown code, only MiniatureRequestManager.as creates instances. That
     * guarantees the casts in MiniatureRequestManager hold.
     */
    MiniatureRequestBuilder(Glide glide,
                            RequestManager requestManager,
                            Class<TranscodeType> transcodeClass,
                            Context context) {
        super(glide, requestManager, transcodeClass, context);
    }


    /**
     * Every override below just casts the parent's result. This is valid because the parent
     * returns this same builder from chained calls.
     */
    @Override
    public MiniatureRequestBuilder<TranscodeType> R0(RequestListener<TranscodeType> requestListener) {
        return (MiniatureRequestBuilder<TranscodeType>) super.R0(requestListener);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> load(Uri uri) {
        return (MiniatureRequestBuilder<TranscodeType>) super.load(uri);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> T0(Object model) {
        return (MiniatureRequestBuilder<TranscodeType>) super.T0(model);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> load(String string) {
        return (MiniatureRequestBuilder<TranscodeType>) super.load(string);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> E0(RequestListener<TranscodeType> requestListener) {
        return (MiniatureRequestBuilder<TranscodeType>) super.E0(requestListener);
    }

    /**
     * The options are merged into this builder, and the same builder is returned.
     */
    @Override
    public MiniatureRequestBuilder<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
        return (MiniatureRequestBuilder<TranscodeType>) super.apply(requestOptions);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> b0() {
        return (MiniatureRequestBuilder<TranscodeType>) super.b0();
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> c0() {
        return (MiniatureRequestBuilder<TranscodeType>) super.c0();
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> d0() {
        return (MiniatureRequestBuilder<TranscodeType>) super.d0();
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> e0() {
        return (MiniatureRequestBuilder<TranscodeType>) super.e0();
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> override(int width, int height) {
        return (MiniatureRequestBuilder<TranscodeType>) super.override(width, height);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> j0(int resourceId) {
        return (MiniatureRequestBuilder<TranscodeType>) super.j0(resourceId);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> l0(Drawable drawable) {
        return (MiniatureRequestBuilder<TranscodeType>) super.l0(drawable);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> priority(Priority priority) {
        return (MiniatureRequestBuilder<TranscodeType>) super.priority(priority);
    }

    /**
     * The value type must match the option's type parameter.
     */
    @Override
    public <Y> MiniatureRequestBuilder<TranscodeType> set(o3.c_2<Y> option, Y y) {
        return (MiniatureRequestBuilder<TranscodeType>) super.set(option, y);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> signature(o3.b_2 key) {
        return (MiniatureRequestBuilder<TranscodeType>) super.signature(key);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (MiniatureRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> y0(boolean useAnimationPool) {
        return (MiniatureRequestBuilder<TranscodeType>) super.y0(useAnimationPool);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> B0(f_2<Bitmap> theTransformation) {
        return (MiniatureRequestBuilder<TranscodeType>) super.B0(theTransformation);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> D0(boolean isCacheable) {
        return (MiniatureRequestBuilder<TranscodeType>) super.D0(isCacheable);
    }

    /**
     * The cast holds because clone keeps the runtime class, so the copy stays a
     * MiniatureRequestBuilder.
     */
    @Override
    public MiniatureRequestBuilder<TranscodeType> clone() {
        return (MiniatureRequestBuilder<TranscodeType>) super.clone();
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> decode(Class<?> resourceClass) {
        return (MiniatureRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (MiniatureRequestBuilder<TranscodeType>) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> i() {
        return (MiniatureRequestBuilder<TranscodeType>) super.i();
    }

    @Override
    public MiniatureRequestBuilder<TranscodeType> downsample(DownsampleStrategy downsampleStrategy) {
        return (MiniatureRequestBuilder<TranscodeType>) super.downsample(downsampleStrategy);
    }
}
