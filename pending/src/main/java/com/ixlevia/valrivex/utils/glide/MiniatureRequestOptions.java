package com.ixlevia.valrivex.utils.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import o3.f_2;

/**
 * Request options that return their own type from every chained call.
 */
public final class MiniatureRequestOptions extends RequestOptions {

    /**
     * Every override below only narrows the return type so that chained calls keep
     * MiniatureRequestOptions. The cast holds because the parent returns this same instance from
     * these calls.
     */
    @Override
    public MiniatureRequestOptions apply(BaseRequestOptions<?> o) {
        return (MiniatureRequestOptions) super.apply(o);
    }

    @Override
    public MiniatureRequestOptions b() {
        return (MiniatureRequestOptions) super.b();
    }

    @Override
    public MiniatureRequestOptions c() {
        return (MiniatureRequestOptions) super.c();
    }

    @Override
    public MiniatureRequestOptions decode(Class<?> resourceClass) {
        return (MiniatureRequestOptions) super.decode(resourceClass);
    }

    @Override
    public MiniatureRequestOptions f() {
        return (MiniatureRequestOptions) super.f();
    }

    @Override
    public MiniatureRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (MiniatureRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public MiniatureRequestOptions h() {
        return (MiniatureRequestOptions) super.h();
    }

    @Override
    public MiniatureRequestOptions i() {
        return (MiniatureRequestOptions) super.i();
    }

    @Override
    public MiniatureRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (MiniatureRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public MiniatureRequestOptions k() {
        return (MiniatureRequestOptions) super.k();
    }

    @Override
    public MiniatureRequestOptions format(DecodeFormat decodeFormat) {
        return (MiniatureRequestOptions) super.format(decodeFormat);
    }

    @Override
    public MiniatureRequestOptions b0() {
        return (MiniatureRequestOptions) super.b0();
    }

    @Override
    public MiniatureRequestOptions c0() {
        return (MiniatureRequestOptions) super.c0();
    }

    @Override
    public MiniatureRequestOptions d0() {
        return (MiniatureRequestOptions) super.d0();
    }

    @Override
    public MiniatureRequestOptions e0() {
        return (MiniatureRequestOptions) super.e0();
    }

    /**
     * Narrowed only for chaining. Width and height pass through unchanged.
     */
    @Override
    public MiniatureRequestOptions override(int width, int height) {
        return (MiniatureRequestOptions) super.override(width, height);
    }

    @Override
    public MiniatureRequestOptions j0(int resourceId) {
        return (MiniatureRequestOptions) super.j0(resourceId);
    }

    @Override
    public MiniatureRequestOptions l0(Drawable drawable) {
        return (MiniatureRequestOptions) super.l0(drawable);
    }

    @Override
    public MiniatureRequestOptions priority(Priority priority) {
        return (MiniatureRequestOptions) super.priority(priority);
    }

    /**
     * Generic over the option value type, so the value must match the option's type parameter.
     */
    @Override
    public <Y> MiniatureRequestOptions set(o3.c_2<Y> option, Y value) {
        return (MiniatureRequestOptions) super.set(option, value);
    }

    @Override
    public MiniatureRequestOptions signature(o3.b_2 key) {
        // Narrowed only for chaining. The key is handed to the parent unchanged.
        return (MiniatureRequestOptions) super.signature(key);
    }

    @Override
    public MiniatureRequestOptions sizeMultiplier(float sizeMultiplier) {
        return (MiniatureRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public MiniatureRequestOptions y0(boolean useAnimationPool) {
        return (MiniatureRequestOptions) super.y0(useAnimationPool);
    }

    @Override
    public MiniatureRequestOptions B0(f_2<Bitmap> transformation) {
        return (MiniatureRequestOptions) super.B0(transformation);
    }

    @Override
    public MiniatureRequestOptions D0(boolean isCacheable) {
        return (MiniatureRequestOptions) super.D0(isCacheable);
    }

    /**
     * The cast holds because clone keeps the runtime class, so the copy is also
     * MiniatureRequestOptions.
     */
    @Override
    public MiniatureRequestOptions clone() {
        return (MiniatureRequestOptions) super.clone();
    }
}
