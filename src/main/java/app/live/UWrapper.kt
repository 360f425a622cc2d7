/*
 * Wraps one row of a mixed list: `type` picks the row kind from ItemTypeIds, `id` labels the row,
 * and the nullable fields carry the row's payload. getTypedValue reads back the field that matches
 * `type`; blank types and unknown types give null. Several types share one field, since `room`
 * serves five room types and argInt, liveLabels and livePKInviteInfo serve two each. argString,
 * extra, livePKHistoryInfo and data are never returned by getTypedValue and must be read directly.
 */
package app.live

import com.velmenia.live.data.been.BannerBean
import com.velmenia.live.data.been.ContributeBean
import com.velmenia.live.data.been.CountryListBean
import com.velmenia.live.data.been.HomePkInfo
import com.velmenia.live.data.been.IMTransInfo
import com.velmenia.live.data.been.LiveLabel
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.MicWaitingListBeen
import com.velmenia.live.data.been.StreamerInfo
import com.velmenia.live.data.been.UserListBean
import com.velmenia.live.data.been.live.multiaudio.RankInfo
import com.velmenia.live.data.been.live.pk.LivePKHistoryInfo
import com.velmenia.live.data.been.live.pk.LivePKInviteInfo
import com.velmenia.live.data.been.live.pk.LivePKSeasonInfo

data class UWrapper(
    val type: Int,
    val id: String,
    val argInt: Int? = null,
    val argString: String? = null,
    val extra: Any? = null,
    val room: LiveListPageBean.LiveItemPageBean? = null,
    val pkRoom: HomePkInfo? = null,
    val banners: List<BannerBean>? = null,
    val countries: List<CountryListBean.CountryItemBean>? = null,
    val liveLabels: List<LiveLabel>? = null,
    val streamer: StreamerInfo? = null,
    // pk相关
    val livePKInviteInfo: LivePKInviteInfo? = null,
    val livePKHistoryInfo: LivePKHistoryInfo? = null,
    val livePKSeasonInfo: LivePKSeasonInfo? = null,
    // 金币赠礼
    val liveCoinInfo: ContributeBean.Content? = null,
    val liveMemberInfo: UserListBean.ContentBean? = null,
    val liveLinkMicApplying: MicWaitingListBeen.MicWaitingItemBean? = null,
    val liveMultiAudioRankTop3: List<RankInfo>? = null,
    val liveMultiAudioRank: RankInfo? = null,
    val cheapGift: IMTransInfo? = null,
    // The row's own model where no typed field above fits it (list view models pass it by name).
    val data: Any? = null
) {
    /**
     * The return type is inferred as Any?, so callers cast it according to `type`. A wrapper whose
     * type does not match the field that was set gives null rather than failing; for example,
     * roomType with only banners set returns null.
     */
    fun getTypedValue() = when (type) {
        // Nine blank types, six here and three further down, carry no payload and always give
        // null.
        ItemTypeIds.blankType,
        ItemTypeIds.blankSecondType,
        ItemTypeIds.blankThirdType,
        ItemTypeIds.blankFourthType,
        ItemTypeIds.blankFifthType,
        ItemTypeIds.blankSixthType -> null
        // All five room types return the same `room`, so the value alone cannot tell them apart
        // and callers need `type` as well.
        ItemTypeIds.roomType -> room
        ItemTypeIds.bannerType -> banners
        ItemTypeIds.pkRoomType -> pkRoom
        ItemTypeIds.roomSecondType -> room
        ItemTypeIds.blankSeventhType -> null
        ItemTypeIds.countriesType -> countries
        ItemTypeIds.labelsType -> liveLabels
        ItemTypeIds.blankEighthType -> null
        // Returns the boxed argInt, which is null when the row was built without one.
        ItemTypeIds.intArgType -> argInt
        ItemTypeIds.roomThirdType -> room
        ItemTypeIds.blankNinthType -> null
        ItemTypeIds.intArgSecondType -> argInt
        ItemTypeIds.streamerType -> streamer
        ItemTypeIds.roomFourthType -> room
        ItemTypeIds.labelsSecondType -> liveLabels
        ItemTypeIds.pkInviteType -> livePKInviteInfo
        ItemTypeIds.pkInviteSecondType -> livePKInviteInfo
        ItemTypeIds.pkSeasonType -> livePKSeasonInfo
        ItemTypeIds.coinInfoType -> liveCoinInfo
        ItemTypeIds.memberType -> liveMemberInfo
        ItemTypeIds.micApplyingType -> liveLinkMicApplying
        ItemTypeIds.rankTop3Type -> liveMultiAudioRankTop3
        ItemTypeIds.rankType -> liveMultiAudioRank
        ItemTypeIds.cheapGiftType -> cheapGift
        // Because this is a data class, equals and copy cover every field, payload objects
        // included.
        ItemTypeIds.roomFifthType -> room
        else -> null
    }
}
