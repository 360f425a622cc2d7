/*
 * Handles a successful single-recipient send: it logs analytics, hands the response to the caller,
 * then relays any encrypted message into the room.
 */
package com.velmenia.live.business.live.multiaudio.backpack

import app.live.SimpleSubscriber
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.core.utils.analyticsReportWithArg
import com.velmenia.live.data.been.GiftListBean
import com.velmenia.live.data.been.SendGiftBean

/**
 * Success handler for a single-recipient send. roomNo is the room whose channel gets the
 * encrypted message.
 */
class SendGiftObserver(private val gift: GiftListBean,
                       private val callback: (SendGiftBean) -> Unit,
                       private val roomNo: Int) : SimpleSubscriber<SendGiftBean>() {

    override fun onNext(t: SendGiftBean) {
        analyticsReportWithArg("GiftsSendSuc", gift.id.toString())
        // Gifts with lucky == 1 also log a separate event on top of the general one.
        if (gift.lucky == 1) {
            analyticsReportWithArg("SendLuckGiftSuc", gift.id.toString())
        }
        // The caller receives the response before the room message is relayed.
        callback(t)
        t.msgInfo?.let { encrypt ->
            IMManager.sendEncrypted(roomNo, encrypt.aseSignature, encrypt.rsaSignature)
        }
    }
}
