/*
 * Class with no members, so its instances differ only by identity.
 */
package app.live

class ProfileUpdatedEvent
