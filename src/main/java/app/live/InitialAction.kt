package app.live

import org.rekotlin.Action

/**
 * Asks for the PK list: initial = true loads page 1 again, false loads the next page.
 */
data class InitialAction(val initial: Boolean) : Action
