/*
 * Declares a class with no fields or members, so its instances carry only their type.
 */
package app.live

class DrawFinishedEvent
