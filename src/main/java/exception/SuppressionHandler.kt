/*
 * Overrides addSuppressed to do nothing, so suppressed exceptions are ignored.
 */
package exception

import exceptions.SuppressedExceptions

open class SuppressionHandler : SuppressedExceptions() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {}
}
