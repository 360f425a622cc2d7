/*
 * Generic four-parameter function interface declaring nothing beyond Function.
 */
package app.live

interface Invoker4<P1, P2, P3, P4, R> : Function<R>
