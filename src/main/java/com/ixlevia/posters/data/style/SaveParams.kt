package com.ixlevia.posters.data.style

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.ixlevia.posters.utils.KParcelable
import java.lang.reflect.Type

/**
 * The save settings a ratio change keeps in its history item. Nothing reads a field of it yet, so
 * it carries none; it parcels and serializes as empty.
 */
class SaveParams : KParcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SaveParams> = object : Parcelable.Creator<SaveParams> {
            override fun createFromParcel(source: Parcel): SaveParams = SaveParams()
            override fun newArray(size: Int): Array<SaveParams?> = arrayOfNulls(size)
        }

        class SD : JsonDeserializer<SaveParams>, JsonSerializer<SaveParams> {
            override fun deserialize(element: JsonElement, type: Type, ctx: JsonDeserializationContext): SaveParams = SaveParams()

            override fun serialize(src: SaveParams, typeOfSrc: Type, context: JsonSerializationContext): JsonElement = JsonObject()
        }
    }
}
