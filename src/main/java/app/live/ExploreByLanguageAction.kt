/*
 * A rekotlin Action carrying a language string and an initial flag.
 */
package app.live

import org.rekotlin.Action

data class ExploreByLanguageAction(
        val initial: Boolean,
        val language: String
) : Action
