package common

interface ValueCallback2<T> {
    fun onResult(value: T?)
}
