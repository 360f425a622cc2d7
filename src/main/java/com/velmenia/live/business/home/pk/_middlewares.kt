/*
 * Handles loading of the home PK list inside a ReKotlin store. The intercept middleware passes an
 * InitialAction on only when the "key_pk_list" entry in pkState is not loading. pkMiddleware
 * starts a paged network request for each InitialAction it sees and then forwards the action. The
 * request's result comes back later on the store's scheduler as a LoadPkSuccessAction or
 * LoadPkErrorAction, which carries the original action's initial flag.
 */
package com.velmenia.live.business.home.pk

import app.live.ApiResultDataMapper
import app.live.HomeState
import app.live.InitialAction
import app.live.LoadPkErrorAction
import app.live.LoadPkSuccessAction
import app.live.SimpleSubscriber
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.subscribeOnIO
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.HomePkInfo
import org.rekotlin.DispatchFunction
import org.rekotlin.Middleware

/**
 * Any action other than InitialAction is always forwarded. An InitialAction is dropped when the PK
 * list load status reports loading.
 */
val pkInterceptMiddleware: Middleware<HomeState> = { _, getState -> { next ->
    {
        when (it) {
            is InitialAction -> if (!getState()?.pkState?.loading?.get("key_pk_list").isLoading()) next(it)
            else -> next(it)
        }
    }
}}

val pkMiddleware: Middleware<HomeState> = { dispatch, _ -> { next -> {
    when (it) {
        is InitialAction -> handleInitialAction(it, dispatch)
    }
    // The action is forwarded after the request is started. Because the request is asynchronous,
    // reducers see the InitialAction before any result action.
    next(it)
}}}

fun handleInitialAction(it: InitialAction, dispatch: DispatchFunction) {
    loadPkList(it, dispatch)
}

fun loadPkList(it: InitialAction, dispatch: DispatchFunction) {
    // An initial load restarts at page 1; otherwise it requests the page after the one stored in
    // HomeStore, for example 4 when the stored page is 3, with 20 items per page.
    val pkNextPage = if (it.initial) 1 else HomeStore.state.pkState.page + 1
    apiService().getPKList(pkNextPage, 20).map(ApiResultDataMapper())
        .subscribeOnIO()
        .observeOnStore()
        .subscribe(object : SimpleSubscriber<List<HomePkInfo>>() {
            override fun onNext(t: List<HomePkInfo>) {
                dispatch(LoadPkSuccessAction(it.initial, t))
                analyticsReport("LivePageLoading")
            }

            // On failure, the superclass handler runs first, then the error action is dispatched
            // with the same initial flag and a network-error analytics event is reported.
            override fun onError(e: Throwable) {
                super.onError(e)
                dispatch(LoadPkErrorAction(it.initial))
                analyticsReport("LivePageNetworkError")
            }
        })
}
