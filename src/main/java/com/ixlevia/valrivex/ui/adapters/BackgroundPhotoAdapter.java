/*
 * Feeds a RecyclerView whose position 0 is a gallery button and whose later positions are photos,
 * each photo loaded with Glide as a 200 by 200 center-cropped thumbnail. The adapter keeps one
 * selected PhotoPath. setSelectedIndex and replacePhoto change it and ask RecyclerView to rebind
 * the old and new rows. bindHolder then shows the selection marker on the row whose item is that
 * same object. Taps on a photo, on its selection marker or on the gallery button are passed on
 * through the base adapter's item and button click notifications.
 */
package com.ixlevia.valrivex.ui.adapters;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.photostudio.data.PhotoPath;
import com.ixlevia.valrivex.R;

import java.util.Collection;

import recycler.BaseItemsAdapter;

public class BackgroundPhotoAdapter extends BaseItemsAdapter<PhotoPath, RecyclerView.ViewHolder> {
    /**
     * The selected item, or null when there is none; bindHolder compares it by identity, while the
     * index lookups below compare it by equals through indexOf.
     */
    private PhotoPath selectedPath;

    public BackgroundPhotoAdapter(Collection<PhotoPath> collection) {
        super(collection);
    }

    @Override
    protected void bindHolder(RecyclerView.ViewHolder holder, int position, int viewType) {
        // Only photo rows (view type 0) are bound here; the gallery button sets its icon once in
        // its constructor.
        if (viewType == 0) {
            PhotoViewHolder pvh = (PhotoViewHolder) holder;
            PhotoPath p = getItem(position);
            pvh.bind(p);
            pvh.setSelectionVisible(p == selectedPath);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createHolder(View view, int viewType) {
        return viewType == 0 ? new PhotoViewHolder(view) : new GalleryButtonViewHolder(view);
    }

    /**
     * Position 1 is checked because position 0 holds the gallery button, so index 1 is the first
     * photo row.
     */
    public boolean isFirstPhotoSelected() {
        return isSelectedAt(1);
    }

    public boolean isSelectedAt(int position) {
        // Negative positions are rejected before the search, and an equal but distinct object at
        // that index also counts as selected.
        return position >= 0 && selectedPath != null && items.indexOf(selectedPath) == position;
    }

    /**
     * Passing -1 clears the selection; any other index must be valid for items.get. Both the
     * previous row and the new row are notified so the old marker hides and the new one shows,
     * e.g. moving from index 2 to 4 rebinds rows 2 and 4.
     */
    public void setSelectedIndex(int index) {
        int oldSelectedIndex = -1;
        if (selectedPath != null) {
            oldSelectedIndex = items.indexOf(selectedPath);
        }
        selectedPath = index != -1 ? items.get(index) : null;
        if (oldSelectedIndex != -1) {
            notifyItemChanged(oldSelectedIndex);
        }
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Swaps photoPath in at the index of an equal entry and selects it; if no entry is equal,
     * index stays -1 and the selection is cleared instead.
     */
    public void replacePhoto(PhotoPath photoPath) {
        int index = items.indexOf(photoPath);
        if (index != -1) {
            items.set(index, photoPath);
        }
        setSelectedIndex(index);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // position 0 holds the gallery button, the rest are photos
        if (position == 0) {
            return 1;
        }
        if (position < items.size()) {
            return 0;
        }
        return -1;
    }

    @Override
    protected int getLayoutId(int viewType) {
        // Both view types inflate this one layout; the holders differ only in which child views
        // they wire up and how.
        return R.layout.item_preview_bg;
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private View selectionView;
        private PhotoPath photoPath;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            selectionView = itemView.findViewById(R.id.selection);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            imageView.setOnClickListener(this);
            selectionView.setOnClickListener(this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        /**
         * Skips reloading when the holder already shows an equal path, so rebinding for a
         * selection change does not restart the Glide request. The local string photoPath below
         * shadows the field and holds the file path. A null or empty path falls back to parsing
         * getUri(); if that throws, the error is logged and the image view is left unchanged.
         */
        void bind(PhotoPath path) {
            if (photoPath == null || !photoPath.equals(path)) {
                photoPath = path;
                String photoPath = path.getPath();
                RequestBuilder<Drawable> builder = null;
                if (photoPath == null || photoPath.isEmpty()) {
                    try {
                        Uri uri = Uri.parse(path.getUri());
                        builder = Glide.with(imageView).load(uri);
                    } catch (Exception e) {
                        Log.e(PhotoViewHolder.class.getSimpleName(), null, e);
                    }
                } else {
                    builder = Glide.with(imageView).load(photoPath);
                }
                if (builder != null) {
                    // Decodes at 200 by 200 pixels and skips the disk cache, so each load reads
                    // the source again.
                    builder.apply(RequestOptions.centerCropTransform().override(200, 200)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                            .into(imageView);
                }
            }

        }

        void setSelectionVisible(boolean value) {
            selectionView.setVisibility(value ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Dispatches by view id: the image reports an item click, and the selection marker
            // reports button code 2 with the adapter position.
            if (v.getId() == R.id.image_view) {
                notifyItemClick(getAdapterPosition());
            }
            else if (v.getId() == R.id.selection) {
                notifyButtonClick(2, getAdapterPosition());
            }
        }
    }

    public class GalleryButtonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public GalleryButtonViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            imageView.setOnClickListener(this);
            imageView.setImageResource(R.drawable.ic_gallery);
        }

        @Override
        public void onClick(View v) {
            // Code 1 marks the gallery button, apart from the selection marker's code 2.
            notifyButtonClick(1, getAdapterPosition());
        }
    }
}
