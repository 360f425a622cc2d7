package app.live

import org.meldevan.Action

/**
 * Meldevan action; data class, so equal actions compare by the initial flag.
 */
data class ExploreAction(val initial: Boolean) : Action
