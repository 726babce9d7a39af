/*
 * Holds a poster background's settings as an immutable data class and carries them through an
 * Android Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them, and CREATOR hands that constructor to the Parcelable machinery, so a field added,
 * removed or reordered on one side must change on the other.
 */
package com.ixlevia.posters.data.cookie

import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.utils.KParcelable
import com.ixlevia.posters.utils.readBoolean
import com.ixlevia.posters.utils.writeBoolean

/**
 * The state of a poster background: colour (with alpha), texture, file or pack background, the
 * crop (clipRect, canvas fractions), pan and zoom, the canvas aspect ratio it was made for, and
 * for video the clip range in ms.
 */
data class BackgroundCookie(
    val color: Int,
    val textureId: Int,
    val filePath: String,
    val backgroundId: Int,
    val clipRect: RectF,
    val scale: Float,
    val zoom: Float,
    val translateX: Float,
    val translateY: Float,
    val aspectRatio: Float,
    val bitmapScale: Float,
    val isVideo: Boolean,
    val videoStart: Long,
    val videoEnd: Long
) : KParcelable {

    /**
     * Each read must line up with writeToParcel field for field. The !! on filePath and clipRect
     * throws NullPointerException if a null comes back, so a cookie built here never holds null in
     * those fields.
     */
    constructor(p: Parcel) : this(
        p.readInt(),
        p.readInt(),
        p.readString()!!,
        p.readInt(),
        p.readParcelable<RectF>(RectF::class.java.classLoader)!!,
        p.readFloat(),
        p.readFloat(),
        p.readFloat(),
        p.readFloat(),
        p.readFloat(),
        p.readFloat(),
        p.readBoolean(),
        p.readLong(),
        p.readLong()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(color)
        dest.writeInt(textureId)
        dest.writeString(filePath)
        dest.writeInt(backgroundId)
        // clipRect is written as a nested Parcelable and read back with RectF's class loader.
        dest.writeParcelable(clipRect, flags)
        dest.writeFloat(scale)
        dest.writeFloat(zoom)
        dest.writeFloat(translateX)
        dest.writeFloat(translateY)
        dest.writeFloat(aspectRatio)
        dest.writeFloat(bitmapScale)
        // Uses this package's writeBoolean extension, paired with its readBoolean on the read
        // side.
        dest.writeBoolean(isVideo)
        dest.writeLong(videoStart)
        dest.writeLong(videoEnd)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BackgroundCookie> = object : Parcelable.Creator<BackgroundCookie> {
            override fun createFromParcel(source: Parcel): BackgroundCookie = BackgroundCookie(source)
            override fun newArray(size: Int): Array<BackgroundCookie?> = arrayOfNulls(size)
        }
    }
}
