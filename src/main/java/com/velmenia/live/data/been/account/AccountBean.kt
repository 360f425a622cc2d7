package com.velmenia.live.data.been.account

/**
 * Both signatures may be null, and either one defaults to null when omitted.
 */
data class AccountBean(
        val aseSignature: String? = null,
        val rsaSignature: String? = null)
