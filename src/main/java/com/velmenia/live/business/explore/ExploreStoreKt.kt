/*
 * Defines the reducer that builds each explore state from its two parts, plus a middleware that
 * forwards actions unchanged.
 */
package com.velmenia.live.business.explore

import com.velmenia.live.business.explore.country.exploreCountryReducer
import app.live.ExploreState
import app.live.LiveListReducer
import org.rekotlin.Action
import org.rekotlin.Middleware
import org.rekotlin.StateType

/**
 * Passes every action straight to next without logging or altering it.
 */
internal val loggerMiddleware: Middleware<StateType> = { _, _ ->
    { next ->
        { action ->
            next(action)
        }
    }
}


fun exploreReducer(action: Action, state: ExploreState?): ExploreState {
    return reduce(action, state)
}

/**
 * On the first call oldState is null, so each part reducer gets null and supplies its own starting
 * state.
 */
fun reduce(action: Action, oldState: ExploreState?): ExploreState {
    val exploreCountryState = exploreCountryReducer(action, oldState?.exploreCountryState)
    val labelLiveState = LiveListReducer.reduce(action, oldState?.labelLiveState)

    return ExploreState(
            exploreCountryState,
            labelLiveState
    )
}
