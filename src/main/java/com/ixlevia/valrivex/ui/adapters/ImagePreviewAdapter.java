/*
 * Displays media thumbnails whose list is swapped through submitList, with AsyncListDiffer
 * computing the changes off the main thread and notifying this adapter. Each holder loads its
 * item's uri with a clone of the shared RequestBuilder, keyed by a MediaStoreSignature built from
 * mime type, modification date and orientation. The adapter also gives a Glide ListPreloader the
 * items, sizes and requests it needs to load thumbnails ahead of scrolling. Taps go to the
 * listener with the adapter position and the view id.
 */
package com.ixlevia.valrivex.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.data.MediaStoreData;

import app.ui.imagelist.AdLoadResult;

import com.bumptech.glide.request.target.Target;

import com.bumptech.glide.signature.MediaStoreSignature;

import java.util.Collections;
import java.util.List;

import listeners.AdapterItemClickListener;

/**
 * Adapter for displaying image previews as square items of a given size.
 */
public class ImagePreviewAdapter extends RecyclerView.Adapter<ImagePreviewAdapter.ViewHolder> implements RequestListener<Drawable>, ListPreloader.PreloadSizeProvider<MediaStoreData>, ListPreloader.PreloadModelProvider<MediaStoreData> {

    /**
     * areItemsTheSame matches on rowId and areContentsTheSame on dateModified; both compare the
     * field values with ==.
     */
    private static final DiffUtil.ItemCallback<MediaStoreData> DIFF_CALLBACK = new DiffUtil.ItemCallback<MediaStoreData>() {
        @Override
        public boolean areContentsTheSame(MediaStoreData oldItem, MediaStoreData newItem) {
            return oldItem.dateModified == newItem.dateModified;
        }

        @Override
        public boolean areItemsTheSame(MediaStoreData oldItem, MediaStoreData newItem) {
            return oldItem.rowId == newItem.rowId;
        }
    };

    /**
     * All reads go through differ.getCurrentList(), which holds the last list whose diff has
     * finished; a list passed to submitList is not seen here until then.
     */
    private final AsyncListDiffer<MediaStoreData> differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);

    /**
     * Both entries equal itemSize, giving square preload targets that match the square items built
     * in onCreateViewHolder; the same array is returned for every item.
     */
    private final int[] sizes;
    private final int itemSize;
    private AdapterItemClickListener listener;
    private final RequestBuilder<Drawable> requestBuilder;

    public ImagePreviewAdapter(Context context, RequestBuilder<Drawable> requestBuilder, int itemSize) {
        this.itemSize = itemSize;
        // Clicks are reported only when the context implements AdapterItemClickListener; this class
        // has no setter for the listener.
        if (context instanceof AdapterItemClickListener) {
            listener = (AdapterItemClickListener) context;
        }
        sizes = new int[]{itemSize, itemSize};
        this.requestBuilder = requestBuilder;
    }

    public MediaStoreData getItem(int position) {
        // -1 is RecyclerView.NO_POSITION, which a holder reports when it has no position; it maps
        // to null instead of an out-of-range get.
        if (position == -1) return null;
        return differ.getCurrentList().get(position);
    }

    @Override
    public RequestBuilder getPreloadRequestBuilder(MediaStoreData item) {
        // The signature ties the cached image to mime type, dateModified and orientation, so a
        // file with a new modification date misses the old cache entry and is fetched again.
        MediaStoreSignature signature = new MediaStoreSignature(item.mimeType, item.dateModified, item.orientation);
        // Cloning leaves the shared requestBuilder unchanged, since applying options to it
        // directly would carry them into every later request.
        return requestBuilder.clone().apply(new RequestOptions().signature(signature)).load(item.uri);
    }

    @Override
    public int[] getPreloadSize(MediaStoreData item, int width, int height) {
        // width and height are ignored; every item is preloaded at itemSize by itemSize.
        return sizes;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(differ.getCurrentList().get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ViewHolder result = new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_preview_item, parent, false));
        // Replaces the inflated layout's size, so each item is an itemSize square.
        result.itemView.setLayoutParams(new RecyclerView.LayoutParams(itemSize, itemSize));

        return result;
    }

    public void submitList(List<MediaStoreData> newList) {
        // A null list is ignored and the current items stay shown; an empty list clears them.
        if (newList == null) return;
        differ.submitList(newList);
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    @NonNull
    @Override
    public List<MediaStoreData> getPreloadItems(int position) {
        // One preload item per adapter position, since each row shows a single image.
        return Collections.singletonList(differ.getCurrentList().get(position));
    }

    /**
     * Inner rather than static, so bind and onClick can reach the adapter's requestBuilder and
     * listener.
     */
    class ViewHolder extends AdLoadResult<MediaStoreData> implements View.OnClickListener {
        @BindView(R.id.image_view)
        ImageView imageView;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            imageView.setOnClickListener(this);
        }

        @Override
        public void bind(MediaStoreData mediaStoreData) {
            MediaStoreSignature signature = new MediaStoreSignature(mediaStoreData.mimeType, mediaStoreData.dateModified, mediaStoreData.orientation);
            // centerCrop fills the square view, and DiskCacheStrategy.ALL keeps source and
            // transformed data. A new request into the same imageView replaces the request for the
            // item it showed before.
            requestBuilder.clone().apply(RequestOptions.centerCropTransform().signature(signature).diskCacheStrategy(DiskCacheStrategy.ALL)).load(mediaStoreData.uri).into(imageView);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The position can be -1 while the holder is being removed, and getItem returns
                // null for it. The view id is always image_view, since only that view has this
                // listener.
                listener.onItemClick(ImagePreviewAdapter.this, v, getAbsoluteAdapterPosition(), v.getId());
            }
        }
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Returning false lets Glide go on to set the resource on the target itself.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Returning false lets Glide handle the failure as it normally would, such as showing an
        // error drawable if one is set.
        return false;
    }
}
