package app.live

import org.meldevan.Action

/**
 * A MeldeVan action; as a data class it compares by value.
 */
data class ExploreByLanguageAction(
        val initial: Boolean,
        val language: String
) : Action
