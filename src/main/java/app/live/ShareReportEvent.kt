/*
 * Carries one broadcasterTask flag, and its toString prints that flag under the label
 * isBroadCasterTask.
 */
package app.live

data class ShareReportEvent(val broadcasterTask: Boolean) {
    override fun toString(): String {
        return "ShareReportEvent(isBroadCasterTask=$broadcasterTask)"
    }
}
