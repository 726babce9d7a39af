/*
 * Store tab provider mapping key 700 to the localized most-popular label framed by stars.
 */
package com.ixlevia.photostudio.utils

import android.content.res.Resources
import com.ixlevia.valrivex.R

class MostPopularLabels : StoreTabsProvider() {

    override fun getTagTitles(r: Resources): MutableMap<Int, String> =
        mutableMapOf(700 to "★ ${r.getString(R.string.most_popular)} ★")

    companion object {

        @JvmStatic
        fun preload() {
            // Only constructs an instance, then discards it.
            MostPopularLabels()
        }
    }
}
