/*
 * An empty rekotlin Action that carries no data, known only by its type.
 */
package app.live

import org.rekotlin.Action

class EmptyActionA : Action
