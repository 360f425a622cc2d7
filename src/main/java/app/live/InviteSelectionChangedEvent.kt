/*
 * Payload-free event class signalling that an invite selection changed.
 */
package app.live

class InviteSelectionChangedEvent
