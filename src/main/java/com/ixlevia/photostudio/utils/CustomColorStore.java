/*
 * Keeps user colors and a parallel list of strip colors in memory and saves both as one JSON array
 * in private preferences. getColors loads the lists once, first moving any legacy per-slot entries
 * over. It must run before any write, because it is the only place that assigns the preferences
 * used by the save step. Each add, change or removal rewrites the whole array.
 */
package com.ixlevia.photostudio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.ConfigPreferences;
import app.core.Lib;

/**
 * Provides storage for user-defined colors.
 * <p>
 * A simple json storage which keeps up to 255 colors.
 * </p>
 */
public class CustomColorStore {
    /**
     * Assigned only in getColors; persistColors relies on it.
     */
    private static SharedPreferences prefs;
    /**
     * Index i of colors pairs with index i of stripColors; every add, set and remove touches both
     * lists.
     */
    public static ArrayList<Integer> colors = new ArrayList<>();
    public static ArrayList<Integer> stripColors = new ArrayList<>();

    /**
     * Returns a position of specified color in custom colors array, entering it to array
     * if not defined (and returns -1 as position).
     *
     * @param color color for look for.
     * @return position if color is already stored, -1 otherwise.
     */
    public static int findColorIndex(int color, int stripColor) {
        int pos = -1;
        for (int i = 0; i < getColorCount(); i++)
            if (colors.get(i) == color) {
                pos = i;
                break;
            }

        // A missing color is inserted at the front and saved, but -1 is still returned; the new
        // entry then sits at index 0.
        if (pos == -1) {
            putColor(-1, color, stripColor);
        }

        return pos;
    }

    public static void saveColor(int pos, int color, int stripColor) {
        putColor(pos, color, stripColor);
    }

    public static int getColor(int pos) {
        return colors.get(pos);
    }

    public static int getStripColor(int pos) {
        return stripColors.get(pos);
    }

    public static ArrayList<Integer> getColors() {
        // A non-empty list means loading already happened; an empty store goes back to preferences
        // on each call.
        if (!colors.isEmpty()) {
            return colors;
        }

        prefs = Lib.getAppContext().getSharedPreferences("CUSTOM_COLORS", Context.MODE_PRIVATE);

        // After a migration the lists already hold the legacy colors, so the JSON is not read.
        if (migrateLegacyColors()) {
            return colors;
        }

        String json = prefs.getString("CUSTOM_COLORS", "");

        if (!json.isEmpty()) {
            try {
                JSONArray jsonArray = new JSONArray(json);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    int colorValue = jsonObject.getInt("COLOR");
                    int colorStripValue = jsonObject.getInt("COLOR_STRIP");

                    colors.add(colorValue);
                    stripColors.add(colorStripValue);
                }

            } catch (JSONException e) {
                // A malformed entry stops the loop and keeps the colors read before it.
                e.printStackTrace();
            }
        }

        return colors;
    }

    private static int getColorCount() {
        int count = colors.size();

        // Caps searching and saving at 255 entries: with 256 colors the last one is neither
        // searched nor written.
        if (count > 255) {
            count = 255;
        }

        return count;
    }

    /**
     * Moves colors from old storage (app.config.ConfigPreferences) to compact json storage
     * Must be executed only once
     */
    private static boolean migrateLegacyColors() {
        ConfigPreferences pref = Lib.getMessenger();
        // The value "1" means the move already ran, and returning false sends getColors on to the
        // JSON.
        boolean needMigration = pref.getString("DROPPER_SLOT_COLOR", "0").equals("1");

        if (needMigration) {
            return false;
        }

        for(int i = 0; i < 255; i++) {
            String c = pref.getString("DROPPER_SLOT_COLOR_" + i, "0");

            // Each found slot is inserted at the front, so slots 0 and 5 end up in the order 5, 0.
            if (!TextUtils.isEmpty(c) && !"0".equals(c)) {
                String cs = pref.getString("DROPPER_SLOT_STRIP_COLOR_" + i, "0");

                if (!TextUtils.isEmpty(cs) && !"0".equals(cs)) {
                    stripColors.add(0, Integer.parseInt(cs));
                } else {
                    stripColors.add(0, 0);
                }

                colors.add(0, Integer.parseInt(c));
            }
        }

        // Old keys are removed only when something was moved; the flag is set either way, so the
        // scan runs once.
        if (!colors.isEmpty()) {
            persistColors();

            for (int i = 0; i < 255; i++) {
                pref.remove("DROPPER_SLOT_COLOR_" + i);
                pref.remove("DROPPER_SLOT_STRIP_COLOR_" + i);
            }
        }

        pref.putString("DROPPER_SLOT_COLOR", "1");

        return true;
    }

    public static void removeColor(int position) {
        // Out-of-range positions are ignored and nothing is saved.
        if (position >= 0 && position < colors.size()) {
            colors.remove(position);
            stripColors.remove(position);

            persistColors();
        }
    }

    private static void persistColors() {
        SharedPreferences.Editor ed = prefs.edit();

        JSONArray jsonArray = new JSONArray();

        try {
            for (int i = 0; i < getColorCount(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("COLOR", colors.get(i));
                jsonObject.put("COLOR_STRIP", stripColors.get(i));

                jsonArray.put(jsonObject);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ed.putString("CUSTOM_COLORS", jsonArray.toString());
        ed.apply();
    }

    private static void putColor(int pos, int color, int stripColor) {
        // -1 prepends a new color; any other value replaces the existing entry at that position.
        if (pos == -1) {
            colors.add(0, color);
            stripColors.add(0, stripColor);
        } else {
            colors.set(pos, color);
            stripColors.set(pos, stripColor);
        }

        persistColors();
    }
}
