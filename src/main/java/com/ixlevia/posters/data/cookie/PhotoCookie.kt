/*
 * Carries a photo or video layer's saved state through a Parcel. The Parcel constructor and
 * writeToParcel must keep the same field order, and CREATOR exposes that constructor to the
 * Parcelable machinery. isMaskedContent is computed from isVideo and is never written, so it takes
 * no parcel slot.
 */
package com.ixlevia.posters.data.cookie

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.utils.KParcelable
import com.ixlevia.posters.utils.readBoolean
import com.ixlevia.posters.utils.writeBoolean
import java.util.UUID

/**
 * The state of a photo layer: its source, mask, placement (rect in canvas fractions, normBounds,
 * scale, ratio, angle), animation and, for video, the clip range in ms.
 */
data class PhotoCookie(
    val path: String,
    val fileName: String,
    val uri: String,
    val mask: String,
    val alpha: Int,
    val rect: RectF,
    val normBounds: RectF,
    val scale: Float,
    val ratio: Float,
    val angle: Float,
    val layerIndex: Int,
    val isFreePhoto: Boolean,
    val uuid: UUID,
    val animation: Animation?,
    val isVideo: Boolean,
    val videoStart: Long,
    val videoEnd: Long
) : KParcelable {

    // A video fills its mask, as PhotoLayer.isMaskedContent does.
    val isMaskedContent: Boolean
        get() = isVideo

    /**
     * The four strings and both rects are read with !!. This throws NullPointerException if a null
     * is read, so a cookie built here always has them set. animation is the only field that may
     * come back null.
     */
    constructor(p: Parcel) : this(
        p.readString()!!,
        p.readString()!!,
        p.readString()!!,
        p.readString()!!,
        p.readInt(),
        p.readParcelable<RectF>(RectF::class.java.classLoader)!!,
        p.readParcelable<RectF>(RectF::class.java.classLoader)!!,
        p.readFloat(),
        p.readFloat(),
        p.readFloat(),
        p.readInt(),
        p.readBoolean(),
        p.readSerializable() as UUID,
        p.readParcelable<Animation>(Animation::class.java.classLoader),
        p.readBoolean(),
        p.readLong(),
        p.readLong()
    )

    /**
     * Writes in the order the Parcel constructor reads: the strings, alpha, the two rects, the
     * three floats, then layerIndex, isFreePhoto, uuid, animation and the video fields.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(fileName)
        dest.writeString(uri)
        dest.writeString(mask)
        dest.writeInt(alpha)
        dest.writeParcelable(rect, flags)
        dest.writeParcelable(normBounds, flags)
        dest.writeFloat(scale)
        dest.writeFloat(ratio)
        dest.writeFloat(angle)
        dest.writeInt(layerIndex)
        dest.writeBoolean(isFreePhoto)
        dest.writeSerializable(uuid)
        // A null animation is still written, so the read side keeps its position for the video
        // fields that follow.
        dest.writeParcelable(animation, flags)
        dest.writeBoolean(isVideo)
        // videoStart and videoEnd are the clip range in ms, written as longs after isVideo.
        dest.writeLong(videoStart)
        dest.writeLong(videoEnd)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PhotoCookie> = object : Parcelable.Creator<PhotoCookie> {
            override fun createFromParcel(source: Parcel): PhotoCookie = PhotoCookie(source)
            override fun newArray(size: Int): Array<PhotoCookie?> = arrayOfNulls(size)
        }
    }
}
