/*
 * Parcelable translation, pivot, scale and rotation of a group. toNormalized turns pixel values
 * into fractions of a region. The parcel constructor and writeToParcel carry the six floats in the
 * same order.
 */
package com.ixlevia.photostudio.data.cookie

import android.os.Parcel
import android.os.Parcelable
import com.ixlevia.posters.utils.KParcelable

data class GroupTransform(
    var x: Float = 0f,
    var y: Float = 0f,
    var pivotX: Float = 0f,
    var pivotY: Float = 0f,
    var scale: Float = 1f,
    var rotation: Float = 0f
) : KParcelable {

    /**
     * With x 300, offsetX 100 and width 800, x becomes 0.25. Pivots are divided but not shifted by
     * the offset, and scale and rotation pass through. A zero width or height yields infinite or
     * NaN values.
     */
    fun toNormalized(width: Int, height: Int, offsetX: Int, offsetY: Int) = GroupTransform(
        x = (x - offsetX) / width,
        y = (y - offsetY) / height,
        pivotX = pivotX / width,
        pivotY = pivotY / height,
        scale = scale,
        rotation = rotation
    )

    /**
     * Reads in the order writeToParcel writes: x, y, pivotX, pivotY, scale, rotation.
     */
    constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(x)
        parcel.writeFloat(y)
        parcel.writeFloat(pivotX)
        parcel.writeFloat(pivotY)
        parcel.writeFloat(scale)
        parcel.writeFloat(rotation)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable needs a static CREATOR, which this named companion object provides.
     */
    companion object CREATOR : Parcelable.Creator<GroupTransform> {
        override fun createFromParcel(parcel: Parcel): GroupTransform {
            return GroupTransform(parcel)
        }

        override fun newArray(size: Int): Array<GroupTransform?> {
            return arrayOfNulls(size)
        }
    }
}
