/*
 * Shows the sticker packs for category 4 in an expandable list with two sections, unlocked packs
 * and sorted locked packs. It also shows shortcut buttons, an optional row of tags and, when an ad
 * loads, a native ad row. Tapping an installed, available pack stacks a StickersFragment over the
 * list; any other pack opens a download dialog from the BasePackManager created in onResume.
 * Download events from EventBus, received only between onStart and onStop, update row progress and
 * rebuild the sections. When the intent carries command 41 or 42, a chosen pack id is returned to
 * the caller through finish(); otherwise the choice is forwarded to EditorStickersActivity.
 */
package com.ixlevia.photostudio.visual.activities;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.h6ah4i.android.widget.advrecyclerview.expandable.RecyclerViewExpandableItemManager;
import com.ixlevia.lib.R;
import com.ixlevia.photostudio.billing.base.BillingManager;
import com.ixlevia.photostudio.utils.StickersStore;
import com.ixlevia.photostudio.utils.StickerCache;
import com.ixlevia.photostudio.utils.ThemeManager;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.photostudio.utils.AdsManager;
import com.ixlevia.photostudio.visual.adapters.AddOnsCategoryAdapter;
import com.ixlevia.photostudio.visual.adapters.PositionSelector;
import com.ixlevia.photostudio.visual.adapters.TagAdapter;
import com.ixlevia.photostudio.visual.components.AddOnsListElement;
import com.ixlevia.photostudio.visual.components.TagLayout;
import com.ixlevia.photostudio.visual.components.ItemLongClickListener;
import com.ixlevia.photostudio.visual.components.BaseDialogFragment;
import com.ixlevia.photostudio.visual.components.DefaultPackListItem;
import com.ixlevia.photostudio.visual.components.PackListItem;
import com.ixlevia.photostudio.visual.components.ToolSelectionListener;
import com.ixlevia.photostudio.data.BasePackage;

import app.core.Lib;

import addons.StickersFragment;

import ads.AdController;

import com.h6ah4i.android.widget.advrecyclerview.animator.RefactoredDefaultItemAnimator;

import app.texture.FontItem;

import app.header.LinearSpaceDecoration;

import billing.BillingManagerFactoryKt;

import billing.BillingProvider;

import callbacks.PackActionHost;

import events.PackEvent;

import concurrency.MainThreadExecutor;

import purchasedialog.BasePackManager;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.pack.PackDownloads;

public class StickerChooserActivity extends AppCompatActivity implements View.OnClickListener,
        ToolSelectionListener, TagLayout.TagClickListener, PackActionHost,
        BillingProvider, ItemLongClickListener, BasePackManager.DownloadListener,
        StickersFragment.OnStickersEmptyListener, AdController.AdRequestListener {

    static {
        // Runs in a static block so vector drawables referenced from resources can be inflated
        // before any of this activity's views are created.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Wrapper around stickerPacksAdapter made by the expandable item manager; this is what the
     * packs RecyclerView actually displays, and onDestroy releases it.
     */
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerViewExpandableItemManager expandableItemManager;
    private AddOnsCategoryAdapter stickerPacksAdapter;

	/**
	 * -1 means no selection. finish() only returns a result when this is 0 or more, so the flows
	 * that forward to EditorStickersActivity reset it to -1 first.
	 */
	private int selectedPackId = -1;
    /**
     * Id last passed to showStickersFragment, or -1 after a tag result; finish() records whether
     * it was -100, the id the favorites button opens.
     */
    private int categoryId;

    private BillingManager billingManager;
    private BasePackManager downloadManager;

    /**
     * Dialog returned by showPackDialog. It is cleared when the dialog closes, and a finished
     * download reactivates it.
     */
    private BaseDialogFragment pendingDownloadItem;
    private PackComparator packComparator = new PackComparator();
    private MainThreadExecutor executor;
    /**
     * True between onResume and onPause; onPackUpdated opens a freshly installed pack only while
     * this is set.
     */
    private boolean resumed;

    private RecyclerView tagsRecyclerView;
    private RecyclerView packsRecyclerView;
    private View favoriteButton;
    private View constructorButton;

    /**
     * The HIDE_CREATE_BUTTON extra wins. Otherwise the button is shown only if the constructor
     * activity class can be loaded by name, so builds without that class never show it.
     */
    private void updateConstructorButtonVisibility() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("HIDE_CREATE_BUTTON")) {
            constructorButton.setVisibility(View.GONE);
            return;
        }
        try {
            Class.forName("com.ixlevia.photostudio.visual.EditorDecorDesignActivity");
            constructorButton.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            constructorButton.setVisibility(View.GONE);
        }
    }

    /**
     * Inserts the native ad item at position 2 of the list.
     * The ad item is added only:
     * <ul>
     * <li>If a user didn't buy premium;</li>
     * <li>If the list contains at least two packs;</li>
     * <li>If the adapter holds loaded ad data.</li>
     * </ul>
     * @param packs packs list
     * @return true if ad pack added otherwise false
     */
    private boolean addNativeAd(List<BasePackage> packs) {
        // Example: with 3 packs, 3 - 2 = 1 is not negative, so the ad goes in at index 2 and
        // becomes the third of four entries. With 1 pack, -1 fails the test and nothing is added.
        int indexToAdd;
        if (!Lib.isPremium() && (indexToAdd = packs.size() - 2) >= 0 && stickerPacksAdapter.hasAdData()) {
            indexToAdd = 2;
            packs.add(indexToAdd, Lib.getDataCache().createPack(R.id.native_ad_view, "", ""));
           return true;
        }
        return false;
    }

    /**
     * True only when the extras hold "command" with exactly this value; callers treat 41 and 42
     * alike, as a request to get the pack id back instead of opening the editor.
     */
    private boolean hasCommand42() {
        Intent intent = getIntent();
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey("command") && intent.getExtras().getInt("command") == 42;
    }

    private boolean hasCommand41() {
        Intent intent = getIntent();
        return intent != null && intent.getExtras() != null && intent.getExtras().containsKey("command") && intent.getExtras().getInt("command") == 41;
    }

    /**
     * Request code 1112 is matched in onActivityResult; if the class cannot be loaded, the tap
     * does nothing.
     */
    private void openStickerConstructor() {
        try {
            Class<?> className = Class.forName("com.ixlevia.photostudio.visual.EditorDecorDesignActivity");
            Intent intent = new Intent(StickerChooserActivity.this, className);
            startActivityForResult(intent, 1112);
        } catch (Exception e) {
            // ignore.
        }
    }

    /**
     * FLAG_ACTIVITY_FORWARD_RESULT passes the editor's eventual result to whoever started this
     * activity, which is why it is launched with startActivity rather than for a result.
     */
    private void openEditorStickers() {
        Intent intent = new Intent(this, EditorStickersActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("id", selectedPackId);
        Bundle bundle = new Bundle();
        // All incoming extras are copied so the caller's flags, such as "command", reach the
        // editor too.
        Bundle incomingBundle = getIntent().getExtras();
        if (incomingBundle != null) {
            bundle.putAll(incomingBundle);
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * The fragment is added on top of the list and put on the back stack, so back pops it and
     * reveals the list again. commitAllowingStateLoss lets this run from download callbacks that
     * may arrive after the state is saved.
     */
    private void showStickersFragment(int packId) {
        categoryId = packId;
        // Hidden while a pack is open; onBackPressed restores it through
        // updateConstructorButtonVisibility.
        constructorButton.setVisibility(View.GONE);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.fragment_layout, StickersFragment.newInstance(packId, false), "StickersFragment")
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Requires downloadManager, which exists only after the first onResume. The returned dialog is
     * kept so onDownloadFinished can reactivate it.
     */
    private void downloadPack(PackListItem item) {
        pendingDownloadItem = downloadManager.showPackDialog(item, 0, false, false, false, new BasePackManager.AddListener() {
            @Override
            public void onCheckBoxChanged(boolean isPending) {
            }

            @Override
            public void onDownloadStarted(BaseDialogFragment dialogFragment) {
            }

            @Override
            public void onDialogClosed(BaseDialogFragment dialogFragment) {
                pendingDownloadItem = null;
            }
        });
    }

    private void setupPacksList(Bundle savedInstanceState) {
        // Restores which groups were expanded, using the key written in onSaveInstanceState.
        Parcelable savedState = savedInstanceState != null ? savedInstanceState.getParcelable("SAVED_STATE_EXPANDABLE_ITEM_MANAGER") : null;
        expandableItemManager = new RecyclerViewExpandableItemManager(savedState);
        expandableItemManager.setDefaultGroupsExpandedState(true);

        stickerPacksAdapter = new AddOnsCategoryAdapter(this);

        // Empty lists produce no section, so the list can hold 0, 1 or 2 groups; when both exist,
        // installed is group 0 and not-installed is group 1.
        List<BasePackage> installed = Lib.getDataCache().getUnlockedPacks(4);
        if (!installed.isEmpty()) {
            // The last flag is false because no ad data exists yet; onAdLoaded inserts the ad row
            // later.
            stickerPacksAdapter.addSection(installed, R.string.installed, true, true, false);
        }

        List<BasePackage> available = Lib.getDataCache().getSortedLockedPacks(4, packComparator);
        if (!available.isEmpty()) {
            stickerPacksAdapter.addSection(available, R.string.not_installed, true, true, false);
        }

        wrappedAdapter = expandableItemManager.createWrappedAdapter(stickerPacksAdapter);

        final SimpleItemAnimator animator = new RefactoredDefaultItemAnimator();
        // Change animations are off so that the payload-based notifyItemChanged calls used for
        // download progress rebind rows in place without a cross-fade.
        animator.setSupportsChangeAnimations(false);


        packsRecyclerView = findViewById(R.id.packs_recycler_view);
        packsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        packsRecyclerView.setAdapter(wrappedAdapter);
        packsRecyclerView.setItemAnimator(animator);

        expandableItemManager.attachRecyclerView(packsRecyclerView);
    }

    private void setupTagsList(Bundle savedInstanceState) {
        final Parcelable savedState = savedInstanceState != null ? savedInstanceState.getParcelable("SAVED_STATE_TAGS") : null;
        final int space = getResources().getDimensionPixelSize(R.dimen.recycler_view_decorator_space);
        // Starts with no tags; the list is filled once the view has been laid out.
        final TagAdapter adapter = new TagAdapter(this, new ArrayList<FontItem>());
        tagsRecyclerView = findViewById(R.id.tags_recycler_view);
        // Horizontal strip whose layout manager refuses vertical scrolling, so vertical gestures
        // are left to the parent.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        tagsRecyclerView.setLayoutManager(linearLayoutManager);
        tagsRecyclerView.addItemDecoration(new LinearSpaceDecoration(space / 4, space / 2, 0));
        // A large view cache keeps bound tag views instead of rebinding them while scrolling the
        // strip.
        tagsRecyclerView.setItemViewCacheSize(100);
        tagsRecyclerView.setAdapter(adapter);

        // Filters the tags once the list has been laid out, then stops listening
        tagsRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout can run before the view has a size; returning while the width is 0 keeps
                // the listener until a real layout pass.
                if (tagsRecyclerView.getWidth() == 0) {
                    return;
                }
                // Removed at once so the filtering below runs a single time.
                tagsRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Example: a tag with packs [3, 8] and category ids [8, 9] keeps only 8; a tag
                // with packs [3] is left empty and dropped from the list.
                List<FontItem> tags = adapter.getTopTags();
                // Remove tags that have no pack of the stickers category
                Iterator<FontItem> iterator = tags.iterator();
                while (iterator.hasNext()) {
                    FontItem tag = iterator.next();
                    List<Integer> tagIds = tag.getPackIds();
                    List<Integer> packIds = Lib.getDataCache().getCategoryPackIds(4);
                    Iterator<Integer> iter = tagIds.iterator();
                    while (iter.hasNext()) {
                        Integer packId = iter.next();
                        if (!packIds.contains(packId)) {
                            iter.remove();
                        }
                    }

                    if (tagIds.isEmpty()) {
                        iterator.remove();
                    }
                }

                adapter.setTags(tags);
            }
        });

        // Restores the tag strip's scroll position from the state saved under SAVED_STATE_TAGS.
        tagsRecyclerView.getLayoutManager().onRestoreInstanceState(savedState);
    }

    /**
     * Rebuilds both sections from the data cache. At most one ad row is placed: in the installed
     * list when it qualifies, otherwise in the locked list. If the installed section is missing it
     * is inserted at index 0 so it stays above the other one.
     */
    public void onPackUpdated(PackListItem item) {
        List<BasePackage> packs = Lib.getDataCache().getUnlockedPacks(4);

        boolean nativeAdAdded = addNativeAd(packs);

        List<BasePackage> available = Lib.getDataCache().getSortedLockedPacks(4, packComparator);
        if (available.isEmpty()) {
            stickerPacksAdapter.removeSection(R.string.not_installed);
        } else {
            // Short-circuit: addNativeAd is not even called when the installed list already took
            // the ad, so the locked list never gets a second ad.
            boolean availableAdAdded = !nativeAdAdded && addNativeAd(available);

            stickerPacksAdapter.updateSectionItems(available, R.string.not_installed, availableAdAdded);
        }

        if (!stickerPacksAdapter.hasSection(R.string.installed)) {
            stickerPacksAdapter.insertSection(0, packs, R.string.installed, true, true, nativeAdAdded);
        } else {
            stickerPacksAdapter.updateSectionItems(packs, R.string.installed, nativeAdAdded);
            stickerPacksAdapter.notifyDataSetChanged();
        }

        // Opens the installed pack if the screen is active and no stickers fragment is shown
        if (resumed && PackDownloads.getInstance().isActive() && item.getPack().isInstalled()) {
            Fragment currentFragment = (StickersFragment) getSupportFragmentManager().findFragmentByTag("StickersFragment");

            if (currentFragment == null || !currentFragment.isAdded()) {
                showStickersFragment(item.getPack().getPackId());
            }
        }
    }

    @Override
    public void onTagClick(FontItem item) {
        // Analytics event carrying the tapped tag's name.
        final HashMap<String, String> params = new HashMap<>();
        params.put("name", item.getName());
        Lib.trackEvent("Open tag", params);

        // Caller extras are copied, then FROM_STICKERS and TAG are added; the result arrives under
        // request code 2002, the same code the all-tags screen uses.
        final Bundle args = new Bundle();

        Bundle incomingBunle = getIntent().getExtras();
        if (incomingBunle != null) {
            args.putAll(incomingBunle);
        }
        args.putBoolean("FROM_STICKERS", true);
        args.putString("TAG", item.getName());
        final Intent intent = new Intent(this, TagPackagesActivity.class);
        intent.putExtras(args);
        startActivityForResult(intent, 2002);
    }

    @Override
    public void onToolSelected(PackListItem item) {
        // Requires downloadManager, created in onResume.
        downloadManager.onToolSelected(item);
    }


    @Override
    public void onToolDeselected(PackListItem item) {
        downloadManager.onToolDeselected(item);
    }

    /**
     * Posted to the main-thread executor so the adapter is changed on the UI thread. It recomputes
     * both sections with the same single-ad rule as onPackUpdated.
     */
    public void refreshPacksAsync(final PackListItem item) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean nativeAdAdded = false;

                if (stickerPacksAdapter.hasSection(R.string.installed)) {
                    List<BasePackage> stickers = Lib.getDataCache().getUnlockedPacks(4);
                    if (!stickers.isEmpty()) {
                        nativeAdAdded = addNativeAd(stickers);
                        stickerPacksAdapter.updateSectionItems(stickers, R.string.installed, nativeAdAdded);
                    } else {
                        stickerPacksAdapter.removeSection(R.string.installed);
                    }
                } else {
                    // When the installed section is missing it is filled through setSectionItems
                    // without an ad flag, so only the locked list can then receive the ad.
                    stickerPacksAdapter.setSectionItems(Lib.getDataCache().getUnlockedPacks(4), R.string.installed);
                }

                List<BasePackage> available = Lib.getDataCache().getSortedLockedPacks(4, packComparator);

                boolean availableAdAdded = !nativeAdAdded && addNativeAd(available);

                if (stickerPacksAdapter.hasSection(R.string.not_installed)) {
                    stickerPacksAdapter.updateSectionItems(available, R.string.not_installed, availableAdAdded);
                } else {
                    stickerPacksAdapter.addSection(available, R.string.not_installed, true, true, availableAdAdded);
                }
                stickerPacksAdapter.notifyDataSetChanged();

                // Hide favorites if empty
                if (StickerCache.getInstance().isEmpty()) {
                    favoriteButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onAdFailed() {
        // Ad statistics are sent only when the NATIVE_ADS_STATS flag is set.
        if (Lib.getMessenger().getBoolean("NATIVE_ADS_STATS")) {
            Lib.trackEventWithParams("NativeAd", new String[]{"result", "stickers_failed"});
        }
    }

    @Override
    public void finish() {
        // A result is set only for a real selection; the stored flag tells whether the selection
        // came from the favorites view, opened with id -100.
        if (selectedPackId >= 0) {
            Lib.getMessenger().putBoolean("IS_LAST_CATEGORY_FAVORITE", categoryId == -100);
            final Intent intent = new Intent();
            intent.putExtra("id", selectedPackId);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    public void onCategorySelected(int categoryId) {
        // The fragment opens only when the pack passes both availability checks; otherwise the
        // call does nothing.
        if (Lib.getDataCache().isItemAvailable(categoryId, 4) && Lib.getDataCache().isPackAvailable(categoryId)) {
            showStickersFragment(categoryId);
        }
    }

    @Override
    public void onStickersEmpty() {
        // Pops the open StickersFragment back to the list, then hides the shortcut whose list just
        // became empty.
        onBackPressed();
        findViewById(R.id.my_stickers_btn).setVisibility(View.GONE);
    }

    /**
     * For error events the second value is the error code, and it is passed through
     * notifyPackProgress in the progress slot before the message is chosen. Codes without a
     * dedicated message go to showDownloadError with the code both as text and as number.
     */
    protected void onDownloadError(PackEvent event) {
        notifyPackProgress(event);
        int errorId = event.getSecond();
        if (errorId == 1006) {
            downloadManager.showMessage(R.string.not_enough_space_error);
        } else if (errorId == 1008) {
            downloadManager.showMessage(R.string.some_download_error);
        } else if (errorId == -100) {
            downloadManager.showMessage(R.string.connection_error);
        } else {
            downloadManager.showDownloadError(String.valueOf(errorId), event.getFirst(), errorId, event.getText());
        }
        onDownloadCancelled(null);
    }

    protected void notifyPackProgress(PackEvent event) {
        int progress = event.getSecond();
        int packId = event.getFirst();
        // A pack can match several rows; each pair's first value is the adapter position, and the
        // second is forwarded in the payload together with the pack id and progress.
        List<Pair<Integer,Integer>> positions = stickerPacksAdapter.findPositions(packId);
        for (Pair<Integer, Integer> p : positions) {
            stickerPacksAdapter.notifyItemChanged(p.first, new int[] {p.second, packId, progress});
        }
    }

    protected void onDownloadStarted(PackEvent event) {
        notifyPackProgress(event);
    }

    protected void onDownloadFinished(PackEvent event) {
        // The list is rebuilt from the data cache through a DefaultPackListItem built from the
        // event's pack id, which may also open the pack if the screen is resumed.
        onPackUpdated(new DefaultPackListItem(event.getFirst()));

        if (pendingDownloadItem != null) {
            pendingDownloadItem.setActive(true);
            pendingDownloadItem = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Constructor result: without command 41 or 42 the new pack is opened in the editor; with
        // either, its id is kept so finish() returns it to the caller.
        if (requestCode == 1112 && resultCode == RESULT_OK) {
            if (!hasCommand41() && !hasCommand42()) {
                Intent intent = new Intent(this, EditorStickersActivity.class);
                intent.putExtra("id", data.getIntExtra("id", 0));
                startActivity(intent);
            } else {
                selectedPackId = data.getIntExtra("id", 0);
            }
            finish();
        } else if (requestCode == 2002 && resultCode == RESULT_OK) {
            if (data != null) {
                categoryId = -1;
                selectedPackId = data.getIntExtra("id", -1);
                if (!hasCommand42() && !hasCommand41()) {
                    openEditorStickers();
                    selectedPackId = -1;
                }
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Restores the list title and the constructor button, which showStickersFragment hides,
        // before the back stack is popped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.stickers);
            updateConstructorButtonVisibility();
        }

        // Cleared so that, if back closes the activity, finish() returns no result.
        selectedPackId = -1;
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Pack rows are AddOnsListElement views. An installed pack whose data is not available has
        // its row state refreshed and then goes through the download dialog, like a pack that is
        // not installed.
        if (v instanceof AddOnsListElement) {
            AddOnsListElement element = (AddOnsListElement) v;
            BasePackage info = element.getPack();
            if (info.isInstalled()) {
                if (Lib.getDataCache().isPackAvailable(info.getPackId())) {
                    // Marks the pack opened before showing its stickers.
                    Lib.getDataCache().markPackOpened(info.getPackId());
                    showStickersFragment(info.getPackId());
                } else {
                    element.refreshState();
                    downloadPack(element);
                }
            } else {
                downloadPack(element);
            }
        } else {
            int id = v.getId();
            if (id ==  R.id.default_stickers_btn) {
                // Negative ids select the built-in views: -99 default, -100 favorites, -101 the
                // user's own stickers.
                showStickersFragment(-99);
            } else if (id ==  R.id.favorite_stickers_btn) {
                showStickersFragment(-100);
            } else if (id ==  R.id.my_stickers_btn) {
                showStickersFragment(-101);
            } else if (id == R.id.more_tags_button) {
                // Opens the full tag list with the caller's extras plus FROM_STICKERS; it shares
                // request code 2002 with the tag screen.
                final Bundle args = new Bundle();
                final Bundle incomingBunle = getIntent().getExtras();
                if (incomingBunle != null) {
                    args.putAll(incomingBunle);
                }

                args.putBoolean("FROM_STICKERS", true);

                final Intent intent = new Intent(this, AllTagsActivity.class);
                intent.putExtras(args);
                startActivityForResult(intent, 2002);
            } else if (id == R.id.sticker_constructor_btn) {
                openStickerConstructor();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views use it.
        ThemeManager.applyCurrentTheme(this);
        setContentView(R.layout.activity_sticker_chooser);
        SystemUtils.applyOrientation(this);

        // The ad SDK is set up before this screen requests its own ad at the end of
        // onCreate.
        AdsManager.initAds(this);

        setupToolbar();

        executor = new MainThreadExecutor();

        View btnDefault = findViewById(R.id.default_stickers_btn);
        favoriteButton = findViewById(R.id.favorite_stickers_btn);
        View myStickerButton = findViewById(R.id.my_stickers_btn);
        constructorButton = findViewById(R.id.sticker_constructor_btn);

        boolean showMyStickers = false;

        Bundle incomingBunle = getIntent().getExtras();
        if (incomingBunle != null) {
            boolean hidden = incomingBunle.getBoolean("HIDE_CREATE_BUTTON");
            // Set from the extra here and recomputed by updateConstructorButtonVisibility after
            // the packs list is built.
            constructorButton.setVisibility(hidden ? View.GONE : View.VISIBLE);

            if (incomingBunle.getBoolean("SHOW_TAGS")) {
                findViewById(R.id.popular_tag).setVisibility(View.VISIBLE);
                findViewById(R.id.more_tags_button).setVisibility(View.VISIBLE);
                setupTagsList(savedInstanceState);

                // With tags shown, the packs list is constrained below the tag strip instead of
                // its default anchor.
                ConstraintLayout.LayoutParams packsRecyclerParams = (ConstraintLayout.LayoutParams) ((RecyclerView) findViewById(R.id.packs_recycler_view)).getLayoutParams();
                packsRecyclerParams.topToBottom = R.id.tags_recycler_view;
            }
            showMyStickers = incomingBunle.getBoolean("SHOW_MY_STICKERS");
            int packId = incomingBunle.getInt("packId", -1);
            // A pack requested by the caller is opened only on a fresh start, because after
            // recreation the fragment manager restores the fragment itself. -101 is skipped when
            // there are no custom stickers to show.
            if (savedInstanceState == null) {
                if (packId != -1) {
                    if (packId != -101 || StickersStore.getInstance().getCustomStickers().size() != 0) {
                        showStickersFragment(packId);
                    }
                }
            }
        }

        setupPacksList(savedInstanceState);
        updateConstructorButtonVisibility();
        // The my-stickers shortcut needs both the caller's request and at least one custom
        // sticker.
        if (showMyStickers && !StickersStore.getInstance().getCustomStickers().isEmpty()) {
            myStickerButton.setVisibility(View.VISIBLE);
        }

        if (!StickerCache.getInstance().isEmpty()) {
            favoriteButton.setVisibility(View.VISIBLE);
        }

        // The default-stickers shortcut is hidden when the store holds no stickers.
        if (StickersStore.getInstance().getStickerCount() == 0) {
            btnDefault.setVisibility(View.GONE);
        }

        // The three shortcut buttons get different background colors with a shared ripple color.
        final int backColor = getResources().getColor(R.color.grid_1);
        final int rippleColor = getResources().getColor(R.color.ripple);
        Drawable drawable = SystemUtils.createButtonBackground(backColor, rippleColor);
        btnDefault.setBackgroundDrawable(drawable);
        final int backColor2 = getResources().getColor(R.color.grid_2);
        drawable = SystemUtils.createButtonBackground(backColor2, rippleColor);
        favoriteButton.setBackgroundDrawable(drawable);
        final int backColor3 = getResources().getColor(R.color.grid_3);
        drawable = SystemUtils.createButtonBackground(backColor3, rippleColor);
        myStickerButton.setBackgroundDrawable(drawable);

        // Requested last, after the adapter exists, because onAdLoaded writes into
        // stickerPacksAdapter.
        AdsManager.loadAd(this, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The animator and adapter are detached before the manager and the wrapper adapter are
        // released, and the fields are cleared.
        if (packsRecyclerView != null) {
            packsRecyclerView.setItemAnimator(null);
            packsRecyclerView.setAdapter(null);
            packsRecyclerView = null;
        }
        if (expandableItemManager != null) {
            expandableItemManager.release();
            expandableItemManager = null;
        }
        if (wrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(wrappedAdapter);
            wrappedAdapter = null;
        }
    }

    /**
     * Delivered on the main thread. Event types: 1 started, 2 progress, 3 finished, 4 error; other
     * types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(PackEvent event) {
        switch (event.getType()) {
            case 1:
                onDownloadStarted(event);
                break;
            case 2:
                notifyPackProgress(event);
                break;
            case 3:
                onDownloadFinished(event);
                break;
            case 4:
                onDownloadError(event);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow behaves like back, so it first closes an open StickersFragment.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Stops download callbacks while paused; the next onResume creates a new manager and
        // registers again.
        downloadManager.removeDownloadListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // A new manager is created on every resume; click handlers and tool selection rely on it
        // existing.
        downloadManager = BasePackManager.create(this);
        downloadManager.addDownloadListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (expandableItemManager != null) {
            // Saved under the same keys that setupPacksList and setupTagsList read back.
            outState.putParcelable("SAVED_STATE_EXPANDABLE_ITEM_MANAGER", expandableItemManager.getSavedState());
        }
        if (tagsRecyclerView != null) {
            outState.putParcelable("SAVED_STATE_TAGS", tagsRecyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration is bracketed by onStart and onStop, so download events while stopped are
        // not handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public BillingManager getBillingManager() {
        // Created lazily on first request, with one listener attached once.
        if (billingManager == null) {
            billingManager = BillingManagerFactoryKt.createBillingManager(this);
            billingManager.addListener(new BillingManager.PurchaseListener() {
                @Override
                public void onPurchasesChanged(List<String> skus, boolean hasMultiSku) {
                    // Purchase callbacks that arrive after the activity is unavailable are
                    // dropped.
                    if (Lib.isActivityUnavailable(StickerChooserActivity.this)) {
                        return;
                    }
                    for (String sku : skus) {
                        // Each purchased SKU is looked up as a pack name; unknown names are
                        // skipped, and matching rows are rebound with progress 0.
                        BasePackage pack = Lib.getDataCache().getPackByName(sku);
                        if (pack == null) {
                            continue;
                        }

                        int packId = pack.getPackId();
                        List<Pair<Integer,Integer>> positions = stickerPacksAdapter.findPositions(packId);
                        for (Pair<Integer, Integer> p : positions) {
                            stickerPacksAdapter.notifyItemChanged(p.first, new int[] {p.second, packId, 0});
                        }
                    }
                }

                @Override
                public void onFailure() {
                    // Do nothing.
                }
            });
        }
        return billingManager;
    }

    @Override
    public boolean onItemLongClick(RecyclerView.Adapter parent, View view, int position, long id) {
        // An open StickersFragment gets the long-click first; only if it does not consume it is
        // the item id used as the selected pack id.
        StickersFragment fragment = (StickersFragment) getSupportFragmentManager().findFragmentByTag("StickersFragment");
        if (fragment != null) {
            if (fragment.onItemLongClick(parent, view, position, id)) {
                return true;
            }
        }

        selectedPackId = (int) id;
        ((PositionSelector)parent).setSelectedPosition(selectedPackId);
        // Same command rule as the tag result: without 41 or 42 the editor is opened and the
        // selection is cleared before finish().
        if (!hasCommand42() && !hasCommand41()) {
            openEditorStickers();
            selectedPackId = -1;
        }
        finish();
        return false;
    }

    @Override
    public void onAdLoaded(Object adObject) {
        if (Lib.getMessenger().getBoolean("NATIVE_ADS_STATS")) {
            Lib.trackEventWithParams("NativeAd", new String[]{"result", "stickers_loaded"});
        }
        if (!Lib.isActivityUnavailable(this)) {
            // The ad data must be set first, because addNativeAd checks hasAdData before placing
            // the row.
            stickerPacksAdapter.setAdData(adObject);
            List<BasePackage> available = Lib.getDataCache().getSortedLockedPacks(4, packComparator);

            boolean nativeAdAdded = false;

            if (stickerPacksAdapter.hasSection(R.string.installed)) {
                List<BasePackage> packs = Lib.getDataCache().getUnlockedPacks(4);
                nativeAdAdded = addNativeAd(packs);
                stickerPacksAdapter.updateSectionItems(packs, R.string.installed, nativeAdAdded);
                // Group index 1 is used when a not-installed section follows the installed one,
                // otherwise 0.
                expandableItemManager.expandGroup(available.isEmpty() ? 0 : 1);
            }

            if (!available.isEmpty()) {
                // The locked list takes the ad only if the installed list did not, keeping a
                // single ad row.
                boolean availableAdAdded = !nativeAdAdded && addNativeAd(available);

                stickerPacksAdapter.updateSectionItems(available, R.string.not_installed, availableAdAdded);
                expandableItemManager.expandGroup(0);
            }
        }
    }

    protected void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The home button is shown with a custom back icon; presses reach
            // onOptionsItemSelected as android.R.id.home.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.lib_ic_back);
            actionBar.setTitle(R.string.stickers);
        }
    }

    @Override
    public void onDownloadCancelled(PackListItem item) {
        // Do nothing
    }

    /**
     * Ordering used for the locked packs. Its id lists are read from the caches when the activity
     * object is created, so later changes are not seen by this instance.
     */
    private static class PackComparator implements Comparator<BasePackage> {

        private int[] priorityIds = Lib.getDataCache().getPackIdsOfType(13);
        private List<Integer> favoriteIds = StickersStore.getInstance().getCategories();
        private List<Integer> installedIds = new ArrayList<>();

        /**
         * Collects every pack id that passes isItemAvailable for category 4.
         */
        PackComparator() {
            for (int packId : Lib.getDataCache().getAllPackIds()) {
                if (Lib.getDataCache().isItemAvailable(packId, 4)) {
                    installedIds.add(packId);
                }
            }
        }

        @Override
        public int compare(BasePackage pack1, BasePackage pack2) {
            // Tiers are checked in turn: priority ids, then installedIds, then favoriteIds. Within
            // a tier, the earlier id in the list decides; a pack listed in a tier comes before one
            // that is not.
            for (int id : priorityIds) {
                if (pack1.getPackId() == id) {
                    return -1;
                }
                if (pack2.getPackId() == id) {
                    return 1;
                }
            }

            for (int id : installedIds) {
                if (pack1.getPackId() == id) {
                    return -1;
                }
                if (pack2.getPackId() == id) {
                    return 1;
                }
            }

            for (int id : favoriteIds) {
                if (pack1.getPackId() == id) {
                    return -1;
                }
                if (pack2.getPackId() == id) {
                    return 1;
                }
            }

            // Fallback orders by descending id: pack ids 7 and 3 give 3 - 7 = -4, so pack 7 sorts
            // first.
            return pack2.getPackId() - pack1.getPackId();
        }
    }
}
