/*
 * Subscriber that hands each emitted gift list straight to the supplied callback.
 */
package app.live

import com.velmenia.live.data.been.task.GiftReceiveBean

class GiftReceiveObserver(
        private val callback: (List<GiftReceiveBean>) -> Unit
) : SimpleSubscriber<List<GiftReceiveBean>>() {

    override fun onNext(gifts: List<GiftReceiveBean>) {
        callback(gifts)
    }

    /**
     * Errors are dropped here, so the callback runs only when a list arrives.
     */
    override fun onError(e: Throwable) {
    }
}
