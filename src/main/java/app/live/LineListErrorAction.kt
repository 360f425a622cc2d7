package app.live

import org.rekotlin.Action

/**
 * Loading a page of the guest-live (line) room list failed; isRefresh tells a first page from a
 * following one.
 */
data class LineListErrorAction(val isRefresh: Boolean) : Action
