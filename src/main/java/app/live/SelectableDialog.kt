/*
 * A fragment with a mutable selected flag, layout id 0 and an empty initViews.
 */
package app.live

class SelectableDialog : BaseRxFragment() {
    var selected = false

    override fun getLayoutId(): Int = 0

    override fun initViews() {
    }

    companion object
}
