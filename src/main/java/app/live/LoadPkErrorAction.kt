package app.live

import org.rekotlin.Action

/**
 * Loading a page of the PK list failed; isRefresh tells a first page from a following one.
 */
data class LoadPkErrorAction(val isRefresh: Boolean) : Action
