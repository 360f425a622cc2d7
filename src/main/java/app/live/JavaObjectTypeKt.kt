/*
 * Maps a KClass to its boxed Java class. Non-primitive classes pass through unchanged, and
 * primitive ones resolve to their java.lang wrapper, so the result works where an object type is
 * required.
 */
package app.live

import kotlin.jvm.internal.ClassReference
import kotlin.reflect.KClass
import java.lang.Integer as JInteger
import java.lang.Boolean as JBoolean
import java.lang.Character as JCharacter
import java.lang.Long as JLong
import java.lang.Short as JShort
import java.lang.Byte as JByte
import java.lang.Float as JFloat
import java.lang.Double as JDouble

@Suppress("UNCHECKED_CAST")
internal val <T: Any> KClass<T>.javaObjectType: Class<T>
    get() {
        // This cast throws ClassCastException for a KClass that is not a ClassReference.
        var jClass = (this as ClassReference).jClass
        if (!jClass.isPrimitive) {
            return jClass as Class<T>
        }

        // Matches JVM primitive names; for example, int becomes Integer and void becomes Void.
        when (jClass.name) {
            "void" -> return Void::class.java as Class<T>
            "int" -> return JInteger::class.java as Class<T>
            "boolean" -> return JBoolean::class.java as Class<T>
            "char" -> return JCharacter::class.java as Class<T>
            "long" -> return JLong::class.java as Class<T>
            "short" -> return JShort::class.java as Class<T>
            "byte" -> return JByte::class.java as Class<T>
            "float" -> return JFloat::class.java as Class<T>
            "double" -> return JDouble::class.java as Class<T>
            else -> return jClass as Class<T>
        }
    }
