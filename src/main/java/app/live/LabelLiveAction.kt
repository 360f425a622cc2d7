package app.live

import org.rekotlin.Action

/**
 * ReKotlin action; data class, so equality compares both initial and labelId.
 */
data class LabelLiveAction(val initial: Boolean, val labelId: Int) : Action
