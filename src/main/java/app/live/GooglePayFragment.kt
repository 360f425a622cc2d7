package app.live

import androidx.fragment.app.FragmentManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.data.been.charge.ChargeDetailBean
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Headless fragment that hosts the Play purchase flow of a payment screen. It has no view; it
 * gives the purchase requests a lifecycle to be bound to. A pay button posts its product
 * (ChargeDetailBean) or subscription (SubscriptionPayEvent) as a sticky event; the first pay
 * fragment to take it starts the flow, and PurchaseManager hands the store's purchases to the
 * server.
 */
class GooglePayFragment : BaseRxFragment() {

    private val purchaseManager by lazy { PurchaseManager(this) }
    private val billing by lazy { BillingHelper(requireContext(), purchaseManager.listener) }

    override fun getLayoutId(): Int = 0

    override fun initViews() {
    }

    override fun usesEventBus(): Boolean = true

    /** A diamond product: the server makes an order, whose number goes with the purchase flow. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onCharge(charge: ChargeDetailBean) {
        if (!EventBus.getDefault().removeStickyEvent(charge)) return
        purchaseManager.billingViewModel.createOrder(this, charge) { orderNo ->
            billing.purchase(requireActivity(), charge.productId, BillingClient.SkuType.INAPP, orderNo.toString())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    internal fun onSubscription(event: SubscriptionPayEvent) {
        if (!EventBus.getDefault().removeStickyEvent(event)) return
        billing.purchase(requireActivity(), event.skuId, BillingClient.SkuType.SUBS, getUser().id.toString())
    }

    /** The server has answered a diamond purchase: it is consumed so that it can be bought again. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onVerified(purchase: Purchase) {
        if (!EventBus.getDefault().removeStickyEvent(purchase)) return
        if (purchase.sku.contains("diamonds", true)) billing.consume(purchase.purchaseToken)
    }

    override fun onDestroy() {
        billing.endConnection()
        super.onDestroy()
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
