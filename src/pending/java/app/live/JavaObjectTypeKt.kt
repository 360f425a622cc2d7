package app.live

import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST")
internal val <T: Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // This cast throws ClassCastException unless this KClass is a ClassReference.
        var jClass = (this as ClassReference).jClass
        // Non-primitive classes, arrays included, are already object types.
        if (!jClass.isPrimitive) {
            return jClass as Class<T>
        }

        // Maps each primitive to its boxed wrapper, e.g. int to java.lang.Integer and void to
        // java.lang.Void.
        when (jClass.name) {
            "void" -> return Void::class.java as Class<T>
            "int" -> return java.lang.Integer::class.java as Class<T>
            "boolean" -> return java.lang.Boolean::class.java as Class<T>
            "char" -> return java.lang.Character::class.java as Class<T>
            "long" -> return java.lang.Long::class.java as Class<T>
            "short" -> return java.lang.Short::class.java as Class<T>
            "byte" -> return java.lang.Byte::class.java as Class<T>
            "float" -> return java.lang.Float::class.java as Class<T>
            "double" -> return java.lang.Double::class.java as Class<T>
            else -> return jClass as Class<T>
        }
    }
