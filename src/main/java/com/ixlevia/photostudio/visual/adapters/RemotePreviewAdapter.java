/*
 * Shows a row of square remote previews, loading each item through Glide, with a keyed bitmap
 * cache checked first. When cacheKeyPrefix is positive, a bind first looks up prefix_position in
 * PreviewCache. Each Glide result is stored there by the holder, which acts as the request
 * listener. Holders release cache-served bitmaps when recycled, and each bind recycles first so a
 * reused holder starts clean.
 */
package com.ixlevia.photostudio.visual.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.PreviewCache;
import com.ixlevia.photostudio.visual.components.ImageReveal;
import com.ixlevia.photostudio.visual.components.ItemLongClickListener;

import java.util.ArrayList;
import java.util.List;

import app.ui.imagelist.AdLoadResult;
import com.bumptech.glide.request.target.Target;

public class RemotePreviewAdapter<T> extends RecyclerView.Adapter<RemotePreviewAdapter.RemotePreviewViewHolder> implements View.OnClickListener {
    private RequestManager requestManager;
    private List<T> items = new ArrayList<>();
    private int itemSize;

    private int cacheKeyPrefix;
    private ItemLongClickListener clickListener;

    private boolean touchDisabled;

    public RemotePreviewAdapter(Context context, int miniatureSize) {
        itemSize = miniatureSize;
        requestManager = com.bumptech.glide.Glide.with(context);
    }

    public void disableTouch() {
        touchDisabled = true;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RemotePreviewViewHolder holder, int position) {
        // Clears whatever the reused holder showed before the new image is set.
        onViewRecycled(holder);
        // The key is prefix, underscore, position: prefix 3 and position 5 give "3_5". A cache hit
        // is used only when the prefix is above 0.
        Bitmap bitmap = PreviewCache.getInstance().getBitmapByKey(cacheKeyPrefix + "_" + position);
        if (cacheKeyPrefix > 0 && bitmap != null) {
            holder.imageLoaded = true;
            holder.imageView.setImageBitmap(bitmap);
        } else {
            // Items are Glide models of type T, loaded centre-cropped to an itemSize square with
            // all disk caching; the holder's listener stores the result in the cache.
            requestManager.load(items.get(position)).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().centerCrop().placeholder(R.drawable.pic_empty).override(itemSize, itemSize)).listener(holder).into(holder.imageView);
        }
        
        holder.imageView.getLayoutParams().width = itemSize;
        holder.imageView.getLayoutParams().height = itemSize;
        holder.imageView.setOnClickListener(this);

        // Drops any touch listener on the image; click handling stays.
        if (touchDisabled) {
            holder.imageView.setOnTouchListener(null);
        }
    }

    @Override
    public RemotePreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.remote_preview_list_item, null);
        RemotePreviewViewHolder holder = new RemotePreviewViewHolder(view);
        // The holder keeps the prefix in force when it is created, so setCacheKeyPrefix must come
        // before holders exist; later calls do not reach existing holders.
        holder.cacheKey = cacheKeyPrefix;
        return holder;
    }

    @Override
    public void onViewRecycled(RemotePreviewViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycleImage();
    }

    public void setItems(List<T> items) {
        if (items == null) {
            return;
        }

        // Copies into the adapter's own list; a null list is ignored and the old items stay.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setCacheKeyPrefix(int cacheKeyPrefix) {
        this.cacheKeyPrefix = cacheKeyPrefix;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Makes the layout manager recycle its children on detach, so onViewRecycled runs and
        // cache-served bitmaps are released.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).setRecycleChildrenOnDetach(true);
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            // Always reports position 0, with the cache prefix as the id.
            clickListener.onItemLongClick(this, view, 0, cacheKeyPrefix);
        }
    }

    static class RemotePreviewViewHolder extends AdLoadResult implements com.bumptech.glide.request.RequestListener<Drawable> {
        ImageReveal imageView;
        boolean imageLoaded = false;
        int cacheKey;

        RemotePreviewViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_view_item);
        }

        @Override
        public void recycleImage() {
            // Only images served from the cache (imageLoaded) are recycled here; Glide-loaded
            // images are left to Glide.
            if (imageLoaded && imageView.getDrawable() instanceof BitmapDrawable) {
                Bitmap b = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                if (b != null) {
                    b.recycle();
                    imageView.setImageResource(0);
                }
            }
            imageLoaded = false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            if (cacheKey > 0) {
                // Casts the result to BitmapDrawable. Returning false lets Glide still set the
                // image on the view.
                PreviewCache.getInstance().putBitmapByKey(cacheKey + "_" + getAdapterPosition(), ((BitmapDrawable) resource).getBitmap());
            }
            
            return false;
        }

        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
        }
    }
}
