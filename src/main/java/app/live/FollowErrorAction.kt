/*
 * A rekotlin Action for a follow error, carrying only the initial flag.
 */
package app.live

import org.rekotlin.Action

data class FollowErrorAction(val initial: Boolean) : Action
