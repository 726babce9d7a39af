/*
 * Models a layer animation whose type picks an AnimationEffect, with the duration and the
 * next-animation delay kept as raw values where 0 means unset. The duration and nextAnimationDelay
 * getters resolve an unset value on first read and store it back in the backing field. Once the
 * resolved value is non-zero, the copy constructor, the Parcel writer and the JSON serializer all
 * see that value instead of 0. The object crosses Android Parcels with all six fields, and Gson
 * through the nested SD adapter with only type, duration, order and nextAnimationDelay.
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
import com.ixlevia.posters.utils.KParcelable
import app.core.Lib
import effects.AnimationEffect
import java.lang.reflect.Type

/**
 * Represents an animation to be applied to a layer, including properties
 * such as type, duration, order, delays, and speed.
 */
open class Animation(
    val type: AnimationType = AnimationType.NONE,
    private var durationValue: Int = 0,
    var order: Int = -1,
    private var nextAnimationDelayValue: Int = 0,
) : KParcelable {

    /**
     * startDelay and speed are not constructor parameters, so only the Parcel path carries them;
     * the copy constructor and a JSON round trip leave them at 0 and 1.0f.
     */
    var startDelay: Int = 0

    var speed: Float = 1.0f

    constructor(animation: Animation) : this(
        animation.type,
        animation.duration,
        animation.order,
        animation.nextAnimationDelay,
    )

    val animator: AnimationEffect
        get() = type.getAnimator()

    val duration: Int
        get() {
            // 0 means unset: fall back to the effect's own duration
            if (durationValue == 0) {
                // Cached in the field, so the effect is asked again only while it keeps returning
                // 0.
                durationValue = animator.duration
            }

            return durationValue
        }

    val nextAnimationDelay: Int
        get() {
            // 0 means unset: fall back to twice the configured between-layers duration
            if (nextAnimationDelayValue == 0) {
                // For example, a setting of 250 resolves to 500 and is kept for later reads.
                nextAnimationDelayValue = Lib.getMessenger().getInt("BETWEEN_LAYERS_DURATION") * 2
            }

            return nextAnimationDelayValue
        }

    // region Parcelable
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Written in the order the Parcel constructor reads them back. The type goes by ordinal,
        // so reordering AnimationType entries changes what stored values mean. Duration and delay
        // go through their getters, so resolved values are stored.
        dest.writeInt(type.ordinal)
        dest.writeInt(duration)
        dest.writeInt(order)
        dest.writeInt(nextAnimationDelay)
        dest.writeInt(startDelay)
        dest.writeFloat(speed)
    }

    constructor(parcel: Parcel) : this(
        AnimationType.values()[parcel.readInt()],
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
    ) {
        startDelay = parcel.readInt()
        speed = parcel.readFloat()
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Animation?> = object : Parcelable.Creator<Animation?> {
            override fun createFromParcel(parcel: Parcel): Animation {
                return Animation(parcel)
            }

            override fun newArray(size: Int): Array<Animation?> {
                return arrayOfNulls(size)
            }
        }
        //endregion

        class SD : JsonDeserializer<Animation>, JsonSerializer<Animation> {
            override fun deserialize(
                json: JsonElement,
                typeOfT: Type,
                context: JsonDeserializationContext,
            ): Animation {
                val jsonObject = json.asJsonObject

                // Missing keys take the primary constructor's defaults: no type gives ordinal 0
                // (NONE), and a duration of 0 is left for the getter to resolve on first read.
                return Animation(
                    type = AnimationType.values()[jsonObject.get("type")?.asInt ?: 0],
                    durationValue = jsonObject.get("duration")?.asInt ?: 0,
                    order = jsonObject.get("order")?.asInt ?: -1,
                    nextAnimationDelayValue = jsonObject.get("nextAnimationDelay")?.asInt ?: 0,
                )
            }

            override fun serialize(
                src: Animation,
                typeOfSrc: Type,
                context: JsonSerializationContext,
            ): JsonElement {
                return JsonObject().apply {
                    addProperty("type", src.type.ordinal)
                    // Reading through the getters here resolves unset values, so the JSON holds
                    // the effect's duration and the derived delay rather than 0.
                    addProperty("duration", src.duration)
                    addProperty("order", src.order)
                    addProperty("nextAnimationDelay", src.nextAnimationDelay)
                }
            }
        }
    }
}
