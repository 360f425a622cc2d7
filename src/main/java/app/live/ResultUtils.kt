/*
 * Suppressing the visibility checks lets this reach Kotlin's internal Result.Failure, so an
 * exception can be boxed as a failure and rethrown later.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.live

public object ResultUtils {
    public fun failure(exception: Throwable): Any =
            Result.Failure(exception)

    public fun throwOnFailure(result: Any?) {
        if (result is Result.Failure)
            throw result.exception
    }
}
