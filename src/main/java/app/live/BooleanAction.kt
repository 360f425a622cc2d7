/*
 * Rekotlin action carrying one Boolean; toString labels it LineAction.
 */
package app.live

import org.rekotlin.Action

data class BooleanAction(val initial: Boolean) : Action {
    override fun toString(): String = "LineAction(initial=$initial)"
}
