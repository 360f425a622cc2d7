/*
 * Action carrying one Int, which defaults to -1 when omitted.
 */
package app.live

import org.rekotlin.Action

class IntAction(val value : Int = -1) : Action
