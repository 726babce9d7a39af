/*
 * Gson adapter that stores an enum as a one-field JSON object, such as {"kind":"BOLD"} when the
 * field name is kind. It reads the object back by matching the field's value to a constant name.
 */
package com.ixlevia.photostudio.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.EnumSet;

public class EnumTypeAdapter<T extends Enum<T>> extends TypeAdapter<T> {
    private Class<T> enumClass;
    private T defaultValue;
    private String fieldName;

    /**
     * Need to pass clazz here, because class is instance of Enum interface
     * implemented by T. Because of type erasure, we can't perform operations
     * like T.class or T.values() without loosing type information.
     */
    public EnumTypeAdapter(Class<T> clazz, String mFieldName,T defaultVal) {
        enumClass = clazz;
        fieldName = mFieldName;
        defaultValue = defaultVal;
    }

    @Override
    public T read(JsonReader in) throws IOException {
        // JSON null, a missing field or a name that matches no constant all yield defaultValue.
        T result=defaultValue;
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
        } else {
            in.beginObject();
            while (in.hasNext()) {
                // Other fields are skipped; if the field repeats, the last value that matches a
                // constant wins.
                if (fieldName.equals(in.nextName())) {
                    String value = in.nextString();
                    for (T enumc : EnumSet.allOf(enumClass)) {
                        // Matching is exact and case-sensitive against Enum.name().
                        if (value.equals(enumc.name())){
                            result=enumc;
                            break;
                        }
                    }
                } else {
                    in.skipValue();
                }
            }
            in.endObject();
        }
        return result;
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        if (value != null) {
            out.beginObject().name(fieldName).value(value.name()).endObject();
        } else {
            // A null value is written as JSON null, which read turns into defaultValue.
            out.nullValue();
        }
    }
};
