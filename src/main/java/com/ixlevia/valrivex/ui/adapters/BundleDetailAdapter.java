/*
 * Shows each pack of one EffectPack as an item_bundle_detail row. onCreateViewHolder inflates the
 * row, and BundleDetailHolder binds its views. onBindViewHolder then reads the pack at the row's
 * position to load its image through Glide, set its name and choose between the price banner and
 * the status banner. The row count and every bind read dataSource.getPacks(), so adapter positions
 * are indexes into that list.
 */
package com.ixlevia.valrivex.ui.adapters;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.valrivex.R;

import model.EffectPack;

import app.core.Lib;

public class BundleDetailAdapter extends RecyclerView.Adapter<BundleDetailAdapter.BundleDetailHolder> {

    private Context context;
    private EffectPack dataSource;

    public BundleDetailAdapter(Context context, EffectPack dataSource) {
        this.context = context;
        this.dataSource = dataSource;
    }

    @Override
    public void onBindViewHolder(BundleDetailHolder holder, int position) {
        // OR-ing the strike-through flag into the current flags changes nothing when a recycled
        // holder already has it, so it can run on every bind.
        holder.oldCoast.setPaintFlags(holder.oldCoast.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);
        // The image URI comes from the data cache by pack id. DiskCacheStrategy.ALL keeps both
        // source and transformed images on disk, and centerCrop fills the ImageView.
        Glide.with(context)
                .load(Lib.getDataCache().getPackUri(dataSource.getPacks().get(position).getPackId()))
                .apply(new RequestOptions().dontAnimate().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.bundleImage);
        holder.bundleName.setText(dataSource.getPacks().get(position).getName());
        // Both banners are set on every bind because a recycled holder keeps the visibility left
        // by its last pack. A locked pack shows the price banner and an unlocked one shows the
        // status banner.
        if (dataSource.getPacks().get(position).isLocked()) {
            holder.priceBar.setVisibility(View.VISIBLE);
            holder.statusBar.setVisibility(View.GONE);
        } else {
            holder.priceBar.setVisibility(View.GONE);
            holder.statusBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public BundleDetailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bundle_detail, parent, false);
        return new BundleDetailHolder(view);
    }

    static class BundleDetailHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.bundleImage)
        ImageView bundleImage;
        @BindView(R.id.bundleName)
        TextView bundleName;
        @BindView(R.id.oldCoast)
        TextView oldCoast;
        @BindView(R.id.newCoast)
        TextView newCoast;
        @BindView(R.id.priceBanner)
        LinearLayout priceBar;
        @BindView(R.id.statusBanner)
        LinearLayout statusBar;

        public BundleDetailHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields from itemView; they are null until this runs.
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public int getItemCount() {
        return dataSource.getPacks().size();
    }
}
