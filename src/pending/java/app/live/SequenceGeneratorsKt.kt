package app.live

/** Builds a sequence from a seed function and a function computing each next value. */
public fun <T : Any> generateSequence(
    seedFunction: ReturnCallback<T?>,
    nextFunction: IFunctionCallback<T, T?>
) : Cell<T> {
    // Both functions may return null, as their T? types allow.
    return GeneratorSequence(seedFunction, nextFunction)
}
