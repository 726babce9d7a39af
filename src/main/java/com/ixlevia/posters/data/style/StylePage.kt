/*
 * Models one page of a style: its id, an optional background and watermark, lists of files and
 * texts, and a width and height. It converts the page to and from an Android Parcel and Gson JSON.
 * The Parcel path writes fields in a fixed order that the Parcel constructor reads back, starting
 * from the id-only constructor's blank page. The SD adapter omits null parts when writing and
 * substitutes null or empty lists for absent keys when reading. equals compares all seven
 * constructor properties.
 */
package com.ixlevia.posters.data.style

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.ixlevia.posters.utils.KParcelable
import java.lang.reflect.Type

/**
 * This data class describes a page of the style
 */
data class StylePage(
    @SerializedName("id")
    val id: Int,
    @SerializedName("background")
    var background: StyleBackground?,
    @SerializedName("files")
    var files: MutableList<StyleFile>,
    @SerializedName("watermark")
    var watermark: StyleWatermark?,
    @SerializedName("strings")
    var strings: MutableList<StyleText>?,
    @SerializedName("width")
    var width: Int = 0,
    @SerializedName("height")
    var height: Int = 0
) : KParcelable {

    /**
     * Starting point for a blank page: no background or watermark, empty mutable lists, and width
     * and height left at 0.
     */
    constructor(id: Int) : this(
        id,
        background = null,
        files = mutableListOf(),
        watermark = null,
        strings = mutableListOf()
    )

    override fun describeContents(): Int {
        return super.describeContents()
    }

    /**
     * The write order is id, files, strings, background, watermark, width, height, and the Parcel
     * constructor must read in that same order. background and watermark may be null, which
     * writeParcelable records so they read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeList(files)
        parcel.writeList(strings)
        parcel.writeParcelable(background, flags)
        parcel.writeParcelable(watermark, flags)
        parcel.writeInt(width)
        parcel.writeInt(height)
    }

    /**
     * id is read first, as the argument to the id-only constructor, before the body reads the
     * rest. Fresh lists are assigned before each readList so it has a non-null target to fill. A
     * strings list written as null has no elements to read, so it comes back empty rather than
     * null.
     */
    constructor(src: Parcel) : this(src.readInt()) {
        files = mutableListOf()
        src.readList(files, StyleFile::class.java.classLoader)
        strings = mutableListOf()
        src.readList(strings!!, StyleText::class.java.classLoader)
        background = src.readParcelable(StyleBackground::class.java.classLoader)
        watermark = src.readParcelable(StyleWatermark::class.java.classLoader)
        width = src.readInt()
        height = src.readInt()
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<StylePage> = object : Parcelable.Creator<StylePage> {
            override fun createFromParcel(source: Parcel): StylePage {
                return StylePage(source)
            }

            override fun newArray(size: Int): Array<StylePage?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Gson serializer and deserializer for a page; missing lists become empty ones.
         */
        class SD : JsonDeserializer<StylePage>, JsonSerializer<StylePage> {
            override fun deserialize(
                element: JsonElement,
                type: Type,
                ctx: JsonDeserializationContext
            ): StylePage {
                val pageObject = element.asJsonObject
                // Only id has no fallback: if its key is absent, pageObject["id"] is null and
                // reading asInt throws. width and height default to 0.
                return StylePage(
                    background = if (!pageObject.has("background")) {
                        null
                    } else {
                        // background and watermark go to whatever adapter this Gson instance has
                        // for their types; an absent key gives null.
                        ctx.deserialize(
                            pageObject["background"],
                            StyleBackground::class.java
                        )
                    },
                    watermark = if (pageObject.has("watermark")) {
                        ctx.deserialize(
                            pageObject["watermark"],
                            StyleWatermark::class.java
                        )
                    } else null,
                    files = if (!pageObject.has("files")) {
                        mutableListOf()
                    } else {
                        // The list is read with a TypeToken for List, for which Gson builds an
                        // ArrayList by default, so the result works as the MutableList the
                        // constructor expects.
                        ctx.deserialize<MutableList<StyleFile>>(
                            pageObject["files"],
                            object : TypeToken<List<StyleFile>>() {}.type
                        )
                    },
                    strings = if (!pageObject.has("strings")) {
                        mutableListOf()
                    } else {
                        ctx.deserialize<MutableList<StyleText>>(
                            pageObject["strings"],
                            object : TypeToken<List<StyleText>>() {}.type
                        )
                    },
                    id = pageObject["id"].asInt,
                    width = pageObject["width"]?.asInt ?: 0,
                    height = pageObject["height"]?.asInt ?: 0
                )
            }

            /**
             * Writes only what is set: background, watermark and strings are skipped when null,
             * while files, id, width and height are always written. Because deserialize turns a
             * missing strings key into an empty list, a null strings list comes back empty after a
             * round trip.
             */
            override fun serialize(
                src: StylePage,
                typeOfSrc: Type,
                context: JsonSerializationContext
            ): JsonElement {
                val pageObject = JsonObject()
                if (src.background != null) {
                    pageObject.add(
                        "background",
                        context.serialize(
                            src.background,
                            StyleBackground::class.java
                        )
                    )
                }
                if (src.watermark != null) {
                    pageObject.add(
                        "watermark",
                        context.serialize(
                            src.watermark,
                            StyleWatermark::class.java
                        )
                    )
                }
                if (src.strings != null) {
                    pageObject.add(
                        "strings",
                        context.serialize(
                            src.strings,
                            object : TypeToken<List<StyleText>>() {}.type
                        )
                    )
                }
                pageObject.add(
                    "files",
                    context.serialize(
                        src.files,
                        object : TypeToken<List<StyleFile>>() {}.type
                    )
                )
                pageObject.addProperty("id", src.id)
                pageObject.addProperty("width", src.width)
                pageObject.addProperty("height", src.height)
                return pageObject
            }
        }
    }

    /**
     * Compares the same seven properties a data class would, and hashCode stays the generated one
     * over those properties, so the two remain consistent. StyleBackground equality leaves out
     * orderIndex and uuid, so two pages whose backgrounds differ only in those compare equal.
     */
    @Suppress("EqualsOrHashCode")
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is StylePage) {
            return false
        }
        if (id != other.id) {
            return false
        }
        if (background != other.background) {
            return false
        }
        if (files != other.files) {
            return false
        }
        if (watermark != other.watermark) {
            return false
        }
        if (strings != other.strings) {
            return false
        }
        if (width != other.width) {
            return false
        }
        return height == other.height
    }
}
