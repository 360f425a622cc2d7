/*
 * Declares an open class with no members that other classes may extend.
 */
package app.live

open class EmptyBase
