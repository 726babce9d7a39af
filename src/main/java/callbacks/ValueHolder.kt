/*
 * Exposes one untyped, possibly null value through a single getter.
 */
package callbacks

interface ValueHolder {

    fun get(): Any?
}
