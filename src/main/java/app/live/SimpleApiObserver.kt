package app.live

/**
 * An ApiObserver that shows no loading dialog and hands each response to onResult. Failures are
 * handled as ApiObserver handles them unless onError is overridden.
 */
abstract class SimpleApiObserver<T> : ApiObserver<T>() {

    abstract fun onResult(t: T)

    override fun onSuccess(t: T) {
        onResult(t)
    }
}
