/*
 * Shows a dialog that offers up to four charge options and the user's current balance.
 * onViewCreated adds a GooglePayFragment child, observes charge rules from PaymentViewModel and
 * balance data from ChargeViewModel, and applies any rule already held by ChargeRuleStore straight
 * away. applyChargeRule picks the rule entry with payType 2 and passes its details to initViews,
 * which fills the rows, selects the second entry and wires the taps that change the selection. The
 * pay button posts selectedCharge as a sticky EventBus event, and the fragment listens for a
 * sticky DiamondsRefreshEvent only between onResume and onPause.
 */
package com.velmenia.live.business.wallet.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.ChargeRuleStore
import app.live.ChargeViewModel
import app.live.DiamondsRefreshEvent
import app.live.GooglePayFragment
import app.live.AppLogger
import app.live.PaymentViewModel
import com.velmenia.live.R
import com.velmenia.live.business.wallet.main.WalletActivity
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.charge.ChargeDetailBean
import com.velmenia.live.data.been.charge.ChargeRule
import com.velmenia.live.data.been.charge.UserChargeData
import com.velmenia.live.ui.PureBaseDialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 自定义的金币充值提示窗
 */
class QuickPaymentDialogFragment : PureBaseDialogFragment() {

    companion object {
        /**
         * Stores both values under the keys that the title and roomNo lazies read back, so the
         * keys must stay in step; the title defaults to the balance-insufficient string and the
         * room number to 0.
         */
        fun newInstance(roomNo: Int = 0, title: String = getResString(R.string.balance_insufficient)): QuickPaymentDialogFragment {
            return QuickPaymentDialogFragment().apply {
                val b = Bundle()
                b.putInt("extra_room_no", roomNo)
                b.putString("recharge_title", title)
                arguments = b
            }
        }
    }

    /**
     * Read once, on first access; it is null only when the fragment has no arguments bundle.
     */
    private val title: String? by lazy {
        arguments?.getString("recharge_title")
    }

    /**
     * getInt yields 0 when the key is absent but arguments exist, so null appears only without a
     * bundle; the value goes to WalletActivity.start.
     */
    private val roomNo: Int? by lazy {
        arguments?.getInt("extra_room_no")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_fragment_quick_payment, container, false)
    }

    /**
     * Built on first use and then cached, so it must not be touched before onCreateView has
     * produced the view; index i shows the buyAmount of data[i].
     */
    private val diamondsPayItemViews by lazy {
        arrayOf(
                requireView().findViewById(R.id.diamonds_payment_1) as TextView,
                requireView().findViewById(R.id.diamonds_payment_2) as TextView,
                requireView().findViewById(R.id.diamonds_payment_3) as TextView,
                requireView().findViewById(R.id.diamonds_payment_4) as TextView)
    }
    /**
     * Paired by index with diamondsPayItemViews: row i shows the price of data[i] here and its
     * amount there.
     */
    private val moneyPayItemViews by lazy {
        arrayOf(
                requireView().findViewById(R.id.money_payment_1) as TextView,
                requireView().findViewById(R.id.money_payment_2) as TextView,
                requireView().findViewById(R.id.money_payment_3) as TextView,
                requireView().findViewById(R.id.money_payment_4) as TextView
        )
    }

    /**
     * Obtained from the activity's ViewModel store, so it is the same instance that other
     * fragments of that activity get.
     */
    private val productViewModel: PaymentViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(PaymentViewModel::class.java)
    }

    private val walletViewModel: ChargeViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(ChargeViewModel::class.java)
    }
    /**
     * Null until initViews first runs, then reset to data[1] on each call, changed by row taps,
     * and posted by the pay button.
     */
    private var selectedCharge: ChargeDetailBean? = null

    /**
     * Because it is sticky, an event posted while the dialog was paused is delivered as soon as
     * onResume registers; removing it stops the same event from arriving again at the next
     * registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onDiamondsRefreshEvent(event: DiamondsRefreshEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        walletViewModel.loadUserCharge()
    }

    override fun onPause() {
        super.onPause()
        // Matches the register in onResume, so events reach this fragment only while it is
        // resumed.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tagged so it can be found by this tag later; it is added each time the view is created.
        childFragmentManager.beginTransaction().add(GooglePayFragment(), "GOOGLE_PAY_FRAGMENT_TAG_QUICK_PAY").commit()

        // Every new rule from the view model goes through applyChargeRule, which stores it and
        // rebuilds the rows.
        productViewModel.chargeRules.observe(this, object : Observer<ChargeRule> {
            override fun onChanged(it: ChargeRule?) {
                applyChargeRule(it)
            }
        })
        productViewModel.loadChargeRules()

        // Fills the rows from the stored rule before the load requested above reports back; when
        // that result arrives, initViews runs again with the new data.
        val chargeRule = ChargeRuleStore.getInstance().getChargeRule()
        if (chargeRule != null) applyChargeRule(chargeRule)


        // If userChargeData is null, no observer is attached and the balance text keeps its layout
        // value.
        walletViewModel.userChargeData?.observe(this, object : Observer<UserChargeData> {
            override fun onChanged(it: UserChargeData) {
                val diamondsLeft = requireView().findViewById<TextView>(R.id.tv_diamonds_left)
                // The balance is cut to an Int before display, so 12.9 shows as "12".
                diamondsLeft.text = it.balance.toInt().toString()

            }
        })
        walletViewModel.loadUserCharge()
        val rechargeTitle = view.findViewById<TextView>(R.id.tv_recharge_title)
        rechargeTitle.text = title

    }

    /**
     * 初始化控件
     */
    private fun initViews(data: List<ChargeDetailBean>) {
        val btnQucikPay = requireView().findViewById<ConstraintLayout>(R.id.btn_go_pay)
        // Posts sticky, so a subscriber that registers after the tap still receives the chosen
        // charge.
        btnQucikPay.setThrottleClickListener {

            EventBus.getDefault().postSticky(selectedCharge)
        }
        // 查看更多充值按钮
        val btnQuickMoreRecharge = requireView().findViewById<ConstraintLayout>(R.id.btn_more)
        // Opens the full wallet screen and passes the room number from the arguments.
        btnQuickMoreRecharge.setThrottleClickListener {
            AppLogger.log("支付：btn_more")
            WalletActivity.start(requireContext(), roomNo)
        }

        // Only the first four entries are shown; extra entries are ignored, and with fewer, the
        // remaining rows keep their earlier text.
        for (index in data.indices) {
            if (index < 4) {
                // Price text is the unit string followed by the amount, so "$" and 4.99 give
                // "$4.99".
                moneyPayItemViews[index].text = "${data[index].moneyUnitDisp}${data[index].money}"
                diamondsPayItemViews[index].text = data[index].buyAmount.toString()
            }
        }
        // The confirm price is written only while nothing is selected yet, which is the first time
        // this method runs.
        if (selectedCharge == null) {
            val tvQuickValue = requireView().findViewById<TextView>(R.id.tv_confirm_value)
            tvQuickValue.text = "${data[1].moneyUnitDisp}${data[1].money}"
        }
        // The second entry is the default choice each time the rows are rebuilt.
        selectedCharge = data[1]
        val payment1 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_1)
        // Each row listener highlights its own row, greys the other three and selects the entry
        // with the same index; the listeners capture the data list from this call.
        payment1.setThrottleClickListener {

            val payment1 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_1)
            payment1.background = resources.getDrawable(R.mipmap.bg_selected_item_quick_payment,null)
            val payment2 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_2)
            payment2.background = resources.getDrawable(R.drawable.shape_item_bg_grey_f9f9f9,null)
            val payment3 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_3)
            payment3.background = resources.getDrawable(R.drawable.shape_item_bg_grey_f9f9f9,null)
            val payment4 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_4)
            payment4.background = resources.getDrawable(R.drawable.shape_item_bg_grey_f9f9f9,null)
            selectedCharge = data[0]
            val tvQuickValue = requireView().findViewById<TextView>(R.id.tv_confirm_value)
            tvQuickValue.text = "${data[0].moneyUnitDisp}${data[0].money}"

        }
        val payment2 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_2)
        payment2.setThrottleClickListener {

            val payment1 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_1)
            payment1.background = resources.getDrawable(R.drawable.shape_item_bg_grey_f9f9f9,null)
            val payment2 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_2)
            payment2.background = resources.getDrawable(R.mipmap.bg_selected_item_quick_payment,null)
            val payment3 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_3)
            payment3.background = resources.getDrawable(R.drawable.shape_item_bg_grey_f9f9f9,null)
            val payment4 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_4)
            payment4.background = resources.getDrawable(R.drawable.shape_item_bg_grey_f9f9f9,null)
            selectedCharge = data[1]
            val tvQuicValue = requireView().findViewById<TextView>(R.id.tv_confirm_value)
            tvQuicValue.text = "${data[1].moneyUnitDisp}${data[1].money}"
        }
        val payment3 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_3)
        payment3.setThrottleClickListener {

            val payment1 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_1)
            payment1.background = resources.getDrawable(R.drawable.shape_item_bg_grey_f9f9f9,null)
            val payment2 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_2)
            payment2.background = resources.getDrawable(R.drawable.shape_item_bg_grey_f9f9f9,null)
            val payment3 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_3)
            payment3.background = resources.getDrawable(R.mipmap.bg_selected_item_quick_payment,null)
            val payment4 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_4)
            payment4.background = resources.getDrawable(R.drawable.shape_item_bg_grey_f9f9f9,null)
            selectedCharge = data[2]
            val tvQucikValue = requireView().findViewById<TextView>(R.id.tv_confirm_value)
            tvQucikValue.text = "${data[2].moneyUnitDisp}${data[2].money}"

        }
        val payment4 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_4)
        payment4.setThrottleClickListener {

            val payment1 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_1)
            payment1.background = resources.getDrawable(R.drawable.shape_item_bg_grey_f9f9f9,null)
            val payment2 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_2)
            payment2.background = resources.getDrawable(R.drawable.shape_item_bg_grey_f9f9f9,null)
            val payment3 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_3)
            payment3.background = resources.getDrawable(R.drawable.shape_item_bg_grey_f9f9f9,null)
            val payment4 = requireView().findViewById<ConstraintLayout>(R.id.item_payment_4)
            payment4.background = resources.getDrawable(R.mipmap.bg_selected_item_quick_payment,null)
            selectedCharge = data[3]
            val tvQuicValue = requireView().findViewById<TextView>(R.id.tv_confirm_value)
            tvQuicValue.text = "${data[3].moneyUnitDisp}${data[3].money}"

        }
    }


    /**
     * Saves the rule, including null, into ChargeRuleStore, then scans chargeRuleListV3 in order
     * and uses only the first entry whose payType is 2; the return stops the scan there, and with
     * no match the views stay as they were.
     */
    private fun applyChargeRule(it: ChargeRule?) {
        ChargeRuleStore.getInstance().setChargeRule(it)
        it?.chargeRuleListV3!!.forEach {
            if (it.payType == 2) {
                val data = it.chargeDetail
                initViews(data)

                return
            }
        }
    }



    /**
     * Tells the base dialog to use its dim style.
     */
    override fun useDimStyle(): Boolean {
        return true
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }
}
