/*
 * Fetches explore room pages per language when an ExploreByLanguageAction arrives and reports the
 * outcome to the store as a loaded or error action. The intercept middleware can swallow a request
 * while that language's status is LOADING. Otherwise exploreCountryMiddleware starts the request
 * and still passes the action on to the reducer. loadCountryPage works out the page number from
 * the stored counter, and its subscriber later dispatches the result as a new action.
 */
package com.velmenia.live.business.explore.country

import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.ExploreByLanguageAction
import app.live.ExploreCountryLoadedAction
import app.live.ExploreLanguageErrorAction
import app.live.ExploreState
import app.live.SimpleSubscriber
import app.live.LoadStatusUtils.isLoading
import app.live.observeOnStore
import app.live.subscribeOnIO
import com.velmenia.live.business.explore.ExploreStore
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LiveListPageBean
import org.rekotlin.DispatchFunction
import org.rekotlin.Middleware

// Drops explore-by-language actions while the language list is already loading.
val exploreCountryInterceptMiddleware: Middleware<ExploreState> = { _, state ->
    { next ->
        intercept@{
            if (it is ExploreByLanguageAction) {
                val exploreState = state()
                // Only initial requests set this key to LOADING, so a load-more request never
                // raises the status itself.
                val status = exploreState?.exploreCountryState?.loading?.get("key_explore_list_by_language_" + it.language)
                if (isLoading(status))
                    return@intercept
            }
            next(it)
        }
    }
}

val exploreCountryMiddleware: Middleware<ExploreState> = { dispatch, _ ->
    { next ->
        {
            if (it is ExploreByLanguageAction) {
                loadCountryPage(it, dispatch)
            }
            next(it)
        }
    }
}

private fun loadCountryPage(
    action: ExploreByLanguageAction,
    dispatch: DispatchFunction
) {
    var page = 1
    if (!action.initial) {
        // A load-more asks for the stored page plus one. For example, a stored 3 gives page 4, and
        // no stored entry gives page 2. The reducer advances the counter only after a non-empty
        // page, so an empty or failed page is asked for again next time.
        page = ExploreStore.state.exploreCountryState.pageByCountry[action.language] ?: page
        page++
    }
    apiService().getRoomPageList(
        ApiParams.getInstance().requestRoomList(
            "", "", "0", 20, page, action.language, -1
        )
    ).map(ApiResultDataMapper<LiveListPageBean>())
        .subscribeOnIO()
        .observeOnStore()
        .subscribe(
            object : SimpleSubscriber<LiveListPageBean>() {
                override fun onNext(t: LiveListPageBean) {
                    dispatch.invoke(
                        ExploreCountryLoadedAction(
                            action.initial,
                            action.language,
                            t.content ?: emptyList()
                        )
                    )
                }

                override fun onError(e: Throwable) {
                    dispatch.invoke(
                        ExploreLanguageErrorAction(
                            action.initial,
                            action.language
                        )
                    )
                }
            }
        )
}
