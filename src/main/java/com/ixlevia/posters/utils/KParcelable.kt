/*
 * Gives Kotlin Parcelable classes a default describeContents of 0.
 */
package com.ixlevia.posters.utils

import android.os.Parcelable

interface KParcelable : Parcelable {
  override fun describeContents(): Int = 0
}
