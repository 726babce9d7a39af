/*
 * Holds a text template, one TextCookie tagged with the template id, built through Builder, plus
 * helpers for multi-color text. applyColorType gives each character of a TextEditorComponent a
 * color from a list according to a MultiColorType, and MultiColorTypeAdapter stores that type in
 * Gson JSON as an object with a single mcName field. Without setCookie the builder's default new
 * TextCookie is used.
 */
package com.ixlevia.photostudio.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.ixlevia.photostudio.data.MultiTextCookie;
import com.ixlevia.photostudio.data.TextCookie;
import com.ixlevia.photostudio.visual.components.TextEditorComponent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Random;

public class TextEditorMagicTemplate {
    private TextCookie cookie;
    private int templateId;

    /**
     * The template id is written into the cookie, which is the builder's own object, so the
     * builder's cookie changes too.
     */
    public TextEditorMagicTemplate(Builder builder) {
        templateId = builder.templateId;
        MultiColorType colorType = builder.colorType;
        cookie = builder.cookie;
        cookie.setId(templateId);
    }

    public static void applyColorType(TextEditorComponent textComponent, ArrayList<Integer> colors, MultiColorType colorType) {
        // An empty color list leaves the component untouched, and NONE returns before any color
        // map is set.
        if (!colors.isEmpty()) {
            LinkedHashMap<Integer, Integer> colorMap = new LinkedHashMap<>();
            Random random = new Random(System.currentTimeMillis());
            switch (colorType) {
                case NONE:
                    return;
                case LEFT_TO_RIGHT:
                    // Shuffles the caller's list in place, then splits the text into equal bands:
                    // for 6 characters and 3 colors, progress i/6 maps characters 0-1 to color 0,
                    // 2-3 to color 1 and 4-5 to color 2; progress stays below 1 so the index is in
                    // range.
                    Collections.shuffle(colors);
                    for (int i = 0; i < textComponent.getText().length(); i++) {
                        float progress = (float) i / textComponent.getText().length();
                        colorMap.put(i, colors.get((int) (progress * colors.size())));
                    }
                    break;
                case RANDOM:
                    // Each character draws independently from a generator seeded with the current
                    // time.
                    for (int i = 0; i < textComponent.getText().length(); i++) {
                        colorMap.put(i, colors.get(random.nextInt(colors.size())));
                    }
                    break;
                case POPULARITY:
                    // Cycles through the list: 5 characters and 2 colors give 0, 1, 0, 1, 0.
                    for (int i = 0; i < textComponent.getText().length(); i++) {
                        colorMap.put(i, colors.get(i % colors.size()));
                    }
                    break;
            }
            textComponent.setColorMap(colorMap);
        }
    }

    public TextCookie getCookie() {
        return cookie;
    }

    /**
     * Returns the cookie's font id.
     */
    public int getTextId() {
        return cookie.getFontId();
    }

    public int getTemplateId() {
        return templateId;
    }

    public static class Builder {
        private int templateId;
        private MultiColorType colorType = MultiColorType.NONE;
        private TextCookie cookie = new TextCookie();

        public TextEditorMagicTemplate build() {
            return new TextEditorMagicTemplate(this);
        }

        public Builder setTemplateId(int templateId) {
            this.templateId = templateId;
            return this;
        }

        /**
         * Copies the text cookie out of the multi-text cookie (a template holds one text).
         */
        public Builder setCookie(MultiTextCookie cookie) {
            // The multi-text cookie must hold at least one text cookie; get(0) throws on an empty
            // list.
            this.cookie = new TextCookie(cookie.getTextCookies().get(0));
            return this;
        }
    }

    public static class MultiColorTypeAdapter<T> extends TypeAdapter<T> {
        @Override
        public T read(JsonReader in) throws IOException {
            MultiColorType mcType = MultiColorType.NONE;
            in.beginObject();

            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                in.endObject();
                return (T) mcType;
            } else {
                while (in.hasNext()) {
                    if ("mcName".equals(in.nextName())) {
                        String mcName = in.nextString();
                        for (MultiColorType type : MultiColorType.values()) {
                            if (mcName.equals(type.name())) {
                                mcType = type;
                                break;
                            }
                        }
                    }
                }
            }

            in.endObject();
            return (T) mcType;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject().name("mcName").value(((MultiColorType) value).name()).endObject();
        }
    }

    public enum MultiColorType {
        NONE, LEFT_TO_RIGHT, RANDOM, POPULARITY
    }
}
