/*
 * Keeps a process-wide registry of gradient items keyed by integer id. Built-in items come from
 * GradientEnum and three fixed preset blocks, and custom items from JSON stored in
 * SharedPreferences. The constructor sets the pack id ranges first, then initGradients fills both
 * tables. Built-in ids lie from 100001100 upward and custom ids from 101000000 upward, and
 * getGradient, getPackForId and isGradientId pick a table or pack by comparing ids with those
 * thresholds. Lists returned to callers are fresh Vectors sorted by id.
 */
package com.ixlevia.photostudio.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixlevia.lib.R;
import com.ixlevia.photostudio.backgroundbuilder.GradientEnum;
import app.core.Lib;
import gradient.CustomGradient;
import app.texture.GradientItem;
import app.texture.StoreItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradientManager {

    /**
     * Holds built-in items by id; the first item stored under an id is kept.
     */
    protected Hashtable<Integer, GradientItem> gradients;
    /**
     * Holds custom items by id, filled from SharedPreferences and served for pack 1000.
     */
    protected Hashtable<Integer, GradientItem> customGradients;
    /**
     * Maps a pack id to an inclusive {first, last} id range, for packs 0, 1 and 2 only.
     */
    private Hashtable<Integer, int[]> packRanges;
    /**
     * Holds the next id handed to an enum gradient in initGradients, starting at 100001100.
     */
    private int nextGradientId;

    /**
     * Created lazily by getInstance.
     */
    private static GradientManager instance;

    protected GradientManager() {
        packRanges = new Hashtable<>();
        // nextGradientId is set before pack 0's range because it supplies the upper end: 100001100
        // + 49 = 100001149, giving 50 ids. Pack 1 covers 100001150..100001171 and pack 2
        // 100001172..100001193, 22 ids each, matching the 22 items of addPresetPack1 and
        // addPresetPack2.
        nextGradientId = 100001100;
        packRanges.put(0, new int[] {100001100, nextGradientId + 49});
        packRanges.put(1, new int[] {100001150, 100001150 + 21});
        packRanges.put(2, new int[] {100001172, 100001172 + 21});
        gradients = new Hashtable<>();
        customGradients = new Hashtable<>();
        initGradients();
    }

    /**
     * Assigns ids 100001150 to 100001171 to the even-numbered gradients g62 through g104 in order.
     * The last call skips the increment because no id follows.
     */
    private void addPresetPack1() {
        int start = 100001150;
        int i = 0;
        addGradient(new GradientItem(start + i++, GradientEnum.g62));
        addGradient(new GradientItem(start + i++, GradientEnum.g64));
        addGradient(new GradientItem(start + i++, GradientEnum.g66));
        addGradient(new GradientItem(start + i++, GradientEnum.g68));
        addGradient(new GradientItem(start + i++, GradientEnum.g70));
        addGradient(new GradientItem(start + i++, GradientEnum.g72));
        addGradient(new GradientItem(start + i++, GradientEnum.g74));
        addGradient(new GradientItem(start + i++, GradientEnum.g76));
        addGradient(new GradientItem(start + i++, GradientEnum.g78));
        addGradient(new GradientItem(start + i++, GradientEnum.g80));
        addGradient(new GradientItem(start + i++, GradientEnum.g82));
        addGradient(new GradientItem(start + i++, GradientEnum.g84));
        addGradient(new GradientItem(start + i++, GradientEnum.g86));
        addGradient(new GradientItem(start + i++, GradientEnum.g88));
        addGradient(new GradientItem(start + i++, GradientEnum.g90));
        addGradient(new GradientItem(start + i++, GradientEnum.g92));
        addGradient(new GradientItem(start + i++, GradientEnum.g94));
        addGradient(new GradientItem(start + i++, GradientEnum.g96));
        addGradient(new GradientItem(start + i++, GradientEnum.g98));
        addGradient(new GradientItem(start + i++, GradientEnum.g100));
        addGradient(new GradientItem(start + i++, GradientEnum.g102));
        addGradient(new GradientItem(start + i, GradientEnum.g104));
    }

    /**
     * Assigns ids 100001172 to 100001193 to the odd-numbered gradients g61 through g103.
     */
    private void addPresetPack2() {
        int start = 100001172;
        int i = 0;
        addGradient(new GradientItem(start + i++, GradientEnum.g61));
        addGradient(new GradientItem(start + i++, GradientEnum.g63));
        addGradient(new GradientItem(start + i++, GradientEnum.g65));
        addGradient(new GradientItem(start + i++, GradientEnum.g67));
        addGradient(new GradientItem(start + i++, GradientEnum.g69));
        addGradient(new GradientItem(start + i++, GradientEnum.g71));
        addGradient(new GradientItem(start + i++, GradientEnum.g73));
        addGradient(new GradientItem(start + i++, GradientEnum.g75));
        addGradient(new GradientItem(start + i++, GradientEnum.g77));
        addGradient(new GradientItem(start + i++, GradientEnum.g79));
        addGradient(new GradientItem(start + i++, GradientEnum.g81));
        addGradient(new GradientItem(start + i++, GradientEnum.g83));
        addGradient(new GradientItem(start + i++, GradientEnum.g85));
        addGradient(new GradientItem(start + i++, GradientEnum.g87));
        addGradient(new GradientItem(start + i++, GradientEnum.g89));
        addGradient(new GradientItem(start + i++, GradientEnum.g91));
        addGradient(new GradientItem(start + i++, GradientEnum.g93));
        addGradient(new GradientItem(start + i++, GradientEnum.g95));
        addGradient(new GradientItem(start + i++, GradientEnum.g97));
        addGradient(new GradientItem(start + i++, GradientEnum.g99));
        addGradient(new GradientItem(start + i++, GradientEnum.g101));
        addGradient(new GradientItem(start + i, GradientEnum.g103));
    }

    /**
     * Assigns ids 100001194 to 100001213 to g105 through g124. These fall within isGradientId's
     * range and are found by getGradient.
     */
    private void addPresetPack3() {
        int start = 100001194;
        int i = 0;
        addGradient(new GradientItem(start + i++, GradientEnum.g105));
        addGradient(new GradientItem(start + i++, GradientEnum.g106));
        addGradient(new GradientItem(start + i++, GradientEnum.g107));
        addGradient(new GradientItem(start + i++, GradientEnum.g108));
        addGradient(new GradientItem(start + i++, GradientEnum.g109));
        addGradient(new GradientItem(start + i++, GradientEnum.g110));
        addGradient(new GradientItem(start + i++, GradientEnum.g111));
        addGradient(new GradientItem(start + i++, GradientEnum.g112));
        addGradient(new GradientItem(start + i++, GradientEnum.g113));
        addGradient(new GradientItem(start + i++, GradientEnum.g114));
        addGradient(new GradientItem(start + i++, GradientEnum.g115));
        addGradient(new GradientItem(start + i++, GradientEnum.g116));
        addGradient(new GradientItem(start + i++, GradientEnum.g117));
        addGradient(new GradientItem(start + i++, GradientEnum.g118));
        addGradient(new GradientItem(start + i++, GradientEnum.g119));
        addGradient(new GradientItem(start + i++, GradientEnum.g120));
        addGradient(new GradientItem(start + i++, GradientEnum.g121));
        addGradient(new GradientItem(start + i++, GradientEnum.g122));
        addGradient(new GradientItem(start + i++, GradientEnum.g123));
        addGradient(new GradientItem(start + i, GradientEnum.g124));
    }

    /**
     * The first call builds the instance, which loads the enum gradients, the presets and the
     * stored custom gradients; later calls return the same object.
     */
    public static GradientManager getInstance() {
        if (instance == null) {
            instance = new GradientManager();
        }
        return instance;
    }

    /**
     * Returns a drawable for packs 1, 2 and the custom pack 1000; any other id, including 0, gives
     * 0.
     */
    public static int getPackDrawable(int packId) {
        if (packId == 1) {
            return R.drawable.gradient_pack_1;
        }
        if (packId == 2) {
            return R.drawable.gradient_pack_2;
        }
        if (packId == 1000) {
            return R.drawable.ic_custom_gradient_pack;
        }
        return 0;
    }

    /**
     * Accepts any id from 100001100 to 100001299, plus the custom range, whether or not an item is
     * registered for it.
     */
    public static boolean isGradientId(int id) {
        return (id >= 100001100 && id <= 100001299) || isCustomGradientId(id);
    }

    public static boolean isPackId(int packId) {
        return packId == 1 || packId == 2 || packId == 1000;
    }

    /**
     * Subtracting ids cannot overflow for ids in the ranges used here, all between 100001100 and
     * 102000000.
     */
    private static int compareDescending(StoreItem m1, StoreItem m2) {
        return m2.getId() - m1.getId();
    }

    private static int compareAscending(StoreItem m1, StoreItem m2) {
        return m1.getId() - m2.getId();
    }

    /**
     * An existing id is left as is, so the first registration wins and later duplicates are
     * dropped.
     */
    protected void addGradient(GradientItem gradient) {
        if (!gradients.containsKey(gradient.getId())) {
            gradients.put(gradient.getId(), gradient);
        }
    }

    protected void addCustomGradient(GradientItem gradient) {
        if (!customGradients.containsKey(gradient.getId())) {
            customGradients.put(gradient.getId(), gradient);
        }
    }

    /**
     * Returns pack 0 items, ids 100001100 through 100001149, sorted with the highest id first.
     */
    public Vector<StoreItem> getDefaultGradients() {
        Comparator<StoreItem> c = (s1, s2) -> compareDescending(s1, s2);
        Vector<StoreItem> result = new Vector<>();
        int[] ids = packRanges.get(0);
        if (ids != null) {
            for (int i = ids[0]; i <= ids[1]; i++) {
                result.add(gradients.get(i));
            }
            Collections.sort(result, c);
        }
        return result;
    }

    /**
     * Pack 1000 gives every custom gradient. Other known packs give their id range, and an unknown
     * pack gives an empty list. Results are sorted by ascending id.
     */
    public Vector<StoreItem> getGradientsByPack(int packId) {
        Comparator<StoreItem> c = (s1, s2) -> compareAscending(s1, s2);
        Vector<StoreItem> result = new Vector<>();

        if (packId == 1000) {
            result.addAll(customGradients.values());
        } else {
            int[] ids = packRanges.get(packId);
            if (ids != null) {
                for (int i = ids[0]; i <= ids[1]; i++) {
                    result.add(gradients.get(i));
                }
            }
        }

        Collections.sort(result, c);

        return result;
    }

    /**
     * Ids below 101000000 are matched against the ranges of packs 0 to 2, and the first hit wins.
     * Higher ids map to 1000 only inside the custom range, and everything else gives 0. Example:
     * 100001160 falls in 100001150..100001171 and gives pack 1, while 101000005 gives 1000.
     */
    public int getPackForId(int id) {
        if (id < 101000000) {
            for (int i = 0; i <= 2; i++) {
                int[] ids = packRanges.get(i);
                if (ids != null && id >= ids[0] && id <= ids[1]) {
                    return i;
                }
            }
        } else {
            if (isCustomGradientId(id)) {
                return 1000;
            }
        }
        return 0;
    }

    /**
     * Packs 1 and 2 are always listed, and the custom pack 1000 only once a custom gradient
     * exists; pack 0 is never included.
     */
    public Vector<Integer> getPackIds() {
        Vector<Integer> ids = new Vector<>();
        ids.add(1);
        ids.add(2);
        if (customGradients.size() > 0) {
            ids.add(1000);
        }
        return ids;
    }

    /**
     * The table is chosen by id alone: 101000000 and above reads the custom table, anything lower
     * reads the built-in one. An unknown id gives null.
     */
    public GradientItem getGradient(int id) {
        if (id >= 101000000) {
            return customGradients.get(id);
        } else {
            return gradients.get(id);
        }
    }

    /**
     * The order matters. Enum gradients take sequential ids from nextGradientId first, then the
     * presets use their fixed ids, then custom gradients load. Because addGradient keeps the first
     * item per id, an earlier entry wins any clash.
     */
    protected void initGradients() {
        for (GradientEnum gr : GradientEnum.values()) {
            // Only enum constants declared before g51 are taken, compared by ordinal, each with
            // the next sequential id.
            if (gr != null && gr.compareTo(GradientEnum.g51) < 0) {
                addGradient(new GradientItem(nextGradientId, gr));
                nextGradientId++;
            }
        }
        addPresetPack1();
        addPresetPack2();
        addPresetPack3();
        loadCustomGradients();
    }

    protected void loadCustomGradients() {

        Context context = Lib.getAppContext();
        // Uses this storage layout: Gradients_size holds the count, Gradients_ids holds a JSON
        // array of ids, and each gradient's JSON sits under "Gradient_" plus its id.
        SharedPreferences preferences = context.getSharedPreferences("CUSTOM_GRADIENTS", Context.MODE_PRIVATE);
        int size = preferences.getInt("Gradients_size", 0);

        preferences.getInt("Gradients_next_id", 101000000);
        if (size > 0) {
            try {
                JSONArray array = new JSONArray(preferences.getString("Gradients_ids", ""));
                // The loop runs to the stored count, not the array length. A JSONException from
                // any entry ends loading there; gradients already added stay and later ones are
                // skipped. The table key comes from CustomGradient's id, not from the array.
                for (int i = 0; i < size; i++) {
                    JSONObject jsonObject = new JSONObject(preferences.getString("Gradient_" + array.optString(i), ""));
                    CustomGradient gradient = new CustomGradient(jsonObject);
                    addCustomGradient(new GradientItem(gradient.getId(), gradient, 1000));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // custom gradients use ids from 101000000 up to 102000000
    public static boolean isCustomGradientId(int id) {
        return id >= 101000000 && id <= 102000000;
    }
}
