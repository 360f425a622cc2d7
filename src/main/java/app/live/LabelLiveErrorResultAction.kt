package app.live

import org.rekotlin.Action

/**
 * ReKotlin action; equality compares only the initial flag.
 */
data class LabelLiveErrorResultAction(val initial: Boolean) : Action
