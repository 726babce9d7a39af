/*
 * Feeds a RecyclerView with gradient thumbnails from a list of store items, where a back button
 * and special pack ids can sit at the head of the list. Every list change goes through
 * updateItems, which diffs the old and new lists so only the difference is animated. Binding
 * chooses one of three renderings by item id: a tinted back icon, a pack drawable stretched to
 * fit, or a thumbnail from the miniature loader. Selection is drawn as a background color keyed on
 * item id, and recycled holders drop their pending image loads.
 */
package com.ixlevia.photostudio.visual.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.ListDiffCallback;
import com.ixlevia.photostudio.utils.GradientManager;
import com.ixlevia.photostudio.visual.components.GradientListItemPreview;

import app.core.Lib;
import app.texture.GradientItem;
import app.texture.StoreItem;
import glide.bitmap.MiniatureImageLoader;
import model.MiniatureModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * gradient library adapter.
 */
public class GradientAdapter extends BaseSelectionAdapter<GradientAdapter.GradientViewHolder> {
    static class GradientViewHolder extends RecyclerView.ViewHolder {
        GradientListItemPreview preview;

        GradientViewHolder(View v) {
            super(v);
            preview = v.findViewById(R.id.image);
        }

        /**
         * Clears the Glide request on the preview so a reused holder cannot show a late image;
         * skipped once the preview's context is destroyed.
         */
        public void recycle() {
            if (!Lib.isContextDestroyed(preview.getContext())) {
                Glide.with(preview).clear(preview);
            }
        }
    }

    private List<StoreItem> items;
    private FrameLayout.LayoutParams itemLayoutParams;
    private boolean backButtonShown = false;
    /**
     * setSpecialIds places these ids at the head of items, and bindSelection treats the first
     * size() positions as never highlighted.
     */
    private List<Integer> specialIds;
    private int itemPadding;
    private int selectionColor;

    public GradientAdapter(Context context, int textureSize) {
        super(context);
        specialIds = new Vector<>();
        items = new Vector<>();
        // Each side of the preview gets twice the miniature padding.
        itemPadding = Lib.getMiniaturePadding() * 2;
        // A single square params object, textureSize on each side, is shared by every preview
        // created in onCreateViewHolder.
        itemLayoutParams = new FrameLayout.LayoutParams(textureSize, textureSize);
        itemLayoutParams.gravity = Gravity.CENTER;
        Resources res = context.getResources();
        selectionColor = res.getColor(R.color.selection_color);
    }

    public void clearSpecialIds() {
        specialIds.clear();
    }

    public boolean isBackButtonShown() {
        return backButtonShown;
    }

    @Override
    public void onBindViewHolder(GradientViewHolder holder, int position) {
        // The item id becomes the view id of both the row and the preview, and bindSelection reads
        // it back from itemView.
        int id = (int) getItemId(position);
        holder.itemView.setId(id);
        holder.preview.setId(id);
        holder.itemView.setTag(position);

        // Scale type and tint are reset on every bind because holders are reused; otherwise a view
        // that last showed the back button or a special item would keep its tint or FIT_XY
        // scaling.
        holder.preview.setScaleType(ImageView.ScaleType.CENTER);
        clearTint(holder.preview);
        if (id == R.id.back_button) {
            holder.preview.setImageResource(R.drawable.lib_ic_back);
            applyTint(holder.preview);
        } else if (specialIds.contains(id)) {
            holder.preview.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.preview.setImageResource(GradientManager.getPackDrawable(id));
        } else {
            MiniatureModel model = items.get(position).getTexture();
            if (model != null) {
                MiniatureImageLoader.loadInto(model, holder.preview);
            }
        }

        bindSelection(holder, position);
    }

    @Override
    public GradientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        GradientViewHolder holder = new GradientViewHolder(View.inflate(context, R.layout.gradient_list_item, null));
        holder.itemView.setOnClickListener(this);
        holder.preview.setLayoutParams(itemLayoutParams);
        holder.preview.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
        return holder;
    }

    @Override
    public void bindSelection(GradientViewHolder holder, int position) {
        int id = holder.itemView.getId();
        // special items at the head of the list never get the selection background
        if (selectedPosition == id && position >= specialIds.size()) {
            holder.preview.setBackgroundColor(selectionColor);
        } else {
            holder.preview.setBackgroundColor(0);
        }
        // Only custom gradient previews receive the selected flag.
        if (GradientManager.isCustomGradientId(id)) {
            holder.preview.selected = selectedPosition == id;
        }
    }

    @Override
    public void onViewRecycled(GradientViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
    }

    public void updateItems(List<StoreItem> newItems) {
        // The diff is computed against the current list before it is replaced, and items is
        // swapped in before dispatch so counts and binds triggered by the notifications read the
        // new list.
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(new ListDiffCallback<>(items, newItems));
        items = newItems;
        result.dispatchUpdatesTo(this);
    }

    public void setSpecialIds(Vector<Integer> ids) {
        specialIds = ids;
        // Each missing id is inserted at index i, keeping ids in order at the head: items [A, B]
        // with ids [5, 6] become [5, 6, A, B]. Presence is tested with contains, so it follows
        // GradientItem equality, and an id already in the list is not moved.
        List<StoreItem> newItems = new ArrayList<>(items);
        int count = ids.size();
        for (int i = 0; i < count; i++) {
            GradientItem item = new GradientItem(ids.get(i), null);
            if (!newItems.contains(item)) {
                newItems.add(i, item);
            }
        }
        updateItems(newItems);
    }

    public void setBackButtonShown(boolean value) {
        backButtonShown = value;
        GradientItem backItem = new GradientItem(R.id.back_button, null);
        // The back item is added at index 0 only when absent and removed only when present, so
        // repeating the same value dispatches no update.
        if (value) {
            int index = items.indexOf(backItem);
            if (index == -1) {
                List<StoreItem> newItems = new ArrayList<>(items);
                newItems.add(0, backItem);
                updateItems(newItems);
            }
        } else {
            int index = items.indexOf(backItem);
            if (index != -1) {
                List<StoreItem> newItems = new ArrayList<>(items);
                newItems.remove(backItem);
                updateItems(newItems);
            }
        }
    }

    @Override
    public int mapPosition(int id) {
        // Linear scan for the first item with this id; an id that is not found maps to 0, the same
        // as the first item.
        int index = 0;
        for (StoreItem item : items) {
            if (item.getId() == id) {
                return index;
            }
            index++;
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The store item's id, which onBindViewHolder narrows to int.
        return items.get(position).getId();
    }
}
