/*
 * The contract for saving product records, fetching them by a list of SKUs, and deleting them.
 */
package evlaro

interface ProductStore {
    fun saveProducts(products: List<ProductInfo>)
    fun fetchProducts(skuList: List<String>): List<ProductInfo>
    fun deleteProducts(products: List<ProductInfo>)
}
