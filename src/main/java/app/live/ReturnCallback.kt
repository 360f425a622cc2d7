/*
 * An ActionHandler that can be called with no arguments, returning R.
 */
package app.live

interface ReturnCallback<out R> : ActionHandler<R> {

    operator fun invoke(): R
}
