/*
 * An immutable event holding one member id; two events are equal when their ids match.
 */
package app.live

data class MultiAudioCancelHostEvent(val memberId: Int)
