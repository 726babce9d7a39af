/*
 * Extends Animation with an ordered list of photo strings, carried alongside the base fields
 * through Parcels and Gson. The Parcel form is the base layout followed by the string list, so the
 * Parcel constructor repeats the base read order before filling the list. The nested SD adapter
 * writes the base JSON keys itself instead of calling Animation's adapter, and it adds the photo
 * list only when the list is non-empty. Deserialization reads the list through StringListTypeToken
 * and defaults to an empty list.
 */
package com.ixlevia.posters.ui.animation

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class PhotoAnimation(
    type: AnimationType = AnimationType.NONE,
    duration: Int = 0,
    order: Int = -1,
    nextAnimationDelay: Int = 0,
    val animationPhotos: MutableList<String> = mutableListOf(),
) : Animation(type, duration, order, nextAnimationDelay) {

    /**
     * Takes the resolved duration and delay from the source. Photos are copied only when the
     * source is itself a PhotoAnimation; a plain Animation yields an empty list.
     */
    constructor(animation: Animation) : this(
        type = animation.type,
        duration = animation.duration,
        order = animation.order,
        nextAnimationDelay = animation.nextAnimationDelay,
    ) {
        if (animation is PhotoAnimation) {
            animationPhotos.clear()
            animationPhotos.addAll(animation.animationPhotos)
        }
    }

    // region Parcelable
    constructor(parcel: Parcel) : this(
        type = AnimationType.values()[parcel.readInt()],
        duration = parcel.readInt(),
        order = parcel.readInt(),
        nextAnimationDelay = parcel.readInt(),
    ) {
        // These reads must follow the four base ints in the order Animation.writeToParcel writes
        // them. The string list comes last because the override appends it after calling super.
        startDelay = parcel.readInt()
        speed = parcel.readFloat()
        // Fills in place the list created by the default parameter, since the property is a val.
        parcel.readStringList(animationPhotos)
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeStringList(animationPhotos)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoAnimation?> = object : Parcelable.Creator<PhotoAnimation?> {
            override fun createFromParcel(parcel: Parcel): PhotoAnimation {
                return PhotoAnimation(parcel)
            }

            override fun newArray(size: Int): Array<PhotoAnimation?> {
                return arrayOfNulls(size)
            }
        }
        //endregion

        class SD : JsonDeserializer<PhotoAnimation>, JsonSerializer<PhotoAnimation> {
            override fun deserialize(
                json: JsonElement,
                typeOfT: Type,
                context: JsonDeserializationContext,
            ): PhotoAnimation {
                val jsonObject = json.asJsonObject

                // A missing key gives an empty list, which matches serialize omitting the key when
                // the list is empty.
                val animationPhotos: MutableList<String> = if (jsonObject.has("animationPhotos")) {
                    context.deserialize(
                        jsonObject.get("animationPhotos"),
                        StringListTypeToken().type,
                    )
                } else {
                    mutableListOf()
                }

                // The other keys default as in Animation's adapter. startDelay and speed are not
                // part of the JSON, so they return as 0 and 1.0f.
                return PhotoAnimation(
                    type = AnimationType.values()[jsonObject.get("type")?.asInt ?: 0],
                    duration = jsonObject.get("duration")?.asInt ?: 0,
                    order = jsonObject.get("order")?.asInt ?: -1,
                    nextAnimationDelay = jsonObject.get("nextAnimationDelay")?.asInt ?: 0,
                    animationPhotos = animationPhotos,
                )
            }

            override fun serialize(
                src: PhotoAnimation,
                typeOfSrc: Type,
                context: JsonSerializationContext,
            ): JsonElement {
                return JsonObject().apply {
                    addProperty("type", src.type.ordinal)
                    addProperty("duration", src.duration)
                    addProperty("order", src.order)
                    addProperty("nextAnimationDelay", src.nextAnimationDelay)
                    if (src.animationPhotos.isNotEmpty()) {
                        add("animationPhotos", context.serialize(src.animationPhotos))
                    }
                }
            }
        }
    }
}
