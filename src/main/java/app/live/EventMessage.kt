/*
 * Carries one message string; toString prints it under the EventSuperManagerDel label.
 */
package app.live

data class EventMessage(val msg: String) {
    override fun toString(): String {
        return "EventSuperManagerDel(msg=$msg)"
    }
}
