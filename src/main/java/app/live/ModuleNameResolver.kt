/*
 * Finds the Java module name of a coroutine continuation's class through reflection, so it also
 * runs where the module API is absent. The file-level suppression lets it reference the internal
 * BaseContinuationImpl type. The three Method handles are looked up once, on the first call, and
 * cached. If lookup fails, an EMPTY marker is cached and every later call returns null.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.live

import java.lang.reflect.Method
import kotlin.coroutines.jvm.internal.BaseContinuationImpl

internal object ModuleNameResolver {
    private var cache: ModuleHandles? = null

    private val EMPTY = ModuleHandles(null, null, null)

    private class ModuleHandles(
        val getModuleMethod: Method?,
        val getDescriptorMethod: Method?,
        val nameMethod: Method?
    )

    private fun resolveModuleInfo(baseContinuation: BaseContinuationImpl): ModuleHandles {
        try {
            val getModuleMethod = Class::class.java.getDeclaredMethod("getModule")

            val moduleClass = baseContinuation.javaClass.classLoader.loadClass("java.lang.Module")
            val getDescriptorMethod = moduleClass.getDeclaredMethod("getDescriptor")

            val descriptorClass =
                baseContinuation.javaClass.classLoader.loadClass("java.lang.module.ModuleDescriptor")
            val nameMethod = descriptorClass.getDeclaredMethod("name")

            return ModuleHandles(getModuleMethod, getDescriptorMethod, nameMethod)
                .also { cache = it }
        } catch (e: Exception) {
            return EMPTY
                .also { cache = it }
        }
    }

    fun getModuleName(continuation: BaseContinuationImpl): String? {
        val info = cache ?: resolveModuleInfo(continuation)

        // Identity check against the EMPTY marker, so a failed lookup is never retried.
        if (info === EMPTY) {
            return null
        }

        fun invokeSafely(method: Method?, target: Any?): Any? {
            return if (method != null) method.invoke(target) else null
        }

        // getModule is invoked on the continuation's class. A null module or descriptor ends the
        // chain with null.
        val module = invokeSafely(info.getModuleMethod, continuation::class.java) ?: return null
        val descriptor = invokeSafely(info.getDescriptorMethod, module) ?: return null
        val name = invokeSafely(info.nameMethod, descriptor)

        return name as? String
    }
}
