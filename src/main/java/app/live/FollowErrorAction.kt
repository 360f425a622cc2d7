package app.live

import org.meldevan.Action

/**
 * Data class, so two actions with the same initial flag compare equal.
 */
data class FollowErrorAction(val initial: Boolean) : Action
