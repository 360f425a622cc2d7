/*
 * Holds two ReKotlin middlewares for the home store's party list and banner loads.
 * partyInterceptMiddleware holds back a PartyAction or LoadPartyBannerAction while its status key
 * in partyState reports loading. partyMiddleware starts the matching network request and then
 * passes the action on. Responses are observed on the store and dispatched back as result or error
 * actions. Duplicate requests are held back only when partyInterceptMiddleware comes before
 * partyMiddleware in the chain.
 */
package com.velmenia.live.business.home.party

import app.live.ApiResultDataMapper
import app.live.HomeState
import live.ApiParams
import app.live.LoadPartyBannerAction
import app.live.PartyBannerErrorAction
import app.live.PartyAction
import app.live.PartyBannerResultAction
import app.live.PartyListErrorAction
import app.live.PartyListPageAction
import app.live.SimpleSubscriber
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.subscribeOnIO
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.BannerBean
import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action
import org.rekotlin.DispatchFunction
import org.rekotlin.Middleware

// Drops a request while the same load is still running.
val partyInterceptMiddleware: Middleware<HomeState> = { _, getState ->
    { next ->
        { action: Action ->
            var shouldCallNext = true
            // Any other action type keeps shouldCallNext true and passes straight through.
            when (action) {
                is PartyAction -> {
                    val state = getState()?.partyState
                    if (state?.statuses?.get("key_party_list").isLoading()) {
                        shouldCallNext = false
                    }
                }

                is LoadPartyBannerAction -> {
                    val state = getState()?.partyState
                    if (state?.statuses?.get("key_party_banner").isLoading()) {
                        shouldCallNext = false
                    }
                }
            }
            // A held-back action reaches neither the later middlewares nor the reducer.
            if (shouldCallNext) {
                next(action)
            }
        }
    }

}
val partyMiddleware: Middleware<HomeState> = { dispatch, _ ->
    { next ->
        { action: Action ->
            when (action) {
                is PartyAction -> loadPartyList(action, dispatch)
                is LoadPartyBannerAction -> loadBanners(dispatch)
            }
            // next runs right after the request is started, so it does not wait for the
            // asynchronous response and runs whatever the outcome.
            next(action)
        }
    }
}

private fun loadPartyList(action: PartyAction, dispatch: DispatchFunction) {
    // For example, an initial action asks for page 1, while a follow-up with partyState.page at 3
    // asks for page 4. The page is read from HomeStore.state, not from the middleware's getState.
    val page: Int = if (action.initial) 1 else HomeStore.state.partyState.page + 1

    apiService().getRoomPageList(ApiParams.getInstance().requestRoomListWithSidx("", "", "5", 20, page, "", -1, action.sIdx))
            .map(ApiResultDataMapper())
            .subscribeOnIO().observeOnStore()
            .subscribe(object : SimpleSubscriber<LiveListPageBean>() {
                override fun onNext(t: LiveListPageBean) {
                    // A null content becomes an empty list, so the page action always carries a
                    // list. The action carries the same initial and sIdx values as the request.
                    dispatch(PartyListPageAction(action.initial, action.sIdx, t.content ?: emptyList()))
                    analyticsReport("LivePageLoading")
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // The error action carries the same initial and sIdx values as the request,
                    // and the failure is reported to analytics after it.
                    dispatch(PartyListErrorAction(action.initial, action.sIdx))
                    analyticsReport("LivePageNetworkError")
                }
            })
}


private fun loadBanners(dispatch: DispatchFunction) {
    apiService().queryHomePageBannerList(ApiParams.getInstance().requestLocation())
            .map(ApiResultDataMapper())
            .subscribeOnIO().observeOnStore()
            .subscribe(object : SimpleSubscriber<List<BannerBean>>() {
                override fun onNext(t: List<BannerBean>) {
                    dispatch(PartyBannerResultAction(t))
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // A banner failure is reported so the banner load status leaves LOADING.
                    dispatch(PartyBannerErrorAction())
                }
            })
}
