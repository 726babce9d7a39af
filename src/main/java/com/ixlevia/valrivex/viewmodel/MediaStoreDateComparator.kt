/*
 * Orders media items newest first by comparing dateModified with the arguments swapped.
 */
package com.ixlevia.valrivex.viewmodel

import com.ixlevia.valrivex.data.MediaStoreData

class MediaStoreDateComparator : Comparator<MediaStoreData> {
    override fun compare(o1: MediaStoreData, o2: MediaStoreData): Int {
        return compareValues(o2.dateModified, o1.dateModified)
    }
}
