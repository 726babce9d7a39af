/*
 * Looks up a non-null history item of the given subtype by its string tag.
 */
package callbacks

import com.ixlevia.posters.history.BaseHistoryItem

interface ItemFinder<Item : BaseHistoryItem> {

    fun findItem(tag: String): Item
}
