/*
 * Holds one post's content, counters, author profile, location and image list, with an optional
 * live-room entry that defaults to null.
 */
package com.velmenia.live.data.been.dynamic

import com.velmenia.live.data.been.LiveListPageBean
import java.math.BigDecimal

/**
 * Only isFollowMember and rongCloudId are var, so they can change on an existing instance; changes
 * to any other field need copy().
 */
data class DynamicSquareBean(
        val createTime: Long,
        val dynamicCommentNum: Int,
        val dynamicContent: String,
        val dynamicId: Int,
        val dynamicPraiseNum: Int,
        val dynamicViewNum: Int,
        val giftNum: Int?,
        var isFollowMember: Int,
        val isPraise: Int,
        val latitude: BigDecimal,
        val liveStatus: Int,
        val longitude: BigDecimal,
        val memberId: Int,
        val nickName: String,
        val position: String,
        val profilePicture: String,
        val region: Int,
        var rongCloudId: String,
        val roomInfo: LiveListPageBean.LiveItemPageBean? = null,
        val dynamicImgList: List<DynamicImage>
)
