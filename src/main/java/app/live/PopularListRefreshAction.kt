package app.live

import org.rekotlin.Action

/**
 * Asks for the popular live list: isRefresh = true loads page 1 again, false loads the next page.
 */
data class PopularListRefreshAction(val isRefresh: Boolean) : Action
