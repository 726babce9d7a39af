/*
 * Serves one of two controllers by index, falling back to the second for any out-of-range index.
 */
package ads

import provider.AdManager

internal class DefaultAdHolderProvider : AdHolderProvider {
    private val holders = listOf<AdController>(AdManager(), AdManager2())
    override fun getHolder(index: Int): AdController =
        holders.getOrNull(index) ?: holders.last()
}
