package com.velmenia.live.business.home.popular

import android.annotation.SuppressLint
import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.HomeState
import app.live.LoadStatusUtils
import app.live.PopularBannerRequestAction
import app.live.PopularBannerResultAction
import app.live.PopularErrorAction
import app.live.PopularListRefreshAction
import app.live.PopularResultAction
import app.live.SimpleSubscriber
import app.live.observeOnStore
import app.live.subscribeOnIO
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.fromJsonType
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.data.been.BannerBean
import com.velmenia.live.data.been.LiveListPageBean
import com.google.gson.reflect.TypeToken
import org.rekotlin.DispatchFunction
import org.rekotlin.Middleware

/**
 * Drops a refresh or banner request while the matching load status is loading, so neither next nor
 * later middleware sees the duplicate.
 */
val popularInterceptMiddleware: Middleware<HomeState> = { _, state ->
    { next ->
        { action ->
            when {
                // a load of the same kind is still running: drop the action
                action is PopularListRefreshAction && LoadStatusUtils.isLoading(state()?.popularState?.loading?.get("key_popular_list")) -> {
                }
                action is PopularBannerRequestAction && LoadStatusUtils.isLoading(state()?.popularState?.loading?.get("key_popular_banner")) -> {
                }
                else -> next(action)
            }
        }
    }
}

val popularMiddleware: Middleware<HomeState> = { dispatch, _ ->
    { next ->
        { action ->
            // The action is passed on first, so reducers see the request before its result (the
            // banners are read from prefs at once), which comes as a separate dispatch.
            next(action)
            when (action) {
                is PopularListRefreshAction -> loadLiveList(action, dispatch)
                is PopularBannerRequestAction -> loadBanners(dispatch)
            }
        }
    }
}

@SuppressLint("CheckResult")
private fun loadLiveList(action: PopularListRefreshAction, dispatch: DispatchFunction) {
    // A refresh asks for page 1. Otherwise it asks for the page after the stored one, e.g. stored
    // page 3 requests 4, at 20 items per page.
    apiService().getRoomPageList(ApiParams.getInstance().requestRoomList("", "", 1.toString(), 20, if (action.isRefresh) 1 else HomeStore.state.popularState.page + 1, "", -1))
        .map(ApiResultDataMapper<LiveListPageBean>())
        .subscribeOnIO()
        .observeOnStore()
        .subscribe(object : SimpleSubscriber<LiveListPageBean>() {
            override fun onNext(t: LiveListPageBean) {
                // Null content becomes an empty list, so the result action always carries a list.
                dispatch(PopularResultAction(action.isRefresh, t.content ?: emptyList()))
                analyticsReport("LivePageLoading")
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                dispatch(PopularErrorAction(action.isRefresh))
                analyticsReport("LivePageNetworkError")
            }
        })
}

private fun loadBanners(dispatch: DispatchFunction) {
    // With no stored "adv1" value, or a null parse result, an empty list is dispatched, so the
    // banner load ends either way. Banners with endTime at or before now are removed.
    val banners = getPreferenceString("adv1", "initargs")?.let {
        val type = object : TypeToken<List<BannerBean>>() {}.type
        fromJsonType<List<BannerBean>>(it, type)?.filter { bb -> bb.endTime > System.currentTimeMillis() }
    }
    dispatch(PopularBannerResultAction(banners ?: emptyList()))
}
