/*
 * Passes the member's diamond balance, converted with toInt, to a callback; a null balance or an
 * error produces no callback.
 */
package com.velmenia.live.business.live.multiaudio.backpack

import app.live.SimpleSubscriber
import com.velmenia.live.data.been.charge.MemberBalanceInfo

class MemberBalanceObserver(private val callback: (Int) -> Unit) : SimpleSubscriber<MemberBalanceInfo>() {

    override fun onNext(t: MemberBalanceInfo) {
        t.diamondNum?.let { callback(it.toInt()) }
    }

    override fun onError(e: Throwable) {}
}
