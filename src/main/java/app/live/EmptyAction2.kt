/*
 * Action with no payload, dispatched only for its type.
 */
package app.live

import org.rekotlin.Action

class EmptyAction2  : Action
