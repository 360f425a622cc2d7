/*
 * Mutable holder for one call's state: the peer and channel identifiers, the Agora RTM remote
 * invitation, voice and profile details, match settings and the current location. Every field has
 * a default, so an empty instance can be built first and filled in later.
 */
package com.velmenia.live.data.been.square

import io.agora.rtm.RemoteInvitation

/**
 * As a data class, its equals, hashCode, toString and copy cover every constructor property,
 * including the RemoteInvitation reference. mCallType starts at -1, and hangUpId and matchCount
 * start at zero until they are set.
 */
data class CallInfoB(var mSubscriber: String? = null,
                     var mChannel: String? = null,
                     var mCallType: Int = -1,
                     var mRemoteInvitation: RemoteInvitation? = null,
                     var hangUpId:Int = 0,
                     var voiceId: String? = null,
                     var voiceContent: String? = null,
                     var voiceTitle: String? = null,
                     var nickname: String? = null,
                     var imgUrl: String? = null,
                     var matchType: String? = null,
                     var mvUuid: String? = null,
                     var matchCount: Int = 0,
                     var mInvite: Boolean = true,
                     var clickMatchType: Int = 0, //点击到黄金高贵还是普通用户
                     var isCancelMatch: Boolean = false,
                     var isHaveSex: Int = 1, // 1 是有性别但不符合条件 0 没性别
                     var emptyNickName: String? = null,

                     //当前
                     var longitude: Double = 0.0, //经度
                     var latitude: Double = 0.0, //纬度
                     var city: String? = null,
                     var countryName: String? = null,
)
