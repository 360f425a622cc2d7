/*
 * Pairs two nullable signatures; with no defaults, both must be passed.
 */
package com.velmenia.live.data.been.live.multiaudio

data class EncryptedInfo(
        /** 签名 */
        val rsaSignature: String?,

        /** 签名 */
        val aseSignature: String?
)
