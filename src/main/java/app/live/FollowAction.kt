package app.live

import org.meldevan.Action

/**
 * Meldevan action. As a data class, equal flags compare equal.
 */
data class FollowAction(val initial: Boolean): Action
