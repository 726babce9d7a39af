/*
 * Shows one page of text-style templates for a category and, optionally, a downloadable pack.
 * Arguments are parsed in setArguments, so the fields are already set when newInstance returns.
 * Nothing loads until readyToLoad is set by onPackReady, saveScrollPosition or prepareForDialog;
 * from then on loadIfReady also runs on each resume. loadCookies fills the cookies vector, then
 * shows either the template grid or, for a pack page with no templates, eight remote sample images
 * with a download button. While resumed, the fragment listens for pack events, updates the
 * progress bar and reloads the templates when its pack finishes and is unlocked.
 */
package com.ixlevia.photostudio.visual.components;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import addons.DialogFactory;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.TextCookie;
import com.ixlevia.photostudio.utils.AndroidVersionChecks;
import com.ixlevia.photostudio.utils.BitmapCache;
import com.ixlevia.photostudio.utils.RecyclerViewHelper;
import com.ixlevia.photostudio.utils.SystemUtils;
import com.ixlevia.photostudio.utils.TextCookieStore;
import com.ixlevia.photostudio.utils.TextMagicTemplateManager;
import com.ixlevia.photostudio.visual.adapters.RemotePreviewAdapter;
import com.ixlevia.photostudio.visual.adapters.TextTemplateAdapter;

import app.core.Lib;

import app.pack.PackDownloads;

import callbacks.OnPackReadyListener;

import events.PackEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TextStyleFragment extends Fragment implements View.OnClickListener, OnPackReadyListener {
    /**
     * Templates for this page; loadCookies fills it only while it is empty, and reloadCookies
     * clears it first.
     */
    private Vector<TextCookie> cookies = new Vector<>();

    private int categoryId;
    private int packId;
    private int fontId;
    private int columns;

    private String text;

    private int scrollPosition;

    private boolean hasRuSymbols;

    /**
     * Gate for loading; it is set true by onPackReady and prepareForDialog and never reset.
     */
    private boolean readyToLoad;
    /**
     * True for category ids -3 and -5, as set in setArguments; passed on to the template adapter.
     */
    private boolean specialCategory;

    private RecyclerView recyclerView;
    private AppCompatButton downloadButton;
    private PackProgressView progressView;
    private TextView textView;

    private ConstraintLayout rootLayout;

    private ItemLongClickListener cookieListener;
    private TextTemplateAdapter.OnTemplateRemovedListener selectionListener;
    private TextTemplateAdapter templateAdapter;

    /**
     * These keys must match the ones read back in setArguments.
     */
    public static Bundle createArguments(int categoryId, int packId, int fontId, String text, int columns, boolean hasRuSymbols) {
        Bundle args = new Bundle();
        args.putInt("ARG_CATEGORY_ID", categoryId);
        args.putInt("ARG_PACK_ID", packId);
        args.putInt("ARG_FONT_ID", fontId);
        args.putString("ARG_TEXT", text);
        args.putInt("ARG_COLUMNS", columns);
        args.putBoolean("ARG_HAS_RU_SYMBOLS", hasRuSymbols);

        return args;
    }

    /**
     * Builds eight preview URLs, 1.jpg to 8.jpg under the pack's SKU, shown four to a row. Each
     * cell is a quarter of the screen width, or in landscape a quarter of the width fraction past
     * the guideline (1 - guidePercent): a width of 2000 with guidePercent 0.4 gives 0.6 × 2000 / 4
     * = 300.
     */
    private RemotePreviewAdapter<String> createSampleAdapter() {
        BasePackage pack = Lib.getDataCache().getPack(packId);
        List<String> samples = new ArrayList<>();
        String baseUrl = Lib.getPurchaseManager().defaultTitle() + pack.getSku() + "/";
        for (int index = 1; index <= 8; ++index) samples.add(baseUrl + index + ".jpg");

        int size;

        if (Lib.isLandscapeScreen()) {
            Guideline guideline = rootLayout.findViewById(R.id.v_guideline);
            float percent = 1.0f - ((ConstraintLayout.LayoutParams) guideline.getLayoutParams()).guidePercent;
            size = (int) (percent * getResources().getDisplayMetrics().widthPixels) / 4;
        } else {
            size = getResources().getDisplayMetrics().widthPixels / 4;
        }

        RemotePreviewAdapter<String> adapter = new RemotePreviewAdapter<>(getContext(), size);
        adapter.setCacheKeyPrefix(packId);
        adapter.disableTouch();
        adapter.setItems(samples);

        return adapter;
    }

    /**
     * Created once and then reused, also after the view is recreated. itemSize divides the root
     * layout's current width by the column count, so this must run after layout; showTemplateGrid
     * waits for that. A pack page passes -1 instead of the font id. Listeners are reattached on
     * every call because onDestroyView detaches them, and each setListener call picks its overload
     * by argument type.
     */
    private TextTemplateAdapter createTemplateAdapter() {
        if (templateAdapter == null) {
            int spacing = (int) getResources().getDimension(R.dimen.template_grid_spacing);
            int itemSize = rootLayout.getWidth() / columns;
            templateAdapter = new TextTemplateAdapter(getContext(), text, cookies, packId > 0 ? -1 : fontId, spacing, itemSize, text == null, specialCategory);
        }

        templateAdapter.setListener(selectionListener);
        templateAdapter.setListener(cookieListener);

        return templateAdapter;
    }

    public static TextStyleFragment newInstance(Bundle args) {
        TextStyleFragment fragment = new TextStyleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Queries TextCookieStore only while the vector is empty, so a result from reloadCookies is
     * kept. With templates the grid is shown; with none, only a pack page switches to samples, and
     * a plain category page shows neither grid.
     */
    private void loadCookies() {
        if (cookies.isEmpty()) {
            cookies.addAll(TextCookieStore.getInstance().getCookies(categoryId, packId, hasRuSymbols));
        }

        if (!cookies.isEmpty()) {
            showTemplateGrid();
        } else if (packId > 0) {
            showSampleGrid();
        }
    }

    private void showSampleGrid() {
        // Returns early when the view does not exist yet or the samples are already shown, so
        // repeated calls do not rebuild the adapter.
        if (recyclerView == null || recyclerView.getAdapter() instanceof RemotePreviewAdapter) {
            return;
        }

        int spacing = (int) getResources().getDimension(R.dimen.template_grid_spacing);
        RecyclerViewHelper.setupGridWithDecoration(recyclerView, 4, spacing);

        recyclerView.setAdapter(createSampleAdapter());

        downloadButton.setVisibility(View.VISIBLE);
        textView.setVisibility(View.VISIBLE);

        // In landscape the guideline moves to 40%; in portrait the grid is anchored below the
        // download button instead.
        if (Lib.isLandscapeScreen()) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootLayout);
            constraintSet.setGuidelinePercent(R.id.v_guideline, 0.4f);
            constraintSet.applyTo(rootLayout);
        } else {
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
            params.validate();
            params.topToBottom = R.id.download_button;
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.font_fragment_margin);
        }
    }

    private void showTemplateGrid() {
        // Same early return as in showSampleGrid, keyed on the template adapter.
        if (recyclerView == null || recyclerView.getAdapter() instanceof TextTemplateAdapter) {
            return;
        }

        downloadButton.setVisibility(View.GONE);
        textView.setVisibility(View.GONE);

        if (columns == 1) {
            RecyclerViewHelper.setupVerticalLayout(recyclerView);
        } else {
            RecyclerViewHelper.setupGrid(recyclerView, columns);
        }

        // The item size depends on the layout width, so before the first measure the adapter is
        // set from a layout listener. That listener skips passes with zero width and removes
        // itself after the first real one. In both paths the saved scroll position is applied
        // right after the adapter is set.
        if (recyclerView.getMeasuredWidth() == 0) {
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (recyclerView.getMeasuredWidth() == 0) {
                        return;
                    }

                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    recyclerView.setAdapter(createTemplateAdapter());
                    recyclerView.scrollToPosition(scrollPosition);
                }
            });
        } else {
            recyclerView.setAdapter(createTemplateAdapter());
            recyclerView.scrollToPosition(scrollPosition);
        }

        // Undoes the sample layout: the top is pinned to the parent (0 is PARENT_ID), the bottom
        // constraint is unset (-1 is UNSET) and the margins are cleared. setMarginEnd exists only
        // from API 17, so older versions clear the right margin instead.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) recyclerView.getLayoutParams();
        params.topMargin = 0;
        params.topToTop = 0;
        params.bottomToBottom = -1;
        if (AndroidVersionChecks.isJellyBeanMr1OrHigher()) {
            params.setMarginEnd(0);
        } else {
            params.rightMargin = 0;
        }

        recyclerView.setLayoutParams(params);

        // In landscape the guideline goes to 0, reversing the 40% set for samples.
        if (Lib.isLandscapeScreen()) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(rootLayout);
            constraintSet.setGuidelinePercent(R.id.v_guideline, 0.0f);
            constraintSet.applyTo(rootLayout);
        }
    }

    private void loadIfReady() {
        if (readyToLoad) {
            loadCookies();
        }
    }

    @Override
    public void onPackReady() {
        readyToLoad = true;
        loadIfReady();
    }

    public TextTemplateAdapter getTemplateAdapter() {
        return (TextTemplateAdapter) recyclerView.getAdapter();
    }

    public boolean isSpecialCategory() {
        return specialCategory;
    }

    /**
     * Restores the position of the template chosen last (TextStylesFragment saves it) and lets
     * the page load: the page is the selected one.
     */
    public void saveScrollPosition() {
        setScrollPosition(Lib.getMessenger().getInt("TEXT_EDITOR_TEMPLATE_POSITION"));
        onPackReady();
    }

    /** The dialog's page waits for no pack: it loads once resumed. */
    public void prepareForDialog() {
        readyToLoad = true;
    }

    /**
     * Scrolls at once only when the view exists and the position is not negative; otherwise the
     * stored value is used by showTemplateGrid.
     */
    public void setScrollPosition(int position) {
        scrollPosition = position;
        if (recyclerView != null && scrollPosition >= 0) {
            recyclerView.scrollToPosition(scrollPosition);
        }
    }

    /**
     * Stored for adapters made later, and pushed to the current adapter if one exists;
     * setSelectionListener below works the same way.
     */
    public void setCookieListener(ItemLongClickListener cookieListener) {
        this.cookieListener = cookieListener;
        if (templateAdapter != null) {
            templateAdapter.setListener(cookieListener);
        }
    }

    public void setSelectionListener(TextTemplateAdapter.OnTemplateRemovedListener selectionListener) {
        this.selectionListener = selectionListener;
        if (templateAdapter != null) {
            templateAdapter.setListener(selectionListener);
        }
    }

    /**
     * Refills from TextMagicTemplateManager, detecting Cyrillic in the text itself rather than
     * using the argument flag. A null or empty result leaves the vector empty, so the next
     * loadCookies falls back to TextCookieStore.
     */
    public void reloadCookies() {
        cookies.clear();

        List<TextCookie> result = TextMagicTemplateManager.getInstance().getTextCookies(packId, TextEditorComponent.containsCyrillic(text));
        if (result != null && !result.isEmpty()) {
            cookies.addAll(result);
        }
    }

    @Override
    public void onClick(View v) {
        // Acts only on the download button of a pack page. Without network, an error dialog is
        // shown unless one is already up; otherwise a download starts unless this pack is already
        // downloading.
        if (v.getId() == R.id.download_button && packId > 0) {
            if (!SystemUtils.isNetworkAvailable(getActivity())) {
                if (!DialogFactory.isShowing()) {
                    DialogFactory.builder().setTitle(R.string.add_ons_download_error).setMessage(R.string.connection_error).setPositiveButton(R.string.close).build().show(getActivity());
                }

                return;
            }

            if (!PackDownloads.getInstance().isDownloading(packId)) {
                PackDownloads.getInstance().download(Lib.getDataCache().getPack(packId));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (ConstraintLayout) inflater.inflate(R.layout.text_style_fragment, container, false);

        recyclerView = rootLayout.findViewById(R.id.recycler_view);
        recyclerView.setItemAnimator(null);

        downloadButton = rootLayout.findViewById(R.id.download_button);
        downloadButton.setOnClickListener(this);

        textView = rootLayout.findViewById(R.id.text_view);
        textView.setTextColor(BitmapCache.getBlurColor());

        progressView = rootLayout.findViewById(R.id.pack_progress);

        return rootLayout;
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached from the dying RecyclerView and its listeners are cleared, but
        // templateAdapter itself is kept for the next view.
        super.onDestroyView();

        recyclerView.setAdapter(null);

        if (templateAdapter != null) {
            templateAdapter.clearListener();
            templateAdapter.setListener((TextTemplateAdapter.OnTemplateRemovedListener) null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The listeners are held until the fragment itself is destroyed, so a recreated view gets
        // them back through createTemplateAdapter.
        cookieListener = null;
        selectionListener = null;
    }

    /**
     * Runs on the main thread and receives events only between onResume and onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadEvent(PackEvent event) {
        int id = event.getFirst();

        int eventType = event.getType();
        int progress = event.getSecond();

        // Types 3 and 4 reset the progress bar whatever the pack, and for this pack the templates
        // are reloaded and shown if it is unlocked. Any other type reports progress for this pack
        // only.
        if (eventType == 4 || eventType == 3) {
            progressView.setProgress(0);

            if (packId == id) {
                if (Lib.getDataCache().isUnlocked(packId)) {
                    // reloadCookies must come before loadCookies: loading skips the store while
                    // the vector is non-empty, so the freshly fetched templates are the ones
                    // shown.
                    reloadCookies();
                    loadCookies();
                }
            }
        } else {
            if (packId == id) {
                progressView.setProgress(progress);
            }
        }
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits events to the resumed page;
        // loadIfReady covers a page marked ready before it had a view.
        EventBus.getDefault().register(this);

        loadIfReady();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            // Fields are read whenever arguments are set, not in onCreate, so they are available
            // before the fragment is attached.
            categoryId = args.getInt("ARG_CATEGORY_ID");

            packId = args.getInt("ARG_PACK_ID");
            fontId = args.getInt("ARG_FONT_ID");

            text = args.getString("ARG_TEXT");
            columns = args.getInt("ARG_COLUMNS");
            specialCategory = categoryId == -3 || categoryId == -5;
            hasRuSymbols = args.getBoolean("ARG_HAS_RU_SYMBOLS");
        }
    }
}
