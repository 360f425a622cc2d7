/*
 * Property over D and E whose setter is a TriFunction taking D, E and a new R value.
 */
package app.live

public interface MutableProperty2<D, E, R> : PropertyDelegateGetter<D, E, R>, ResultSource<R> {
    override val setter: Setter2<D, E, R>

    public interface Setter2<D, E, R> : ResultSource.Setter<R>,
        TriFunction<D, E, R, UnitValue>
}
