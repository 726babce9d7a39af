/*
 * Dialog that shows text style templates in swipeable tabs and reports the user's choice, or the
 * closing, to a StylesListener. newInstance puts the values in an argument bundle, and
 * setArguments copies them into fields. onCreateView builds two built-in category tabs, an
 * optional user-styles tab, a default tab, and one tab per type-8 pack that has templates, then
 * wires a ViewPager2 and a tab strip to the same adapter. onViewCreated restores the last stored
 * tab and may show a help overlay controlled by a stored flag; while that overlay is up, clicks
 * and back only dismiss it. Choosing a template, by long press or the forward button, logs it,
 * passes the cookie to the listener and dismisses the dialog.
 */
package com.ixlevia.photostudio.visual.components;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import co.mobiwise.materialintro.view.MaterialIntroView;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.FontItem;
import com.ixlevia.photostudio.data.TextCookie;
import com.ixlevia.photostudio.utils.AbstractPhotoList;
import com.ixlevia.photostudio.utils.BitmapCache;
import com.ixlevia.photostudio.utils.DebugFlags;
import com.ixlevia.photostudio.utils.TextCookieManager;
import com.ixlevia.photostudio.utils.TextMagicTemplateManager;
import com.ixlevia.photostudio.visual.adapters.ClipartsPagerAdapter;
import com.ixlevia.photostudio.visual.adapters.FragmentArgs;
import com.ixlevia.photostudio.visual.adapters.SwipeyTabsPagerAdapter;
import com.ixlevia.photostudio.visual.adapters.TextTemplateAdapter;

import app.core.Lib;

import callbacks.BackPressHandler;

import intro.IntroListener;

import java.util.ArrayList;
import java.util.List;

public class TextStylesFragment extends DialogFragment implements ItemLongClickListener, View.OnClickListener, TextTemplateAdapter.OnTemplateRemovedListener, BackPressHandler {
    /**
     * Used only to measure text; its typeface and size are overwritten on every measurement.
     */
    private Paint paint = new Paint();
    private static final String ARG_TEXT = "ARG_TEXT";
    private static final String ARG_FONT_ID = "ARG_FONT_ID";
    private static final String ARG_BACK_TO_EDIT = "ARG_BACK_TO_EDIT";
    private static final String ARG_USE_BLURRED_BG = "ARG_USE_BLURRED_BG";
    private MaterialIntroView introView;
    private StylesListener listener;
    private int fontId;
    private String text;
    private TextCookie textCookie;
    private boolean backToEdit;
    private boolean useBlurredBg;
    private ViewPager2 viewPager;
    private SwipeyTabsPagerAdapter adapter;

    private ClipartSwipeyTabs tabs;
    private boolean showUsersTab;
    private ArrayList<FragmentArgs> tabItems = new ArrayList<>();
    private boolean showHelp;

    /**
     * Sizes the text at 19% of one grid cell (screen width divided by the styles_columns integer)
     * and adds 40 pixels to the measured width. For example, a 1080 px screen with 2 columns gives
     * 540 px cells and a 102.6 px text size.
     */
    private float measureTextWidth(String text, Typeface typeface) {
        int columns = getResources().getInteger(R.integer.styles_columns);
        int width = (int) (getResources().getDisplayMetrics().widthPixels / columns);
        paint.setTypeface(typeface);
        paint.setTextSize(width * 0.19f);
        return paint.measureText(text) + 40;
    }

    /**
     * Acts only on a page fragment the adapter already holds. It saves the page's scroll position,
     * then registers this dialog as its cookie listener, and also as its selection listener when
     * the page is a special category.
     */
    private void refreshPage(final int position) {
        TextStyleFragment page = (TextStyleFragment) adapter.findFragment(position);
        if (page != null) {
            page.saveScrollPosition();
            if (page.isSpecialCategory()) {
                page.setSelectionListener(this);
            }

            page.setCookieListener(this);
        }
    }

    private void logTemplateChosen(long templateId) {
        // Ids above this threshold are not logged. The values -1 and 0 that callers pass still go
        // through.
        if (templateId > 1500000000000L) {
            return;
        }
        if (DebugFlags.debug) {
            System.out.println("::::logTemplate: " + templateId);
        }
        Lib.trackEventWithParams("text_template_chosen", new String[]{"template_id", String.valueOf(templateId)});
    }

    /**
     * Every value goes into the argument bundle. The overridden setArguments below also copies
     * them into fields straight away.
     */
    public static TextStylesFragment newInstance(String text, int fontId, boolean backToEdit, boolean useBlurredBg) {
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        args.putInt(ARG_FONT_ID, fontId);
        args.putBoolean(ARG_BACK_TO_EDIT, backToEdit);
        args.putBoolean(ARG_USE_BLURRED_BG, useBlurredBg);

        TextStylesFragment fragment = new TextStylesFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The listener is held in a field and not in the bundle. onCreateView replaces it when the
     * host context implements StylesListener.
     */
    public static TextStylesFragment newInstance(String text, int fontId, boolean backToEdit, boolean useBlurredBg, StylesListener listener) {
        TextStylesFragment fragment = newInstance(text, fontId, backToEdit, useBlurredBg);
        fragment.setListener(listener);

        return fragment;
    }

    /**
     * Clears the local flag and stores "0" under the key that showStylesHelp reads.
     */
    private void onHelpDismissed() {
        showHelp = false;
        Lib.getMessenger().putString("SHOW_TEXT_STYLES_HELP", "0");
    }

    private void syncTabsScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    private void syncTabSelected(final int position) {
        tabs.onPageSelected(position);
        // The page refresh is posted to the pager's message queue instead of running inside the
        // selection callback.
        viewPager.post(() -> refreshPage(position));
    }

    /**
     * Columns default to 3 in landscape and 1 otherwise. When text was supplied, even an empty
     * string, they are recomputed from the longest line of the text to show, measured in the font
     * at AbstractPhotoList.maxCount; an empty string is therefore measured as the sample text.
     */
    private void setupTabs() {
        int columns = Lib.isLandscapeScreen() ? 3 : 1;
        String text;
        if (!TextUtils.isEmpty(this.text)) {
            text = this.text;
        } else {
            Resources res = getResources();
            text = res.getString(R.string.sample_text_temlate);
        }
        if (this.text != null) {
            FontItem fontItem = Lib.getFontManager().getPhoto(AbstractPhotoList.maxCount);
            columns = calculateColumns(measureTextWidth(longestLine(text), fontItem.getTypeface()));
        }

        // Cyrillic detection uses the same text that was measured, including the sample string.
        boolean isCyrillic = TextEditorComponent.containsCyrillic(text);

        // Tabs -1 and -2 always come first and use the caller's font. Tab -3 (user styles) exists
        // only when saved cookies exist, so it shifts every later tab by one. onItemLongClick
        // stores tab indexes as if it were present, and onViewCreated undoes that.
        tabItems.add(new FragmentArgs(-1, getResources().getString(R.string.metal_styles),
                TextStyleFragment.createArguments(-1, 0, fontId, this.text, columns, isCyrillic)));
        tabItems.add(new FragmentArgs(-2, getResources().getString(R.string.glass_styles),
                TextStyleFragment.createArguments(-2, 0, fontId, this.text, columns, isCyrillic)));

        showUsersTab = !TextCookieManager.getInstance().isEmpty();
        if (showUsersTab) {
            tabItems.add(new FragmentArgs(-3, getResources().getString(R.string.users_styles),
                    TextStyleFragment.createArguments(-3, 0, -1, this.text, columns, isCyrillic)));
        }
        // The default tab depends on templates of pack 0. Each type-8 pack with templates gets a
        // tab whose id is the pack id and whose page category is -6.
        if (TextMagicTemplateManager.getInstance().hasTemplatesOfPack(0)) {
            tabItems.add(new FragmentArgs(-4, getResources().getString(R.string.default_tab_text),
                    TextStyleFragment.createArguments(-4, 0, -1, this.text, columns, isCyrillic)));
        }

        List<BasePackage> packs = Lib.getDataCache().getPacksOfType(8);
        for (BasePackage pack : packs) {
            if (TextMagicTemplateManager.getInstance().hasTemplatesOfPack(pack.getPackId())) {
                tabItems.add(new FragmentArgs(pack.getPackId(), Lib.getDataCache().getPackName(pack.getPackId()),
                        TextStyleFragment.createArguments(-6, pack.getPackId(), -1, this.text, columns, isCyrillic)));
            }
        }

        adapter = new ClipartsPagerAdapter(getActivity(), viewPager, tabItems);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                syncTabsScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                syncTabSelected(position);
            }
        });
        // Keeps up to two pages on each side of the current one alive off screen.
        int offscreenPageLimit = 2;
        viewPager.setOffscreenPageLimit(offscreenPageLimit);

        // The same adapter feeds the pager and the tab strip; the page-change callback keeps the
        // strip in step while scrolling and selecting.
        viewPager.setAdapter(adapter);
        tabs.setAdapter(adapter);
    }

    /**
     * Points the overlay at the forward button. Both the dismiss and close callbacks clear the
     * flag, so back and clicks work normally afterwards.
     */
    private void showStylesHelp(View rootView) {
        showHelp = Lib.getMessenger().getBoolean("SHOW_TEXT_STYLES_HELP");
        if (showHelp) {
            View target = rootView.findViewById(R.id.forward_btn);
            introView = MaterialIntroView.show(getActivity(), target, R.string.choose_text_style_help, new IntroListener() {
                @Override
                public void onDismiss() {
                    onHelpDismissed();
                }

                @Override
                public void onClose() {
                    onHelpDismissed();
                }
            });
        }
    }

    /**
     * Removes a visible help overlay before dismissing the dialog. When sync is true, template id
     * -1 is logged; close is the only caller that passes true.
     */
    private void dismissStyles(boolean sync) {
        if (introView != null && introView.getVisibility() == View.VISIBLE) {
            introView.dismiss();
        }
        dismiss();
        if (sync) {
            logTemplateChosen(-1);
        }
    }

    /**
     * Falls back to styles_columns_min when fewer than that many copies of the measured text fit
     * in one cell. With styles_columns 3 on a 1080 px screen, cells are 360 px; a 300 px text
     * gives a ratio of 1.2, so a minimum of 2 sets columns to 2.
     */
    private int calculateColumns(float width) {
        int columns = getResources().getInteger(R.integer.styles_columns);
        float cellWidth = getResources().getDisplayMetrics().widthPixels / columns;

        if (cellWidth / width < getResources().getInteger(R.integer.styles_columns_min)) {
            columns = getResources().getInteger(R.integer.styles_columns_min);
        }

        return columns;
    }

    /**
     * Splits on newline only and keeps the first line with the most characters. Text that is only
     * newlines splits to an empty array and yields the empty string.
     */
    private String longestLine(String text) {
        String[] lines = text.split("\n");
        String longest = "";

        for (String line : lines) {
            if (line.length() > longest.length()) {
                longest = line;
            }
        }

        return longest;
    }

    public boolean isBackToEdit() {
        return backToEdit;
    }

    public void setListener(StylesListener listener) {
        this.listener = listener;
    }

    /**
     * Without the help overlay, this closes the dialog (logging -1), notifies the listener and
     * returns true. With the overlay, it only dismisses the overlay if it is visible and returns
     * false.
     */
    @Override
    public boolean onBackPressed() {
        if (!showHelp) {
            close();

            if (listener != null) {
                listener.onStylesClosed(isBackToEdit());
            }
            return true;
        } else {
            if (introView != null && introView.getVisibility() == View.VISIBLE) {
                introView.dismiss();
            }
            return false;
        }
    }

    /**
     * Back reports closing and logs -1. Forward logs the cookie id, or 0 when nothing was picked,
     * and skips logging for ids not below Integer.MAX_VALUE; it then applies the cookie, which may
     * be null. The dialog is dismissed for any clicked view, even with no listener.
     */
    @Override
    public void onClick(View v) {
        if (!showHelp) {
            if (listener != null) {
                int id = v.getId();
                if (id == R.id.back_btn) {
                    listener.onStylesClosed(backToEdit);
                    logTemplateChosen(-1);
                } else if (id == R.id.forward_btn) {
                    if (textCookie == null) {
                        logTemplateChosen(0);
                    } else if (textCookie.getId() < Integer.MAX_VALUE) {
                        logTemplateChosen(textCookie.getId());
                    }

                    listener.onTextStyleApplied(textCookie, false);
                }
            }
            dismissStyles(false);
        } else {
            if (introView != null && introView.getVisibility() == View.VISIBLE) {
                introView.dismiss();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.text_styles_dialog, container, false);

        // A host context that implements StylesListener overrides any listener passed to
        // newInstance.
        if (getContext() instanceof StylesListener) {
            listener = (StylesListener) getContext();
        }

        viewPager = rootView.findViewById(R.id.view_pager);
        tabs = rootView.findViewById(R.id.swipey_tabs);
        setupTabs();

        rootView.findViewById(R.id.back_btn).setOnClickListener(this);
        rootView.findViewById(R.id.forward_btn).setOnClickListener(this);

        // The background is shown only if the blurred bitmap exists and is not recycled; otherwise
        // the view keeps its layout visibility.
        if (useBlurredBg) {
            Bitmap bitmap = BitmapCache.getBlurredBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                ImageView background = rootView.findViewById(R.id.background);
                background.setVisibility(View.VISIBLE);
                background.setImageBitmap(BitmapCache.getBlurredBitmap());
                background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so later callbacks reach no listener. A newly created view sets it again only
        // from the host context.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // -1 means no tab was stored, so the dialog opens at position 2, the third tab. A stored
        // index counts the users tab, so one is subtracted when that tab is absent, and the result
        // is clamped at 0. setCurrentItem(0) does not change the starting page, so selection is
        // synced by hand.
        int lastSelected = Lib.getMessenger().getInt("TEXT_EDITOR_TEMPLATE_TAB_POSITION", -1);
        if (lastSelected == -1) {
            int position = 2;
            viewPager.setCurrentItem(position, false);
        } else {
            int position = Math.max(0, lastSelected - (showUsersTab ? 0 : 1));
            viewPager.setCurrentItem(position, false);

            if (position == 0) {
                syncTabSelected(position);
            }
        }
        showStylesHelp(view);
    }

    /**
     * Handles only template adapters. It stores the adjusted tab index and the template position
     * for the next opening, logs and applies the cookie, then closes the dialog. It returns false
     * in every case.
     */
    @Override
    public boolean onItemLongClick(RecyclerView.Adapter adapter, View v, int position, long id) {
        if (adapter instanceof TextTemplateAdapter) {
            TextTemplateAdapter templateAdapter = (TextTemplateAdapter) adapter;
            Lib.getMessenger().putInt("TEXT_EDITOR_TEMPLATE_TAB_POSITION", viewPager.getCurrentItem() + (showUsersTab ? 0 : 1));
            Lib.getMessenger().putInt("TEXT_EDITOR_TEMPLATE_POSITION", position);
            textCookie = templateAdapter.getCookie(position);
            logTemplateChosen(textCookie.getId());

            if (listener != null) {
                listener.onTextStyleApplied(textCookie, false);
            }
            dismissStyles(false);
        }
        return false;
    }

    /**
     * Fills the fields as soon as arguments are set, before onCreateView reads them. A null bundle
     * leaves the previous values.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            text = args.getString(ARG_TEXT);
            fontId = args.getInt(ARG_FONT_ID);
            backToEdit = args.getBoolean(ARG_BACK_TO_EDIT);
            useBlurredBg = args.getBoolean(ARG_USE_BLURRED_BG);
        }
    }

    public void close() {
        dismissStyles(true);
    }

    /**
     * When the last saved cookie is removed, tab index 2 (the users tab) is dropped and the strip
     * is rebound, then selection syncs to index 2, now the tab that followed it. Otherwise, when a
     * refresh is requested, the current page's selection is cleared and the template at the same
     * position is applied as if long-pressed.
     */
    @Override
    public void onItemRemoved(boolean needRefresh, int position) {
        showUsersTab = !TextCookieManager.getInstance().isEmpty();
        if (TextCookieManager.getInstance().isEmpty()) {
            adapter.removeItem(2);
            tabs.setAdapter(adapter);

            int selected = 2;
            syncTabSelected(selected);
        } else if (needRefresh) {
            TextStyleFragment page = (TextStyleFragment) adapter.findFragment(viewPager.getCurrentItem());
            if (page != null) {
                page.getTemplateAdapter().setSelectedPosition(-1);
                onItemLongClick(page.getTemplateAdapter(), null, position, position);
            }
        }

    }

    /**
     * Receives either the close, with the backToEdit flag, or the chosen cookie, possibly null;
     * this dialog always passes save as false.
     */
    public interface StylesListener {
        void onStylesClosed(boolean backToEdit);
        void onTextStyleApplied(TextCookie textCookie, boolean save);
    }
}
