/*
 * Feeds a RecyclerView with a row of miniatures for one content category, where a block of pack
 * entries (install offers, installed packs, an optional separator and button items such as
 * get-more, browse or back) sits at the front of the item vector, ahead of the regular store
 * items. The block is kept in installItems and mirrored into items: each method that changes it
 * first removes its entries from items, edits the list and sorts it by item id, then prepends it
 * again with addAll(0, ...). buildItems, run through setFilterFlags, creates the block from the
 * data cache and the filter mask, and refreshInstallItems later swaps install and installed
 * entries as pack states change. insertSeparator and removeSeparator add or drop a header row
 * whose adapter position is held in separatorPosition. Four view types (regular miniature,
 * separator, pack, button image) each get their own holder, and partial binds carry either a
 * download progress pair or a selection payload.
 */
package com.ixlevia.photostudio.visual.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.GradientManager;
import com.ixlevia.photostudio.visual.components.CustomAddOnElementView;
import com.ixlevia.photostudio.visual.components.CustomElementView;
import app.core.Lib;
import app.texture.StoreItem;
import app.texture.IdKindItem;
import app.highlight.HighlightManager;
import app.header.StickyHeaderDecoration;
import app.ui.imagelist.ImageViewHolder;
import glide.bitmap.MiniatureImageLoader;
import cache.SingletonBitmapCache;
import cache.TexThumbnailCache;
import model.MiniatureModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Item ids (getId) pick the row kind and view type, while the kind value (getKind) holds the pack
 * id for pack rows and 0 for button rows.
 */
public class AddOnAdapter extends BaseSelectionAdapter<RecyclerView.ViewHolder> {

    /**
     * Key passed to HighlightManager when binding highlights; it stays null when the two-argument
     * constructor is used.
     */
    @Nullable
    private String tag;

    /**
     * With the five- and six-argument constructors this is the caller's own vector, so the pack
     * entries are inserted into and removed from that object in place.
     */
    private Vector<StoreItem> items;

    /**
     * Upper bound on addon_install offers; installed entries do not count against it.
     */
    private final int maxAddOns;

    /**
     * Pack block that is mirrored at the front of items. Removing its entries from items relies on
     * equality of the item objects, so the list must hold the very entries that were prepended.
     */
    private final List<StoreItem> installItems;

    /**
     * Compared against literal values (2, 12, 15, 4, 13, 19, 21) to choose which packs are loaded,
     * which drawables are used and which cache is cleared.
     */
    private int category;

    /**
     * True only when a concrete miniature size was given, so that bound views are forced to
     * miniatureLayoutParams and given padding.
     */
    private boolean fixedSize;

    private FrameLayout.LayoutParams miniatureLayoutParams;

    private FrameLayout.LayoutParams separatorLayoutParams;

    /**
     * Adapter position of the separator row, or -1 when there is none. The index taken from
     * installItems equals the adapter position because the block always starts at position 0 of
     * items.
     */
    private int separatorPosition = -1;

    /**
     * Twice the library miniature padding; it is set only in the fixed-size branch and stays 0
     * otherwise.
     */
    private int padding;

    private int miniatureSize;

    /**
     * Bit 1 drops the category pack entries, and bit 2 drops the button entries; a value of 0 also
     * enables the sticky visibility tracker.
     */
    private int filterFlags = 0;

    private boolean hasBackground;
    private boolean separatorEnabled;

    /**
     * Gets isGetMoreItem as its predicate and is attached only while filterFlags is 0.
     */
    private final StickyHeaderDecoration visibilityTracker;

    /**
     * Sorts ascending by item id. Collections.sort is stable, so entries with the same id keep
     * their relative order, which preserves the install order that addInstallItems produced inside
     * each id group.
     */
    private final Comparator<StoreItem> idComparator = (lhs, rhs) -> lhs.getId() - rhs.getId();

    /**
     * Leaves category at 0, tag at null and filterFlags at 0, and never calls buildItems, so the
     * adapter starts empty with no pack block.
     */
    public AddOnAdapter(Context context, int miniatureSize) {
        super(context);
        visibilityTracker = new StickyHeaderDecoration(this::isGetMoreItem);
        initLayoutParams(miniatureSize);
        this.maxAddOns = 2;
        this.installItems = new ArrayList<>();
        this.items = new Vector<>();
    }

    /**
     * Uses filter flags 0, which builds both pack entries and buttons and attaches the tracker.
     */
    public AddOnAdapter(Context context, Vector<StoreItem> items, int category, int miniatureSize) {
        this(context, items, category, miniatureSize, 0);
    }

    /**
     * Defaults the install offer limit to 2.
     */
    public AddOnAdapter(Context context, Vector<StoreItem> items, int category, int miniatureSize, int filterFlags) {
        this(context, items, category, miniatureSize, 2, filterFlags);
    }

    /**
     * Allows to create addon adapter according to defined flags
     *
     * @param context In which the items will be added
     * @param items   Added items
     * @param category Category of the shown content
     * @param miniatureSize Miniature item size
     * @param maxAddOns Declares how many install items can appear in adapter
     * @param filterFlags   Flags that define which items are built
     */
    public AddOnAdapter(Context context, Vector<StoreItem> items, int category, int miniatureSize, int maxAddOns, int filterFlags) {
        super(context);
        visibilityTracker = new StickyHeaderDecoration(this::isGetMoreItem);
        this.tag = RecyclerView.Adapter.class.getSimpleName();
        // The caller's vector is stored without copying, and buildItems below prepends the pack
        // block into it.
        this.items = items;
        this.category = category;
        this.installItems = new ArrayList<>();
        this.maxAddOns = maxAddOns;
        // Must run before setFilterFlags because buildItems reads category, and the layout params
        // have to exist before any bind.
        initLayoutParams(miniatureSize);
        setFilterFlags(filterFlags);
    }

    private void initLayoutParams(int miniatureSize) {
        // A size of -1 means no fixed size: the size then comes from the miniature_size dimension
        // and no padding or miniature params are created.
        if (miniatureSize != -1) {
            fixedSize = true;

            this.miniatureSize = miniatureSize;
            padding = Lib.getMiniaturePadding() * 2;

            miniatureLayoutParams = new FrameLayout.LayoutParams(this.miniatureSize, this.miniatureSize);
            miniatureLayoutParams.gravity = Gravity.CENTER;
        } else {
            this.miniatureSize = context.getResources().getDimensionPixelSize(R.dimen.miniature_size);
        }

        // Created in both branches because separator rows are always bound with these params, as
        // wrap-content wide and one miniature high.
        separatorLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, this.miniatureSize);
        separatorLayoutParams.gravity = Gravity.CENTER;
    }

    public void sethasBackground(boolean value) {
        hasBackground = value;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    /**
     * Rebuilds the pack block immediately, so category must already hold the wanted value when
     * this is called.
     */
    public void setFilterFlags(int filterFlags) {
        this.filterFlags = filterFlags;
        buildItems(filterFlags);
    }

    /**
     * Replaces the pack block according to the mask. With mask 0 and category 2, for example, it
     * gets pack offers and installed packs plus the browse and get-more buttons, while mask 1
     * gives only a back button and mask 3 gives nothing.
     */
    private void buildItems(int mask) {
        // Removes the previous block from items before the list is cleared, because afterwards the
        // old entries could no longer be matched.
        this.items.removeAll(installItems);
        installItems.clear();
        boolean removeButtons = (mask & 2) == 2;
        boolean removeInstall = (mask & 1) == 1;

        if (!removeInstall) {
            switch (category) {
                case 2:
                    addInstallItems(Lib.getDataCache().getPackIdsOfType(7));
                    if (!removeButtons) {
                        // The insert position here does not settle the order, since the sort below
                        // regroups every entry by id.
                        installItems.add(0, new IdKindItem(R.id.add_texture, 0));
                        installItems.add(0, new IdKindItem(R.id.add_on_get_more, 0));
                    }
                    break;
                case 12:
                    addInstallItems(Lib.getDataCache().getPackIdsOfType(5));

                    if (!removeButtons) {
                        installItems.add(0, new IdKindItem(R.id.add_on_get_more, 0));
                    }
                    break;
                case 15:
                    // Gradient packs become plain entries whose id is the pack id, so they are
                    // rendered as regular miniatures, not as pack rows.
                    for (Integer packId : GradientManager.getInstance().getPackIds()) {
                        installItems.add(0, new IdKindItem(packId, 0));
                    }
                    break;
                default:
                    break;
            }
        } else {
            if (!removeButtons) {
                installItems.add(0, new IdKindItem(R.id.back_button, 0));
            }
        }

        Collections.sort(installItems, idComparator);
        // Prepends the block so it occupies positions 0 to installItems.size() - 1 of items.
        this.items.addAll(0, installItems);
    }

    /**
     * Returns the index within installItems, not the adapter position, of the first entry whose
     * kind equals packId, or -1. Button entries have kind 0, so a pack id of 0 would match them.
     */
    private int indexOfId(int packId) {
        int index = -1;

        for (int i = 0; i < installItems.size(); i++) {
            if (installItems.get(i).getKind() == packId) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Only categories 2 and 12 map to pack types; any other category, or a null array from the
     * cache, yields an empty vector.
     */
    private Vector<Integer> getCategoryIds() {
        int[] ids = null;
        switch (category) {
            case 2:
                ids = Lib.getDataCache().getPackIdsOfType(7);
                break;
            case 12:
                ids = Lib.getDataCache().getPackIdsOfType(5);
                break;
        }

        if (ids == null) {
            return new Vector<>();
        }

        Vector<Integer> values = new Vector<>();
        for (int id : ids) {
            values.add(id);
        }
        return values;
    }

    /**
     * Appends up to maxAddOns install offers followed by every installed, non-outdated pack of the
     * category to installItems.
     */
    private void addInstallItems(int[] categoryIds) {
        // Kept separate so the installed packs can be placed after the offers once the offer count
        // is known.
        List<StoreItem> installedItems = new ArrayList<>();
        for (int id : categoryIds) {
            BasePackage pack = Lib.getDataCache().getPack(id);
            if (pack.isInstalled() && !pack.isOutdated()) {
                IdKindItem item = new IdKindItem(R.id.addon_installed, pack.getPackId());
                installedItems.add(item);
            }
        }

        // The order of offers comes from the data cache filter. Only when that result is empty is
        // a fallback built from the packs that are not installed and have a non-zero priority, in
        // categoryIds order.
        Vector<Integer> orderedIds = Lib.getDataCache().filterIds(categoryIds, false);
        if (orderedIds.isEmpty()) {
            for (int id : categoryIds) {
                BasePackage pack = Lib.getDataCache().getPack(id);
                if (!pack.isInstalled() && pack.getPriority() != 0 && !installedItems.contains(new IdKindItem(R.id.addon_install, pack.getPackId()))) {
                    orderedIds.add(id);
                }
            }
        } else if (!installedItems.isEmpty()) {
            for (StoreItem item : installedItems) {
                if (orderedIds.contains(item.getKind())) {
                    // The Integer cast selects remove(Object), so the pack id value is removed
                    // rather than the element at that index.
                    orderedIds.remove((Integer) item.getKind());
                }
            }
        }

        // Offers are inserted at indices 0, 1, ... and the limit is checked after each insertion.
        // With maxAddOns 2 and orderedIds [5, 8, 9], offers for 5 and 8 land at indices 0 and 1,
        // the loop stops, and the installed entries are then added from index 2.
        int addCount = 0;
        for (int id : orderedIds) {
            IdKindItem item = new IdKindItem(R.id.addon_install, id);
            if (installItems.contains(item)) {
                continue;
            }
            installItems.add(addCount++, item);
            if (addCount >= maxAddOns) {
                break;
            }
        }

        //собираем установленные в конец списка
        installItems.addAll(addCount, installedItems);
    }

    @Override
    public void clearListener() {
        super.clearListener();

        // An empty items vector leaves item null here. For categories other than 2 and 12, the last item's model class
        // picks which cached bitmaps are cleared. Those two categories clear the whole texture
        // thumbnail cache.
        StoreItem item = items.isEmpty() ? null : items.lastElement();
        Class<? extends MiniatureModel> modelClass = null;
        MiniatureModel model;

        if (item != null && (model = item.getTexture()) != null) {
            modelClass = model.getClass();
        }

        if (category == 12 || category == 2) {
            TexThumbnailCache.obtain().clearCache(null);
        } else {
            SingletonBitmapCache.obtain().clearCache(modelClass);
        }
    }

    /**
     * selectedPosition is compared with the item id, not with the adapter position, so the
     * selection is tracked by id.
     */
    @Override
    public void bindSelection(@NonNull RecyclerView.ViewHolder holder, int position) {
        final MiniatureViewHolder holderTypeLayer = (MiniatureViewHolder) holder;
        final boolean isSelected = (items.get(position).getId() == selectedPosition);

        //выделяем иконку Текущего Фильтра
        if (isSelected) {
            holderTypeLayer.settingsView.setVisibility(View.VISIBLE);
            holderTypeLayer.settingsView.setSelected(true);

            // In categories 13, 4 and 21 the selected settings icon uses the variant with a
            // background and marks the row through custom_tag; in category 2 the same icon is used
            // only when hasBackground is set.
            if (category == 13 || category == 4 || category == 21) {
                holderTypeLayer.settingsView.setImageResource(R.drawable.filter_settings_with_bg);
                holderTypeLayer.itemView.setTag(R.id.custom_tag, true);
            } else if (category == 2 && hasBackground) {
                holderTypeLayer.settingsView.setImageResource(R.drawable.filter_settings_with_bg);
            } else {
                holderTypeLayer.settingsView.setImageResource(R.drawable.bg_selector);
            }
        } else {
            // Resets the selected state, drawable and tag, because holders are reused and may
            // still show an earlier selection.
            holderTypeLayer.settingsView.setSelected(false);
            holderTypeLayer.settingsView.setImageResource(R.drawable.bg_selector);
            holderTypeLayer.itemView.setTag(R.id.custom_tag, false);
        }
    }

    /**
     * Adds a separator row in front of the installed packs, but only when at least one install
     * offer exists; otherwise it behaves like removeSeparator.
     */
    public void insertSeparator() {
        boolean hasInstallCommand = false;
        for (StoreItem item : installItems) {
            if (item.getId() == R.id.addon_install) {
                hasInstallCommand = true;
                break;
            }
        }

        if (hasInstallCommand) {
            IdKindItem separatorItem = new IdKindItem(R.id.separator_layout);
            // The block is detached from items and any old separator is stripped, so that repeated
            // calls never stack separators.
            items.removeAll(installItems);
            Iterator<StoreItem> iterator = installItems.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId() == R.id.separator_layout) {
                    iterator.remove();
                }
            }
            Collections.sort(installItems, idComparator);
            separatorPosition = -1;
            // After sorting, the separator goes just before the first addon_installed entry. If
            // the first installed entry is at index 3, the separator is inserted at 3, that entry
            // moves to 4, and separatorPosition becomes 3. Without installed entries no separator
            // is added and the position stays -1.
            for (int i = 0; i < installItems.size(); i++) {
                if (installItems.get(i).getId() == R.id.addon_installed) {
                    separatorPosition = i;
                    installItems.add(i, separatorItem);
                    break;
                }
            }
            // Prepending keeps the installItems index equal to the adapter position that
            // getItemViewType checks.
            items.addAll(0, installItems);
            notifyDataSetChanged();
        } else {
            removeSeparator();
        }
    }

    public int getFilterFlags() {
        return filterFlags;
    }

    /**
     * Same lookup as indexOfId: the index into installItems of the first entry with that pack
     * kind, or -1.
     */
    public int indexOfAddOn(int packId) {
        int index = -1;

        for (int i = 0; i < installItems.size(); i++) {
            if (installItems.get(i).getKind() == packId) {
                index = i;
                break;
            }
        }

        return index;
    }

    public int getCategory() {
        return category;
    }

    /**
     * Turns an item id into its adapter position by scanning items in order.
     */
    @Override
    public int mapPosition(int position) {
        int index = 0;
        for (StoreItem item : items) {
            if (item.getId() == position) {
                return index;
            }
            index++;
        }
        // An id that is not found maps to position 0, not to -1.
        return 0;
    }

    /**
     * Sends a Pair of (progress, active) as a payload so that only the download state of that row
     * is updated; the position has to be the adapter position of the pack row.
     */
    public void notifyDownloadState(int packId, int position, int progress, boolean active) {
        notifyItemChanged(position, Pair.create(progress, active));
    }

    /**
     * Detaches the block, drops separator entries, then prepends the rest again and refreshes the
     * whole list.
     */
    public void removeSeparator() {
        separatorPosition = -1;
        items.removeAll(installItems);
        Iterator<StoreItem> iterator = installItems.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == R.id.separator_layout) {
                iterator.remove();
            }
        }
        items.addAll(0, installItems);
        notifyDataSetChanged();
    }

    /**
     * Replaces the regular items and keeps the current pack block at the front.
     */
    public void setItems(Vector<StoreItem> items) {
        this.items.removeAllElements();
        this.items.addAll(0, installItems);
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Brings the install and installed items of textures and frames in line with the current pack states
     *
     * @param skipSeparator when true the separator is not inserted
     */
    public void refreshInstallItems(boolean skipSeparator) {
        // Only categories 2 and 12 have a pack block to refresh, and none exists while mask bit 1
        // is set.
        if (category != 2 && category != 12) {
            return;
        }
        if ((filterFlags & 1) == 1) {
            return;
        }

        Vector<Integer> categoryIds = getCategoryIds();
        if (categoryIds.isEmpty()) {
            return;
        }

        // Detaches the block and strips the separator first, because the separator has no pack
        // state and the count and sort steps below must not see it.
        items.removeAll(installItems);
        Iterator<StoreItem> iterator = installItems.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getId() == R.id.separator_layout) {
                iterator.remove();
            }
        }

        // Each installed, non-outdated pack replaces the first entry with the same kind in place,
        // whether that was an offer or an installed entry, or is appended when the pack is not yet
        // in the list.
        for (int packId : categoryIds) {
            BasePackage pack = Lib.getDataCache().getPack(packId);
            if (pack.isInstalled() && !pack.isOutdated()) {
                int index = indexOfId(packId);
                IdKindItem item = new IdKindItem(R.id.addon_installed, packId);
                if (index > -1) {
                    installItems.remove(index);
                    installItems.add(index, item);
                } else {
                    installItems.add(item);
                }
            }
        }

        // Corrects every entry to the current pack state: an installed pack becomes
        // addon_installed, and an installed entry whose pack is uninstalled or outdated returns to
        // being an offer.
        for (int i = 0; i < installItems.size(); i++) {
            StoreItem item = installItems.get(i);
            BasePackage pack = Lib.getDataCache().getPack(item.getKind());
            if (item.getId() == R.id.addon_install && pack.isInstalled()) {
                installItems.set(i, new IdKindItem(R.id.addon_installed, item.getKind()));
            } else if (item.getId() == R.id.addon_installed && (!pack.isInstalled() || pack.isOutdated())) {
                installItems.set(i, new IdKindItem(R.id.addon_install, item.getKind()));
            }
        }

        Collections.sort(installItems, idComparator);

        // After the swaps the offer count may exceed or fall short of maxAddOns, and the two
        // branches below handle each case.
        int installCount = 0;
        for (StoreItem item : installItems) {
            if (item.getId() == R.id.addon_install) {
                installCount++;
            }
        }

        if (installCount > maxAddOns) {
            Iterator<StoreItem> installIterator = installItems.iterator();
            // Trims in list order, removing only offers whose pack priority is 0. If there are not
            // enough such offers, the count can stay above maxAddOns.
            while (installIterator.hasNext() && installCount > maxAddOns) {
                StoreItem item = installIterator.next();
                if (item.getId() == R.id.addon_install) {
                    BasePackage pack = Lib.getDataCache().getPack(item.getKind());
                    if (pack != null && pack.getPriority() == 0) {
                        installIterator.remove();
                        installCount--;
                    }
                }
            }
        } else {
            // install items go after the leading button, if there is one
            int insertIndex = 0;
            // The insert index is only a starting point within the id group, since the sort at the
            // end regroups entries by id.
            if (!installItems.isEmpty()) {
                StoreItem first = installItems.get(0);
                if (first.getId() == R.id.add_texture || first.getId() == R.id.add_on_get_more) {
                    insertIndex = 1;
                }
            }

            // Tops up offers from the category packs that are not installed until maxAddOns is
            // reached, and appends installed packs that have neither an installed nor an offer
            // entry yet.
            for (int packId : categoryIds) {
                BasePackage pack = Lib.getDataCache().getPack(packId);
                if (!pack.isInstalled() && installCount < maxAddOns) {
                    IdKindItem item = new IdKindItem(R.id.addon_install, packId);
                    if (!installItems.contains(item)) {
                        installItems.add(insertIndex, item);
                        installCount++;
                    }
                } else if (pack.isInstalled()) {
                    IdKindItem item = new IdKindItem(R.id.addon_installed, packId);
                    if (!installItems.contains(item) && !installItems.contains(new IdKindItem(R.id.addon_install, packId))) {
                        installItems.add(item);
                    }
                }
            }
            Collections.sort(installItems, idComparator);
        }

        // The separator path prepends the block and notifies by itself, so only one of the two
        // branches may do so.
        if (separatorEnabled && !skipSeparator) {
            insertSeparator();
        } else {
            items.addAll(0, installItems);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Checked first, because the separator entry's id would otherwise fall through to the
        // regular type 0.
        if (position == separatorPosition) {
            return 1;
        }

        // Type 2 is a pack row (offer or installed), type 3 is a button image, and type 0 covers
        // every other id, including gradient packs and regular items.
        int resId = items.get(position).getId();
        if (resId == R.id.addon_install || resId == R.id.addon_installed) {
            return 2;
        } else if (resId == R.id.back_button || resId == R.id.add_on_get_more || resId == R.id.add_texture) {
            return 3;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            SeparatorViewHolder holder;
            // View.inflate with a null parent applies no layout params from the XML root, so each
            // branch sets RecyclerView params itself.
            View view = View.inflate(context, R.layout.item_separator, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, miniatureSize));

            holder = new SeparatorViewHolder(view);

            return holder;
        } else if (viewType == 2) {
            AddOnViewHolder holder;
            View view = View.inflate(context, R.layout.item_addon_miniature, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(miniatureSize, miniatureSize));

            holder = new AddOnViewHolder(view);

            return holder;
        } else if ( viewType == 3) {
            ImageViewHolder holder;
            View view = View.inflate(context, R.layout.item_image, null);
            view.setLayoutParams(new RecyclerView.LayoutParams(miniatureSize, miniatureSize));

            holder = new ImageViewHolder(view);

            return holder;
        } else {
            MiniatureViewHolder holder;
            View view = View.inflate(context, R.layout.item_miniature, null);

            // In landscape a regular miniature fills the list width and keeps the miniature
            // height.
            if (Lib.isLandscapeScreen()) {
                view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, miniatureSize));
            } else {
                view.setLayoutParams(new RecyclerView.LayoutParams(miniatureSize, miniatureSize));
            }

            holder = new MiniatureViewHolder(view);

            return holder;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {

        // An empty payload list means a full rebind.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        for (Object payload : payloads) {
            // A download Pair is applied only to pack rows, and only once the view already has a
            // pack bound. The second element is the active flag and the first is the progress
            // value, matching the order used in notifyDownloadState.
            if (getItemViewType(position) == 2 && payload instanceof Pair) {
                AddOnViewHolder downloadHolder = (AddOnViewHolder) holder;
                if (downloadHolder.addOnView.getPack() != null) {
                    Pair<?, ?> pair = (Pair<?, ?>) payload;
                    downloadHolder.addOnView.setDownloadingState((Boolean) pair.second);
                    downloadHolder.addOnView.setProgress((Integer) pair.first);
                }
                continue;
            }

            // The selection payload refreshes only the selection overlay of a regular miniature
            // and leaves its image untouched.
            if (getItemViewType(position) == 0) {
                if ("SELECTION_PAYLOAD".equals(payload)) {
                    bindSelection(holder, position);
                }
            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the position, so separatorPosition must be current
        // before any bind.
        StoreItem item = items.get(position);
        int addOnId = item.getId();
        int type = getItemViewType(position);

        if (type == 1) {
            SeparatorViewHolder holderSeparator = (SeparatorViewHolder) holder;
            // Uses the wrap-content params created in initLayoutParams, with the padding that is 0
            // when there is no fixed size.
            holderSeparator.titleView.setLayoutParams(separatorLayoutParams);
            holderSeparator.titleView.setBackgroundColor(context.getResources().getColor(R.color.selection_color));
            holderSeparator.titleView.setText(R.string.pack_installed);
            holderSeparator.titleView.setPadding(padding, padding, padding, padding);
        } else if (type == 2) {
            int packId = item.getKind();
            AddOnViewHolder holderAddOn = (AddOnViewHolder) holder;
            // The item id and position are stored on the view, and the adapter itself is
            // registered as the click listener.
            holderAddOn.addOnView.setId(addOnId);
            holderAddOn.addOnView.setTag(position);
            holderAddOn.addOnView.setOnClickListener(this);
            holderAddOn.addOnView.bindPack(position, packId);
            holderAddOn.addOnView.setVisibility(View.VISIBLE);
            holderAddOn.addOnView.setPreviewSize(miniatureSize);
            holderAddOn.addOnView.setPadding(padding, padding, padding, padding);
            holderAddOn.highlightView.setPadding(padding, padding, padding, padding);

            // The shared fixed-size params are applied only when a size was given, and otherwise
            // the inflated params are kept.
            if (fixedSize) {
                holderAddOn.addOnView.setLayoutParams(miniatureLayoutParams);
                holderAddOn.highlightView.setLayoutParams(miniatureLayoutParams);
            }

            // The pinned highlight is keyed by pack id, whereas regular miniatures below are keyed
            // by item id.
            HighlightManager.getInstance().bindPinnedHighlight(holderAddOn.highlightView, tag, packId);

        } else if (type == 3) {
            ImageViewHolder holderImage = (ImageViewHolder) holder;
            holderImage.itemView.setId(addOnId);
            holderImage.itemView.setTag(position);
            holderImage.itemView.setOnClickListener(this);
            // The tint is cleared before the icon is set, because a reused holder may carry the
            // tint of another button; every known button then applies it again.
            clearTint(holderImage.getImageView());
            if (addOnId == R.id.add_on_get_more) {
                holderImage.getImageView().setImageResource(R.drawable.add_on_new);
                applyTint(holderImage.getImageView());
            } else if (addOnId == R.id.back_button) {
                holderImage.getImageView().setImageResource(R.drawable.lib_ic_back);
                applyTint(holderImage.getImageView());
            } else if (addOnId == R.id.add_texture) {
                holderImage.getImageView().setImageResource(R.drawable.lib_ic_browse);
                applyTint(holderImage.getImageView());
            }
        } else {
            MiniatureViewHolder holderLayer = (MiniatureViewHolder) holder;
            // Hidden first so that a reused holder does not keep a settings icon; bindSelection
            // only shows it again when the row is selected.
            holderLayer.settingsView.setVisibility(View.GONE);
            holderLayer.itemView.setId(addOnId);
            holderLayer.itemView.setTag(position);
            holderLayer.itemView.setOnClickListener(this);

            holderLayer.elementView.setId(addOnId);
            holderLayer.elementView.setVisibility(View.VISIBLE);
            holderLayer.elementView.setShowLock(true);
            holderLayer.elementView.setOnTouchListener(this);

            HighlightManager.getInstance().bindHighlight(holderLayer.highlightView, tag, addOnId);

            // Forces every layer of the fixed-size miniature to the same centered square with
            // equal padding.
            if (fixedSize) {
                holderLayer.highlightView.setPadding(padding, padding, padding, padding);
                holderLayer.highlightView.setLayoutParams(miniatureLayoutParams);
                holderLayer.elementView.setLayoutParams(miniatureLayoutParams);
                holderLayer.elementView.setPadding(padding, padding, padding, padding);
                holderLayer.settingsView.setLayoutParams(miniatureLayoutParams);
                holderLayer.settingsView.setPadding(padding, padding, padding, padding);
                holderLayer.markView.setLayoutParams(miniatureLayoutParams);
                holderLayer.markView.setPadding(padding, padding, padding, padding);

                if (addOnId == R.id.add_texture || addOnId == R.id.add_on_get_more || addOnId == R.id.back_button) {
                    holderLayer.elementView.setScaleType(ImageView.ScaleType.CENTER);
                }
            } else {
                holderLayer.elementView.setScaleType(ImageView.ScaleType.CENTER);
            }

            // Clears any tint left on a reused element view before its new image is set.
            clearTint(holderLayer.elementView);

            // The more-favorite and gradient rows set their own scale type and drawable and skip
            // both image loading and selection binding.
            if (addOnId == R.id.more_favorite) {
                holderLayer.elementView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holderLayer.elementView.setImageResource(R.drawable.gr0);

            } else if (category == 15 && GradientManager.isPackId(addOnId)) {
                holderLayer.elementView.setScaleType(ImageView.ScaleType.FIT_XY);
                holderLayer.elementView.setImageResource(GradientManager.getPackDrawable(addOnId));
            } else {
                // Category 19 hides the lock, while every category except 4, 13 and 21 sets spec
                // condition 3 on the element view.
                if (category == 19) {
                    holderLayer.elementView.setShowLock(false);
                } else if (category != 4 && category != 13 && category != 21) {
                    holderLayer.elementView.setSpecCondition(3);
                }

                // Items without a texture model get no image load, so the element keeps whatever
                // the recycle step left.
                MiniatureModel model = item.getTexture();
                if (model != null) {
                    MiniatureImageLoader.loadInto(model, holderLayer.elementView);
                }

                bindSelection(holder, position);
            }
        }
    }

    /**
     * The tracker is attached only while filterFlags is 0.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        if (filterFlags == 0) {
            visibilityTracker.attachToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        if (filterFlags == 0) {
            visibilityTracker.detachFromRecyclerView(recyclerView);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Only regular miniatures load images through Glide, so only they cancel their pending
        // request on recycle.
        if (holder.getItemViewType() == 0) {
            MiniatureViewHolder miniatureHolder = (MiniatureViewHolder) holder;
            miniatureHolder.clearImage();
        }
    }

    /**
     * Predicate for the sticky decoration; it compares the result of getItemId for the position
     * with the get-more id.
     */
    private Boolean isGetMoreItem(Integer position) {
        return getItemId(position) == R.id.add_on_get_more;
    }

    /**
     * Holder for regular miniatures, with the element image, the settings or selection overlay,
     * the highlight and a mark layer.
     */
    private static class MiniatureViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        CustomElementView elementView;
        ImageView settingsView;
        View highlightView;
        View markView;

        MiniatureViewHolder(View view) {
            super(view);
            itemView = view;
            elementView = view.findViewById(R.id.custom_element_image);
            settingsView = view.findViewById(R.id.settings_view);
            highlightView = view.findViewById(R.id.new_highlight_view_item);
            markView = view.findViewById(R.id.mark_view);
        }

        public void clearImage() {
            Context context = elementView.getContext();
            // Glide rejects requests for a destroyed activity, so clearing is skipped when the
            // context is gone.
            if (!Lib.isContextDestroyed(context)) {
                Glide.with(elementView).clear(elementView);
            }
        }

    }

    /**
     * Holder for pack rows; addOnView draws the pack preview and its download progress.
     */
    private static class AddOnViewHolder extends RecyclerView.ViewHolder {
        View itemView;
        CustomAddOnElementView addOnView;
        View highlightView;

        AddOnViewHolder(View view) {
            super(view);
            itemView = view;
            addOnView = view.findViewById(R.id.custom_addon_element);
            highlightView = view.findViewById(R.id.new_highlight_view_item);
        }
    }

    /**
     * Holder for the separator row, holding only its title text.
     */
    private static class SeparatorViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        SeparatorViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.text_view_item);
        }
    }
}
