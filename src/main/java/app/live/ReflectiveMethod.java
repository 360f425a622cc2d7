package app.live;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Looks up a public method by name and parameter types on the target's runtime class. The lookup
 * repeats on every call and nothing is cached.
 */
public class ReflectiveMethod<T> {
    public final Class<?> returnType;
    public final String methodName;
    public final Class[] parameterTypes;

    public ReflectiveMethod(Class<?> cls, String str, Class... clsArr) {
        this.returnType = cls;
        this.methodName = str;
        this.parameterTypes = clsArr;
    }

    public final Method findMethod(Class<?> cls) {
        Method findPublicMethod;
        // A null method name means no object supports this method.
        if (this.methodName == null) {
            return null;
        }
        Method findPublicMethod2 = findPublicMethod(cls, this.methodName, this.parameterTypes);
        if (findPublicMethod2 == null) {
            return null;
        }
        // A null returnType accepts any return type. Otherwise the actual return type must be
        // assignable to it; for example, a String return passes for CharSequence.
        if (this.returnType != null && !this.returnType.isAssignableFrom(findPublicMethod2.getReturnType())) {
            findPublicMethod = null;
        } else {
            findPublicMethod = findPublicMethod2;
        }
        return findPublicMethod;
    }

    public static Method findPublicMethod(Class<?> cls, String str, Class[] clsArr) {
        try {
            // getMethod also finds inherited public methods. A missing method yields null instead
            // of throwing.
            Method declaredMethod = cls.getMethod(str, clsArr);
            if ((declaredMethod.getModifiers() & Modifier.PUBLIC) != 0) {
                return declaredMethod;
            }
            return null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    public Object invoke(T obj, Object... objArr) throws InvocationTargetException {
        Method findMethod = findMethod(obj.getClass());
        if (findMethod == null) {
            // Unlike invokeIfPresent, a missing method here is a hard failure.
            throw new AssertionError("Method " + this.methodName + " not supported for object " + obj);
        }
        try {
            return findMethod.invoke(obj, objArr);
        } catch (IllegalAccessException e) {
            AssertionError a = new AssertionError("Unexpectedly could not call: " + findMethod);
            a.initCause(e);
            throw a;
        }
    }

    public Object invokeIfPresent(T obj, Object... objArr) throws InvocationTargetException {
        Method findMethod = findMethod(obj.getClass());
        if (findMethod == null) {
            return null;
        }
        try {
            return findMethod.invoke(obj, objArr);
        } catch (IllegalAccessException e) {
            // An access failure is treated like a missing method.
            return null;
        }
    }

    public Object invokeIfPresentUnchecked(T obj, Object... objArr) {
        try {
            return invokeIfPresent(obj, objArr);
        } catch (InvocationTargetException e) {
            Throwable targetException = e.getTargetException();
            // Runtime exceptions from the target are rethrown as they are. Checked ones are
            // wrapped in AssertionError with the original as the cause.
            if (targetException instanceof RuntimeException) {
                throw ((RuntimeException) targetException);
            }
            AssertionError a = new AssertionError("Unexpected exception");
            a.initCause(targetException);
            throw a;
        }
    }

    public Object invokeUnchecked(T obj, Object... objArr) {
        try {
            return invoke(obj, objArr);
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

    /**
     * Uses the same lookup as invoke, so true means invoke will find the method.
     */
    public boolean supports(T obj) {
        return findMethod(obj.getClass()) != null;
    }
}
