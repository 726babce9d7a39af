/*
 * Shows store add-on miniatures in a RecyclerView, plus optional full-width download rows, and
 * keeps a multi-select set of add-on ids. onBindViewHolder fills each tile and then calls
 * bindSelection, which shows the settings overlay for the id equal to selectedPosition and the
 * check mark for ids in selectedIds. A long click, once enableSelection has been called, turns on
 * selectionMode and toggles that tile. Later taps toggle more tiles until the set empties, while
 * action and install tiles still go to the click listener. The addons vector is the caller's own
 * and is changed in place by replaceItems and addAddonItem.
 */
package com.ixlevia.photostudio.visual.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.visual.components.CustomElementView;

import java.util.Collection;
import java.util.HashSet;
import java.util.Vector;

import cache.SingletonBitmapCache;
import app.core.Lib;
import imagelist.AdViewHolder;
import glide.bitmap.MiniatureImageLoader;
import model.ExtraLargeMiniature;
import model.MiniatureModel;
import app.texture.IdKindItem;
import app.texture.StoreItem;

public class AddonAdapter extends BaseSelectionAdapter<RecyclerView.ViewHolder> implements View.OnLongClickListener {
    private Vector<StoreItem> addons;
    /**
     * Holds add-on ids, not adapter positions; a HashSet, so adding an id twice has no effect.
     */
    private Collection<Integer> selectedIds;
    private boolean selectionAllowed = false;
    /**
     * True while taps toggle selection; set by onLongClick and cleared when the set empties, by
     * clearSelection or by replaceItems.
     */
    private boolean selectionMode = false;
    private AddonSelectionListener selectionListener;
    private int itemSize;
    private boolean customSize;
    private int itemPadding;
    private FrameLayout.LayoutParams itemLayoutParams;
    /**
     * Width of download rows: the screen width less the padding on both sides, e.g. 1080 - 2 * 16
     * = 1048 px. With the default size itemPadding stays 0, so rows span the whole screen.
     */
    private int fullAddonWidth;

    public AddonAdapter(Context context, Vector<StoreItem> addons, int miniatureSize) {
        super(context);
        this.addons = addons;
        this.selectedIds = new HashSet<>();
        // -1 selects the miniature_size dimension; any other value gives square tiles of that size
        // centered in their frame, padded by twice the library miniature padding.
        if (miniatureSize != -1) {
            itemSize = miniatureSize;
            customSize = true;
            itemPadding = Lib.getMiniaturePadding() * 2;
            itemLayoutParams = new FrameLayout.LayoutParams(miniatureSize, miniatureSize);
            itemLayoutParams.gravity = Gravity.CENTER;
        }
        else {
            Resources resources = context.getResources();
            itemSize = resources.getDimensionPixelSize(R.dimen.miniature_size);
        }
        fullAddonWidth = context.getResources().getDisplayMetrics().widthPixels - (itemPadding * 2);
    }

    private boolean isSelected(int addonId) {
        return selectedIds.contains(addonId);
    }

    /**
     * Returns false only for a position outside the list, so callers skip the refresh. The
     * listener hears of the change before the set is updated, and removing the last id ends
     * selection mode.
     */
    private boolean toggleSelection(int position) {
        if (position < 0 || position >= addons.size()) {
            return false;
        }

        int addonId = addons.get(position).getId();

        if (!isSelected(addonId)) {
            if (selectionListener != null) {
                selectionListener.onItemSelected(addonId);
            }
            selectedIds.add(addonId);
        } else {
            if (selectionListener != null) {
                selectionListener.onItemDeselected(addonId);
            }
            selectedIds.remove(addonId);
            if (selectedIds.isEmpty()) {
                selectionMode = false;
            }
        }

        return true;
    }

    @Override
    public void clearListener() {
        SingletonBitmapCache.obtain().clearCache(ExtraLargeMiniature.class);
    }

    @Override
    public void bindSelection(RecyclerView.ViewHolder holder, int position) {
        final int id = addons.get(position).getId();
        MiniatureViewHolder mVH = (MiniatureViewHolder) holder;

        // selectedPosition is compared with the add-on id, not the position. The else branch
        // leaves the settings view's visibility alone and relies on onBindViewHolder having hidden
        // it before this call.
        if (id == selectedPosition) {
            mVH.settingsView.setVisibility(View.VISIBLE);
            mVH.settingsView.setSelected(true);
            mVH.settingsView.setBackgroundResource(0);
            mVH.settingsView.setImageResource(R.drawable.bg_selector);
        } else {
            mVH.settingsView.setSelected(false);
            mVH.itemView.setTag(R.id.custom_tag, false);
        }

        boolean selected = isSelected(id);

        mVH.markView.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    /**
     * Each selected id is reported as deselected before the set is emptied, then all rows are
     * rebound so the marks disappear.
     */
    public void clearSelection() {
        selectionMode = false;
        if (selectionListener != null) {
            for (int addonId : selectedIds) {
                selectionListener.onItemDeselected(addonId);
            }
        }
        selectedIds.clear();
        notifyDataSetChanged();
    }

    public void addAddonItem(int position) {
        // The appended item carries the download_full_addon id, which getItemViewType maps to view
        // type 1 (the full-width row); the given position is stored as its kind.
        addons.add(new IdKindItem(R.id.download_full_addon, position));
        notifyItemInserted(addons.size() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view;
        if (viewType == 1) {
            // Type 1 rows get explicit params, fullAddonWidth by itemSize, because inflating with
            // a null parent leaves the view without layout params.
            view = View.inflate(context, R.layout.download_full_addon, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(fullAddonWidth, itemSize));
            return new AdViewHolder<>(view);
        }

        view = View.inflate(context, R.layout.item_miniature, null);
        return new MiniatureViewHolder(view);
    }

    public void enableSelection() {
        selectionAllowed = true;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Clears the selection without calling the listener, then refills the same vector object the
     * adapter was built with.
     */
    public <T extends StoreItem> void replaceItems(Vector<T> items) {
        selectedIds.clear();
        selectionMode = false;
        addons.removeAllElements();
        addons.addAll(items);
        notifyDataSetChanged();
    }

    public void setSelectionListener(AddonSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public int mapPosition(int id) {
        int i = 0;

        for (StoreItem addon : addons) {
            if (addon.getId() == id) return i;
            i++;
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        return addons.size();
    }

    @Override
    public long getItemId(int position) {
        StoreItem addon = addons.get(position);
        int addonId = addon.getId();
        // Entries whose id is addon_install or addon_installed share that id, so their kind serves
        // as the item id instead; two such rows with kinds 3 and 5 get ids 3 and 5.
        return (addonId == R.id.addon_install || addonId == R.id.addon_installed) ?
                addon.getKind() : addonId;
    }

    @Override
    public int getItemViewType(int position) {
        int addonId = addons.get(position).getId();
        if (addonId == R.id.download_full_addon) {
            return 1;
        }

        return 0;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Download rows only need a click listener, padding and their position as a tag, which
        // onClick reads.
        if (getItemViewType(position) == 1) {
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            adViewHolder.adView.setOnClickListener(this);
            adViewHolder.adView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            adViewHolder.adView.setTag(position);
            return;
        }

        StoreItem addon = addons.get(position);
        int addonId = addon.getId();

        MiniatureViewHolder mVH = (MiniatureViewHolder) holder;
        // Hidden first, because bindSelection only shows the settings view for the selected id and
        // never hides it.
        mVH.settingsView.setVisibility(View.GONE);

        // The add-on id on the views lets onClick and onTouch recognise action tiles, and the
        // position tag is what onClick and onLongClick pass on.
        mVH.itemView.setId(addonId);
        mVH.itemView.setTag(position);
        mVH.itemView.setOnClickListener(this);
        mVH.itemView.setOnLongClickListener(this);
        
        mVH.customElement.setId(addonId);
        // The placeholder is set first, so a recycled tile does not show the previous add-on's
        // image while loading or when there is no texture.
        mVH.customElement.setImageResource(R.drawable.pic_empty);
        mVH.customElement.setVisibility(View.VISIBLE);
        mVH.customElement.setShowLock(true);
        mVH.customElement.setSpecCondition(4);
        mVH.customElement.setOnTouchListener(this);

        // Layout params and padding are set again on every bind. Back, get-more and add-texture
        // tiles keep their icon centered, and other tiles go back to the scale type from the
        // layout, which must be restored because holders are reused. With the default size every
        // tile is centered.
        if (customSize) {
            mVH.highlightView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            mVH.highlightView.setLayoutParams(itemLayoutParams);
            mVH.customElement.setLayoutParams(itemLayoutParams);
            mVH.customElement.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            mVH.settingsView.setLayoutParams(itemLayoutParams);
            mVH.settingsView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);
            mVH.markView.setLayoutParams(itemLayoutParams);
            mVH.markView.setPadding(itemPadding, itemPadding, itemPadding, itemPadding);

            if (addonId ==  R.id.add_texture || addonId ==  R.id.add_on_get_more || addonId == R.id.back_button) {
                mVH.customElement.setScaleType(ImageView.ScaleType.CENTER);
            } else {
                mVH.customElement.setScaleType(mVH.defaultScaleType);
            }
        } else {
            mVH.customElement.setScaleType(ImageView.ScaleType.CENTER);
        }

        MiniatureModel miniatureModel = addon.getTexture();
        if (miniatureModel != null) {
            MiniatureImageLoader.loadInto(miniatureModel, mVH.customElement);
        }
        
        bindSelection(holder, position);
    }

    @Override
    public void onClick(View view) {
        Integer position = (Integer) view.getTag();
        // In selection mode a tap toggles the tile and refreshes it with a selection payload.
        // Back, get-more, add-texture and install tiles are excluded so they keep working. Any
        // other tap goes to the listener with the position tag and the view id.
        if (selectionMode && view.getId() != R.id.back_button &&
                view.getId() != R.id.add_on_get_more && view.getId() != R.id.add_texture &&
                view.getId() != R.id.addon_install && view.getId() != R.id.addon_installed) {
            if (toggleSelection(position)) {
                notifyItemChanged(position, "SELECTION_PAYLOAD");
            }
            if (selectedIds.isEmpty()) {
                selectionMode = false;
            }
        } else {
            if (listener != null) {
                listener.onItemLongClick(this, view, position, view.getId());
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only back, get-more and add-texture tiles get manual pressed state and a click on
        // release; in every case the event is still passed to the view's own handler.
        if (view.getId() == R.id.back_button || view.getId() == R.id.add_on_get_more || view.getId() == R.id.add_texture) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.setPressed(true);
                    break;

                case MotionEvent.ACTION_UP:
                    view.setPressed(false);
                    view.performClick();
                    break;

                case MotionEvent.ACTION_CANCEL:
                    view.setPressed(false);
                    break;
            }
        }
        return view.onTouchEvent(event);
    }

    @Override
    public boolean onLongClick(View view) {
        // Without enableSelection the long click is not consumed. A view with no position tag
        // still turns on selection mode but toggles nothing.
        if (selectionAllowed) {
            selectionMode = true;

            Integer position = (Integer) view.getTag();
            if (position != null) {
                if (toggleSelection(position)) {
                    notifyItemChanged(position, "SELECTION_PAYLOAD");
                }
            }
            return true;
        }

        return false;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);

        // Only miniature tiles hold a Glide image; download rows have nothing to release.
        if (holder.getItemViewType() == 0) {
            ((MiniatureViewHolder) holder).releaseImage();
        }
    }

    public interface AddonSelectionListener {
        void onItemSelected(int addonId);

        void onItemDeselected(int addonId);
    }

    private static class MiniatureViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        View markView;
        CustomElementView customElement;
        ImageView settingsView;
        View highlightView;
        /**
         * The scale type declared by the inflated layout, captured once so onBindViewHolder can
         * restore it.
         */
        ImageView.ScaleType defaultScaleType;

        MiniatureViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            customElement = itemView.findViewById(R.id.custom_element_image);
            settingsView = itemView.findViewById(R.id.settings_view);
            highlightView = itemView.findViewById(R.id.new_highlight_view_item);
            markView = itemView.findViewById(R.id.mark_view);
            defaultScaleType = customElement.getScaleType();
        }

        public void releaseImage() {
            // Skips the clear when the context is destroyed, because Glide.with rejects a
            // destroyed activity.
            if (!Lib.isContextDestroyed(customElement.getContext())) {
                com.bumptech.glide.Glide.with(customElement).clear(customElement);
            }
        }
    }
}
