/*
 * A generic ActionHandler with seven type parameters, producing results of type R.
 */
package app.live

interface SevenParamFunction<in P1, P2, P3, P4, P5, P6, out R> : ActionHandler<R>
