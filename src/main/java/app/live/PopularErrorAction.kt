package app.live

import org.meldevan.Action

/**
 * Meldevan action. As a data class, equal flags compare equal.
 */
data class PopularErrorAction(val initial: Boolean): Action
