/*
 * Holds one process-wide mutable timestamp, which is zero until something sets it.
 */
package app.live

object TimestampHolder {
    var timestamp: Long = 0
}
