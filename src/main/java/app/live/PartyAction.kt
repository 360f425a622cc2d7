/*
 * Action carrying an initial flag and an sIdx, empty by default.
 */
package app.live

import org.rekotlin.Action

data class PartyAction(val initial: Boolean, val sIdx: String = "") : Action
