/*
 * Overrides as so that request builders made here are MiniatureRequestBuilder, and narrows the
 * return types of asBitmap, asDrawable and load to match. Default options are converted to
 * MiniatureRequestOptions before they are stored.
 */
package com.ixlevia.valrivex.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class MiniatureRequestManager extends RequestManager {

    public MiniatureRequestManager(Glide glide, Lifecycle lifecycle,
                                   RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    /**
     * Builders created here are always MiniatureRequestBuilder. The casts in asBitmap, asDrawable and load hold
     * only while the parent builds through as.
     */
    @Override
    public <ResourceType> MiniatureRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new MiniatureRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public MiniatureRequestBuilder<Bitmap> asBitmap() {
        return (MiniatureRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public MiniatureRequestBuilder<Drawable> asDrawable() {
        return (MiniatureRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public MiniatureRequestBuilder<Drawable> load(Uri uri) {
        // The three load overloads start a Drawable request, so each result is typed
        // MiniatureRequestBuilder<Drawable>.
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

    @Override
    protected void setRequestOptions(RequestOptions options) {
        // Options already of that type are stored as given; any other options are copied onto a
        // new MiniatureRequestOptions by apply, so the stored value always has the subclass type.
        if (options instanceof MiniatureRequestOptions) {
            super.setRequestOptions(options);
        } else {
            super.setRequestOptions(new MiniatureRequestOptions().apply(options));
        }
    }
}
