/*
 * Groups the diamond-or-gold code, the room owner's gold and optional signatures, none with
 * defaults.
 */
package com.velmenia.live.data.been.live.multiaudio

data class GiftSentInfo(
        /**
         * 1、钻石：消费
         * 2、金币：不消费
         */
        val diamond: Int?,
        /**
         * 主播金币
         */
        val roomOwnerGold: Int?,
        val encryptInfo: EncryptedInfo?
)
