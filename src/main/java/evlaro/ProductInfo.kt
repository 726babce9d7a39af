/*
 * Holds a SKU together with a quantity of that product.
 */
package evlaro

class ProductInfo(val sku: String, val quantity: Int)
