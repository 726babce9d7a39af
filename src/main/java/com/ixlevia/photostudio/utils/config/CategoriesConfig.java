/*
 * Reads a category list and a version number out of the config JSON.
 */
package com.ixlevia.photostudio.utils.config;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.reflect.TypeToken;
import texture.Category;

public class CategoriesConfig extends JsonConfig {
    CategoriesConfig(Gson gson, JsonObject json) {
        super(gson, json);
    }

    public List<Category> getCategories() {
        // Never returns null: a missing list gives a new empty list.
        List<Category> categories = getList("categories", new TypeToken<List<Category>>() {});
        return categories = categories == null ? new ArrayList<>() : categories;
    }

    public int getVersion() {
        // -1 is returned when the version key is absent.
        return getInt("version", -1);
    }
}
