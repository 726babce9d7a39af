/*
 * Lists main menu entries and lets callers hide entries and bring them back in their first order.
 * originalItems is a copy of the starting list. removeItemById and restoreItemById each build a
 * new list and pass it to setItemsWithDiff, which dispatches animated updates. The selected entry
 * is the one whose id equals selectedPosition.
 */
package com.ixlevia.photostudio.visual.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.MainMenuItem;
import com.ixlevia.photostudio.utils.ListDiffCallback;
import com.ixlevia.photostudio.visual.components.ImageTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.core.Lib;
import app.highlight.HighlightManager;

public class MainMenuAdapter extends BaseSelectionAdapter<MainMenuAdapter.MainMenuViewHolder> {
    private int miniatureSize;
    private List<MainMenuItem> items;
    /**
     * A snapshot of the starting order; restoreItemById uses it to put a restored entry back in
     * its first place.
     */
    private List<MainMenuItem> originalItems;

    private MainMenuBindListener bindListener;
    private String logTag = MainMenuAdapter.class.getSimpleName();

    public MainMenuAdapter(Context context, List<MainMenuItem> items) {
        super(context);
        miniatureSize = context.getResources().getDimensionPixelSize(R.dimen.miniature_layout_size);
        this.items = items;
        this.originalItems = new ArrayList<>(items);
        updateMiniatureSize();
    }

    /**
     * Needs an Activity context because of the cast. For example, a width of 1080 and a base size
     * of 200 give 1080 / 200 = 5 whole items; minus 0.5 this is 4.5, so each item becomes 240 px
     * and half an item shows at the edge. In landscape the height is used and only 0.2 is taken
     * off.
     */
    private void updateMiniatureSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenSize = Lib.isLandscapeCached() ? metrics.heightPixels : metrics.widthPixels;
        float visibleCount = screenSize / miniatureSize - (Lib.isLandscapeCached() ? 0.2f : 0.5f);
        miniatureSize = (int) (screenSize / visibleCount);
    }

    public int findPositionById(int itemId) {
        return indexOfId(items, itemId);
    }

    public int indexOfId(List<MainMenuItem> list, int itemId) {
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).getId() == itemId) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(MainMenuViewHolder holder, int position) {
        final MainMenuItem item = items.get(position);
        holder.imageTextView.setSelected(selectedPosition == item.getId());
        holder.imageTextView.setId(item.getId());
        holder.imageTextView.setImageResource(item.getIconResId());
        holder.imageTextView.setText(item.getTitle());

        HighlightManager.getInstance().bindHighlight(holder.highlightView, logTag, item.getId());

        // Optional hook that runs after the standard binding, so it can change the holder's views.
        if (bindListener != null) {
            bindListener.onBind(context, item, holder);
        }

        holder.itemView.setId(item.getId());
        // No position tag is set, so onClick reports position 0 and the view id identifies the
        // entry.
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public MainMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = View.inflate(context, R.layout.item_main_menu, null);

        if (Lib.isLandscapeScreen()) {
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, miniatureSize));
        } else {
            view.setLayoutParams(new RecyclerView.LayoutParams(miniatureSize, RecyclerView.LayoutParams.WRAP_CONTENT));
        }

        return new MainMenuViewHolder(view);
    }

    @Override
    public void bindSelection(MainMenuViewHolder holder, int position) {
        MainMenuItem item = items.get(position);
        holder.imageTextView.setSelected(selectedPosition == item.getId());
    }

    public void removeItemById(int itemId) {
        int itemPosition = findPositionById(itemId);
        if (itemPosition == -1) {
            return;
        }

        // Works on a copy so DiffUtil can compare the old list with the new one.
        List<MainMenuItem> items = new ArrayList<>(this.items);
        items.remove(itemPosition);
        setItemsWithDiff(items);
    }

    public int restoreItemById(int itemId) {
        int thisItemId = findPositionById(itemId);
        // If the entry is already shown, returns -1 and changes nothing.
        if (thisItemId > -1) {
            return -1;
        }

        List<MainMenuItem> newOriginalItems = new ArrayList<>(originalItems);
        // Keeps the wanted entry and only those originals still present in items, so the restored
        // entry returns to its original relative place. For example, originals A, B, C, D with A
        // and D shown and C restored give A, C, D and return 1. An id not among the originals only
        // filters the list and returns -1.
        for (Iterator<MainMenuItem> iterator = newOriginalItems.iterator(); iterator.hasNext();) {
            MainMenuItem item = iterator.next();
            if (item.getId() == itemId) {
                continue;
            }

            int currentIndex = items.indexOf(item);
            if (currentIndex == -1) {
                iterator.remove();
            }
        }

        itemId = indexOfId(newOriginalItems, itemId);
        setItemsWithDiff(newOriginalItems);

        return itemId;
    }

    public void setItemsWithDiff(List<MainMenuItem> newItems) {
        // The diff runs against the old list before items is swapped, since dispatchUpdatesTo
        // triggers notifications that read items. The new list is kept by reference.
        ListDiffCallback<MainMenuItem> diffCallback = new ListDiffCallback<>(items, newItems);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        items = newItems;
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public int mapPosition(int itemId) {
        int length = items.size();
        for (int i = 0; i < length; i++) {
            if (items.get(i).getId() == itemId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        MainMenuItem item = items.get(position);
        return item.getId();
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            Integer position = view.getTag() == null ? 0 :  (Integer) view.getTag();
            listener.onItemLongClick(this, view, position, view.getId());
        }
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    public static class MainMenuViewHolder extends RecyclerView.ViewHolder {
        ImageTextView imageTextView;
        ImageView highlightView;

        MainMenuViewHolder(View itemView) {
            super(itemView);

            imageTextView = itemView.findViewById(R.id.image_text_view);
            // The inner view is made unclickable so taps reach itemView, whose listener is the
            // adapter.
            imageTextView.setOnClickListener(null);
            imageTextView.setClickable(false);
            highlightView = itemView.findViewById(R.id.new_highlight_view_item);
        }
    }

    public interface MainMenuBindListener {
        void onBind(Context context, MainMenuItem item, MainMenuViewHolder holder);
    }
}
