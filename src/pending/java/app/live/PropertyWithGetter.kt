/*
 * A property read from a receiver: it can be called as a function and exposes its getter and
 * delegate.
 */
package app.live

interface PropertyWithGetter<T, out R> : PropertyDescriptor<R>, Function1<T, R> {

    fun getDelegate(receiver: T): Any?

    fun get(receiver: T): R

    val getter: Getter<T, R>

    interface Getter<T, out R> : PropertyAccessor<R>, Function1<T, R>
}
