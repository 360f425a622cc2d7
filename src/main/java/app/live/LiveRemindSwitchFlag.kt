/*
 * Holds one process-wide mutable flag, false until some code sets it.
 */
package app.live

object LiveRemindSwitchFlag{
    var enabled = false
}
