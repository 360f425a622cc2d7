package app.live

import org.rekotlin.Action

/**
 * This is a ReKotlin action with value equality. Two errors for the same language and flag are
 * equal.
 */
data class ExploreByLanguageErrorAction(
    val initial: Boolean,
    val language: String
) : Action
