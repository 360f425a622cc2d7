/*
 * Open class with no members, so any subclass can extend it.
 */
package app.live

open class EmptyStub
