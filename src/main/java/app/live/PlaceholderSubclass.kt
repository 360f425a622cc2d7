/*
 * Declares an open subclass of EmptyBase that adds no members of its own.
 */
package app.live

open class PlaceholderSubclass : EmptyBase()
