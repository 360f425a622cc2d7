/*
 * Reflected property readable as a function, exposing its getter and delegate.
 */
package app.live

public interface DelegatedProperty<R> : ReflectedProperty<R>, () -> R {
    public fun get(): R

    public val getter: Getter<R>

    public val delegate: Any?

    public interface Getter<R> : ReflectedProperty.Getter<R>, () -> R
}
