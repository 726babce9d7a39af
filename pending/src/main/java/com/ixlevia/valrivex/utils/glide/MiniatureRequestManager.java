package com.ixlevia.valrivex.utils.glide;

import a4.l_2;
import a4.q_2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * Request manager whose builders and default options are always the miniature subclasses.
 */
public class MiniatureRequestManager extends RequestManager {

    public MiniatureRequestManager(Glide glide, l_2 lifecycle,
                                   q_2 treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Builders created here are always MiniatureRequestBuilder. The casts in j, k and load hold
     * only while the parent builds through as.
     */
    @Override
    public <ResourceType> MiniatureRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new MiniatureRequestBuilder<>(this.a, this, resourceClass, this.b);
    }

    @Override
    public MiniatureRequestBuilder<Bitmap> j() {
        return (MiniatureRequestBuilder<Bitmap>) super.j();
    }

    @Override
    public MiniatureRequestBuilder<Drawable> k() {
        return (MiniatureRequestBuilder<Drawable>) super.k();
    }

    @Override
    public MiniatureRequestBuilder<Drawable> load(Uri uri) {
        return (MiniatureRequestBuilder<Drawable>) super.load(uri);
    }

    @Override
    public MiniatureRequestBuilder<Drawable> load(Object model) {
        return (MiniatureRequestBuilder<Drawable>) super.load(model);
    }

    @Override
    public MiniatureRequestBuilder<Drawable> load(String string) {
        return (MiniatureRequestBuilder<Drawable>) super.load(string);
    }

    /**
     * Stored options are always MiniatureRequestOptions. Other options are copied into a new
     * instance, so the caller's object is not the one kept.
     */
    @Override
    protected void x(RequestOptions options) {
        if (options instanceof MiniatureRequestOptions) {
            super.x(options);
        } else {
            super.x(new MiniatureRequestOptions().apply(options));
        }
    }
}
