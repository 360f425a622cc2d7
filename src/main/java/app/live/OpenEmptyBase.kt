/*
 * Open, empty class that other classes can extend.
 */
package app.live

open class OpenEmptyBase
