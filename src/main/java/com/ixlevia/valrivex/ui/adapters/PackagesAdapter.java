/*
 * Shows pack icons whose list is replaced as a whole through setItems. onBindViewHolder gives each
 * icon's ImageView the pack id as its view id and the position as a tag, makes the adapter its
 * click handler and loads the pack's image with the shared requestOptions. onClick reads both
 * values back and passes them to the listener, which comes from the context if it implements
 * AdapterItemClickListener, or from setListener.
 */
package com.ixlevia.valrivex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.valrivex.R;

import app.core.Lib;

import app.editor.CircleCropTransformation;

import java.util.ArrayList;
import java.util.List;

import listeners.AdapterItemClickListener;

public class PackagesAdapter extends RecyclerView.Adapter<PackagesAdapter.PackageViewHolder> implements View.OnClickListener {
    /**
     * The adapter owns this list, and setItems copies into it, so later changes to the caller's
     * list are not seen.
     */
    private final List<BasePackage> items = new ArrayList<>();

    private final LayoutInflater inflater;
    private AdapterItemClickListener listener;
    private final RequestOptions requestOptions;

    public PackagesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        if (context instanceof AdapterItemClickListener) {
            listener = (AdapterItemClickListener) context;
        }
        // DiskCacheStrategy.DATA keeps only the fetched source data on disk, so the transformation
        // runs again on each load from disk.
        requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).dontAnimate().transform(new CircleCropTransformation());

    }

    /**
     * Scans in order and returns the first index whose pack id matches, or -1 if none does.
     * Example: ids 7, 3, 9 and id 3 give 1.
     */
    public int getPositionForId(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (id == items.get(i).getPackId()) return i;
        }

        return -1;
    }

    @Override
    public void onBindViewHolder(@NonNull PackageViewHolder holder, int position) {
        final int packId = items.get(position).getPackId();
        // Using the pack id as the view id lets onClick report the pack without a list lookup; a
        // recycled holder gets a new id on every bind.
        holder.imageView.setId(packId);
        // Stored at bind time and read back in onClick; setItems rebinds every row through
        // notifyDataSetChanged, which refreshes it.
        holder.imageView.setTag(R.id.position_tag, position);
        holder.imageView.setOnClickListener(this);

        Glide.with(holder.imageView)
                .load(Lib.getDataCache().getPackUri(packId))
                .apply(requestOptions)
                .into(holder.imageView);
    }

    @NonNull
    @Override
    public PackageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PackageViewHolder(inflater.inflate(R.layout.item_pack, parent, false));
    }

    public void setItems(List<BasePackage> items) {
        // A null argument makes addAll throw after the old items are already cleared.
        this.items.clear();
        this.items.addAll(items);
        // Every row is rebound because the whole list may differ.
        notifyDataSetChanged();
    }

    public void setListener(AdapterItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is always set in bind together with this click handler, so the Integer cast
            // finds a value. The last argument is the pack id stored as the view id.
            listener.onItemClick(this, v, (Integer) v.getTag(R.id.position_tag), v.getId());
        }
    }

    static class PackageViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view)
        ImageView imageView;
        @BindView(R.id.new_pack_view)
        ImageView newPackView;

        PackageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
