package com.ixlevia.photostudio.visual.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.utils.StoreTabsProvider;
import com.ixlevia.photostudio.visual.adapters.AddOnsPagerAdapter;
import com.ixlevia.photostudio.visual.adapters.FragmentArgs;
import com.ixlevia.photostudio.visual.components.AddOnsListElement;
import com.ixlevia.photostudio.visual.components.ClipartSwipeyTabs;
import com.ixlevia.photostudio.visual.components.PackListItem;

import addons.AddOnsFragment;
import app.pack.ToolType;
import purchasedialog.BasePackManager;

import java.util.ArrayList;
import java.util.Map;

/**
 * The add-on store: one tab of packs per store category, started by BaseActivity.openAddOnsTab
 * with the tab id in "tab" (or "tab_alternative" when "tab" is 1700). Pack cards open the pack
 * dialog; their download and delete buttons go to the pack controller.
 */
public class AddOnsSwipeyTabsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The tool type whose store tabs are shown; null gives the general tabs (stickers, fonts,
     * textures, backgrounds).
     */
    protected ToolType category;
    protected int selectedPackId = -1;
    protected int defaultTabId;
    protected int[] tabIds;
    protected ViewPager2 viewPager;
    protected BasePackManager downloadManager;
    protected boolean showActions;

    private ClipartSwipeyTabs tabs;
    private AddOnsPagerAdapter pagerAdapter;

    @StringRes
    protected int getTitleResId() {
        return R.string.additional_content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addons_swipey_tabs_activity);
        downloadManager = BasePackManager.create(this);
        Bundle extras = getIntent().getExtras();
        showActions = extras != null && extras.getBoolean("SHOW_PACK_CONTINUE_ACTIONS", true);
        restoreState(savedInstanceState);
        initToolbar();

        Map<Integer, String> titles = StoreTabsProvider.getInstance().getTitles(category, getResources());
        tabIds = new int[titles.size()];
        ArrayList<FragmentArgs> tabArgs = new ArrayList<>();
        int i = 0;
        for (Map.Entry<Integer, String> title : titles.entrySet()) {
            tabIds[i++] = title.getKey();
            Bundle args = AddOnsFragment.createArguments(category, title.getKey(), false, false);
            args.putBoolean("SHOW_PACK_CONTINUE_ACTIONS", showActions);
            tabArgs.add(new FragmentArgs(title.getKey(), title.getValue(), args));
        }

        viewPager = findViewById(R.id.view_pager);
        tabs = findViewById(R.id.swipey_tabs);
        pagerAdapter = new AddOnsPagerAdapter(this, viewPager, tabArgs);
        viewPager.setAdapter(pagerAdapter);
        tabs.setAdapter(pagerAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        int startTab = indexOfTab(extras == null ? -1 : extras.getInt("tab", -1));
        if (startTab < 0 && extras != null) {
            startTab = indexOfTab(extras.getInt("tab_alternative", -1));
        }
        if (startTab < 0) {
            startTab = 0;
        }
        if (tabIds.length > 0) {
            viewPager.setCurrentItem(startTab, false);
            selectTab(startTab);
        }
    }

    private int indexOfTab(int tabId) {
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == tabId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Marks the tab as the current one; the pager and the strip follow.
     */
    protected void selectTab(int tabIndex) {
        if (viewPager.getCurrentItem() != tabIndex) {
            viewPager.setCurrentItem(tabIndex);
        }
        tabs.onPageSelected(tabIndex);
    }

    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getTitleResId());
        }
    }

    /**
     * The pack asked for in the launching intent, if any.
     */
    protected void restoreState(Bundle state) {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            selectedPackId = extras.getInt("packId", -1);
        }
    }

    @Override
    public void onClick(View v) {
        if (v instanceof AddOnsListElement) {
            onPackClick((AddOnsListElement) v);
        }
    }

    protected void onPackClick(PackListItem packListItem) {
        downloadManager.onPackClick(packListItem);
    }

    @Override
    public void onToolSelected(PackListItem callback) {
        downloadManager.onToolSelected(callback);
    }

    @Override
    public void onToolDeselected(PackListItem callback) {
        super.onToolDeselected(callback);
        downloadManager.onToolDeselected(callback);
    }

    /**
     * Reloads the packs of the page on screen.
     */
    protected void refreshCurrentPage() {
        Fragment fragment = pagerAdapter.findFragment(viewPager.getCurrentItem());
        if (fragment instanceof AddOnsFragment) {
            ((AddOnsFragment) fragment).refresh();
        }
    }

    /**
     * Rebuilds the page on screen from its arguments.
     */
    protected void resetCurrentFragment() {
        pagerAdapter.notifyItemChanged(viewPager.getCurrentItem());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
