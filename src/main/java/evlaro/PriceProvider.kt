/*
 * A base for looking up prices by SKU, with a fallback when no price is known.
 */
package evlaro

abstract class PriceProvider {
    abstract fun updatePrices(skuDetailsList: List<SkuDetails2>)

    abstract fun getPrice(sku: String): String?

    fun getPriceOrDefault(sku: String, default: String) = getPrice(sku) ?: default
}
