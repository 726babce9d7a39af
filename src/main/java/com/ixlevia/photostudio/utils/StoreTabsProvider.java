/*
 * Registry of per-tool value providers kept in a static instance, plus builders of ordered tab
 * titles for the store screen and a helper that opens the stickers fragment. register and get
 * dereference that instance directly, so getInstance or the constructor must run first or they
 * throw.
 */
package com.ixlevia.photostudio.utils;

import android.content.res.Resources;

import androidx.appcompat.app.AppCompatActivity;

import app.core.Lib;
import app.pack.ToolType;
import addons.StickersFragment;

import com.ixlevia.lib.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreTabsProvider {

    private HashMap<Integer, ValueProvider> sources;
    private static StoreTabsProvider instance;

    public StoreTabsProvider() {
        sources = new HashMap<>();
        // Each construction replaces the shared instance, dropping providers registered with the
        // previous one.
        instance = this;
    }

    public static void register(ToolType type, ValueProvider value) {
        // The first registration per type id wins; later ones are ignored.
        if (instance.sources.containsKey(type.getType())) {
            return;
        }
        instance.sources.put(type.getType(), value);
    }

    public static ValueProvider get(ToolType type) {
        return instance.sources.get(type.getType());
    }

    public static StoreTabsProvider getInstance() {
        if (instance == null) {
            new StoreTabsProvider();
        }
        return instance;
    }
    public Map<Integer, String> getTitles(ToolType type, Resources res) {
        Map<Integer, String> map = new LinkedHashMap<>();
        if (ToolType.isStickers(type)) {
            // Stickers get the two tag tabs followed by the store's category names; other types
            // get four fixed tabs, kept in insertion order by LinkedHashMap.
            map = getAllTitles(res);
        } else {
            map.put(100, res.getString(R.string.stickers));
            map.put(500, res.getString(R.string.font));
            map.put(300, res.getString(R.string.texture));
            map.put(1200, res.getString(R.string.backgrounds_pack));
        }
        
        return map;
    }

    protected Map<Integer, String> getTagTitles(Resources res) {
        Map<Integer, String> map = new LinkedHashMap<>();
        map.put(1600, res.getString(R.string.all_tags));
        map.put(700, "★ " + res.getString(R.string.most_popular) + " ★");
        return map;
    }

    protected Map<Integer, String> getAllTitles(Resources res) {
        Map<Integer, String> map = new LinkedHashMap<>();
        map.putAll(getTagTitles(res));
        map.putAll(StickersStore.getInstance().getCategoryNames(Lib.getAppContext()));
        return map;
    }

    public void showStickersFragment(
            AppCompatActivity activity,
            ToolType tabType,
            int targetTab
    ) {
        if (ToolType.isStickers(tabType)) {
            // Only sticker types open the fragment; it is added over fragment_layout and onto the
            // back stack, and commitAllowingStateLoss lets it commit even after the activity saved
            // its state.
            activity.getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragment_layout, StickersFragment.newInstance(targetTab, false), "StickersFragment")
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }
}
