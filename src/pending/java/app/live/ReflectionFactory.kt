/*
 * Open factory that subclasses can override to change how Kotlin references are made or shown: it
 * wraps Java classes in class and package references, renders lambda and function types as text,
 * and returns each function or property reference it is given unchanged under one of the app's
 * interface types.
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

@Suppress("unused")
open class ReflectionFactory {
    open fun createKotlinPackage(jClass: Class<*>, moduleName: String): KPackageRef = ClassReferenceImpl(jClass, moduleName)
    open fun createKotlinClass(jClass: Class<*>): DataSource2 = ClassReference2(jClass)

    /**
     * The lambda must also implement RenderableType, or this cast throws ClassCastException.
     */
    open fun renderLambda(l: Lambda<*>): String = renderFunctionType(l as RenderableType)

    /**
     * Reads the first generic interface of the object's class, which throws if the class
     * implements none; 21 is the length of the stripped prefix.
     */
    open fun renderFunctionType(f: RenderableType): String = f.javaClass.genericInterfaces[0].toString().let {
        //is kotlin.jvm.functions.FunctionN -> remove the "kotlin.jvm.functions." prefix and return FunctionN
        if (it.startsWith("kotlin.jvm.functions.")) it.substring(21) else it
    }

    open fun asFunctionReference(f: FunctionReference): FunctionDescriptor = f

    open fun asMutableProperty0(p: MutablePropertyReference0): MutableProperty = p
    open fun asMutableProperty1(p: MutablePropertyReference1): MutableRefProperty1 = p
    open fun asMutableProperty2(p: MutablePropertyReference2): MutableProperty2<*, *, *> = p

    open fun asProperty0(p: PropertyReference0): DelegatedProperty = p
    open fun asProperty1(p: PropertyReference1): PropertyWithGetter = p
    open fun asProperty2(p: PropertyReference2): PropertyDelegateGetter<*, *, *> = p
}
