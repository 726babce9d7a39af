/*
 * Wraps the packs config JSON, exposes its pack list and what's-new ids, and merges a newer
 * downloaded config into itself key by key. New values win, but for array keys the old entries
 * that the new array does not replace are kept after the new ones; categories is always taken
 * whole.
 */
package com.ixlevia.photostudio.utils.config;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixlevia.photostudio.data.BasePackage;
import com.ixlevia.photostudio.data.PSPackage;

import app.core.Lib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.google.gson.reflect.TypeToken;

public class PacksConfig extends JsonConfig {
    PacksConfig(Gson gson, JsonObject json) {
        super(gson, json);
    }

    List<BasePackage<?>> getPacks() {
        // Elements are built as PSPackage by the Gson the loader registered; the raw list type
        // lets them come back as BasePackage<?>. Never null.
        List configPacks = getList("packs", new TypeToken<List<PSPackage>>() {});
        configPacks = configPacks == null ? new ArrayList<>() : configPacks;
        return configPacks;
    }

    List<Integer> getWhatsNewIds() {
        // Gives an empty list instead of null when whats_new is missing.
        List<Integer> ids = getIntList("whats_new");
        ids = ids == null ? new ArrayList<>() : ids;
        return ids;
    }

    @Override
    public void mergeFrom(JsonConfig otherConfig) {
        // Each incoming key either replaces the old value, or, when the old value is an array, is
        // combined with it as below; the key's cache entry is then dropped so no stale value
        // outlives the merge.
        for (Map.Entry<String, JsonElement> entry : otherConfig.json.entrySet()) {
            String key = entry.getKey();
            JsonElement newValue = entry.getValue();

            JsonElement oldValue = json.get(key);

            if (Lib.isThemeCheckEnabled()) System.out.println("merge " + key + " S oldValue: " + oldValue + "; newValue: " + newValue);
            // Example for a plain array: old [1,2,3] and new [3,4] give [3,4,1,2], because the old
            // 3 equals a new element and is removed.
            if (!"categories".equals(key) && oldValue != null && oldValue.isJsonArray()) {
                JsonArray list = oldValue.getAsJsonArray();
                JsonArray jsonArray = newValue.getAsJsonArray();
                newValue = jsonArray;
                Iterator<JsonElement> iterator = list.iterator();

                // Packs are matched by their sku string rather than the whole object, so a changed
                // pack with the same sku replaces the old one.
                if ("packs".equals(key)) {
                    // old packs without sku or with an sku present in the new array are dropped
                    while (iterator.hasNext()) {
                        JsonObject object = iterator.next().getAsJsonObject();
                        if (!object.has("sku")) {
                            iterator.remove();
                            continue;
                        }

                        String sku = object.get("sku").getAsString();

                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject configObject = jsonArray.get(i).getAsJsonObject();
                            if (!configObject.has("sku")) {
                                continue;
                            }
                            String configSku = configObject.get("sku").getAsString();
                            if (sku.equals(configSku)) {
                                iterator.remove();
                                break;
                            }
                        }
                    }
                } else {
                    // Other arrays drop any old entry that equals an element of the new array.
                    while (iterator.hasNext()) {
                        if (jsonArray.contains(iterator.next())) {
                            iterator.remove();
                        }
                    }
                }

                // the remaining old entries follow the new ones
                jsonArray.addAll(list);
            }
            // The stored array is the incoming config's own array, now holding both new and
            // surviving old entries.
            json.add(key, newValue);
            cache.remove(key);
        }
    }
}
