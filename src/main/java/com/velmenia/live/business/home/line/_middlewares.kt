/*
 * Two middlewares and a loader turn a BooleanAction into a paged room-list request. The intercept
 * middleware drops the action while the "key_line_list" load status reports loading. The other
 * middleware starts fetchLineList before passing the action on. fetchLineList picks the page from
 * the action's initial flag and the store's current page, then dispatches LineListLoadedAction or
 * LineListErrorAction carrying that same flag.
 */
package com.velmenia.live.business.home.line

import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.BooleanAction
import app.live.HomeState
import app.live.LineListErrorAction
import app.live.LineListLoadedAction
import app.live.SimpleSubscriber
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.subscribeOnIO
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.DispatchFunction
import org.rekotlin.Middleware

/**
 * line 列表加载中时拦截重复的加载指令
 */
val lineInterceptMiddleware: Middleware<HomeState> = { _, state ->
    { next ->
        dispatch@{ action ->
            if (action is BooleanAction &&
                    state()?.lineState?.loading?.get("key_line_list").isLoading()) {
                // Returning without calling next stops the action here, so later middleware and
                // reducers never see it.
                return@dispatch
            }
            next(action)
        }
    }
}

/**
 * 处理与 line 相关的指令
 */
val lineMiddleware: Middleware<HomeState> = { dispatch, _ ->
    { next ->
        { action ->
            if (action is BooleanAction) {
                fetchLineList(action, dispatch)
            }
            // The request is only started here, and the action still continues down the chain at
            // once.
            next(action)
        }
    }
}

/**
 * 从网络加载 line 列表
 */
private fun fetchLineList(action: BooleanAction, dispatch: DispatchFunction) {
    // The page is read from HomeStore directly. An initial action requests page 1; otherwise a
    // stored page of 4 requests page 5.
    val next = if (action.initial) 1 else HomeStore.state.lineState.page + 1

    apiService()
            .getRoomPageList(ApiParams.getInstance().requestRoomList("", "", 3.toString(), 20, next, "", -1))
            .map(ApiResultDataMapper<LiveListPageBean>())
            .subscribeOnIO()
            .observeOnStore()
            .subscribe(object : SimpleSubscriber<LiveListPageBean>() {
                override fun onNext(t: LiveListPageBean) {
                    // Null content becomes an empty list.
                    dispatch(LineListLoadedAction(action.initial, t.content.orEmpty()))
                    analyticsReport("LivePageLoading")
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    dispatch(LineListErrorAction(action.initial))
                    analyticsReport("LivePageNetworkError")
                }
            })
}
