package app.live

class SelectableDialog : BaseRxFragment() {
    /**
     * selected starts false; nothing in this class changes it.
     */
    var selected = false

    companion object
}
