/*
 * A class with no members; its type alone distinguishes its instances.
 */
package app.live

class GuideGiftDismissEvent
