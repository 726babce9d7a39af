/*
 * Holds a poster's watermark style (logo, font, optional text with its alpha and color, scale,
 * optional animation and layer index) and moves it through Android parcels, Gson JSON via the
 * nested SD adapter, and in-memory copies. The primary constructor takes only the style fields.
 * The secondary constructor also sets sortIndex and uuid, which otherwise start at 0 and a random
 * UUID. Equality, hashing and toString cover only the primary-constructor fields, so two instances
 * with different uuid or sortIndex still compare equal.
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
import com.ixlevia.posters.ui.animation.Animation
import java.lang.reflect.Type
import java.util.UUID

class StyleWatermark(
    @SerializedName("id")
    var styleId: Int,

    @SerializedName("logo")
    var logo: String,
    @SerializedName("font")
    var fontName: String,

    @SerializedName("text")
    var text: String?,

    @SerializedName("textAlpha")
    var textAlpha: Int?,

    @SerializedName("textColor")
    var textColor: Int?,

    @SerializedName("scale")
    var scale: Float,

    @SerializedName("animation")
    var animation: Animation?,

    @SerializedName("layerIndex")
    override var layerIndex: Int,


    ) : StyleItem {

    /**
     * Not a constructor parameter, so it is not part of equals, hashCode, toString or the JSON
     * form; only the parcel and copy() carry it.
     */
    var sortIndex = 0
    /**
     * Each new instance gets a random id; the secondary constructor, the Parcel constructor and
     * SD.deserialize overwrite it after construction.
     */
    override var uuid: UUID = UUID.randomUUID()
    /**
     * Fixed to true for every watermark; nothing in this class changes it.
     */
    override val isVisible = true

    constructor(
        styleId: Int,
        logo: String,
        fontName: String,
        text: String?,
        textAlpha: Int?,
        textColor: Int?,
        scale: Float,
        animation: Animation?,
        sortIndex: Int,
        layerIndex: Int,
        uuid: UUID
    ) : this(styleId, logo, fontName, text, textAlpha, textColor, scale, animation, layerIndex) {
        // Assigned after delegation because the primary constructor has already set the defaults 0
        // and a random UUID.
        this.sortIndex = sortIndex
        this.uuid = uuid
    }

    // Copy that keeps sort index and uuid
    fun copy(): StyleWatermark {
        // The animation reference is passed as is, so the copy and the original share the same
        // Animation object.
        return StyleWatermark(styleId, logo, fontName, text, textAlpha, textColor, scale, animation, sortIndex, layerIndex, uuid)
    }

    /**
     * Write order is the contract for the Parcel constructor below: the nine primary fields, then
     * sortIndex, then uuid. A new field must go in at the same position on both sides.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(styleId)
        dest.writeString(logo)
        dest.writeString(fontName)
        // writeValue tags each value with its type, so a null text, textAlpha or textColor
        // survives the round trip as null.
        dest.writeValue(text)
        dest.writeValue(textAlpha)
        dest.writeValue(textColor)
        dest.writeFloat(scale)
        dest.writeParcelable(animation, flags)
        dest.writeValue(layerIndex)
        dest.writeInt(sortIndex)
        dest.writeSerializable(uuid)
    }

    /**
     * Reads in the same order as writeToParcel; arguments are evaluated left to right, so they
     * consume the nine primary fields before the body reads the last two.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readValue(Int::class.java.classLoader) as String?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readFloat(),

        parcel.readParcelable(Animation::class.java.classLoader),
        parcel.readValue(Int::class.java.classLoader) as Int,
    ) {
        sortIndex = parcel.readInt()
        uuid = parcel.readSerializable() as UUID
    }

    /**
     * Compares only the nine primary fields and ignores sortIndex and uuid, so items that differ
     * only in placement or identity are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StyleWatermark) return false

        if (styleId != other.styleId) return false
        if (logo != other.logo) return false
        if (fontName != other.fontName) return false
        if (text != other.text) return false
        if (textAlpha != other.textAlpha) return false
        if (textColor != other.textColor) return false
        if (scale != other.scale) return false
        if (animation != other.animation) return false
        if (layerIndex != other.layerIndex) return false

        return true
    }

    /**
     * Combines the same nine fields as equals with the multiply-by-31 scheme, nulls hashing to 0,
     * so equal items hash alike.
     */
    override fun hashCode(): Int {
        var result = styleId
        result = 31 * result + logo.hashCode()
        result = 31 * result + fontName.hashCode()
        result = 31 * result + (text?.hashCode() ?: 0)
        result = 31 * result + (textAlpha?.hashCode() ?: 0)
        result = 31 * result + (textColor?.hashCode() ?: 0)
        result = 31 * result + scale.hashCode()
        result = 31 * result + (animation?.hashCode() ?: 0)
        result = 31 * result + layerIndex
        return result
    }

    /**
     * Leaves out sortIndex and uuid, like equals.
     */
    override fun toString(): String {
        return "StyleWatermark(" +
                "id=$styleId, " +
                "logo=$logo, " +
                "fontName=$fontName, " +
                "text=$text, " +
                "textAlpha=$textAlpha, " +
                "textColor=$textColor" +
                ", scale=$scale, " +
                "animation=$animation, " +
                "layerIndex=$layerIndex" +
                ")"
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<StyleWatermark> = object : Parcelable.Creator<StyleWatermark> {
            override fun createFromParcel(source: Parcel): StyleWatermark {
                return StyleWatermark(source)
            }

            override fun newArray(size: Int): Array<StyleWatermark?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Gson adapter for the JSON form; Gson uses it only when it is registered for
         * StyleWatermark.
         */
        class SD : JsonDeserializer<StyleWatermark>, JsonSerializer<StyleWatermark> {
            override fun deserialize(
                json: JsonElement,
                typeOfT: Type,
                context: JsonDeserializationContext
            ): StyleWatermark {
                val jsonObject = json.asJsonObject
                // Animation is delegated to the context, so whatever Gson has for Animation
                // decodes it; a missing key leaves the watermark without animation.
                val animation = if (jsonObject.has("animation")) context.deserialize<Animation>(
                    jsonObject["animation"],
                    Animation::class.java
                ) else null
                // A missing or empty uuid gets a fresh random one
                val uuid = if (jsonObject.has("uuid")) {
                    // A non-empty value that is not a valid UUID string makes UUID.fromString
                    // throw IllegalArgumentException, which aborts the whole deserialization.
                    if (jsonObject["uuid"].asString.isNotEmpty()) UUID.fromString(jsonObject["uuid"].asString) else UUID.randomUUID()
                } else {
                    UUID.randomUUID()
                }

                // Missing keys fall back to defaults: id 1, empty logo and font, scale 1f and
                // layerIndex Int.MAX_VALUE, while text, textAlpha and textColor stay null. For
                // example, an object holding only logo yields styleId 1, scale 1.0 and layerIndex
                // 2147483647.
                return StyleWatermark(
                    styleId = jsonObject["id"]?.asInt ?: 1,
                    logo = jsonObject["logo"]?.asString ?: "",
                    fontName = jsonObject["font"]?.asString ?: "",
                    text = jsonObject["text"]?.asString,
                    textAlpha = jsonObject["textAlpha"]?.asInt,
                    textColor = jsonObject["textColor"]?.asInt,
                    scale = jsonObject["scale"]?.asFloat ?: 1f,
                    animation = animation,
                    layerIndex = jsonObject["layerIndex"]?.asInt ?: Int.MAX_VALUE,
                ).apply { this.uuid = uuid }
            }

            override fun serialize(
                src: StyleWatermark,
                typeOfSrc: Type,
                context: JsonSerializationContext
            ): JsonElement {
                val jsonObject = JsonObject()
                // Writes the keys the deserializer reads; sortIndex and uuid are not written, so
                // reading this output back gives a fresh random uuid and sortIndex 0.
                jsonObject.addProperty("id", src.styleId)
                jsonObject.addProperty("logo", src.logo)
                jsonObject.addProperty("font", src.fontName)
                jsonObject.addProperty("text", src.text)
                jsonObject.addProperty("textAlpha", src.textAlpha)
                jsonObject.addProperty("textColor", src.textColor)
                jsonObject.addProperty("scale", src.scale)
                // Written only when present, matching the has check on the read side.
                if (src.animation != null) {
                    jsonObject.add("animation", context.serialize(src.animation))
                }
                jsonObject.addProperty("layerIndex", src.layerIndex)
                return jsonObject
            }
        }
    }
}
