/*
 * Carries a GIF layer's saved state through a Parcel. GifComponent.createCookie fills it with the
 * rect as canvas fractions and a fresh UUID, leaving animation null, and applyCookie scales the
 * rect back to pixels. animation is a var, so it can be set after creation.
 */
package com.ixlevia.posters.data.cookie

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.utils.KParcelable
import java.util.UUID

/**
 * The state of a GIF layer: its source, its unrotated rect in canvas fractions, rotation, play
 * duration, scale and animation.
 */
data class GifCookie(
    val path: String,
    val uri: String,
    val rect: RectF,
    val rotation: Float,
    val duration: Int,
    val scale: Float,
    val uuid: UUID,
    var animation: Animation? = null
) : KParcelable {

    /**
     * Reads in writeToParcel's order. uuid comes back as a Serializable cast to UUID, and
     * animation may be null.
     */
    constructor(p: Parcel) : this(
        p.readString()!!,
        p.readString()!!,
        p.readParcelable<RectF>(RectF::class.java.classLoader)!!,
        p.readFloat(),
        p.readInt(),
        p.readFloat(),
        p.readSerializable() as UUID,
        p.readParcelable<Animation>(Animation::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(uri)
        dest.writeParcelable(rect, flags)
        dest.writeFloat(rotation)
        dest.writeInt(duration)
        dest.writeFloat(scale)
        // uuid is written as a Serializable rather than a string, so the read side must use
        // readSerializable.
        dest.writeSerializable(uuid)
        dest.writeParcelable(animation, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GifCookie> = object : Parcelable.Creator<GifCookie> {
            override fun createFromParcel(source: Parcel): GifCookie = GifCookie(source)
            override fun newArray(size: Int): Array<GifCookie?> = arrayOfNulls(size)
        }
    }
}
