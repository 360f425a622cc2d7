package app.live

import org.rekotlin.Action

/**
 * ReKotlin action: loading a page of rooms for a language failed; initial marks the first page.
 */
data class ExploreLanguageErrorAction(val initial: Boolean, val language: String) : Action
