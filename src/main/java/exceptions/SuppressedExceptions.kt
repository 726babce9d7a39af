/*
 * Adds a suppressed exception to a throwable through reflection, and gives out a Kotlin Random
 * backed by the calling thread's ThreadLocalRandom. The reflective Method is looked up once, when
 * the nested holder object is first accessed, and both members are open so subclasses can replace
 * them.
 */
package exceptions

import java.lang.reflect.Method
import kotlin.random.Random
import kotlin.random.asKotlinRandom

open class SuppressedExceptions {
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // If no matching method was found the safe call makes this a no-op.
        AddSuppressedHolder.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun newRandom(): Random = java.util.concurrent.ThreadLocalRandom.current().asKotlinRandom()

    private object AddSuppressedHolder {
        @JvmField
        val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods.firstOrNull {
                // Matches by name plus a last parameter of type Throwable.
                it.name == "addSuppressed" && it.parameterTypes.last() == Throwable::class.java
            }
            // The result of this lookup is not kept
            throwableMethods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
