/*
 * Two Redux middlewares drive follow-list loading. One swallows a FollowAction while the follow
 * list is loading, and the other starts network requests for each FollowAction it passes on. Live
 * hosts are loaded first, and once followState marks them complete, further pages fetch offline
 * hosts. Each result is handled on the store scheduler and dispatched as a page, offline, combined
 * or error action.
 */
package com.velmenia.live.business.home.follow

import app.live.ApiResultDataMapper
import app.live.FollowAction
import app.live.FollowErrorAction
import app.live.FollowOfflineResultAction
import app.live.FollowPageLoadedAction
import app.live.HomeDataLoadedAction
import app.live.HomeState
import app.live.LoadStatusUtils
import app.live.SimpleSubscriber
import app.live.observeOnStore
import app.live.subscribeOnIO
import com.velmenia.live.business.home.HomeStore
import app.live.ApiManager
import com.velmenia.live.data.been.FollowListInfo
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.LiveListPageBean.LiveItemPageBean
import org.rekotlin.Action
import org.rekotlin.Middleware

/**
 * While the status under key_follow_list is loading, a FollowAction is dropped: next is not
 * called, so later middlewares and reducers never see it. Other actions always pass through.
 */
val followInterceptMiddleware: Middleware<HomeState> = { _, state ->
    { next ->
        { action ->
            if (action is FollowAction && LoadStatusUtils.isLoading(state()?.followState?.loading?.get("key_follow_list"))) {
                // 正在加载
            } else {
                next(action)
            }
        }
    }
}

val followMiddleware: Middleware<HomeState> = { dispatch, _ ->
    { next ->
        { action ->
            if (action is FollowAction) {
                // The request runs asynchronously, so next(action) still runs at once and reducers
                // see the FollowAction before any result action arrives.
                loadFollowData(action, dispatch)
            }
            next(action)
        }
    }
}

// 加载直播
private fun loadFollowData(action: FollowAction, dispatch: (Action) -> Unit) {
    // An initial action always reloads live hosts from page 1, even after live loading was marked
    // complete.
    if (!action.initial && HomeStore.state.followState.isLiveLoadCompleted) { // 加载下一页，但是直播已经加载完成
        loadMoreFollowList(dispatch)
    } else {
        loadLiveListPage(action, dispatch)
    }
}

// 加载下线主播
private fun loadMoreFollowList(dispatch: (Action) -> Unit) {
    // pageOffline counts offline pages already loaded, in pages of 20. For example, 2 loaded pages
    // give a request for page 3.
    val page = HomeStore.state.followState.pageOffline + 1
    ApiManager.getInstance().apiService.getFollowMemberOffLine(20, page)
        .map(ApiResultDataMapper<FollowListInfo>())
        .subscribeOnIO()
        .observeOnStore()
        .subscribe(object
            : SimpleSubscriber<FollowListInfo>() {
            override fun onNext(t: FollowListInfo) {
                dispatch(
                    FollowOfflineResultAction(
                        page == 1,
                        t.content ?: emptyList(),
                        t.totalElements
                    )
                )
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // An offline page failure always reports false as the initial flag.
                dispatch(FollowErrorAction(false))
            }
        })
}


// 加载直播中主播列表
private fun loadLiveListPage(action: FollowAction, dispatch: (Action) -> Unit) {
    val page = if (action.initial) {
        1
    } else {
        HomeStore.state.followState.pageLive + 1
    }
    ApiManager.getInstance().apiService.getFollowMemberLive(20, page)
        .map(ApiResultDataMapper<LiveListPageBean>())
        .subscribeOnIO()
        .observeOnStore()
        .subscribe(object
            : SimpleSubscriber<LiveListPageBean>() {
            override fun onNext(t: LiveListPageBean) {
                // Fewer than 20 live hosts in total means they fit in one batch, so offline page 1
                // is fetched and both lists are dispatched together. For example, totalElements 12
                // goes to refreshFollowList, while 45 dispatches FollowPageLoadedAction. This
                // check applies to non-initial pages too.
                if (t.totalElements < 20) { // 加载前一页的直播主播列表，但是发现已经加载完成
                    refreshFollowList(dispatch, t.content ?: emptyList(), t.totalElements)
                } else {
                    dispatch(FollowPageLoadedAction(action.initial, t.content ?: emptyList(), t.totalElements))
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                dispatch(FollowErrorAction(action.initial))
            }

        })
}

// 重新刷新关注列表
private fun refreshFollowList(dispatch: (Action) -> Unit, list: List<LiveItemPageBean>, listCount: Int) {
    // This always requests offline page 1, whatever live page was just loaded.
    ApiManager.getInstance().apiService.getFollowMemberOffLine(20, 1)
        .map(ApiResultDataMapper<FollowListInfo>())
        .subscribeOnIO()
        .observeOnStore()
        .subscribe(object
            : SimpleSubscriber<FollowListInfo>() {
            override fun onNext(t: FollowListInfo) {
                // The live list and count captured from the earlier request are combined with the
                // offline results in one action.
                dispatch(HomeDataLoadedAction(list, listCount, t.content ?: emptyList(), t.totalElements))
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // If this offline request fails, the live list already fetched is never
                // dispatched; only the error action is.
                dispatch(FollowErrorAction(false))
            }
        })
}
