/*
 * Handles a successful multi-recipient send: it logs analytics, passes the returned diamond and
 * room-owner gold figures to the caller, and relays any encrypted message into the room.
 */
package com.velmenia.live.business.live.multiaudio.backpack

import app.live.SimpleSubscriber
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.core.utils.analyticsReportWithArg
import com.velmenia.live.data.been.GiftListBean
import com.velmenia.live.data.been.live.multiaudio.GiftSentInfo

/**
 * Success handler for multi-audio sends. roomNo is the room whose channel gets the encrypted
 * message.
 */
class SendMultiAudioGiftObserver(
        private val gift: GiftListBean,
        private val callback: (Int, Int) -> Unit,
        private val roomNo: Int) : SimpleSubscriber<GiftSentInfo>() {

    override fun onNext(t: GiftSentInfo) {
        analyticsReportWithArg("GiftsSendSuc", gift.id.toString())
        // Missing figures are passed as 0, so the callback always gets two integers.
        callback(t.diamond ?: 0, t.roomOwnerGold ?: 0)
        t.encryptInfo?.let { encrypt ->
            IMManager.sendEncrypted(roomNo, encrypt.aseSignature, encrypt.rsaSignature)
        }
    }
}
