/*
 * Key that identifies a method or constructor by its name and exact parameter types, for use in
 * hash-based lookups; constructors get the empty name.
 */
package app.live;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class MethodKey
{
    public final static Class<?>[] NO_TYPES = new Class<?>[0];

    public final String _name;

    public final Class<?>[] _paramTypes;

    public MethodKey(Method method) {
        this(method.getName(), method.getParameterTypes());
    }

    public MethodKey(Constructor<?> constructor) {
        this("", constructor.getParameterTypes());
    }

    public MethodKey(String name, Class<?>[] paramTypes)
    {
        _name = name;
        // A null type array becomes the shared empty array, so length checks never meet null; name
        // must be non-null because equals and hashCode call it.
        _paramTypes = (paramTypes == null) ? NO_TYPES : paramTypes;
    }


    @Override
    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (o == null) return false;
        // Exact class match, so subclasses never compare equal; Class does not override equals, so
        // != is the same test as equals.
        if (o.getClass() == MethodKey.class) {
            MethodKey other = (MethodKey) o;
            if (!_name.equals(other._name)) {
                return false;
            }
            Class<?>[] otherParamTypes = other._paramTypes;
            final int len = _paramTypes.length;
            if (otherParamTypes.length != len) return false;
            for (int i = 0; i < len; ++i) {
                if (otherParamTypes[i] != _paramTypes[i])
                    return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals, since equal keys share a name and a count; foo(int) and
        // foo(String) share a hash and are told apart by equals.
        return _name.hashCode() + _paramTypes.length;
    }

    @Override
    public String toString()
    {
        // E.g. "foo(2-args)".
        return _name+"(" +_paramTypes.length+"-args)";
    }
}
