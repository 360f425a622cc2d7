/*
 * Abstract base for types that iterate over untyped Object elements.
 */
package app.live;

public abstract class ObjectIterable implements Iterable<Object> {}
