/*
 * Shows a grid of add-on packs selected by a category code and an optional content type from the
 * fragment arguments, and keeps the grid current. Each onResume calls refresh. refresh rebuilds
 * items through the category or content loaders and hands them to the adapter, either as a new
 * list or as an in-place rebind when the list is unchanged. It then updates the download-all menu
 * flag and, when ads are allowed, requests a native ad that is inserted after a delay. Pack events
 * arrive over EventBus between onAttach and onDetach; they rebind single rows, re-sort after
 * downloads and forward start and finish to a host DownloadListener. setArguments fills the fields
 * the loaders read, so it must run before the view loads.
 */
package addons;

import ads.AdController;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.core.Lib;
import app.header.GridSpaceDecoration;
import app.pack.PackDownloads;
import app.pack.ToolType;

import callbacks.OnPackReadyListener;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.utils.AdsManager;
import com.ixlevia.photostudio.utils.ItemOrderComparator;
import com.ixlevia.photostudio.utils.StickerCache;
import com.ixlevia.photostudio.utils.StickersStore;
import com.ixlevia.photostudio.utils.StoreTabsProvider;
import com.ixlevia.photostudio.visual.adapters.AddOnsAdapter;
import com.ixlevia.photostudio.visual.components.DefaultPackListItem;
import com.ixlevia.photostudio.visual.components.ToolSelectionListener;

import downloads.PackDownloader.DownloadListener;

import events.PackEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AddOnsFragment extends Fragment implements OnPackReadyListener, AdController.AdRequestListener {

    private final static String ARG_CONTENT_TYPE = "ARG_CONTENT_TYPE";
    private final static String ARG_CATEGORY = "ARG_CATEGORY";
    private final static String ARG_SHOW_APPS_BANNERS = "ARG_SHOW_APPS_BANNERS";
    private final static String ARG_DISABLE_NATIVE_AD = "ARG_DISABLE_NATIVE_AD";

    /**
     * Category code from ARG_CATEGORY. Both loadCategoryItems and loadContentItems switch on it,
     * and 700, 800 and 1700 take special paths in each.
     */
    private int category;
    /**
     * Null when ARG_CONTENT_TYPE is absent or is not one of the five ids readContentType maps.
     * Null sends loadItems to loadCategoryItems; any other value sends it to loadContentItems.
     */
    private ToolType contentType;
    private AddOnsAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Pack id of the latest successful download, or -1 until one finishes.
     */
    private int lastPackId = -1;
    /**
     * Used by both category-800 paths to put larger pack ids first.
     */
    private final Comparator<BasePackage> itemComparator = (item1, item2) -> compareByPackId(item1, item2);

    /**
     * Set by loadItemsForCategory and by the default branch of loadContentItems, and left as it
     * was by the 700, 800 and 1700 paths. onDownloadSuccess re-sorts only when it is non-null.
     */
    private ItemOrderComparator sortComparator;
    private boolean disableNativeAd;
    /**
     * Last loaded list, kept apart from the adapter's copy so loadItems can compare the two and
     * skip a resubmit.
     */
    private final List<BasePackage> items = new ArrayList<>();
    private boolean selected;
    /**
     * Read by onPrepareOptionsMenu for the download_all item; updateOptionsMenu invalidates the
     * menu only when this flips.
     */
    private boolean showDownloadAll;
    /**
     * Set only when the host context implements DownloadListener; while null, download start and
     * finish are not forwarded.
     */
    private DownloadListener listener;

    public AddOnsFragment() {
        // The layout is inflated by Fragment itself, and setupRecyclerView casts the inflated root
        // to RecyclerView, so the layout root must be one.
        super(R.layout.add_ons_grid_view);
    }

    private void loadItems() {
        // ensureAdapter touches recyclerView, so loadItems must not run before onViewCreated has
        // called setupRecyclerView.
        ensureAdapter();
        items.clear();
        if (contentType != null) {
            items.addAll(loadContentItems());
        } else {
            boolean showAppsBanners = requireArguments().getBoolean(ARG_SHOW_APPS_BANNERS);
            items.addAll(loadCategoryItems(showAppsBanners));
        }

        // A non-empty list equal to the adapter's current rows only needs its rows rebound with
        // the refresh payload, so installed and locked states redraw without a new list. An empty
        // list always goes through submitList.
        if (!items.isEmpty() && items.equals(adapter.getItems())) {
            refreshAllPacks();
        } else {
            // Uses the same test as refresh, so the adapter has ads turned off whenever refresh
            // will not request one.
            if (disableNativeAd || !AdsManager.isAdsAvailable()) {
                adapter.disableAds();
            }
            // A copy is submitted, so the next items.clear() cannot change the list handed to the
            // adapter.
            adapter.submitList(new ArrayList<>(items));
        }
        updateOptionsMenu(items);
    }

    private void setupRecyclerView(View v) {
        int columnsCount = getResources().getInteger(R.integer.add_ons_screen_columns);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnsCount);
        // Only in portrait do rows of adapter view type 2 span the full width. For example, if the
        // resource gives 3 columns, such a row takes all 3 cells while every other row takes 1. In
        // landscape every row takes one cell.
        if (!Lib.isLandscapeScreen()) {
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Negative positions get one cell without asking the adapter for a view type.
                    if (position >= 0 && adapter.getItemViewType(position) == 2) {
                        return columnsCount;
                    }
                    return 1;
                }
            });
        }
        GridSpaceDecoration decoration = new GridSpaceDecoration(getResources().getDimensionPixelSize(R.dimen.grid_item_spacing));
        // Spacing goes only between cells, not along the outer edges of the grid.
        decoration.setIncludeEdge(false);
        // The view passed in is the fragment root itself, cast directly.
        recyclerView = (RecyclerView) v;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(decoration);
        // no change animations on item updates
        recyclerView.getItemAnimator().setChangeDuration(0L);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    /**
     * Appends a pack built by the data cache with the given id and the same title for both names,
     * marked not installed and not locked. It does nothing in the free version. Callers pass -10
     * or -11, ids that hasDownloadableItems skips.
     */
    private void addPseudoItem(Vector<BasePackage> list, int packId, String packTitle) {
        if (!Lib.isFreeVersion()) {
            BasePackage pack = Lib.getDataCache().createPack(packId, packTitle, packTitle);
            pack.setInstalled(false);
            pack.setLocked(false);
            list.add(pack);
        }
    }

    private void updateOptionsMenu(List<BasePackage> items) {
        boolean isVisible = hasDownloadableItems(items);
        // With no activity attached, the flag still changes and is picked up by the next
        // onPrepareOptionsMenu.
        if (isVisible != showDownloadAll) {
            showDownloadAll = isVisible;
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }
    }

    /**
     * Skips the ad row, id 0 and the -10 and -11 rows that addPseudoItem creates. Any other pack
     * counts if it is neither installed nor downloading in PackDownloads.
     */
    private boolean hasDownloadableItems(List<BasePackage> items) {
        for (BasePackage item : items) {
            int packId = item.getPackId();
            if (packId != R.id.native_ad_view && packId != 0 && packId != -11 && packId != -10) {
                if (!item.isInstalled() && !PackDownloads.getInstance().isDownloading(packId)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void ensureAdapter() {
        // The adapter is created once per fragment instance and outlives the view. The activity
        // must implement ToolSelectionListener, or the cast throws.
        if (adapter == null) {
            adapter = new AddOnsAdapter(getActivity(), new Vector<>(), (ToolSelectionListener) getActivity());
        }
        // After onDestroyView cleared the adapter, the recreated RecyclerView has none, so the
        // existing adapter is attached again here.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(adapter);
        }
    }

    public static Bundle createArguments(ToolType contentType, int category, boolean showThemes, boolean disableNativeAd) {
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY, category);
        args.putBoolean(ARG_SHOW_APPS_BANNERS, showThemes);
        // Without a content type the key is left out, readContentType reads -1 and contentType
        // stays null, which selects the category loaders.
        if (contentType != null) {
            args.putInt(ARG_CONTENT_TYPE, contentType.getType());
        }
        args.putBoolean(ARG_DISABLE_NATIVE_AD, disableNativeAd);
        return args;
    }

    private Vector<BasePackage> loadAllItems() {
        // Null makes loadItemsForContent query recent ids with type -1.
        return loadItemsForContent(null);
    }

    private Vector<BasePackage> loadItemsForContent(ToolType type) {
        List<Integer> ids = Lib.getDataCache().getRecentIds(type != null ? type.getType() : -1);
        // With no recent ids an empty Vector is returned and getPacks is never called.
        if (ids == null || ids.isEmpty()) {
            return new Vector<>();
        }
        return Lib.getDataCache().getPacks(ids);
    }

    private Vector<BasePackage> loadItemsForCategory(int type) {
        int[] itemIds = Lib.getDataCache().getItemIds(type);
        // Builds the order from this type's item ids and keeps it in sortComparator, so
        // onDownloadSuccess can later re-sort with the same order.
        sortComparator = new ItemOrderComparator(itemIds);
        return loadSortedItemsForCategory(type, sortComparator);
    }

    private Vector<BasePackage> loadSortedItemsForCategory(int type, Comparator<BasePackage> comparator) {
        int[] itemIds = Lib.getDataCache().getPackIdsOfType(type);
        return Lib.getDataCache().getSortedPacksByIds(itemIds, comparator);
    }

    private Vector<BasePackage> loadSortedItemsForContent(ToolType type, Comparator<BasePackage> comparator) {
        // Ids come from the StoreTabsProvider for this type, filtered by the current category and
        // the type id.
        List<Integer> itemIds = StoreTabsProvider.get(type).getValues(category, type.getType());
        return Lib.getDataCache().getSortedPacks(itemIds, comparator);
    }

    /**
     * Maps each category code to a data-cache type; for example, 200 loads type 3 and 1000 loads
     * type 2. 700 takes at most 40 ids, 800 sorts type 13 by descending pack id, and 1700 loads
     * recent packs with type -1. A code not listed returns null.
     */
    private Vector<BasePackage> loadCategoryItems(boolean showAppsBanners) {
        Vector<BasePackage> items = null;
        switch (category) {
            case 100:
                items = loadItemsForCategory(4);
                // A pseudo row is added only when the library is not fully configured and the
                // arguments asked for app banners.
                if (!Lib.isFullyConfigured()) {
                    if (showAppsBanners) {
                        addPseudoItem(items, -10, "avatars");
                    }
                }
                break;
            case 200:
                items = loadItemsForCategory(3);
                break;
            case 300:
                items = loadItemsForCategory(5);
                break;
            case 400:
                items = loadItemsForCategory(1);
                break;
            case 500:
                items = loadItemsForCategory(8);
                break;
            case 700:
                items = new Vector<>();
                // loadItems calls this only when contentType is null, so here the ids come from
                // type 14.
                int[] newIds = Lib.getDataCache().getItemIds(contentType != null ? contentType.getType() : 14);
                for (int packId : newIds) {
                    items.add(Lib.getDataCache().getPack(packId));
                    // The size check after each add caps the list at 40; for example, 55 ids yield
                    // packs for the first 40.
                    if (items.size() >= 40) {
                        break;
                    }
                }
                break;
            case 800:
                items = loadSortedItemsForCategory(13, itemComparator);
                break;
            case 900:
                items = loadItemsForCategory(12);
                break;
            case 1000:
                items = loadItemsForCategory(2);
                if (!Lib.isFullyConfigured()) {
                    if (showAppsBanners) {
                        addPseudoItem(items, -11, "valrivex");
                    }
                }
                break;
            case 1200:
                items = loadItemsForCategory(7);
                break;
            case 1300:
                items = loadItemsForCategory(11);
                break;
            case 1400:
                items = loadItemsForCategory(15);
                break;
            case 1500:
                items = loadItemsForCategory(10);
                break;
            case 1700:
                items = loadAllItems();
                break;
        }
        return items;
    }

    private Vector<BasePackage> loadContentItems() {
        // Requires contentType to be non-null; the item ids are used by the 700 branch and the
        // default branch.
        int[] itemIds = Lib.getDataCache().getItemIds(contentType.getType());
        Vector<BasePackage> items = null;
        if (category == 800) {
            // Category 800 sorts this type's enabled ids with larger pack ids first.
            items = loadSortedItemsFromQuery(contentType, itemComparator);
        } else if (category == 1700) {
            items = loadItemsForContent(contentType);
        } else if (category == 700) {
            items = new Vector<>();

            for (int packId : itemIds) {
                items.add(Lib.getDataCache().getPack(packId));
                if (items.size() >= 40) {
                    break;
                }
            }

            // For stickers, shortcut rows -99, -100 and -101 go to the front, each only when its
            // source has content. With all three present the list starts -99, -100, -101. With
            // only custom stickers, -101 goes to index 0.
            int placeholdersCount = 0;
            if (ToolType.isStickers(contentType)) {
                if (StickersStore.getInstance().getStickerCount() > 0) {
                    items.insertElementAt(Lib.getDataCache().createPack(-99, "", ""), placeholdersCount++);
                }
                if (!StickerCache.getInstance().isEmpty()) {
                    items.insertElementAt(Lib.getDataCache().createPack(-100, "", ""), placeholdersCount++);
                }
                if (StickersStore.getInstance().hasCustomStickers()) {
                    items.insertElementAt(Lib.getDataCache().createPack(-101, "", ""), placeholdersCount);
                }
            }
        } else {
            sortComparator = new ItemOrderComparator(itemIds);
            // Strict order is set only on this path; loadItemsForCategory leaves the comparator at
            // its default.
            sortComparator.setStrictOrder(true);
            items = loadSortedItemsForContent(contentType, sortComparator);
        }
        return items;
    }

    private Vector<BasePackage> loadSortedItemsFromQuery(ToolType type, Comparator<BasePackage> comparator) {
        // Type 13 is used only when the type is null; loadContentItems always passes its non-null
        // contentType.
        List<Integer> packIds = Lib.getDataCache().getEnabledIds(type != null ? type.getType() : 13);
        return Lib.getDataCache().getSortedPacks(packIds, comparator);
    }

    // descending by pack id
    private static int compareByPackId(BasePackage pack1, BasePackage pack2) {
        // Arguments are swapped so that larger ids sort first; for example, pack 12 comes before
        // pack 7.
        return Integer.compare(pack2.getPackId(), pack1.getPackId());
    }

    /**
     * Handles a loaded native ad and hands it to the adapter after a short delay.
     */
    @Override
    public void onAdLoaded(Object ad) {
        // Stats are tracked only when the messenger flag NATIVE_ADS_STATS is true.
        if (Lib.getMessenger().getBoolean("NATIVE_ADS_STATS")) {
            Lib.trackEventWithParams("NativeAd", new String[]{"result", "addons_loaded"});
        }
        // Insertion is posted 200 ms later on the RecyclerView. onPayloadReady checks the activity
        // again, since it may have become unavailable in the meantime.
        recyclerView.postDelayed(() -> onPayloadReady(ad), 200L);
    }

    /**
     * Handles the event of no ad received.
     */
    @Override
    public void onAdFailed() {
        if (Lib.getMessenger().getBoolean("NATIVE_ADS_STATS")) {
            Lib.trackEventWithParams("NativeAd", new String[]{"result", "addons_failed"});
        }
    }

    private void onPayloadReady(Object payload) {
        // When the activity is unavailable at run time, the ad is dropped rather than inserted.
        boolean activityFinishing = Lib.isActivityUnavailable(getActivity());

        if (!activityFinishing) {
            adapter.insertAd(payload);
        }
    }

    public static AddOnsFragment newInstance(Bundle args) {
        AddOnsFragment f = new AddOnsFragment();
        // Goes through the overridden setArguments, so category, contentType and the ad flag are
        // set before the fragment is attached.
        f.setArguments(args);
        return f;
    }


    @Override public void onPackReady() {}

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registration lasts from attach to detach, but onDownloadEvent also drops events unless
        // the fragment is resumed and visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (recyclerView != null) {
            // Releases the adapter from the old view; ensureAdapter attaches it to the new
            // RecyclerView when the view is recreated.
            recyclerView.setAdapter(null);
        }
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(PackEvent event) {
        // Dropped events are not replayed; the full reload in onResume's refresh brings the list
        // up to date. Type 1 is progress, 3 is success, 2 rebinds the row and 4 is a started
        // download.
        if (isResumed() && isVisible()) {
            switch (event.getType()) {
                case 1:
                    onDownloadProgress(event);
                    break;
                case 3:
                    onDownloadSuccess(event);
                    break;
                case 2:
                    refreshPackItem(event);
                    break;
                case 4:
                    onDownloadStarted(event);
                    break;
            }
        }
    }

    private void onDownloadProgress(PackEvent event) {
        refreshPackItem(event);
    }

    private void onDownloadSuccess(PackEvent event) {
        refreshPackItem(event);
        // The event's first value is the pack id, as in every handler here.
        int packId = event.getFirst();
        lastPackId = packId;

        // re-sort the list after a download in the smart effects and stickers tabs
        if (contentType != null && Lib.getDataCache().isUnlocked(packId) && sortComparator != null && (ToolType.isSmartEffects(contentType) || ToolType.isStickers(contentType))) {
            // Sorts a copy of the adapter's current rows, not items, and resubmits that copy.
            ArrayList<BasePackage> freshItems = new ArrayList<>(adapter.getItems());
            Collections.sort(freshItems, sortComparator);
            adapter.submitList(freshItems);
        }
        if (listener != null) {
            // Runs for every success event, whether or not the list was re-sorted.
            listener.onPackDownloadFinished(new DefaultPackListItem(packId));
        }
    }

    private void onDownloadStarted(PackEvent event) {
        if (listener != null) {
            listener.onPackDownloadStarted(new DefaultPackListItem(event.getFirst()));
        }
    }

    private void refreshPackItem(PackEvent event) {
        int packId = event.getFirst();
        // Rows for packs not in this list give -1 and are ignored. The payload pairs the pack id
        // with the event's second value, so the adapter can update that row without a full rebind.
        int position = adapter.findPositionById(packId);
        if (position != -1) {
            adapter.notifyItemChanged(position, Pair.create(packId, event.getSecond()));
        }
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.download_all);
        // The menu may not contain download_all, so a missing item is skipped.
        if (item != null) {
            item.setVisible(showDownloadAll);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the list and may request a new ad.
        refresh();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onViewCreated; within this fragment, nothing other than that restore assigns
        // it.
        outState.putBoolean("IS_SELECTED", selected);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupRecyclerView(view);
        if (savedInstanceState != null) {
            selected = savedInstanceState.getBoolean("IS_SELECTED");
        }

        // Only a host that implements DownloadListener receives download start and finish
        // callbacks.
        if (getContext() instanceof DownloadListener) {
            listener = (DownloadListener) getContext();
        }
    }

    public void refreshPack(int packId) {
        // refresh single item
        int position = adapter.findPositionById(packId);
        if (position > -1) {
            // Uses the string payload, unlike the pair that refreshPackItem sends.
            adapter.notifyItemChanged(position, "PAYLOAD_REFRESH_PACK");
        }

        // Download-all is recomputed against items, because the pack's installed or downloading
        // state may have changed.
        refreshOptionsMenu();
    }

    public void refreshAllPacks() {
        // Does nothing before the adapter exists; otherwise every row, whatever its kind, is
        // rebound with the refresh payload.
        if (adapter != null) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "PAYLOAD_REFRESH_PACK");
        }
    }

    public void addStickersPlaceholder() {
        // Removes the row with id -101, which loadContentItems inserts when custom stickers exist.
        adapter.removeItemById(-101);
    }

    public void setDownloadAllVisible(boolean visible) {
        // The menu is not invalidated here; the new value shows on the next onPrepareOptionsMenu.
        showDownloadAll = visible;
    }

    void readContentType(Bundle args) {
        // -1 or any unmapped id leaves contentType unchanged, which is null for a new fragment.
        int contentTypeId = args.getInt(ARG_CONTENT_TYPE, -1);
        if (contentTypeId == 4) {
            contentType = ToolType.STICKERS;
        } else if (contentTypeId == 11) {
            contentType = ToolType.SMART_EFFECTS;
        } else if (contentTypeId == 1) {
            contentType = ToolType.EFFECTS;
        } else if (contentTypeId == 3) {
            contentType = ToolType.FRAMES;
        } else if (contentTypeId == 2) {
            contentType = ToolType.PIP_EFFECTS;
        }
    }

    @Override
    public void setArguments(@Nullable Bundle args) {
        // Fields are filled as soon as arguments are attached; a null bundle leaves them
        // unchanged.
        super.setArguments(args);
        if (args != null) {
            disableNativeAd = args.getBoolean(ARG_DISABLE_NATIVE_AD);
            readContentType(args);
            category = args.getInt(ARG_CATEGORY);
        }
    }

    public void refresh() {
        loadItems();
        // Same condition loadItems uses to turn off ads on the adapter.
        if (!disableNativeAd && AdsManager.isAdsAvailable()) {
            AdsManager.loadAd(getActivity(), 0, this);
        }
    }

    public void refreshOptionsMenu() {
        // Reuses the last loaded list; nothing is reloaded here.
        updateOptionsMenu(items);
    }

    public int getLastPackId() {
        return lastPackId;
    }

    public List<BasePackage> getItems() {
        // Returns the live list, which the next loadItems clears and refills in place.
        return items;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }
}
