/*
 * Typed view of tags config data, reading the "tags" array as a list of FontItem.
 */
package com.ixlevia.photostudio.utils.config;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import app.texture.FontItem;

import java.util.List;

public class TagsConfigValues extends JsonConfig {
    TagsConfigValues(final Gson gson, final JsonObject json) {
        super(gson, json);
    }

    List<FontItem> getTags() {
        // The anonymous TypeToken subclass keeps the generic element type.
        return getList("tags", new TypeToken<List<FontItem>>() {});
    }
}
