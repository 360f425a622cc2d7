/*
 * Builds the home reducer and a middleware that passes every action through. On each action, six
 * section reducers each produce their part of a new HomeState. The JvmName annotation fixes the
 * Java-facing class name as HomeStoreKt.
 */
@file:JvmName("HomeStoreKt")

package com.velmenia.live.business.home

import app.live.LineListReducer
import app.live.ExploreReducer
import app.live.HomeState
import app.live.LiveHomeReducer
import app.live.PartyListReducer
import app.live.PkReducer
import app.live.PopularListReducer
import org.rekotlin.Action
import org.rekotlin.Middleware
import org.rekotlin.StateType

// Passes every action on to the next dispatcher unchanged.
val loggerMiddleware: Middleware<StateType> = { _, _ ->
    { next ->
        { action ->
            next(action)
        }
    }
}

fun homeReducer(action: Action, state: HomeState?): HomeState {
    return reduceAll(action, state)
}

/**
 * Each section reducer gets only its own slice of the state. On the first call the state is null,
 * so every reducer gets null for its slice.
 */
fun reduceAll(action: Action, state: HomeState?): HomeState {
    return HomeState(
        PopularListReducer.reduce(action, state?.popularState),
        PartyListReducer.reduce(action, state?.partyState),
        PkReducer.reduce(action, state?.pkState),
        LineListReducer.reduce(action, state?.lineState),
        ExploreReducer(action, state?.exploreState),
        LiveHomeReducer.reduce(action, state?.followState)
    )
}
