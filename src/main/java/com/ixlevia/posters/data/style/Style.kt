package com.ixlevia.posters.data.style

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/**
 * A whole style as a pack describes it: the id its media keys are looked up by, and its pages.
 */
class Style(
    val originalId: Int,
    val pages: MutableList<StylePage>
) {
    companion object {
        /**
         * Gson serializer and deserializer; a missing "pages" gives an empty list, a missing
         * "originalId" gives 0.
         */
        class SD : JsonDeserializer<Style>, JsonSerializer<Style> {
            override fun deserialize(element: JsonElement, type: Type, ctx: JsonDeserializationContext): Style {
                val styleObject = element.asJsonObject
                val pages = mutableListOf<StylePage>()
                styleObject.getAsJsonArray("pages")?.forEach {
                    pages.add(ctx.deserialize(it, StylePage::class.java))
                }
                return Style(styleObject["originalId"]?.asInt ?: 0, pages)
            }

            override fun serialize(src: Style, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
                val styleObject = JsonObject()
                styleObject.addProperty("originalId", src.originalId)
                val pages = JsonArray()
                src.pages.forEach { pages.add(context.serialize(it, StylePage::class.java)) }
                styleObject.add("pages", pages)
                return styleObject
            }
        }
    }
}
