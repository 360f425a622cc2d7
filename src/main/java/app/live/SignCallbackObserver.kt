/*
 * Subscriber that passes each emitted sign result to the callback, keeping the inherited error
 * handling.
 */
package app.live

import com.velmenia.live.data.been.sign.SignBean

class SignCallbackObserver(private val callback: (SignBean) -> Unit) : SimpleSubscriber<SignBean>() {

    override fun onNext(t: SignBean) {
        callback(t)
    }
}
