package app.live

import org.rekotlin.Action

/**
 * ReKotlin action; data class, so equal actions compare by the initial flag.
 */
data class ExploreAction(val initial: Boolean) : Action
