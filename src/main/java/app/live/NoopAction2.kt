/*
 * Another payload-free rekotlin Action with no state.
 */
package app.live

import org.rekotlin.Action

class NoopAction2 : Action
