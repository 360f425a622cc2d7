package com.velmenia.live.data.been

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * 粉丝团排名项
 * */
@Parcelize
data class FansTopDto(
    var addTime: String,
    var memberId: Int,
    var nickName: String,
    var headframeUrl: String?,
    var profilePicture: String,
    var fansBrandDto: FansBrandDto,
    var memberLevel: Int,
    var gender: Int,
    var rank: Int,
    var vipLevel: Int
) : Parcelable
