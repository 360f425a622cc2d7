package app.live

/**
 * Interface for properties that have a setter.
 *
 * @param R the value type of the property.
 */
public interface MutableProperty<R> : DelegatedProperty<R>, ResultSource<R> {
    /**
     * The [Setter] used to set the value of the property.
     */
    val setter: Setter<R>

    /**
     * A setter that is invoked like a function with the new value.
     *
     * @param R the value type of the property.
     */
    public interface Setter<R> : UnitResultSource<R>, Function1<R, Unit>
}
