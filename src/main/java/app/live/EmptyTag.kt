/*
 * Declares a class with no members or state.
 */
package app.live

class EmptyTag
