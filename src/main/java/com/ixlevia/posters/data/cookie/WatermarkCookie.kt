/*
 * Describes a watermark (an id, a logo string, text with its alpha, color, size and scale, an
 * opacity, an identifier and an optional animation) and carries it across an Android Parcel
 * through KParcelable. equals, hashCode and toString use only id, logo, text alpha, text color,
 * text, scale and animation. textSize, opacity and uuid are parceled but ignored by comparison.
 * The Parcel constructor must read values in the order writeToParcel writes them.
 */
package com.ixlevia.posters.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.ui.animation.Animation
import com.ixlevia.posters.utils.KParcelable
import java.util.UUID

open class WatermarkCookie(
    private val cookieId: Int,
    private val logo: String,
    val textAlpha: Int,
    val textColor: Int,
    private val textSize: Int,
    private val opacity: Int,
    val text: String,
    val scale: Float,
    private val uuid: UUID,
    open var animation: Animation?
) : KParcelable {
    /**
     * Defers to the default that KParcelable provides.
     */
    override fun describeContents() = super.describeContents()

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as WatermarkCookie

        // textSize, opacity and uuid are skipped, so two watermarks that differ only in those
        // fields are equal.
        if (cookieId != other.cookieId) return false
        if (logo != other.logo) return false
        if (textAlpha != other.textAlpha) return false
        if (textColor != other.textColor) return false
        if (text != other.text) return false
        if (scale != other.scale) return false
        if (animation != other.animation) return false

        return true
    }

    override fun hashCode(): Int {
        // Mixes the same seven fields as equals with the multiply-by-31 step, so equal objects get
        // equal hashes. A null animation adds 0.
        var result = cookieId
        result = 31 * result + logo.hashCode()
        result = 31 * result + textAlpha
        result = 31 * result + textColor
        result = 31 * result + text.hashCode()
        result = 31 * result + scale.hashCode()
        return 31 * result + (animation?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "[ id: $cookieId logo: $logo text alpha: $textAlpha text color: $textColor text: $text scale: $scale ]"
    }

    /**
     * Reads in writeToParcel order. The four ints after logo are textAlpha, textColor, textSize
     * and opacity, and a swap would silently mix them up. The !! and the UUID cast throw if those
     * slots are null.
     */
    constructor(p: Parcel) : this(
            p.readInt(),
            p.readString()!!,
            p.readInt(),
            p.readInt(),
            p.readInt(),
            p.readInt(),
            p.readString()!!,
            p.readFloat(),
            p.readSerializable() as UUID,
            p.readParcelable<Animation>(Animation::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(cookieId)
        dest.writeString(logo)
        dest.writeInt(textAlpha)
        dest.writeInt(textColor)
        dest.writeInt(textSize)
        dest.writeInt(opacity)
        dest.writeString(text)
        dest.writeFloat(scale)
        dest.writeSerializable(uuid)
        dest.writeParcelable(animation, flags)
    }

    companion object {
        /**
         * CREATOR always builds a plain WatermarkCookie through the Parcel constructor.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<WatermarkCookie> = object : Parcelable.Creator<WatermarkCookie> {
            override fun createFromParcel(source: Parcel): WatermarkCookie = WatermarkCookie(source)
            override fun newArray(size: Int): Array<WatermarkCookie?> = arrayOfNulls(size)
        }
    }
}
