/*
 * An open class with no members that subclasses can extend.
 */
package app.live

open class EmptyConfig
