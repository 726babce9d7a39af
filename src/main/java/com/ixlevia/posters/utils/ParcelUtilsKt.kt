/*
 * Booleans go into a Parcel as int 1 or 0; any nonzero reads true.
 */
package com.ixlevia.posters.utils

import android.os.Parcel

fun Parcel.readBoolean(): Boolean = readInt() != 0
fun Parcel.writeBoolean(b: Boolean) = writeInt(if (b) 1 else 0)
