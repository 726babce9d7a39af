/*
 * Single-method contract letting a caller trigger a confirm action with no arguments.
 */
package callbacks

interface Confirmable {
    fun confirm()
}
