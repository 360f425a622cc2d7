package app.live

import org.rekotlin.Action

/**
 * Loading a page of party rooms for one sort field failed; isRefresh tells a first page from a
 * following one.
 */
data class PartyListErrorAction(val isRefresh: Boolean, val sortField: String) : Action
