/*
 * A rekotlin Action that carries no payload and no state.
 */
package app.live

import org.rekotlin.Action

class EmptyAction : Action
