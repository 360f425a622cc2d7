/*
 * Runs the payment calls against apiService. It fetches charge rules, creates order numbers for
 * regular and Coda payments, and reports completed Google Play purchases to the server. Each Rx
 * chain makes its request on IO and delivers on main. The result goes into a LiveDataHolder, a
 * callback or a nested observer. handlePurchase routes a Purchase by sku to the diamond or the
 * subscription call, and both observers reset AnalyticsConstants.rechargeSource on success.
 */
package app.live

import live.ApiParams

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.BuyVipBean
import com.velmenia.live.data.been.charge.ChargeDetailBean
import com.velmenia.live.data.been.charge.ChargeRule
import com.velmenia.live.data.been.charge.CodaPayBean
import org.greenrobot.eventbus.EventBus
import androidx.lifecycle.LifecycleOwner
import com.android.billingclient.api.Purchase

class PaymentViewModel : BaseViewModel() {
    /**
     * Filled by loadChargeRules; observers read the latest ChargeRule from here.
     */
    val chargeRules = LiveDataHolder<ChargeRule>()
    /**
     * Private so only requestCodaPay writes it; callers read it through getCodaPayResult.
     */
    private val codaPayResult = LiveDataHolder<CodaPayBean>()

    class DiamondPurchaseObserver(private val purchase: Purchase): SimpleSubscriber<ApiResult<*>>() {
        override fun onNext(t: ApiResult<*>) {
            // On success the purchase and a diamond refresh are posted sticky, so subscribers
            // registered later still receive them. The recharge source also goes back to its
            // default for the next purchase.
            if (t.errcode == 0) {
                AppLogger.log("4.服务器发钻石回调-支付Success安卓内购_"+AnalyticsConstants.CHANNEL)
                AppConfig.getInstance().submitReport("4.服务器发钻石回调","Success","安卓内购")
                EventBus.getDefault().postSticky(purchase)
                EventBus.getDefault().postSticky(DiamondsRefreshEvent())
                EventBus.getDefault().post(RefreshEvent().apply { type = "buy_vip" })
                EventBus.getDefault().post(RefreshEvent().apply { type = "refresh_DIAMONDS" })
                AnalyticsConstants.rechargeSource = "FROM_DEFAULT"


            } else {
                // Failures with a null or empty msg are ignored entirely; the others still repost
                // the purchase and request a diamond refresh.
                if(t.msg?.isNotEmpty() == true){
                    AppLogger.log("4.服务器发钻石回调-支付Faile安卓内购${t.msg}_${AnalyticsConstants.CHANNEL}")
                    AppConfig.getInstance().submitReport("4.服务器打钻石回调","Faile","安卓内购-${t.msg}")
                    EventBus.getDefault().post(RefreshEvent().apply { type = "refresh_DIAMONDS" })
                    EventBus.getDefault().postSticky(purchase)
                }
            }
        }
    }

    /**
     * Passes the Long produced by the order call straight to the caller's callback.
     */
    class CallbackObserver(val callback : (roomId : Long) -> Unit) : SimpleSubscriber<Long>() {
        override fun onNext(t: Long) {
            callback.invoke(t)
        }
    }

    /**
     * Only logs and reports; unlike the diamond path it posts no EventBus events.
     */
    class SubscriptionObserver : SimpleSubscriber<ApiResult<BuyVipBean>>() {
        override fun onNext(t: ApiResult<BuyVipBean>) {
            if (t.errcode == 0) {
                AppLogger.log("4.服务器订阅回调-支付Success安卓订阅_"+AnalyticsConstants.CHANNEL)
                AppConfig.getInstance().submitReport("4.服务器订阅回调","Success","安卓订阅")
                AnalyticsConstants.rechargeSource = "FROM_DEFAULT"

            } else {
                if(t.msg?.isNotEmpty() == true){
                    AppLogger.log("4.服务器订阅回调-支付Faile安卓订阅${t.msg}_${AnalyticsConstants.CHANNEL}")
                    AppConfig.getInstance().submitReport("4.服务器订阅回调","Faile","安卓订阅-${t.msg}")
                }
            }
        }
    }

    /**
     * Requests an order number for the chosen charge; the callback runs on the main thread and is
     * tied to owner through attachLifecycle.
     */
    fun createOrder(owner: LifecycleOwner, chargeDetailBean: ChargeDetailBean, callback : (roomId : Long) -> Unit) {
        apiService()
            .getOrderNo(chargeDetailBean.chargeId, chargeDetailBean.money, chargeDetailBean.buyAmount, chargeDetailBean.payProvider, chargeDetailBean.moneyUnit)
            .map(ApiResultDataMapper<Long>())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(CallbackObserver(callback).also { it.attachLifecycle(owner) })
    }

    fun handlePurchase(googlePayFragment : GooglePayFragment, purchase: Purchase) {
        // Case-insensitive match: an sku such as pack_DIAMONDS_100 takes the diamond path, and
        // anything else is treated as a subscription.
        if(purchase.sku.contains("diamonds",true)){
            AppLogger.log("支付 购买类型 ${purchase.sku}")
            verifyDiamondPurchase(googlePayFragment, purchase)
        }else{
            AppLogger.log("支付 订阅类型 ${purchase.sku}")
            verifySubscription(googlePayFragment, purchase)
        }
    }

    /**
     * Not bound to any lifecycle; the result lands in chargeRules.
     */
    fun loadChargeRules() {
        apiService()
            .getProductList(ApiParams.getInstance().requestBaseAlt())
            .map(ApiResultDataMapper<ChargeRule>())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object: SimpleSubscriber<ChargeRule>(){
                override fun onNext(t: ChargeRule) {
                    chargeRules.setValue(t)
                }
            })
    }

    /**
     * Sends the purchase token and sku; the chain is bound to googlePayFragment through
     * RxTransformers.bindLifecycle.
     */
    fun verifySubscription(googlePayFragment: GooglePayFragment, purchase: Purchase) {
        AppLogger.log("RECHARCHE_REMARK："+AnalyticsConstants.rechargeSource)
        AppLogger.log("3.通知服务器订阅成功-支付-安卓订阅${AnalyticsConstants.CHANNEL}-purchase.orderId-:${purchase.orderId} purchase.token-:${purchase.purchaseToken}")
        AppConfig.getInstance().submitReport("3.通知服务器订阅成功","-","安卓订阅")
        apiService()
                    .vipSubscriptionCallback(purchase.purchaseToken, purchase.sku)
                    .subscribeOnIO()
            .observeOnMain()
                    .compose(RxTransformers.bindLifecycle(googlePayFragment))
                    .subscribe(SubscriptionObserver())
    }

    /**
     * Sends the package name, the purchase time as a string, the order id, the sku and the current
     * rechargeSource, so that source must be set before this runs; a successful reply resets it.
     */
    fun verifyDiamondPurchase(googlePayFragment: GooglePayFragment, purchase: Purchase) {
        AppLogger.log("RECHARCHE_REMARK："+AnalyticsConstants.rechargeSource)
        AppLogger.log("3.通知服务器打钻石-支付-安卓内购${AnalyticsConstants.CHANNEL}-purchase.orderId-:${purchase.orderId} purchase.token-:${purchase.purchaseToken}")
        AppConfig.getInstance().submitReport("3.通知服务器打钻石","-","安卓内购")
        apiService()
            .googlePayCallBack2(purchase.packageName, purchase.purchaseTime.toString(), purchase.orderId, purchase.sku,AnalyticsConstants.rechargeSource)
            .subscribeOnIO()
            .observeOnMain()
            .compose(RxTransformers.bindLifecycle(googlePayFragment))
            .subscribe(
                DiamondPurchaseObserver(purchase)
            )
    }

    fun getCodaPayResult(): LiveDataHolder<CodaPayBean> {
        return codaPayResult
    }

    /**
     * Uses the same charge fields as createOrder against the Coda endpoint and publishes the
     * result through codaPayResult.
     */
    fun requestCodaPay(chargeDetailBean: ChargeDetailBean) {
        apiService()
            .getCodaPayOrderNo(chargeDetailBean.chargeId, chargeDetailBean.money, chargeDetailBean.buyAmount, chargeDetailBean.payProvider, chargeDetailBean.moneyUnit)
            .map(ApiResultDataMapper<CodaPayBean>())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object : SimpleSubscriber<CodaPayBean>() {
                override fun onNext(t: CodaPayBean) {
                    getCodaPayResult().setValue(t)
                }
            })
    }

}
