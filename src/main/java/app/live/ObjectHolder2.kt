/*
 * An empty singleton object with no members or state.
 */
package app.live

object ObjectHolder2
