/*
 * Adds textFlag to the layer snapshot of LayerState. The Parcel constructor reads the three base
 * fields and then textFlag, matching the write order. Its own CREATOR rebuilds a LayerTextState,
 * so the flag survives the round trip.
 */
package com.ixlevia.posters.utils

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.style.StyleItem
import com.ixlevia.posters.history.BaseStyleHistoryItem

class LayerTextState(
    styleItem: StyleItem,
    historyItem: BaseStyleHistoryItem?,
    isSelected: Boolean,
    val textFlag: Boolean
) : LayerState(styleItem, historyItem, isSelected) {

    constructor(parcel: Parcel) : this(
        parcel.readParcelable<StyleItem>(StyleItem::class.java.classLoader)!!,
        parcel.readParcelable<BaseStyleHistoryItem>(BaseStyleHistoryItem::class.java.classLoader),
        parcel.readBoolean(),
        parcel.readBoolean()
    )

    /**
     * Writes the base fields itself instead of calling super. A field added to LayerState must
     * therefore also be added here and in the Parcel constructor, in the same position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(styleItem, flags)
        parcel.writeParcelable(historyItem, flags)
        parcel.writeBoolean(isSelected)
        parcel.writeBoolean(textFlag)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LayerTextState> = object : Parcelable.Creator<LayerTextState> {
            override fun createFromParcel(source: Parcel) = LayerTextState(source)
            override fun newArray(size: Int) = arrayOfNulls<LayerTextState>(size)
        }
    }

}
