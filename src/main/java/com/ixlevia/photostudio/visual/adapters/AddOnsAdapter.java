/*
 * Shows a list of add-on packs in a RecyclerView and can mix one native ad row into it. Every list
 * goes through submitList into applyAdAndSubmit, which keeps an ad already shown near its old
 * index. The list then goes to an AsyncListDiffer that owns the current list, and every lookup,
 * count and bind reads that list. Rows whose pack id equals R.id.native_ad_view get view type 2
 * and bind adData; other rows get type 1 and bind their BasePackage. Download progress reaches a
 * row as a Pair payload of pack id and progress, and ad refreshes arrive as the
 * "PAYLOAD_REFRESH_AD" payload.
 */
package com.ixlevia.photostudio.visual.adapters;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.AdsManager;
import com.ixlevia.photostudio.visual.components.AddOnsListElement;
import com.ixlevia.photostudio.visual.components.ToolSelectionListener;

import app.core.Lib;
import app.highlight.HighlightManager;
import app.ui.imagelist.AdLoadResult;
import app.pack.PackDownloads;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AddOnsAdapter extends RecyclerView.Adapter<AdLoadResult<Object>> {
    /**
     * Rows count as the same item when their pack ids match. They count as unchanged when the
     * installed, pending and locked flags all match, so a change to any other pack field does not
     * rebind the row.
     */
    private static final DiffUtil.ItemCallback<BasePackage> DIFF_CALLBACK = new DiffUtil.ItemCallback<BasePackage>() {
        @Override
        public boolean areContentsTheSame(@NonNull BasePackage oldItem, @NonNull BasePackage newItem) {
            return oldItem.isInstalled() == newItem.isInstalled() && oldItem.isPending() == newItem.isPending()
                    && oldItem.isLocked() == newItem.isLocked();
        }

        @Override
        public boolean areItemsTheSame(@NonNull BasePackage oldItem, @NonNull BasePackage newItem) {
            return oldItem.getPackId() == newItem.getPackId();
        }
    };
    private final ToolSelectionListener directAction;
    private final AsyncListDiffer<BasePackage> differ;
    /**
     * Resolves to "Adapter", the simple name of RecyclerView.Adapter rather than of this class,
     * and is used as the highlight key in AddOnsViewHolder.bind.
     */
    private final String tag = RecyclerView.Adapter.class.getSimpleName();
    private boolean optionsBtnVisible = true;
    /**
     * Copied into each AddOnsViewHolder when it is created, so a later setOnClickListener reaches
     * only holders built afterwards.
     */
    private View.OnClickListener clickListener;
    /**
     * Object bound to the ad row; insertAd sets it before the row is inserted or refreshed.
     */
    private Object adData;
    private boolean adsDisabled;

    public AddOnsAdapter(Context context, List<BasePackage> packs, ToolSelectionListener da) {
        directAction = da;

        if (context instanceof View.OnClickListener) {
            clickListener = (View.OnClickListener) context;
        }

        differ = new AsyncListDiffer<>(this, DIFF_CALLBACK);
        submitList(packs);
    }

    /**
     * Modifies givenList in place, so callers must pass a mutable list. The ad row is found with
     * indexOf, so matching depends on BasePackage equality with a freshly created ad pack. When
     * the current list has no ad, nothing is added, so the constructor's first submission never
     * gets one.
     */
    private void applyAdAndSubmit(List<BasePackage> currentList, List<BasePackage> givenList) {
        List<BasePackage> newList = givenList;
        if (!adsDisabled) {
            int adId = R.id.native_ad_view;
            BasePackage adItem = Lib.getDataCache().createPack(adId, "", "");
            int oldIndex = currentList.indexOf(adItem);
            int newIndex = -1;
            // If the new list lacks the ad, it is put back. Past the end it is appended, an odd
            // index or index 0 moves up by one, and an even index is kept. Example: old index 3 in
            // a list of 6 gives 4, old index 0 gives 1, and old index 9 in a list of 5 gives 5.
            if (oldIndex != -1) {
                newIndex = newList.indexOf(adItem);
                if (newIndex == -1) {
                    if (oldIndex >= newList.size()) {
                        oldIndex = newList.size();
                    } else if (oldIndex % 2 != 0 || oldIndex == 0) {
                        oldIndex++;
                    }
                    newList.add(oldIndex, adItem);
                } else if (oldIndex != newIndex) {
                    // When the new list already holds the ad at another index, it is taken out and
                    // placed again by the old index with the same odd-or-zero shift. When the old
                    // index is past the end, it goes just before the last item, and an empty list
                    // gets the ad alone.
                    newList.remove(adItem);
                    if (oldIndex >= newList.size()) {
                        if (newList.size() == 0) {
                            newList.add(adItem);
                        } else {
                            newList.add(newList.size() - 1, adItem);
                        }
                    } else {
                        newList.add(oldIndex % 2 != 0 || oldIndex == 0 ? oldIndex + 1 : oldIndex, adItem);
                    }
                }
            }
        }
        // AsyncListDiffer may compute the diff on a background thread, so getCurrentList can still
        // return the previous list right after this call; only the very first submission is
        // applied at once.
        differ.submitList(newList);
    }

    public void disableAds() {
        adsDisabled = true;
    }

    /**
     * Linear scan of the current list; returns -1 when no row has the id.
     */
    public int findPositionById(int id) {
        List<BasePackage> packItems = getItems();
        for (int i = 0; i < packItems.size(); i++) {
            BasePackage basePackage = packItems.get(i);
            int results = basePackage.getPackId();
            if (results == id) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The differ's list is read-only, which is why the editing methods copy it into an ArrayList
     * before changing it.
     */
    public List<BasePackage> getItems() {
        return differ.getCurrentList();
    }

    /**
     * Does nothing after disableAds. With no ad row yet it inserts one; otherwise it only swaps
     * adData and rebinds the existing ad row with a partial payload.
     */
    public void insertAd(Object data) {
        if (adsDisabled) {
            return;
        }

        int adId = R.id.native_ad_view;
        int adviewPosition = findPositionById(adId);
        if (adviewPosition == -1) {
            //insert ad only if ad not displayed
            int position = new Random().nextInt(1) + 2;
            if (position > differ.getCurrentList().size()) {
                position = differ.getCurrentList().size();
            }
            if (position >= 0) {
                adData = data;
                List<BasePackage> newPacks = new ArrayList<>(differ.getCurrentList());
                newPacks.add(position, Lib.getDataCache().createPack(adId, "", ""));
                // The current list has no ad yet, so applyAdAndSubmit passes this list on as
                // built.
                submitList(newPacks);
            }
        } else {
            adData = data;
            notifyItemChanged(adviewPosition, "PAYLOAD_REFRESH_AD");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AdLoadResult<Object> holder, int position) {
        // Full bind picks what to bind from the view type; any other type binds nothing.
        if (getItemViewType(position) == 1) {
            BasePackage pack = differ.getCurrentList().get(position);
            holder.bind(pack);
        } else if (getItemViewType(position) == 2) {
            holder.bind(adData);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AdLoadResult<Object> holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        final int viewType = getItemViewType(position);
        BasePackage pack = differ.getCurrentList().get(position);
        // As payloads.isEmpty() = false, process each payload to perform partially binding
        for (Object curPayload : payloads) {
            if (viewType == 1) {
                if ("PAYLOAD_REFRESH_PACK".equals(curPayload)) {
                    ((AddOnsViewHolder) holder).element.invalidate();
                } else if (curPayload instanceof Pair) {
                    //noinspection unchecked
                    Pair<Integer, Integer> payloadPair = (Pair<Integer, Integer>) curPayload;
                    // A progress Pair carries (pack id, progress). It is applied only when the id
                    // matches the pack now at this position, so a position that went stale after a
                    // list change updates nothing.
                    if (pack.getPackId() == payloadPair.first) {
                        AddOnsViewHolder viewHolder = (AddOnsViewHolder) holder;
                        BasePackage basePackage = pack;
                        viewHolder.element.setDownloadingState(PackDownloads.getInstance().isDownloading(basePackage.getPackId()));
                        viewHolder.element.setProgress(payloadPair.second);
                    }
                }

            } else if (viewType == 2) {
                if ("PAYLOAD_REFRESH_AD".equals(curPayload)) {
                    holder.bind(adData);
                }
            }
        }
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onViewRecycled(@NonNull AdLoadResult<Object> holder) {
        super.onViewRecycled(holder);

        // Pack rows release their element's bitmap here.
        holder.recycle();
    }

    public void removeItemById(int id) {
        int position = findPositionById(id);
        if (position > -1) {
            // Removal resubmits a copy, so the ad placement rules in applyAdAndSubmit still apply.
            List<BasePackage> newPacks = new ArrayList<>(differ.getCurrentList());
            newPacks.remove(position);
            submitList(newPacks);
        }
    }

    public void submitList(List<BasePackage> list) {
        applyAdAndSubmit(differ.getCurrentList(), list);
    }

    @NonNull
    @Override
    public AdLoadResult<Object> onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        if (type == 2) {
            // Ad rows come from AdsManager; pack rows are built in code with full width and
            // wrapped height.
            return AdsManager.getAdView(parent.getContext(), 0);
        } else {
            AddOnsListElement elem = new AddOnsListElement(parent.getContext());
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            elem.setLayoutParams(params);
            // optionsBtnVisible is read only here, when a pack row is created.
            elem.setOptionsBtnVisible(optionsBtnVisible);
            elem.setDirectAction(directAction);
            return new AddOnsViewHolder(elem);
        }
    }

    @Override
    public int getItemCount() {
        return differ.getCurrentList().size();
    }

    @Override
    public int getItemViewType(int position) {
        BasePackage pack = differ.getCurrentList().get(position);
        // The ad row is recognised purely by its pack id.
        if (pack.getPackId() == R.id.native_ad_view) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Recycling children when the layout manager detaches lets onViewRecycled run and release
        // row bitmaps once the list leaves the window.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).setRecycleChildrenOnDetach(true);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Skipped in the free version. The loop runs to the item count, but getChildAt returns
        // only attached children, so higher indexes give null and are passed over. Each visible ad
        // holder goes to AdsManager.bindAdHolder.
        if (!Lib.isFreeVersion()) {
            for (int i = 0; i < getItemCount(); i++) {
                View view = recyclerView.getChildAt(i);
                if (view != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                    if (holder != null && holder.getItemViewType() == 2) {
                        AdsManager.bindAdHolder(holder);
                    }
                }
            }
        }
    }

    /**
     * Holder for pack rows; the root view must be an AddOnsListElement, and bind expects a
     * BasePackage.
     */
    private class AddOnsViewHolder extends AdLoadResult<Object> {
        public AddOnsListElement element;

        AddOnsViewHolder(View itemView) {
            super(itemView);
            element = (AddOnsListElement) itemView;
            element.setOptions(2);
            element.setOnClickListener(clickListener);
        }

        @Override
        public void bind(Object item) {
            BasePackage pack = (BasePackage) item;
            element.setPack(pack);
            // The pinned highlight is keyed by the shared tag and this pack's id.
            HighlightManager.getInstance().bindPinnedHighlight(element.getImageNewHighlight(), tag, pack.getPackId());
        }

        @Override
        public void recycle() {
            element.releaseBitmap();
        }
    }
}
