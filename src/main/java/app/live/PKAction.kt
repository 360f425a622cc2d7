/*
 * A ReKotlin action carrying a single initial flag.
 */
package app.live

import org.rekotlin.Action

data class PKAction constructor(val initial: Boolean) : Action
