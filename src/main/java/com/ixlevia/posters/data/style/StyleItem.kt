/*
 * Common contract for style elements: parcelable, identified by uuid, layered, with touchability
 * defaulting to true.
 */
package com.ixlevia.posters.data.style

import com.ixlevia.posters.utils.KParcelable
import java.util.UUID

interface StyleItem : KParcelable {
    val uuid: UUID
    val layerIndex: Int
    val isVisible: Boolean
    val isTouchable: Boolean get() = true
}
