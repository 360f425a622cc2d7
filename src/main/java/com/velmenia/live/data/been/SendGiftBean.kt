/*
 * Groups a member id, diamond and gold bean counts, and optional EncryptedInfo for sending a gift.
 */
package com.velmenia.live.data.been

import com.velmenia.live.data.been.live.multiaudio.EncryptedInfo

/**
 * All fields are read-only, and msgInfo may be null.
 */
data class SendGiftBean(val memberId: Int,
                        val diamondNum: Int,
                        val goldBeanNum: Int,
                        val msgInfo: EncryptedInfo?)
