/*
 * Abstract description of an annotated member: its name, modifiers, raw and resolved types and
 * annotation lookups. The concrete methods derive their answers from the abstract ones.
 */
package app.live;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.TypeBindings;

import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public abstract class AnnotatedMember2 {
    @Deprecated
    public Type getGenericType() {
        // Returns the raw class, so generic type arguments are not reported.
        return getRawType();
    }

    public boolean isPublic() {
        return Modifier.isPublic(getModifiers());
    }

    @Deprecated
    public final JavaType getType(TypeBindings typeBindings) {
        // The bindings argument is ignored, and the result is the same as getType().
        return getType();
    }

    @Deprecated
    public abstract Iterable<Annotation> annotations();

    /**
     * These are redeclared abstract, so every concrete subclass must supply its own equals,
     * hashCode and toString.
     */
    @Override
    public abstract boolean equals(Object obj);

    public abstract AnnotatedElement getAnnotated();

    public abstract <A extends Annotation> A getAnnotation(Class<A> cls);

    public abstract int getModifiers();

    public abstract String getName();

    public abstract Class<?> getRawType();

    public abstract JavaType getType();

    public abstract boolean hasAnnotation(Class<?> cls);

    public abstract boolean hasOneOf(Class<? extends Annotation>[] clsArr);

    @Override
    public abstract int hashCode();

    @Override
    public abstract String toString();
}
