/*
 * Carries one message: its channel, method, transfer payload and two read-only signature strings,
 * all nullable.
 */
package com.velmenia.live.data.been

data class TIMMessageBean(
        var channel: String? = null,
        var method: String? = null,
        var data: IMTransInfo? = null,
        val rsaSignature: String? = null,
        val aseSignature: String? = null
)
