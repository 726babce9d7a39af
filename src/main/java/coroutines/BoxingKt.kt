/*
 * Box primitives: a Boolean by widening to its nullable type, an Int through an explicit Integer
 * constructor.
 */
package coroutines

inline fun Boolean.boxBoolean(): Boolean? = this

inline fun Int.boxInt(): java.lang.Integer = java.lang.Integer(this)
