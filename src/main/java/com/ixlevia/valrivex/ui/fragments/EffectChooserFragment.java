/*
 * Lets the user pick an effect from a horizontal list of packs and a horizontal list of the chosen
 * pack's effects, with an ArrowView pointing at the selected pack. Setup runs in two stages:
 * onViewCreated builds both adapters, lays out the lists and takes the listener from the context,
 * then waits on the data cache's init listener, whose callback moves to the UI thread and runs
 * restoreSelection. packId and effectId hold the current pack and effect; restoreSelection,
 * onItemClick, selectEffect and restoreEffectFromBundle write them, while showPackage, loadEffects
 * and updateArrow read them.
 */
package com.ixlevia.valrivex.ui.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.photostudio.utils.ContentDeleteTask;
import com.ixlevia.photostudio.utils.Logger;
import com.ixlevia.valrivex.R;
import com.ixlevia.valrivex.core.App;
import com.ixlevia.valrivex.ui.adapters.PackagesAdapter;
import com.ixlevia.valrivex.ui.adapters.PipEffectsAdapter;
import com.ixlevia.valrivex.ui.components.ArrowView;

import app.core.Lib;
import app.editor.DialogUtils;
import app.editor.EffectsRegistry;
import app.editor.PackRepository;

import configs.RemoteConfig;

import decoration.SpacingItemDecoration;

import intro.IntroListener;

import listeners.AdapterItemClickListener;

public class EffectChooserFragment extends Fragment implements AdapterItemClickListener {
    public static final String TAG = EffectChooserFragment.class.getSimpleName();

    @BindView(R.id.effects_list) RecyclerView effectList;
    @BindView(R.id.packages_list) RecyclerView packagesList;
    @BindView(R.id.arrow_view) ArrowView arrowView;

    private EffectListener listener;
    private PackagesAdapter packagesAdapter;
    private PipEffectsAdapter effectsAdapter;

    /**
     * Non-null from showIntro until the intro is dismissed or closed, or dismissIntro runs.
     */
    private MaterialIntroView introView;

    /**
     * Current pack and effect ids; restoreSelection treats effectId 0 as no effect chosen and
     * leaves the adapter's selection alone.
     */
    private int packId = 0;
    private int effectId = 0;

    private Unbinder unbinder;

    /**
     * When the data cache has the pack, it is marked pending and a ContentDeleteTask is started
     * for it; onPackageMissing is called in either case, even when the cache has no such pack.
     */
    private void downloadPack(int packId) {
        var pack = Lib.getDataCache().getPack(packId);
        if (pack != null) {
            var task = new ContentDeleteTask(pack);
            pack.setPending(true);
            task.start();
        }

        listener.onPackageMissing(packId);
    }

    /**
     * Refills the effect list for the given pack; the add button is shown only when the data cache
     * reports that pack active.
     */
    private void loadEffects(int packId) {
        var effects = EffectsRegistry.getInstance().getEffectsForPack(packId);
        effectsAdapter.setEffects(effects);
        effectsAdapter.setShowAddButton(Lib.getDataCache().isActive(packId));

        // Keeps the scroll on the selected effect when it belongs to this pack; otherwise
        // indexOfId gives -1 and the list returns to position 0.
        int index = effectsAdapter.indexOfId(effectsAdapter.getSelectedId());
        int pos = (index == -1) ? 0 : index;
        effectList.scrollToPosition(pos);
    }

    private void onDownloadConfirmed(DialogInterface dialog, int which) {
        // Clears the effect selection before the current pack is handed to downloadPack.
        effectsAdapter.setSelectedId(0);
        downloadPack(packId);
    }

    private void restoreState(Bundle savedState) {
        restoreSelection(savedState);
    }

    /**
     * Runs the restore on the UI thread because it touches adapters and RecyclerViews;
     * requireActivity throws IllegalStateException if the fragment is detached by the time the
     * cache finishes.
     */
    private void onDataLoaded(Bundle savedState) {
        requireActivity().runOnUiThread(
                () -> restoreState(savedState)
        );
    }

    /**
     * A pack the cache lists as installed gets its effects loaded and the tab title set; any other
     * pack is reported through onPackageMissing.
     */
    private void showPackage(int packId) {
        if (Lib.getDataCache().getPack(packId).isInstalled()) {
            loadEffects(packId);

            if (listener != null) {
                listener.onEffectsLoading();

                String tabTitle = Lib.getDataCache().getPackName(packId);

                // Names made only of digits fall back to the default tab text: "123" becomes ""
                // and takes the default, while "Retro 2" becomes "Retro " and the original name is
                // shown. An empty name also takes the default.
                if (tabTitle.replaceAll("[0-9]", "").isEmpty()) {
                    listener.setTabTitle(Lib.getAppContext().getResources().getString(R.string.default_tab_text));
                } else {
                    listener.setTabTitle(tabTitle);
                }
            }
        } else {
            if (listener != null) {
                listener.onPackageMissing(packId);
            }
        }
    }

    /**
     * The effect id goes into the arguments under the same key that onSaveInstanceState writes, so
     * restoreEffectFromBundle reads both the same way.
     */
    public static EffectChooserFragment newInstance(int effectId) {
        var fragment = new EffectChooserFragment();
        var args = new Bundle();
        args.putInt("key.selected.effect.id", effectId);
        fragment.setArguments(args);
        return fragment;
    }

    public interface EffectListener {
        void setTabTitle(String title);
        void onIntroDismissed();
        void onPackageMissing(int packageId);
        void onEffectSelected(int effectId);
        void onEffectReselected();
        void onEffectsLoading();
    }

    private void restoreSelection(Bundle inState) {
        // Sources are tried in order: saved state, then arguments, then the LATEST_PIP preference,
        // then pack 62 with no effect. Example: no saved state and arguments holding an effect
        // whose pack is not purchased give false twice, so LATEST_PIP decides the pack.
        if (!restoreEffectFromBundle(inState) && !restoreEffectFromBundle(getArguments())) {
            int latestPip = App.getPreferences().getInt("LATEST_PIP");
            // A stored value of -1 skips the preference, as does an effect whose pack is not
            // purchased.
            if (latestPip != -1 && PackRepository.isPackPurchased(latestPip)) {
                packId = EffectsRegistry.getInstance().getPackIdForEffect(latestPip);
            } else {
                packId = 62;  // default pip pack
            }

            effectId = 0;
        }

        // Whatever source chose packId, an id the data cache does not know is logged together with
        // effectId and replaced by 62.
        if (Lib.getDataCache().getPack(packId) == null) {
            Logger.logInt("packId", packId);
            Logger.logInt("effectId", effectId);
            Logger.error(new Exception("Unknown package"));
            packId = 62;
        }

        effectsAdapter.setEffects(EffectsRegistry.getInstance().getEffectsForPack(packId));
        effectsAdapter.setShowAddButton(Lib.getDataCache().isActive(packId));

        if (effectId != 0) {
            effectsAdapter.setSelectedId(effectId);
        }

        // Loads the config with false and expects a RemoteConfig. Any other type throws
        // ClassCastException.
        RemoteConfig config = (RemoteConfig) Lib.getConfigStore().load(false);

        // Only packs whose ids the remote config lists, as filtered by PackRepository, appear in
        // the pack list.
        packagesAdapter.setItems(PackRepository.filterPacks(config.getIds()));

        // getPositionForId and indexOfId return -1 for ids not in their lists, and then that list
        // is not scrolled.
        int pos = packagesAdapter.getPositionForId(packId);
        if (pos != -1) {
            packagesList.scrollToPosition(pos);
        }

        pos = effectsAdapter.indexOfId(effectId);
        if (pos != -1) {
            effectList.scrollToPosition(pos);
        }
    }

    /**
     * Both lists scroll horizontally; the effect list passes the smaller spacing as
     * SpacingItemDecoration's second size, while the pack list uses the full spacing for both.
     */
    private void setupLists() {
        int marginSize = getResources().getDimensionPixelSize(R.dimen.list_item_space);
        int smallMarginSize = getResources().getDimensionPixelSize(R.dimen.list_item_space_less);

        effectList.addItemDecoration(new SpacingItemDecoration(false, marginSize, smallMarginSize));
        effectList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        effectList.setAdapter(effectsAdapter);

        packagesList.addItemDecoration(new SpacingItemDecoration(false, marginSize, marginSize));
        packagesList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        packagesList.setAdapter(packagesAdapter);
        packagesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll step of the pack list recomputes the arrow, so it follows the
                // selected pack or moves off-screen when that pack's item is not laid out.
                updateArrow(null);
            }
        });
    }

    /**
     * Both dismiss and close notify the listener and clear introView, so isIntroShowing turns
     * false either way.
     */
    private void showIntro(View target) {
        introView = MaterialIntroView.show(
                requireActivity(),
                target,
                R.string.prompt_filters,
                new IntroListener() {
                    @Override
                    public void onDismiss() {
                        if (listener != null) {
                            listener.onIntroDismissed();
                        }

                        introView = null;
                    }

                    @Override
                    public void onClose() {
                        if (listener != null) {
                            listener.onIntroDismissed();
                        }

                        introView = null;
                    }
                }
        );
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View view, int position, int id) {
        if (adapter == effectsAdapter) {
            if (!effectsAdapter.isAddButtonPosition(position)) {
                if (effectsAdapter.getSelectedId() == id) {
                    if (isResumed() && listener != null) {
                        listener.onEffectReselected();
                    }
                } else {
                    App.getPreferences().putInt("LATEST_PIP", id);
                    effectsAdapter.setSelectedId(id);
                    if (listener != null) {
                        listener.onEffectSelected(id);
                    }

                    // The flag is written before showIntro, so the filters prompt appears once, on
                    // the first new effect picked while the flag is unset.
                    if (!App.getPreferences().getBoolean("SKIP_FILTERS_PROMPT")) {
                        App.getPreferences().putBoolean("SKIP_FILTERS_PROMPT", true);
                        showIntro(view);
                    }
                }
            } else {
                DialogUtils.createRemoveDialog(getContext(), packId, this::onDownloadConfirmed);
            }
        } else if (adapter == packagesAdapter) {
            if (packId != id) {
                packId = id;
                // The clicked view is passed in, so the arrow is placed without looking up a view
                // holder.
                updateArrow(view);
                showPackage(packId);
            }
        }
    }

    public void dismissIntro() {
        if (introView != null) {
            introView.dismiss();
            introView = null;
        }
    }

    // Returns true if effect restored
    boolean restoreEffectFromBundle(Bundle args) {
        // Null bundles and bundles without the key change nothing. With the key, effectId is
        // overwritten; when isPackPurchased rejects it, effectId is reset to 0, packId keeps its
        // value and false is returned.
        if (args != null) {
            if (args.containsKey("key.selected.effect.id")) {
                effectId = args.getInt("key.selected.effect.id");
                // isPackPurchased is given the effect id here, as in restoreSelection and
                // selectEffect.
                if (PackRepository.isPackPurchased(effectId)) {
                    packId = EffectsRegistry.getInstance().getPackIdForEffect(effectId);
                    return true;
                } else {
                    effectId = 0;
                }
            }
        }

        return false;
    }

    public boolean isIntroShowing() {
        return introView != null && introView.getVisibility() == View.VISIBLE;
    }

    public void refreshPackage(int packId) {
        // Only the currently shown pack is reloaded; calls for any other pack return at once.
        if (this.packId != packId) {
            return;
        }

        showPackage(packId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_effects, null);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) unbinder.unbind();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter is null only if the view was never created; then nothing is saved and
        // restoreSelection falls back to the arguments.
        if (effectsAdapter != null) {
            outState.putInt("key.selected.effect.id", effectsAdapter.getSelectedId());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        effectsAdapter = new PipEffectsAdapter(getContext());
        effectsAdapter.setListener(this);

        packagesAdapter = new PackagesAdapter(getContext());
        packagesAdapter.setListener(this);

        setupLists();

        if (getContext() instanceof EffectListener) {
            listener = (EffectListener) getContext();
        }

        // The savedInstanceState captured here is the bundle restoreSelection reads once the cache
        // reports it is initialised.
        Lib.getDataCache().addInitListener(() -> onDataLoaded(savedInstanceState));
    }

    /**
     * With a null view, the current pack's item is looked up among the laid-out view holders. The
     * arrow is centred on the view, e.g. window x 200 and width 80 give 240; with no view it moves
     * to minus its own width, off the left edge.
     */
    public void updateArrow(View v) {
        if (v == null) {
            int pos = packagesAdapter.getPositionForId(packId);
            RecyclerView.ViewHolder holder = packagesList.findViewHolderForAdapterPosition(pos);
            if (holder != null) {
                v = holder.itemView;
            }
        }

        if (v != null) {
            int[] location = new int[2];
            v.getLocationInWindow(location);
            arrowView.setArrowXPoint(location[0] + v.getWidth() / 2);
        } else {
            arrowView.setArrowXPoint(-arrowView.getWidth());
        }
    }

    /**
     * Finds the effect's pack; a missing or unpurchased effect becomes -1 in pack 62. Only with
     * applyChanges are packId and the pack list scroll changed; loadEffects then runs for
     * this.packId either way.
     */
    public void selectEffect(int effectId, boolean applyChanges) {
        int packId = EffectsRegistry.getInstance().getPackIdForEffect(effectId);

        var effect = EffectsRegistry.getInstance().getEffect(effectId);
        if (effect == null || !PackRepository.isPackPurchased(effectId)) {
            effectId = -1;
            packId = 62;
        }

        effectsAdapter.setSelectedId(effectId);

        // The value returned by getFirstPosition is used as a pack id below.
        int latestPipPackId = effectsAdapter.getFirstPosition();

        if (applyChanges) {
            this.packId = packId;

            // The scroll target is that id when the cache knows it, else 62; if the pack list
            // lacks the target, this.packId keeps the effect's own pack and the list scrolls there
            // instead.
            if (Lib.getDataCache().getPack(latestPipPackId) != null) {
                packId = latestPipPackId;
            } else {
                packId = 62;
            }

            int pos = packagesAdapter.getPositionForId(packId);
            if (pos != -1) {
                this.packId = packId;
            } else {
                pos = packagesAdapter.getPositionForId(this.packId);
            }
            packagesList.scrollToPosition(pos);

            updateArrow(null);
        }

        loadEffects(this.packId);
    }
}
