package app.live

import com.velmenia.live.core.api.ServerException
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/** Runs the request on the IO scheduler and delivers its results on the main thread. */
fun <T> Observable<T>.ioToMain(): Observable<T> =
    subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Marks the stream as a server request: a failure that is not the server's own answer (a
 * ServerException) is reported through ErrorReporter before it reaches the subscriber.
 */
fun <T> Observable<T>.toRequest(): Observable<T> = doOnError { e ->
    if (e !is ServerException) {
        ErrorReporter.report("request failed", e)
    }
}

/** Writes this text to the app's report log. */
fun String.reportLog() {
    ErrorReporter.log(this)
}
