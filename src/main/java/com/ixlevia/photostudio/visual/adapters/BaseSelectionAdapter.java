/*
 * Base for RecyclerView adapters with a single selected item. setSelectedPosition stores the raw
 * position, maps the old and new ones through the subclass's mapPosition and notifies both rows
 * with "SELECTION_PAYLOAD". The partial bind turns that payload into a call to bindSelection
 * instead of a full rebind. Clicks on views tagged with their position go to the
 * ItemLongClickListener, which is taken from the context when it implements that interface.
 */
package com.ixlevia.photostudio.visual.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.visual.components.ItemLongClickListener;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.List;

public abstract class BaseSelectionAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<T> implements PositionSelector, View.OnClickListener, View.OnTouchListener {

    protected Context context;
    /**
     * -1 means nothing is selected.
     */
    protected int selectedPosition = -1;
    protected ColorStateList tintList;
    protected ItemLongClickListener listener;

    public BaseSelectionAdapter(@NonNull Context context) {
        this.context = context;
        if (context instanceof ItemLongClickListener) {
            listener = (ItemLongClickListener) context;
        }
    }

    public void clearListener() {
        listener = null;
    }

    protected void clearTint(ImageView imageView) {
        ImageViewCompat.setImageTintList(imageView, null);
    }

    /**
     * The tint list is loaded on first use and then cached; the view is also reset to unselected.
     */
    protected void applyTint(ImageView imageView) {
        if (tintList == null) {
            tintList = AppCompatResources.getColorStateList(context, R.color.tint_selector_default);
        }
        ImageViewCompat.setImageTintList(imageView, tintList);
        imageView.setSelected(false);
    }

    public void setListener(ItemLongClickListener listener) {
        this.listener = listener;
    }

    @Override
    @CallSuper
    public void setSelectedPosition(int position) {
        // The old position is mapped before selectedPosition is overwritten. Example with an
        // identity mapPosition: moving from 1 to 3 notifies rows 3 and 1, and selecting the same
        // row notifies it twice. A mapped value of -1 sends nothing for that side.
        int newPosition = mapPosition(position);
        final int oldPosition = mapPosition(selectedPosition);
        selectedPosition = position;

        if (newPosition > -1) {
            notifyItemChanged(newPosition, "SELECTION_PAYLOAD");
        }
        if (oldPosition > -1) {
            notifyItemChanged(oldPosition, "SELECTION_PAYLOAD");
        }
    }

    /**
     * Does nothing by default; subclasses override it to update only the selection visuals.
     */
    public void bindSelection(@NonNull T holder, int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull T holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        for (Object curPayload : payloads) {
            if ("SELECTION_PAYLOAD".equals(curPayload)) {
                bindSelection(holder, position);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag must be an Integer position, and an untagged view counts as position 0. The
            // click is reported through onItemLongClick together with the view id.
            int position = v.getTag() == null ? 0 : (Integer) v.getTag();
            listener.onItemLongClick(this, v, position, v.getId());
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so click handling still runs.
        return false;
    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public abstract int mapPosition(int position);
}
