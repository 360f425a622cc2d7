package app.live

import org.rekotlin.Action

/**
 * ReKotlin action. As a data class, equal flags compare equal.
 */
data class PopularErrorAction(val initial: Boolean): Action
