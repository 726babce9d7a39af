/*
 * Holds a style page's background settings and moves them three ways: to and from an Android
 * Parcel through writeToParcel and the Parcel constructor, from Gson JSON through SD, and in
 * memory through copy(). The primary constructor holds the sixteen serialized fields, while
 * orderIndex and uuid live in the class body. For that reason the internal constructor, the Parcel
 * constructor and SD each set those two after construction. The Parcel write order and the Parcel
 * constructor's read order must match field for field.
 */
package com.ixlevia.posters.data.style

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.lang.reflect.Type
import java.util.UUID

data class StyleBackground(
    @SerializedName("color")
    var color: Int,
    @SerializedName("textureId")
    var textureId: Int,
    @SerializedName("path")
    var path: String,
    @SerializedName("simpleStyleId")
    val simpleStyleId: Int,
    @SerializedName("x1")
    val x1: Float,
    @SerializedName("y1")
    val y1: Float,
    @SerializedName("x2")
    val x2: Float,
    @SerializedName("y2")
    val y2: Float,
    @SerializedName("scale")
    val scale: Float,
    @SerializedName("shaderScale")
    val shaderScale: Float,
    @SerializedName("shaderOffsetX")
    val shaderOffsetX: Float,
    @SerializedName("shaderOffsetY")
    val shaderOffsetY: Float,
    @SerializedName("pageWidth")
    val pageWidth: Int,
    @SerializedName("layerIndex")
    override var layerIndex: Int,
    @SerializedName("videoStart")
    var videoStart: Long,
    @SerializedName("videoEnd")
    var videoEnd: Long
) : StyleItem {
    /**
     * Backgrounds always report visible, and no field changes this.
     */
    override val isVisible = true
    /**
     * Starts at 0 and sits outside the primary constructor, so data-class equals, hashCode,
     * toString and the generated copy with arguments ignore it. Loading through SD leaves it at 0.
     */
    var orderIndex: Int = 0
    /**
     * Each construction draws a fresh random uuid unless a later step overwrites it. Like
     * orderIndex, it takes no part in data-class equality.
     */
    override var uuid: UUID = UUID.randomUUID()

    /**
     * Builds an exact duplicate, including the body properties. It delegates the sixteen primary
     * fields, then replaces the default orderIndex of 0 and the random uuid with the given values.
     */
    internal constructor(
        color: Int,
        textureId: Int,
        path: String,
        simpleStyleId: Int,
        x1: Float,
        y1: Float,
        x2: Float,
        y2: Float,
        scale: Float,
        shaderScale: Float,
        shaderOffsetX: Float,
        shaderOffsetY: Float,
        pageWidth: Int,
        layerIndex: Int,
        videoStart: Long,
        videoEnd: Long,
        orderIndex: Int,
        uuid: UUID
    ) : this(
        color,
        textureId,
        path,
        simpleStyleId,
        x1,
        y1,
        x2,
        y2,
        scale,
        shaderScale,
        shaderOffsetX,
        shaderOffsetY,
        pageWidth,
        layerIndex,
        videoStart,
        videoEnd
    ) {
        this.orderIndex = orderIndex
        this.uuid = uuid
    }

    /**
     * Reads in exactly the order writeToParcel writes: the sixteen primary values as constructor
     * arguments, then orderIndex and uuid in the body. readString()!! relies on path being
     * non-null, which its type guarantees when it is written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readLong()
    ) {
        orderIndex = parcel.readInt()
        // uuid was written with writeSerializable, so it comes back as a Serializable and must be
        // cast.
        uuid = parcel.readSerializable() as UUID
    }

    /**
     * The generated data-class copy with arguments goes through the primary constructor, so it
     * resets orderIndex to 0 and draws a new uuid. This copy keeps both, so the duplicate has the
     * same identity.
     */
    fun copy() = StyleBackground(
        color,
        textureId,
        path,
        simpleStyleId,
        x1,
        y1,
        x2,
        y2,
        scale,
        shaderScale,
        shaderOffsetX,
        shaderOffsetY,
        pageWidth,
        layerIndex,
        videoStart,
        videoEnd,
        orderIndex,
        uuid
    )

    override fun describeContents(): Int {
        return super.describeContents()
    }

    /**
     * This order is the wire format. Adding or reordering a field needs the same change in the
     * Parcel constructor, or every later value lands in the wrong slot.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(color)
        dest.writeInt(textureId)
        dest.writeString(path)
        dest.writeInt(simpleStyleId)
        dest.writeFloat(x1)
        dest.writeFloat(y1)
        dest.writeFloat(x2)
        dest.writeFloat(y2)
        dest.writeFloat(scale)
        dest.writeFloat(shaderScale)
        dest.writeFloat(shaderOffsetX)
        dest.writeFloat(shaderOffsetY)
        dest.writeInt(pageWidth)
        dest.writeInt(layerIndex)
        dest.writeLong(videoStart)
        dest.writeLong(videoEnd)
        dest.writeInt(orderIndex)
        dest.writeSerializable(uuid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StyleBackground> = object : Parcelable.Creator<StyleBackground> {
            override fun createFromParcel(parcel: Parcel): StyleBackground {
                return StyleBackground(parcel)
            }

            override fun newArray(size: Int): Array<StyleBackground?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Gson deserializer that falls back to default values for missing fields
         * and generates a new uuid when none is stored.
         */
        class SD : JsonDeserializer<StyleBackground> {
            override fun deserialize(
                json: JsonElement,
                typeOfT: Type,
                context: JsonDeserializationContext
            ): StyleBackground {
                val obj = json.asJsonObject
                // A missing uuid key or an empty string both give a fresh random uuid. Any other
                // string goes through UUID.fromString, which throws IllegalArgumentException if
                // the text is not a valid UUID.
                val uuid = if (obj.has("uuid")) {
                    if (obj["uuid"].asString.isNotEmpty()) {
                        UUID.fromString(obj["uuid"].asString)
                    } else {
                        UUID.randomUUID()
                    }
                } else {
                    UUID.randomUUID()
                }

                // Each field falls back only when its key is absent. color becomes white,
                // textureId becomes -1, path becomes an empty string, and scale, shaderScale and
                // layerIndex become 1; everything else becomes zero. For example, {"color": 5}
                // gives color 5, textureId -1 and scale 1. orderIndex is never read from JSON.
                val background = StyleBackground(
                    obj["color"]?.asInt ?: Color.WHITE,
                    obj["textureId"]?.asInt ?: -1,
                    obj["path"]?.asString ?: "",
                    obj["simpleStyleId"]?.asInt ?: 0,
                    obj["x1"]?.asFloat ?: 0f,
                    obj["y1"]?.asFloat ?: 0f,
                    obj["x2"]?.asFloat ?: 0f,
                    obj["y2"]?.asFloat ?: 0f,
                    obj["scale"]?.asFloat ?: 1f,
                    obj["shaderScale"]?.asFloat ?: 1f,
                    obj["shaderOffsetX"]?.asFloat ?: 0f,
                    obj["shaderOffsetY"]?.asFloat ?: 0f,
                    obj["pageWidth"]?.asInt ?: 0,
                    obj["layerIndex"]?.asInt ?: 1,
                    obj["videoStart"]?.asLong ?: 0L,
                    obj["videoEnd"]?.asLong ?: 0L
                )
                // uuid is not a primary-constructor parameter, so it must be assigned afterwards;
                // without this line the stored uuid would be lost to the random one from the
                // property initializer.
                background.uuid = uuid
                return background
            }
        }
    }
}
