package app.live

import androidx.fragment.app.FragmentManager

/**
 * Headless fragment that hosts the Play purchase flow of a payment screen. It has no view; it
 * gives the purchase requests a lifecycle to be bound to.
 */
class GooglePayFragment : BaseRxFragment() {

    override fun getLayoutId(): Int = 0

    override fun initViews() {
    }

    companion object {
        /** Adds the fragment under tag unless the manager already holds one. */
        @JvmStatic
        fun attach(fragmentManager: FragmentManager, tag: String) {
            if (fragmentManager.findFragmentByTag(tag) == null) {
                fragmentManager.beginTransaction().add(GooglePayFragment(), tag).commitAllowingStateLoss()
            }
        }
    }
}
