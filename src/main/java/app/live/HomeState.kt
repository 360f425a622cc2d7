/*
 * Immutable home root state for a ReKotlin store, holding one sub-state per section, each
 * defaulting to a fresh default instance.
 */
package app.live

import org.rekotlin.StateType

data class HomeState(
    // 热门推荐
    val popularState: PopularListState = PopularListState(),
    // 当前聚会
    val partyState: PartyListState = PartyListState(),
    // PK
    val pkState: PKState = PKState(),
    // LINE
    val lineState: LineState = LineState(),
    // 探索
    val exploreState: ExploreState = ExploreState(),
    // 关注
    val followState: FollowState = FollowState(),
) : StateType
