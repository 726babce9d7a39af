/*
 * Extends Glide's RequestOptions so that chains, and the defaults MiniatureRequestManager stores,
 * keep this subclass type. Each override only calls the parent and casts the result. This works
 * because the parent returns this object or, once auto-cloning is on, a copy of the same class.
 */
package com.ixlevia.valrivex.utils.glide;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;


/**
 * Request options that return their own type from every chained call.
 */
public final class MiniatureRequestOptions extends RequestOptions {

    @Override
    public MiniatureRequestOptions apply(BaseRequestOptions<?> o) {
        // Copies over only the values explicitly set in o and leaves this object's other values as
        // they were.
        return (MiniatureRequestOptions) super.apply(o);
    }

    @Override
    public MiniatureRequestOptions autoClone() {
        // Locks this object and turns on auto-cloning, so later changes go to copies; callers must
        // keep the returned reference rather than this one.
        return (MiniatureRequestOptions) super.autoClone();
    }

    @Override
    public MiniatureRequestOptions centerCrop() {
        // centerCrop scales the image to fill the target and crops the overflow, while fitCenter
        // below scales it to fit inside the target.
        return (MiniatureRequestOptions) super.centerCrop();
    }

    @Override
    public MiniatureRequestOptions decode(Class<?> resourceClass) {
        return (MiniatureRequestOptions) super.decode(resourceClass);
    }

    @Override
    public MiniatureRequestOptions disallowHardwareConfig() {
        // Keeps decoded bitmaps out of hardware memory, so their pixels stay readable and drawable
        // on a software canvas.
        return (MiniatureRequestOptions) super.disallowHardwareConfig();
    }

    @Override
    public MiniatureRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
        return (MiniatureRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public MiniatureRequestOptions dontAnimate() {
        // Turns off the transition animation when the resource is shown.
        return (MiniatureRequestOptions) super.dontAnimate();
    }

    @Override
    public MiniatureRequestOptions dontTransform() {
        // Drops transformations set earlier, so the resource keeps its decoded shape.
        return (MiniatureRequestOptions) super.dontTransform();
    }

    @Override
    public MiniatureRequestOptions downsample(DownsampleStrategy downsampleStrategy) {
        return (MiniatureRequestOptions) super.downsample(downsampleStrategy);
    }

    @Override
    public MiniatureRequestOptions fitCenter() {
        return (MiniatureRequestOptions) super.fitCenter();
    }

    @Override
    public MiniatureRequestOptions format(DecodeFormat decodeFormat) {
        // Chooses the preferred bitmap config to decode into.
        return (MiniatureRequestOptions) super.format(decodeFormat);
    }

    @Override
    public MiniatureRequestOptions optionalCenterCrop() {
        return (MiniatureRequestOptions) super.optionalCenterCrop();
    }

    @Override
    public MiniatureRequestOptions optionalCenterInside() {
        return (MiniatureRequestOptions) super.optionalCenterInside();
    }

    @Override
    public MiniatureRequestOptions optionalCircleCrop() {
        return (MiniatureRequestOptions) super.optionalCircleCrop();
    }

    @Override
    public MiniatureRequestOptions optionalFitCenter() {
        return (MiniatureRequestOptions) super.optionalFitCenter();
    }

    @Override
    public MiniatureRequestOptions override(int width, int height) {
        // Width and height are pixels, and they replace the size measured from the target.
        return (MiniatureRequestOptions) super.override(width, height);
    }

    @Override
    public MiniatureRequestOptions placeholder(int resourceId) {
        return (MiniatureRequestOptions) super.placeholder(resourceId);
    }

    @Override
    public MiniatureRequestOptions placeholder(Drawable drawable) {
        return (MiniatureRequestOptions) super.placeholder(drawable);
    }

    @Override
    public MiniatureRequestOptions priority(Priority priority) {
        return (MiniatureRequestOptions) super.priority(priority);
    }

    @Override
    public <Y> MiniatureRequestOptions set(Option<Y> option, Y value) {
        // Stores value under option and replaces any earlier value for the same option.
        return (MiniatureRequestOptions) super.set(option, value);
    }

    @Override
    public MiniatureRequestOptions signature(Key key) {
        return (MiniatureRequestOptions) super.signature(key);
    }

    @Override
    public MiniatureRequestOptions sizeMultiplier(float sizeMultiplier) {
        // Must be between 0 and 1; 0.25 loads at a quarter of the target size.
        return (MiniatureRequestOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @Override
    public MiniatureRequestOptions skipMemoryCache(boolean skip) {
        // True makes this load skip the memory cache.
        return (MiniatureRequestOptions) super.skipMemoryCache(skip);
    }

    @Override
    public MiniatureRequestOptions transform(Transformation<Bitmap> transformation) {
        return (MiniatureRequestOptions) super.transform(transformation);
    }

    @Override
    public MiniatureRequestOptions useAnimationPool(boolean flag) {
        return (MiniatureRequestOptions) super.useAnimationPool(flag);
    }

    @Override
    public MiniatureRequestOptions clone() {
        // Object.clone keeps the runtime class, so the copy casts to MiniatureRequestOptions.
        return (MiniatureRequestOptions) super.clone();
    }
}
