/*
 * Binds a list of FilterInfo entries, sorted by id, to filter thumbnail rows and tracks one
 * selected filter id. Each row's image view is given the filter id as its view id and the row
 * position as a tag, so the shared onClick can report both to the listener. setSelectedId rebinds
 * only the old and new rows with a selection payload. The payload overload handles that payload by
 * toggling the overlay without reloading the thumbnail.
 */
package com.ixlevia.valrivex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlevia.valrivex.R;

import java.util.Collections;
import java.util.List;

import filters.FilterInfo;

import glide.bitmap.MiniatureImageLoader;

import listeners.AdapterItemClickListener;

public class PiPFiltersAdapter extends RecyclerView.Adapter<PiPFiltersAdapter.FilterViewHolder> implements View.OnClickListener {
    static class FilterViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.filter_image_view)
        ImageView imageView;
        @BindView(R.id.filter_overlay)
        View uiOverlay;
        @BindView(R.id.filter_lock_view)
        ImageView lockView;

        FilterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private Context context;
    private List<FilterInfo> items;
    private AdapterItemClickListener listener;
    /**
     * Starts at 0, so a filter whose id is 0 shows the overlay until another id is selected.
     */
    private int selectedId;
    /**
     * Index of selectedId in items, or -1; the payload bind compares positions against it instead
     * of ids.
     */
    private int selectedPosition;

    private static int compareById(FilterInfo lhs, FilterInfo rhs) {
        return lhs.getId() - rhs.getId();
    }

    public PiPFiltersAdapter(Context context) {
        this.context = context;
    }

    /**
     * Linear scan by id that returns -1 when items is unset, empty or lacks the id.
     */
    public int indexOfId(int id) {
        if (items == null || items.isEmpty()) {
            return -1;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // Rows are recycled, so the lock icon is reset to hidden on every full bind.
        holder.lockView.setVisibility(View.GONE);
        holder.imageView.setTag(R.id.position_tag, position);

        FilterInfo filterInfo = items.get(position);
        int id = filterInfo.getId();
        // Replacing the view id with the filter id lets onClick recover the id through v.getId().
        holder.imageView.setId(id);
        holder.imageView.setOnClickListener(this);

        if (filterInfo.getMiniature() != null) {
            MiniatureImageLoader.loadInto(filterInfo.getMiniature(), holder.imageView);
        }

        if (selectedId == id) {
            holder.uiOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.uiOverlay.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
        // An empty payload list means a full rebind; otherwise only the selection overlay is
        // updated and the thumbnail is left as it is.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                if ("PAYLOAD_SELECTION".equals(payload)) {
                    holder.uiOverlay.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(context).inflate(R.layout.item_filter, parent, false);
        return new FilterViewHolder(v);
    }

    public void setItems(List<FilterInfo> items) {
        // Sorts the caller's list in place in ascending id order and keeps that same list object,
        // so later changes the caller makes to it also change this adapter.
        Collections.sort(items, PiPFiltersAdapter::compareById);
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(AdapterItemClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedId(int id) {
        // The old row is found before selectedId changes; e.g. moving from id 5 at index 2 to id 7
        // at index 4 rebinds rows 2 and 4 with the payload.
        int oldSelected = indexOfId(selectedId);
        if (oldSelected >= 0) {
            notifyItemChanged(oldSelected, "PAYLOAD_SELECTION");
        }
        selectedId = id;
        selectedPosition = indexOfId(id);
        notifyItemChanged(selectedPosition, "PAYLOAD_SELECTION");
    }

    @Override
    public int getItemCount() {
        // Reports no items until setItems has been called, since items starts as null.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The position comes from the tag and the id from the view id, both set in
            // onBindViewHolder.
            listener.onItemClick(this, v,
                    (Integer) v.getTag(R.id.position_tag),
                    v.getId());
        }
    }

    public int getSelectedId() {
        return selectedId;
    }
}
