/*
 * Lists every EffectPack from the PackRegistry as a card with four preview images, a name, an item
 * count and either a price or a status banner. onBindViewHolder checks the data cache for each
 * pack in a bundle to pick the banner, loads the first four pack images with Glide and passes the
 * adapter's click listener to the holder. The holder reports clicks on the card or the cart button
 * to that listener with the bundle's displayed name. The adapter keeps the list returned in the
 * constructor and never reloads it.
 */
package com.ixlevia.valrivex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.valrivex.R;

import model.EffectPack;

import app.core.Lib;

import app.editor.PackRegistry;

import java.util.List;

import listeners.BundleClickListener;

public class BundlesListAdapter extends RecyclerView.Adapter<BundlesListAdapter.BundlesListViewHolder> {

    private Context context;
    private List<EffectPack> bundles;
    private BundleClickListener listener;

    public BundlesListAdapter(Context context) {
        this.context = context;
        this.bundles = PackRegistry.getInstance().getAllPacks();
    }

    @Override
    public void onBindViewHolder(BundlesListViewHolder holder, int position) {

        EffectPack bundle = bundles.get(position);
        // Starts true and turns false once any pack in the bundle is visible in the data cache; an
        // empty pack list leaves it true. Example: visibilities false, true, false give false, so
        // the price bar shows.
        boolean allFreemium = true;
        for (BasePackage pack: bundle.getPacks()) {
            if (Lib.getDataCache().isVisible(pack.getPackId())) {
                allFreemium = false;
            }
        }

        // Packs 0 to 3 are read without a size check, so each bundle needs at least four packs or
        // get throws.
        Glide.with(context)
                .load(Lib.getDataCache().getPackUri(bundle.getPacks().get(0).getPackId()))
                .apply(new RequestOptions().dontAnimate().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.bundleImage1);
        Glide.with(context)
                .load(Lib.getDataCache().getPackUri(bundle.getPacks().get(1).getPackId()))
                .apply(new RequestOptions().dontAnimate().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.bundleImage2);
        Glide.with(context)
                .load(Lib.getDataCache().getPackUri(bundle.getPacks().get(2).getPackId()))
                .apply(new RequestOptions().dontAnimate().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.bundleImage3);
        Glide.with(context)
                .load(Lib.getDataCache().getPackUri(bundle.getPacks().get(3).getPackId()))
                .apply(new RequestOptions().dontAnimate().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(holder.bundleImage4);
        // True means no pack was visible, which shows the status banner; otherwise the price
        // banner shows the fixed text. Both visibilities are set each time because a recycled
        // holder keeps the last bundle's state.
        if (allFreemium) {
            holder.priceBar.setVisibility(View.GONE);
            holder.statusBar.setVisibility(View.VISIBLE);
        } else {
            holder.priceBar.setVisibility(View.VISIBLE);
            holder.statusBar.setVisibility(View.GONE);
            holder.bundlePrice.setText("1.99 $");
        }
        holder.bundleName.setText(bundle.getName());
        // Example: a pack count of 6 shows "6 items", while the four images show only packs 0 to
        // 3.
        holder.packageCount.setText(bundle.getPackCount() + " items");

        // The listener reaches a holder only during a bind. Holders bound before setListener have
        // no listener until they are bound again, and a null adapter listener leaves a recycled
        // holder's earlier listener in place.
        if (listener != null) {
            holder.setListener(listener);
        }
    }

    @Override
    public BundlesListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_bundles_list, parent, false);
        return new BundlesListViewHolder(view);
    }

    static class BundlesListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.cardBundle)
        CardView cardBundle;
        @BindView(R.id.bundleImage1)
        ImageView bundleImage1;
        @BindView(R.id.bundleImage2)
        ImageView bundleImage2;
        @BindView(R.id.bundleImage3)
        ImageView bundleImage3;
        @BindView(R.id.bundleImage4)
        ImageView bundleImage4;
        @BindView(R.id.bundlePrice)
        TextView bundlePrice;
        @BindView(R.id.btnCart)
        ImageView btnCart;
        @BindView(R.id.priceBar)
        LinearLayout priceBar;
        @BindView(R.id.statusBar)
        LinearLayout statusBar;
        @BindView(R.id.bundleName)
        TextView bundleName;
        @BindView(R.id.packageCount)
        TextView packageCount;

        /**
         * Set by the adapter during bind; clicks are dropped while it is null.
         */
        private BundleClickListener listener;

        public BundlesListViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Card and cart button share this holder as their click handler, so the listener tells
            // them apart only by the view passed in.
            cardBundle.setOnClickListener(this);
            btnCart.setOnClickListener(this);
        }

        public void setListener(BundleClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The bundle is identified by the name text shown, not by position, so it matches
                // what the last bind wrote into bundleName.
                listener.onBundleClick(v, bundleName.getText().toString());
            }
        }
    }

    @Override
    public int getItemCount() {
        return bundles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default view type, so all rows share one layout.
        return super.getItemViewType(position);
    }

    public void setListener(BundleClickListener listener) {
        this.listener = listener;
    }
}
