/*
 * Looks up, once, the three reflective methods that lead from a class to the name in its module
 * descriptor, caches them, and then uses them to read the module name of a continuation's class. A
 * failed lookup caches an empty marker, so later calls return null at once without retrying.
 */
@file:Suppress("INVISIBLE_REFERENCE")

package coroutines

import java.lang.reflect.Method
import kotlin.coroutines.jvm.internal.BaseContinuationImpl

/**
 * Retrieves the Java 9 module name through JVM reflection if possible.
 */
internal object ModuleNameResolver {

    private class ModuleMethods(
        val moduleMethod: Method?,
        val descriptorMethod: Method?,
        val nameMethod: Method?
    )

    private val NO_REFLECTION = ModuleMethods(null, null, null)

    // Reflection lookup result, filled on first use.
    private var cachedReflection: ModuleMethods? = null

    private fun resolveModuleReflection(continuationImpl: BaseContinuationImpl): ModuleMethods {
        return try {
            val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")
            val descriptorMethod = continuationImpl.javaClass.classLoader.loadClass("java.lang.Module")
                .getDeclaredMethod("getDescriptor")
            val nameMethod = continuationImpl.javaClass.classLoader.loadClass("java.lang.module.ModuleDescriptor")
                .getDeclaredMethod("name")
            ModuleMethods(getModuleMethod, descriptorMethod, nameMethod).also { cachedReflection = it }
        } catch (e: Exception) {
            // Any lookup failure, such as a runtime without java.lang.Module, caches the marker in
            // place of real methods.
            NO_REFLECTION.also { cachedReflection = NO_REFLECTION }
        }
    }

    fun getModuleName(continuationImpl: BaseContinuationImpl): String? {
        val reflection = cachedReflection ?: resolveModuleReflection(continuationImpl)
        // Identity check against the marker, since ModuleMethods defines no equals.
        if (reflection == NO_REFLECTION) return null
        // Chains getModule, getDescriptor and name; an unnamed module has no descriptor, so the
        // chain yields null, and a non-String result also becomes null through the safe cast.
        val result = reflection.moduleMethod?.invoke(continuationImpl.javaClass)?.let {
            reflection.descriptorMethod?.invoke(it)
        }?.let {
            reflection.nameMethod?.invoke(it)
        } as? String
        return result
    }
}
