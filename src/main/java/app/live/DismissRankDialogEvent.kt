/*
 * An empty class with no fields or members, usable as a type-only event.
 */
package app.live

class DismissRankDialogEvent
