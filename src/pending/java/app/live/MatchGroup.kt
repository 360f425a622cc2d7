/*
 * A data class pairing a matched string value with a Descriptor range.
 */
package app.live

public data class MatchGroup(
    val value: String,
    val range: Descriptor
)
