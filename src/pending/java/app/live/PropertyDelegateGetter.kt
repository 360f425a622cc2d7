/*
 * Reads a property's value or its delegate from a receiver and a property, and exposes a Getter
 * with the same two-argument shape.
 */
package app.live

interface PropertyDelegateGetter<D : Any, in E : Any, out R : Any> : PropertyDescriptor<R>, TwoArgFunction<D, E, R> {
    fun get(thisRef: D, property: E): R

    fun getDelegate(thisRef: D, property: E): Any?

    val getter: Getter<D, E, R>

    interface Getter<D : Any, in E : Any, out R> : PropertyDescriptor.PropertyAccessor<R>, TwoArgFunction<D, E, R>

}
