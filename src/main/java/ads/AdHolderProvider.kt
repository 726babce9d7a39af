/*
 * Maps an integer index to the AdController that callers should use.
 */
package ads

interface AdHolderProvider {
    fun getHolder(index: Int) : AdController
}
