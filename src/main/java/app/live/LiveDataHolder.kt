package app.live

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * A MutableLiveData that may be set from any thread and read back at once. value always returns
 * the latest value set, even before observers have heard of it. A set on the main thread notifies
 * observers at once; a set from another thread (the view models' store thread) reaches them on the
 * main thread, and several such sets in a row notify them once, with the last value.
 */
open class LiveDataHolder<T> : MutableLiveData<T>() {

    private val lock = Any()
    private var latest: T? = null
    private var dispatchPending = false

    override fun getValue(): T? = synchronized(lock) { latest }

    override fun setValue(value: T?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            synchronized(lock) {
                latest = value
                // A dispatch still queued would only repeat this value.
                dispatchPending = false
            }
            super.setValue(value)
        } else {
            postValue(value)
        }
    }

    override fun postValue(value: T?) {
        val schedule = synchronized(lock) {
            latest = value
            val idle = !dispatchPending
            dispatchPending = true
            idle
        }
        if (schedule) {
            MAIN.post { dispatchLatest() }
        }
    }

    private fun dispatchLatest() {
        val value = synchronized(lock) {
            if (!dispatchPending) return
            dispatchPending = false
            latest
        }
        super.setValue(value)
    }

    private companion object {
        val MAIN = Handler(Looper.getMainLooper())
    }
}
