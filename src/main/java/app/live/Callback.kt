/*
 * Two-argument action handler whose invoke takes both inputs and returns R.
 */
package app.live

interface Callback<in T1, in T2, out R> : ActionHandler<R> {
    fun invoke(p1: T1, p2: T2): R
}
