/*
 * Describes a public method by name, parameter types and optional return type. It finds that
 * method on each target's runtime class at call time and calls it. No lookup is cached, so every
 * call repeats the search. invoke throws AssertionError when the method is absent, while
 * invokeIfPresent returns null. The unchecked variants rethrow the called method's runtime
 * exceptions unchanged and wrap any other throwable in AssertionError.
 */
package app.live;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ReflectiveMethod<T> {
    public final Class<?> returnType;
    public final String methodName;
    public final Class[] parameterTypes;

    public ReflectiveMethod(Class<?> returnType, String methodName, Class... parameterTypes) {
        this.returnType = returnType;
        this.methodName = methodName;
        this.parameterTypes = parameterTypes;
    }

    public final Method findMethod(Class<?> cls) {
        Method findPublicMethod;
        // A null name never matches, so supports returns false and invoke always throws.
        if (this.methodName == null) {
            return null;
        }
        Method method = findPublicMethod(cls, this.methodName, this.parameterTypes);
        if (method == null) {
            return null;
        }
        // A null returnType skips this check. Otherwise the found return type must fit the wanted
        // one: wanting Object accepts a method that returns String, but wanting String rejects a
        // method that returns Object.
        if (this.returnType != null && !this.returnType.isAssignableFrom(method.getReturnType())) {
            findPublicMethod = null;
        } else {
            findPublicMethod = method;
        }
        return findPublicMethod;
    }

    public static Method findPublicMethod(Class<?> cls, String name, Class[] parameterTypes) {
        try {
            // getMethod also finds public methods inherited from superclasses and interfaces.
            Method method = cls.getMethod(name, parameterTypes);
            if ((method.getModifiers() & Modifier.PUBLIC) != 0) {
                return method;
            }
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public Object invoke(T target, Object... args) throws InvocationTargetException {
        Method method = findMethod(target.getClass());
        if (method == null) {
            throw new AssertionError("Method " + this.methodName + " not supported for object " + target);
        }
        try {
            // An exception thrown by the called method reaches the caller wrapped in
            // InvocationTargetException.
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            AssertionError a = new AssertionError("Unexpectedly could not call: " + method);
            a.initCause(e);
            throw a;
        }
    }

    public Object invokeIfPresent(T target, Object... args) throws InvocationTargetException {
        Method method = findMethod(target.getClass());
        if (method == null) {
            // Null here looks the same as a void method or a method that returned null, so callers
            // who need to tell these apart should check supports first.
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    public Object invokeIfPresentUnchecked(T target, Object... args) {
        try {
            return invokeIfPresent(target, args);
        } catch (InvocationTargetException e) {
            Throwable targetException = e.getTargetException();
            // Errors and checked exceptions both fail this test and end up wrapped in
            // AssertionError.
            if (targetException instanceof RuntimeException) {
                throw ((RuntimeException) targetException);
            }
            AssertionError a = new AssertionError("Unexpected exception");
            a.initCause(targetException);
            throw a;
        }
    }

    public Object invokeUnchecked(T target, Object... args) {
        try {
            return invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable targetException = e.getTargetException();
            if (targetException instanceof RuntimeException) {
                throw ((RuntimeException) targetException);
            }
            AssertionError a = new AssertionError("Unexpected exception");
            a.initCause(targetException);
            throw a;
        }
    }

    public boolean supports(T target) {
        return findMethod(target.getClass()) != null;
    }
}
