package app.live

/**
 * Continuation of a coroutine.
 */
public interface Continuation<in T> {
    /**
     * The context of the coroutine that corresponds to this continuation.
     */
    public val context: CoroutineContext2

    /**
     * Resumes the execution of the corresponding coroutine passing a successful result as a return value of
     * the last suspension point.
     */
    public fun resume(value: T)

    /**
     * Resumes the execution of the corresponding coroutine so that the [exception] is re-thrown right
     * after the last suspension point.
     */
    public fun resumeWithException(exception: Throwable)
}
