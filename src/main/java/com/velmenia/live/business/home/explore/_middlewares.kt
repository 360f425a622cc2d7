/*
 * Redux-style middlewares for the home explore tab that start network requests for explore
 * actions. exploreInterceptMiddleware returns without calling next for actions it drops, so later
 * middlewares never see them. exploreMiddleware starts a request for the explore list, country or
 * label action, then passes the action on. Each request subscribes with subscribeOnIO and
 * observeOnStore, then dispatches a result action through the store's dispatch.
 */
package com.velmenia.live.business.home.explore

import app.live.ApiResultDataMapper
import app.live.EmptyAction
import app.live.ExploreAction
import app.live.ExploreCountryResultAction
import app.live.ExploreErrorAction
import app.live.ExploreLabelResultAction
import app.live.ExploreResultAction
import app.live.HomeState
import live.ApiParams
import app.live.ExploreCountryRequestAction
import app.live.SharedPrefsUtil
import app.live.SimpleSubscriber
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.subscribeOnIO
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.CountryListBean
import com.velmenia.live.data.been.LiveLabel
import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action
import org.rekotlin.DispatchFunction

private fun loadExploreListPage(action: ExploreAction, dispatch: DispatchFunction) {
    // Initial loads restart at page 1. Otherwise the page is one past the state's current page, so
    // page 3 in state requests page 4, twenty rooms per page.
    val page = if (action.initial) 1 else HomeStore.state.exploreState.page + 1
    apiService()
            .getRoomPageList(ApiParams.getInstance().requestRoomList("", "", 0.toString(), 20, page, "", -1))
            .map(ApiResultDataMapper<LiveListPageBean>())
            .subscribeOnIO()
            .observeOnStore()
            .subscribe(object : SimpleSubscriber<LiveListPageBean>() {
                override fun onNext(t: LiveListPageBean) {
                    // A null content is sent as an empty list, so the result action always carries
                    // a list, along with the request's initial flag.
                    dispatch.invoke(ExploreResultAction(action.initial, t.content ?: listOf()))
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // The error action carries the same initial flag as the request that failed.
                    dispatch.invoke(ExploreErrorAction(action.initial))
                }
            })

}

private fun loadLiveLabels(dispatch: DispatchFunction) {
    apiService().getLiveLabelList(SharedPrefsUtil.getInstance().uidAndToken[1])
            .map(ApiResultDataMapper<List<LiveLabel>>())
            .subscribeOnIO()
            .observeOnStore()
            .subscribe(object : SimpleSubscriber<List<LiveLabel>>() {
                override fun onNext(t: List<LiveLabel>) {
                    dispatch.invoke(ExploreLabelResultAction(t))
                }

                // Failures are swallowed, so no action is dispatched and the labels in state stay
                // as they were.
                override fun onError(e: Throwable) {
                }

            })
}

private fun loadCountryList(dispatch: DispatchFunction) {
    apiService()
            .getCountryList(ApiParams.getInstance().requestBase())
            .subscribeOnIO()
            .observeOnStore()
            .subscribe(object : SimpleSubscriber<CountryListBean>() {
                override fun onNext(t: CountryListBean) {
                    dispatch.invoke(ExploreCountryResultAction(t.data ?: listOf()))
                }

                // Errors dispatch nothing, so an empty country list in state lets a later request
                // pass the intercept check and retry.
                override fun onError(e: Throwable) {
                }

            })

}

/**
 * The side effect starts before next(it), so the request is already running while the action
 * continues down the chain. Unmatched actions go straight to next.
 */
val exploreMiddleware = { dispatch: DispatchFunction, _: () -> HomeState? ->
    { next: DispatchFunction ->
        { it: Action ->
            when (it) {
                is ExploreAction -> {
                    loadExploreListPage(it, dispatch)
                }
                is ExploreCountryRequestAction -> {
                    loadCountryList(dispatch)
                }
                is EmptyAction -> {
                    // EmptyAction is the trigger for fetching live labels.
                    loadLiveLabels(dispatch)
                }
                else -> {
                }
            }
            next(it)
        }
    }
}

/**
 * Drops explore list actions while the list is loading, and country or label
 * requests once those are already loaded.
 */
val exploreInterceptMiddleware = { _: DispatchFunction, state: () -> HomeState? ->
    { next: DispatchFunction ->
        action@{ it: Action ->
            when (it) {
                is ExploreAction -> {
                    // A new explore page request is dropped while the entry under key_explore_list
                    // counts as loading, so two page loads do not overlap. A null state or missing
                    // entry reaches isLoading as null.
                    if (isLoading(state.invoke()?.exploreState?.loading?.get("key_explore_list"))) {
                        return@action
                    }
                }
                is ExploreCountryRequestAction -> {
                    // The country list is fetched only while it is empty, so an empty response
                    // lets a later ExploreCountryRequestAction retry.
                    if (state.invoke()?.exploreState?.country?.isNotEmpty() == true) {
                        return@action
                    }
                }
                is EmptyAction -> {
                    // Labels are fetched only while the list is empty, matching the country rule
                    // above.
                    if (state.invoke()?.exploreState?.labels?.isNotEmpty() == true) {
                        return@action
                    }
                }
                else -> {
                }
            }
            next(it)
        }
    }
}
