/*
 * Holds one ReflectionFactory and forwards package, class, lambda and function-type calls, plus
 * the reference calls, to it. The factory is created once, on first use of the object. The
 * implementation class is looked up by name and instantiated, and a plain ReflectionFactory is
 * used instead when that class is absent, is not a ReflectionFactory, or cannot be instantiated or
 * accessed.
 */
package app.live

import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.MutablePropertyReference1
import kotlin.jvm.internal.MutablePropertyReference2
import kotlin.jvm.internal.PropertyReference0
import kotlin.jvm.internal.PropertyReference1
import kotlin.jvm.internal.PropertyReference2

object ReflectionBridge {
    // 无法加载反射实现时使用默认工厂
    val factory: ReflectionFactory = try {
        // Errors other than the four caught exceptions, such as a failing static initializer, are
        // not caught and escape the object's initialization.
        Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance() as ReflectionFactory
    } catch (e: ClassCastException) {
        null
    } catch (e: ClassNotFoundException) {
        null
    } catch (e: InstantiationException) {
        null
    } catch (e: IllegalAccessException) {
        null
    } ?: ReflectionFactory()

    fun createPackage(c: Class<*>, s: String) = factory.createKotlinPackage(c, s)

    fun classOf(c: Class<*>) = factory.createKotlinClass(c)

    fun renderLambda(lambda: Lambda<*>) = factory.renderLambda(lambda)

    fun renderType(function: RenderableType) = factory.renderFunctionType(function)

    /**
     * Each reference method passes the reference to the factory and returns that same reference
     * object, not the factory's result.
     */
    fun functionReference(reference: FunctionReference) = reference.also {
        factory.asFunctionReference(it)
    }

    fun propertyReference0(reference: PropertyReference0) = reference.also {
        factory.asProperty0(it)
    }

    fun mutablePropertyReference0(reference: MutablePropertyReference0) = reference.also {
        factory.asMutableProperty0(it)
    }

    fun propertyReference1(reference: PropertyReference1) = reference.also {
        factory.asProperty1(it)
    }

    fun mutablePropertyReference1(reference: MutablePropertyReference1) = reference.also {
        factory.asMutableProperty1(it)
    }

    fun propertyReference2(reference: PropertyReference2) = reference.also {
        factory.asProperty2(it)
    }

    fun mutablePropertyReference2(reference: MutablePropertyReference2) = reference.also {
        factory.asMutableProperty2(it)
    }
}
