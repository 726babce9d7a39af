/*
 * Gson adapter that writes a Uri as its string form and parses it back with Uri.parse, mapping
 * null to JSON null and back in both directions.
 */
package com.ixlevia.photostudio.utils;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UriDeSerializer implements JsonDeserializer<Uri>, JsonSerializer<Uri> {

    @Override
    public Uri deserialize(JsonElement json, Type type,
                                   JsonDeserializationContext context) throws JsonParseException {
        // A JSON object or array here makes getAsString throw.
        return json == JsonNull.INSTANCE ? null : Uri.parse(json.getAsString());
    }

    @Override
    public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
        return src != null ? new JsonPrimitive(src.toString()) : JsonNull.INSTANCE;
    }

}
