/*
 * Declares an open, empty subclass of DefaultBase that other classes may extend.
 */
package app.live

open class SimpleScreen : DefaultBase()
