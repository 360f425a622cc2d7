/*
 * Two rekotlin middlewares drive the label live page of the explore store.
 * labelInterceptMiddleware drops a LabelLiveAction while the label list is loading, and drops an
 * IntAction once label items exist; it passes every other action on. labelMiddleware starts a
 * request for each LabelLiveAction or IntAction and then forwards the action to next. Results
 * return as newly dispatched actions: a list page, an error, or recommended labels. An empty page
 * dispatches IntAction, which goes back through the chain and starts the recommended label
 * request.
 */
package com.velmenia.live.business.explore.labellive

import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.ExploreState
import app.live.IntAction
import app.live.LabelLiveAction
import app.live.LabelLiveErrorResultAction
import app.live.LabelLiveResultAction
import app.live.ListUtils
import app.live.LoadStatusUtils
import app.live.LabelLiveRecommendAction
import app.live.SimpleSubscriber
import app.live.SharedPrefsUtil
import app.live.observeOnStore
import app.live.subscribeOnIO
import com.velmenia.live.business.explore.ExploreStore
import com.velmenia.live.core.utils.analyticsReport
import app.live.ApiManager
import com.velmenia.live.data.been.LiveLabel
import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.Action
import org.rekotlin.DispatchFunction
import org.rekotlin.Middleware

val labelInterceptMiddleware: Middleware<ExploreState> ={_, getState ->
    { next: DispatchFunction ->
        { action: Action ->
            if (action is LabelLiveAction) {
                // The status stored under "key_label_list" decides whether a list request is
                // already running; a missing state or status reaches LoadStatusUtils.isLoading as
                // null.
                val lStatus = getState()?.labelLiveState?.statuses?.get("key_label_list")
                val isRequestingL = LoadStatusUtils.isLoading(lStatus)
                if (!isRequestingL) {
                    next(action)
                }
            }else if (action is IntAction){
                val map = getState()?.labelLiveState?.items
                // Null or empty items let the IntAction through; otherwise it is swallowed and no
                // recommended label request starts.
                if(map == null || map.isEmpty()){
                    next(action)
                }
            }
            else {
                next(action)
            }
        }
    }
}

val labelMiddleware:Middleware<ExploreState> = {dispatch, _ ->
    { next: DispatchFunction ->
        {action:Action ->
            when(action){
                is LabelLiveAction->{
                    fetchLabelList(action,dispatch)
                }
                is IntAction->{
                    fetchRecommendLabels(dispatch,action.value)
                }
            }
            // The action is forwarded whichever branch ran; the request only subscribes here and
            // its result is dispatched later from the subscriber.
            next(action)
        }
    }
}

private fun fetchLabelList(labelAction: LabelLiveAction,dispatch:DispatchFunction) {
    requestLabelList(labelAction, dispatch)
}

private fun requestLabelList(
    labelAction: LabelLiveAction,
    dispatch:DispatchFunction
) {
    // Initial loads ask for page 1; later loads take the stored page plus one, so a stored page of
    // 3 requests page 4.
    val currentIndex = if (labelAction.initial) 1 else ExploreStore.state.labelLiveState.page + 1
    ApiManager.getInstance().apiService.getRoomPageList(ApiParams.getInstance().requestRoomList("", "", 0.toString(), 20, currentIndex, "",labelAction.labelId))
            .map(ApiResultDataMapper<LiveListPageBean>())
            .subscribeOnIO()
            .observeOnStore()
            .subscribe(object : SimpleSubscriber<LiveListPageBean>() {
                override fun onNext(t: LiveListPageBean) {
                    // A total of zero dispatches IntAction with the same label id, which
                    // labelMiddleware turns into a recommended label request.
                    if (t.totalElements == 0) {
                        dispatch(IntAction(labelAction.labelId))
                        analyticsReport("TagPageNodata")
                    } else if (ListUtils.isNullOrEmpty(t.content)) {
                        dispatch(LabelLiveResultAction(labelAction.initial, t.content ?: emptyList()))
                    } else {
                        analyticsReport("TagPageLoading")
                        dispatch(LabelLiveResultAction(labelAction.initial, t.content ?: emptyList()))
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // The error action carries the initial flag of the request that failed.
                    dispatch(LabelLiveErrorResultAction(labelAction.initial))
                }
            })
}

private fun fetchRecommendLabels(dispatch: DispatchFunction, labelId: Int) {
    requestRecommendLabels(dispatch,labelId)
}

private fun requestRecommendLabels(dispatch: DispatchFunction, labelId:Int){
    // The token argument is element 1 of uidAndToken; results are dispatched as
    // LabelLiveRecommendAction, and this subscriber adds no error handling of its own.
    ApiManager.getInstance().apiService
        .getRecommendLabelList(SharedPrefsUtil.getInstance().uidAndToken[1], labelId)
        .map(ApiResultDataMapper<List<LiveLabel>>())
        .subscribeOnIO()
        .observeOnStore()
        .subscribe(object : SimpleSubscriber<List<LiveLabel>>() {
            override fun onNext(t: List<LiveLabel>) {
                dispatch(LabelLiveRecommendAction(t))
            }
        })

}
