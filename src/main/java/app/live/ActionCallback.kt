/*
 * Declares a single no-argument callback, invoked when some action occurs.
 */
package app.live

interface ActionCallback {
    fun onAction()
}
