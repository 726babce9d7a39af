/*
 * Parcelable snapshot of a styled page's layout: its layer states, the page, the scale, the canvas
 * size, the rotation and the view rectangle. Both constructors fill the same fields, and the
 * private setters leave the constructors as the only writers. The Parcel constructor must read in
 * the same order that writeToParcel writes.
 */
package com.ixlevia.posters.utils

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.data.style.StylePage

class StylePageLayoutState : KParcelable {
    val layerStates = mutableListOf<LayerState>()
    var stylePage: StylePage? = null
        private set
    var scale: Float = 0.0f
        private set
    var canvasWidth: Int = 0
        private set
    var canvasHeight: Int = 0
        private set
    var rotation: Int = 0
        private set
    var viewRect: Rect = Rect()
        private set

    constructor(
        layerStateList: List<LayerState>,
        stylePage: StylePage?,
        scale: Float,
        canvasWidth: Int,
        canvasHeight: Int,
        rotation: Int,
        viewRect: Rect
    ) {
        // Copies the elements into this object's own list, so later changes to the passed list do
        // not affect layerStates.
        layerStates.addAll(layerStateList)
        this.stylePage = stylePage
        this.scale = scale
        this.canvasWidth = canvasWidth
        this.canvasHeight = canvasHeight
        this.rotation = rotation
        this.viewRect = viewRect
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeList records each element's class, so LayerTextState entries come back as
        // LayerTextState.
        parcel.writeList(layerStates)
        parcel.writeParcelable(stylePage, flags)
        parcel.writeFloat(scale)
        parcel.writeInt(canvasWidth)
        parcel.writeInt(canvasHeight)
        parcel.writeInt(rotation)
        parcel.writeParcelable(viewRect, flags)
    }

    constructor(source: Parcel) {
        // Appends into the list, which is still empty here, resolving each element's class with
        // the given loader.
        source.readList(layerStates, LayerState::class.java.classLoader)
        stylePage = source.readParcelable(StylePage::class.java.classLoader)
        scale = source.readFloat()
        canvasWidth = source.readInt()
        canvasHeight = source.readInt()
        rotation = source.readInt()
        // Forced non-null, so a parcel without a view rect throws.
        viewRect = source.readParcelable<Rect>(Rect::class.java.classLoader)!!
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StylePageLayoutState> = object : Parcelable.Creator<StylePageLayoutState> {
            override fun createFromParcel(source: Parcel) = StylePageLayoutState(source)
            override fun newArray(size: Int) = arrayOfNulls<StylePageLayoutState>(size)
        }
    }

}
