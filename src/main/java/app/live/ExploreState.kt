package app.live

import org.meldevan.StateType

/**
 * Both defaults let the store build an initial state with no arguments.
 */
data class ExploreState(val exploreCountryState: ExploreCountryState = ExploreCountryState(), val labelLiveState: LabelLiveState = LabelLiveState()): StateType
