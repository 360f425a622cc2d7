/*
 * Groups five nullable EncryptedInfo tokens, and any may be absent, so callers must null-check
 * each before use.
 */
package com.velmenia.live.data.been.live

import com.velmenia.live.data.been.live.multiaudio.EncryptedInfo

data class SDKToken(val rtcToken: EncryptedInfo?,
                    val rtmToken: EncryptedInfo?,
                    val rongCloudToken: EncryptedInfo?,
                    val robotSelfRtcToken: EncryptedInfo?,
                    val robotOtherRtcToken: EncryptedInfo?)
