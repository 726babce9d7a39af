/*
 * Parcelable snapshot of one layer: its style item, an optional history item and its selection
 * flag. The Parcel constructor reads the fields in the same order that writeToParcel writes them.
 */
package com.ixlevia.posters.utils

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.style.StyleItem
import com.ixlevia.posters.history.BaseStyleHistoryItem

open class LayerState(
    val styleItem: StyleItem,
    val historyItem: BaseStyleHistoryItem?,
    val isSelected: Boolean
) : KParcelable {

    /**
     * styleItem is forced non-null, so a parcel without one throws. historyItem may come back
     * null. Parcel.readBoolean requires API level 29 or higher.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<StyleItem>(StyleItem::class.java.classLoader)!!,
        parcel.readParcelable<BaseStyleHistoryItem>(BaseStyleHistoryItem::class.java.classLoader),
        parcel.readBoolean()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(styleItem, flags)
        parcel.writeParcelable(historyItem, flags)
        parcel.writeBoolean(isSelected)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LayerState> = object : Parcelable.Creator<LayerState> {
            // Always rebuilds a base LayerState; LayerTextState supplies its own CREATOR.
            override fun createFromParcel(source: Parcel) = LayerState(source)
            override fun newArray(size: Int) = arrayOfNulls<LayerState>(size)
        }
    }

}
