/*
 * Open subclass of OpenEmptyBase that adds no members of its own.
 */
package app.live

open class EmptyComponent : OpenEmptyBase()
