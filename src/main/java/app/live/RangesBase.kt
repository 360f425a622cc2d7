/*
 * An open subclass of EmptyConfig with no members of its own, which other classes can extend.
 */
package app.live

public open class RangesBase : EmptyConfig()
