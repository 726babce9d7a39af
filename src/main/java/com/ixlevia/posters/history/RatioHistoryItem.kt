/*
 * Records a history step holding an aspect ratio float and optional save parameters next to the
 * base style history fields. The superclass always gets silent set to false. Equality and the hash
 * fold both extra fields onto the superclass result, and the parcel write and read handle the
 * superclass fields, then the ratio, then the save parameters, so those three steps must stay in
 * the same order.
 */
package com.ixlevia.posters.history

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.style.SaveParams
import com.ixlevia.posters.data.style.StyleItem

class RatioHistoryItem : BaseStyleHistoryItem {

    /**
     * Defaults to 1 but is always overwritten by either constructor.
     */
    private var ratio: Float = 1f
    private var saveParams: SaveParams? = null

    constructor(
        event: String,
        styleItem: StyleItem,
        ratio: Float,
        saveParams: SaveParams? = null
    ) : super(event, styleItem, false) {
        this.ratio = ratio
        this.saveParams = saveParams
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        if (!super.equals(other)) return false

        other as RatioHistoryItem

        if (ratio != other.ratio) return false
        if (saveParams != other.saveParams) return false

        return true
    }

    override fun hashCode(): Int {
        var result = super.hashCode()
        result = 31 * result + ratio.hashCode()
        // A null saveParams adds 0, matching equals, which treats two nulls as equal.
        result = 31 * result + (saveParams?.hashCode() ?: 0)
        return result
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeFloat(ratio)
        // The parcel may hold null here when no save parameters were given.
        dest.writeParcelable(saveParams, flags)
    }

    constructor(parcel: Parcel) : super(parcel) {
        ratio = parcel.readFloat()
        // There is no non-null assertion here, so a null written for saveParams reads back as
        // null.
        saveParams = parcel.readParcelable(SaveParams::class.java.classLoader)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RatioHistoryItem> = object : Parcelable.Creator<RatioHistoryItem> {
            override fun createFromParcel(source: Parcel): RatioHistoryItem {
                return RatioHistoryItem(source)
            }

            override fun newArray(size: Int): Array<RatioHistoryItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
