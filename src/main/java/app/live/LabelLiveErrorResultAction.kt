package app.live

import org.meldevan.Action

/**
 * Meldevan action; equality compares only the initial flag.
 */
data class LabelLiveErrorResultAction(val initial: Boolean) : Action
