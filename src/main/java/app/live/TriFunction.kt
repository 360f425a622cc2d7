/*
 * Three-argument function interface, callable as f(a, b, c), that is also an ActionHandler of its
 * result.
 */
package app.live

public interface TriFunction<D, E, F, R> : ActionHandler<R> {
    public operator fun invoke(p1: D, p2: E, p3: F): R
}
