/*
 * An open subclass of EmptyComponent that adds no members of its own.
 */
package app.live

open class ExtendedBase : EmptyComponent()
