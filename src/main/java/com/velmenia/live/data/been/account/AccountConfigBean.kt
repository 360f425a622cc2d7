/*
 * Bundles account configuration into one value whose fields all default to null, so callers may
 * pass any subset by name.
 */
package com.velmenia.live.data.been.account

import com.velmenia.live.data.been.GiftVersionInfoListbean

data class AccountConfigBean(
        val ucAccount: UcAccountBean? = null,
        val configList: List<ConfigListBean>? = null,
        val giftVersionInfoList: List<GiftVersionInfoListbean>? = null,
        val equipmentVersionInfoList: List<GiftVersionInfoListbean>? = null,
        val agoraAppid: String? = null,
        val rongCloudAccount: RongCloudAccount? = null)
