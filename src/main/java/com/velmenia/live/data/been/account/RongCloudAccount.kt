/*
 * Holds three nullable strings with no defaults, so each must be passed.
 */
package com.velmenia.live.data.been.account

data class RongCloudAccount(
    val appKey: String?,
    val appSecret: String?,
    val identifier: String?
)
