/*
 * Generic Function marker typed by five parameter types and a result.
 */
package app.live

public interface FiveArgFunction<P1, P2, P3, P4, P5, R> : Function<R>
