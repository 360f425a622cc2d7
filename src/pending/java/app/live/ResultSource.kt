/*
 * Result descriptor type whose nested kind is both an accessor and a UnitValue function
 * descriptor.
 */
package app.live

interface ResultSource<out R> : PropertyDescriptor<R> {
    interface UnitResultSource<out R> : PropertyDescriptor.Accessor<R>, FunctionDescriptor<UnitValue>
}
