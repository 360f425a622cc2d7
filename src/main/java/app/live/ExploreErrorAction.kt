/*
 * A rekotlin Action for an explore error that carries a single initial flag.
 */
package app.live

import org.rekotlin.Action

data class ExploreErrorAction(val initial: Boolean) : Action
