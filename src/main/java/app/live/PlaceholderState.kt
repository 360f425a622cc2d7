/*
 * Open, memberless class that other state types may extend.
 */
package app.live

open class PlaceholderState
