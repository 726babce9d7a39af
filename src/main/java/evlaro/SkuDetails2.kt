/*
 * Holds a SKU's display price along with its price in micros.
 */
package evlaro

class SkuDetails2(
    val sku: String,
    val price: String,
    val priceMicros: Long
)
