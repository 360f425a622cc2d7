/*
 * Shows the user's diamond balance and a list of payment methods, both filled from sticky EventBus
 * events. usesEventBus returns true, and the two subscribers below handle those events. Each
 * subscriber removes its sticky event afterwards, so the event is applied once. initViews builds
 * the adapter around the shared payTypes list, and the ChargeRule handler refills that same list
 * and passes it to the adapter. Tapping a method starts the PayPal flow or opens the product list
 * for that pay type.
 */
package app.live

import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmenia.live.R
import com.velmenia.live.business.wallet.diamonds.WalletDiamondsPayTypeAdapter
import com.velmenia.live.business.wallet.diamonds.product.ProductListActivity
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.data.been.charge.ChargeRule
import com.velmenia.live.data.been.charge.PayTypeBean
import com.velmenia.live.data.been.charge.UserChargeData
import kotlinx.android.synthetic.main.fragment_diamonds.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.velmenia.live.core.utils.getAppContext

class WalletDiamondsFragment : BaseRxFragment() {

    // 充值方式adapter
    private var payTypeAdapter: WalletDiamondsPayTypeAdapter? = null


    override fun getLayoutId() = R.layout.fragment_diamonds

    override fun usesEventBus() = true

    override fun initViews() {
        tv_all_diamond.paint.isFakeBoldText = true
        // 充值方式列表view  recycle_pay_type
        setupPayTypeRecycler()


    }

    /**
     * Builds the pay-type list with an empty footer item. Clicks read the tapped PayTypeBean from
     * the adapter's data.
     */
    fun setupPayTypeRecycler() {
        // 初始化配置 填充 recycle
        payTypeAdapter = WalletDiamondsPayTypeAdapter(payTypes)
        val recycler = recycle_pay_type
        val layoutManager = LinearLayoutManager(activity)
        recycler.layoutManager = layoutManager
        val headerView2 = layoutInflater.inflate(R.layout.item_empty, recycler.parent as ViewGroup, false)
        payTypeAdapter?.addFooterView(headerView2)
        recycler.adapter = payTypeAdapter
        payTypeAdapter?.setOnItemClickListener { adapter, view, position ->
            payTypeAdapter?.let {
                val payTypeBean = it.data[position] as PayTypeBean
                // Pay type 8 goes to PayPalHelper and logs TYPE_PAYPAL. Every other type opens
                // ProductListActivity with that payType.
                if (payTypeBean.payType == 8) {
                    //skip for paypal
                    PayPalHelper.startPayment(requireActivity(), 8)
                    val data = "TYPE_PAYPAL"
                    analyticsReport(data, getAppContext())
                } else {
                    ProductListActivity.start(context, (payTypeAdapter!!.data[position] as PayTypeBean).payType)
                }

            }
        }

    }

    /**
     * This is set up when the fragment is constructed. It therefore exists before initViews passes
     * it to the adapter, even though it is declared later in the class.
     */
    private val payTypes =
        mutableListOf<PayTypeBean>()


    //处理用户的余额
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onUserChargeDataEvent(userChargeData: UserChargeData) {
        // EventBus matches this handler and the ChargeRule handler by parameter type, so sharing a
        // name does not matter. A null balance leaves the text unchanged.
        val balance = userChargeData.balance
        balance?.let {
            //给控件赋值
            tv_all_diamond.text = balance.toInt().toString()
        }
        EventBus.getDefault().removeStickyEvent(userChargeData);
    }


    //处理对应的充值方式
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onUserChargeDataEvent(chargeRule: ChargeRule) {
        //处理充值规则,本质上就是更新Adapter的数据
        payTypes.clear()
        // Each rule adds one PayTypeBean that holds only its payType. An empty rule list leaves
        // the adapter empty.
        chargeRule
            .chargeRuleListV3
            .forEach {
                val payTypeBean =
                    PayTypeBean()
                payTypeBean.payType = it.payType
                payTypes.add(payTypeBean);
            }
        payTypeAdapter?.setNewData(payTypes)
        //移除 粘性事件
        EventBus.getDefault().removeStickyEvent(chargeRule);
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
