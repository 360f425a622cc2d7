/*
 * Bundles system-level startup data such as banner lists, version info, account configuration,
 * live-play configuration and topic guides. Every property has a default, so maxVersion falls back
 * to 0 and all others to null.
 */
package com.velmenia.live.data.been

import com.velmenia.live.data.been.account.AccountBean
import com.velmenia.live.data.been.live.LiveBroadcasterRemindInfo
import com.velmenia.live.data.been.live.play.LivePlayInfo

data class StartInitSys(
    val adv1: List<BannerBean>? = null,
    val adv3: List<BannerBean>? = null,
    val maxVersion: Int? = 0,
    val versionInfoDto: VersionBean? = null,
    val sysAccountConfig: AccountBean? = null,
    val roomLivePlayConfigureRepDto: LivePlayInfo? = null,
    val memberLiveTopicGuideList: List<LiveBroadcasterRemindInfo>? = null
)
