package app.live

/**
 * Context element that turns a [Resumable] into a transformed one.
 */
interface TransformContract : ContextMap.Element {
    /**
     * Returns the transformed form of [continuation].
     */
    fun <T> transform(continuation: Resumable<T>): Resumable<T>

    /**
     * Key of this element type.
     */
    companion object Default : ContextMap.Key<TransformContract>
}
