/*
 * Daily charge state with open and reward flags, a reward amount and an optional reward list.
 */
package com.velmenia.live.data.been

data class DayChargeBean(
    var openFlag: Int,
    var rewardFlag: Int,
    var rewardUsd: Int,
    var rewardList: List<RewardDto>? = null
)
