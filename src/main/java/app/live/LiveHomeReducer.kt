/*
 * Folds follow-list actions into FollowState, always producing a copy rather than editing the
 * given state. The list field is an ordered sequence of row ids: id_live_header, one
 * id_live_<roomNo> per live room, id_offline_header, one id_offline_<memberId> per offline
 * streamer, followed by marker rows such as id_more_loading, id_no_more or id_empty. dataLive and
 * dataOffline map the numeric suffix of those ids, as a string, to their beans, and loading
 * records the request status under key_follow_list.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.StreamerInfo
import org.rekotlin.Action

object LiveHomeReducer {

    /**
     * A null state starts from FollowState() defaults, and an action of any other type returns the
     * state unchanged.
     */
    fun reduce(action: Action, state: FollowState?): FollowState {
        var mutState = state ?: FollowState()
        if (action is FollowAction) {
            action.let {
                // Only an initial FollowAction changes anything, recording LOADING; a later-page
                // request leaves the state untouched.
                if (action.initial) {
                    mutState = mutState.copy(
                        loading = mutState.loading.putStatus("key_follow_list", LoadStatus.LOADING),
                    )
                }
            }
        } else if (action is FollowErrorAction) {
            action.let {
                if (action.initial) {
                    // A failed first load drops all live and offline data and counts, leaving just
                    // the id_empty row, and resets pageLive to 1 and pageOffline to 0.
                    mutState = mutState.copy(
                        pageLive = 1,
                        pageOffline = 0,
                        list = listOf("id_empty"),
                        isLiveLoadCompleted = false,
                        totalCountLive = 0,
                        totalCountOffline = 0,
                        dataLive = emptyMap(),
                        dataOffline = emptyMap(),
                        loading = mutState.loading.putStatus("key_follow_list", LoadStatus.FAILURE),
                    )
                } else {
                    // A failed later page keeps the rows already shown and swaps the loading row for a
                    // single "id_no_more".
                    mutState = mutState.copy(
                        list = mutState.list.minusElement("id_more_loading").minusElement("id_no_more")
                            .plusElement("id_no_more"),
                        loading = mutState.loading.putStatus("key_follow_list", LoadStatus.FAILURE),
                    )
                }
            }
        } else if (action is FollowPageLoadedAction) {
            action.let {
                if (action.initial) {
                    if (action.data.isEmpty()) {
                        // An empty first live page still ends with id_more_loading and marks live
                        // loading complete; dataOffline and totalCountOffline keep whatever they
                        // held.
                        mutState = mutState.copy(
                            pageLive = 1,
                            pageOffline = 0,
                            list = listOf("id_live_header", "id_live_empty", "id_more_loading"),
                            isLiveLoadCompleted = true,
                            totalCountLive = 0,
                            dataLive = emptyMap(),
                            loading = mutState.loading.putStatus("key_follow_list", LoadStatus.SUCCESS),
                        )
                    } else {
                        // Keys of dataLive are roomNo as a string, the same suffix the id_live_
                        // row ids carry, so a row id can be traced to its bean.
                        mutState = mutState.copy(
                            pageLive = 1,
                            pageOffline = 0,
                            list = action.data.mapIndexed { index, bean -> "id_live_" + bean.roomNo }
                                .plusElementAt(0, "id_live_header")
                                .plusElement("id_more_loading"),
                            isLiveLoadCompleted = false,
                            totalCountLive = action.totalCount,
                            dataLive = emptyMap<String, LiveListPageBean.LiveItemPageBean>() + action.data.map { bean ->
                                bean.roomNo.toString() to bean
                            },
                            loading = mutState.loading.putStatus("key_follow_list", LoadStatus.SUCCESS),
                        )
                    }
                } else if (action.data.isEmpty()) {
                    // A later empty live page only sets isLiveLoadCompleted; list, page and data
                    // stay as they were, trailing loader included.
                    mutState = mutState.copy(
                        isLiveLoadCompleted = true,
                    )
                } else {
                    // minusElement removes the first id_more_loading, then the new ids and a fresh
                    // loader are appended: [id_live_header, id_live_7, id_more_loading] plus room
                    // 9 becomes [id_live_header, id_live_7, id_live_9, id_more_loading]. The map
                    // merge lets a repeated roomNo replace its bean, though its id then appears
                    // twice in list.
                    mutState = mutState.copy(
                        pageLive = mutState.pageLive + 1,
                        list = mutState.list.minusElement("id_more_loading")
                            .plus(action.data.mapIndexed { _, bean -> "id_live_" + bean.roomNo })
                            .plusElement("id_more_loading"),
                        isLiveLoadCompleted = false,
                        totalCountLive = action.totalCount,
                        dataLive = mutState.dataLive + action.data.map { bean ->
                            bean.roomNo.toString() to bean
                        },
                    )
                }
            }
        } else if (action is FollowOfflineResultAction) {
            action.let {
                if (action.initial) {
                    if (action.data.isEmpty()) {
                        // Without offline rows the loader turns into id_no_more and pageOffline
                        // stays where it was.
                        mutState = mutState.copy(
                            list = mutState.list.minusElement("id_more_loading").plusElement("id_no_more"),
                        )
                    } else {
                        // The first offline page replaces dataOffline, while later pages merge
                        // into it.
                        mutState = mutState.copy(
                            pageOffline = mutState.pageOffline + 1,
                            list = mutState.list.minusElement("id_more_loading").addOrMoveToEnd("id_offline_header")
                                .plus(action.data.mapIndexed { index, bean -> "id_offline_" + bean.memberId })
                                .plusElement("id_more_loading"),
                            totalCountOffline = action.totalCount,
                            dataOffline = emptyMap<String, StreamerInfo>() + action.data.map { bean ->
                                bean.memberId.toString() to bean
                            },
                        )
                    }
                } else {
                    if (action.data.isEmpty()) {
                        mutState = mutState.copy(
                            list = mutState.list.minusElement("id_more_loading").plusElement("id_no_more"),
                        )
                    } else {
                        // Later offline pages follow the same loader swap as later live pages,
                        // keying dataOffline by memberId as a string.
                        mutState = mutState.copy(
                            pageOffline = mutState.pageOffline + 1,
                            list = mutState.list.minusElement("id_more_loading")
                                .plus(action.data.mapIndexed { index, bean -> "id_offline_" + bean.memberId })
                                .plusElement("id_more_loading"),
                            totalCountOffline = action.totalCount,
                            dataOffline = mutState.dataOffline + action.data.map { bean ->
                                bean.memberId.toString() to bean
                            },
                        )
                    }
                }
            }
        } else if (action is HomeDataLoadedAction) {
            // Builds the whole list anew from both live and offline items instead of editing the
            // current one.
            action.let {
                val list = mutableListOf<String>()
                list.add("id_live_header")
                if (action.liveItems.isNotEmpty()) {
                    list.addAll(action.liveItems.map { bean -> "id_live_" + bean.roomNo })
                } else {
                    list.add("id_live_empty")
                }
                if (action.offlineItems.isNotEmpty()) {
                    list.add("id_offline_header")
                    list.addAll(action.offlineItems.map { bean -> "id_offline_" + bean.memberId })
                }
                // The closing marker depends only on totalCount: 19 gives id_no_more, 20 or more
                // gives id_more_loading.
                if (action.totalCount < 20) {
                    list.add("id_no_more")
                } else {
                    list.add("id_more_loading")
                }
                // pageLive advances from its current value rather than resetting, pageOffline is
                // forced to 1, and both data maps are replaced outright.
                mutState = mutState.copy(
                    pageLive = mutState.pageLive + 1,
                    pageOffline = 1,
                    list = list,
                    isLiveLoadCompleted = true,
                    totalCountLive = action.totalCountLive,
                    totalCountOffline = action.totalCount,
                    dataLive = emptyMap<String, LiveListPageBean.LiveItemPageBean>() + action.liveItems.map { bean ->
                        bean.roomNo.toString() to bean
                    },
                    dataOffline = emptyMap<String, StreamerInfo>() + action.offlineItems.map { bean ->
                        bean.memberId.toString() to bean
                    },
                    loading = mutState.loading.putStatus("key_follow_list", LoadStatus.SUCCESS),
                )
            }

        }
        return mutState

    }
}
