/*
 * Wraps an optional signature pair as the single field of one object.
 */
package com.velmenia.live.data.been.live.multiaudio

data class MultiAudioJoinWrapper(val encryptInfo: EncryptedInfo?)
