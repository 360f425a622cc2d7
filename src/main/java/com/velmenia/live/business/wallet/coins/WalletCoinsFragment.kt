/*
 * Shows the user's gold balance, lists gold-to-diamond exchange options and decides where a
 * withdraw tap leads. Two EventBus events feed the fragment: ChargeRule rebuilds the exchange list
 * and UserChargeData updates the balance labels. Each onResume sends three independent requests,
 * and their responses fill the lock, weekly-limit, password, phone-binding and threshold fields.
 * startWithdraw and the item-click handler only read those fields, so a tap that comes before the
 * responses uses the defaults: unlocked, no password, phone unbound and 6700 thresholds.
 */
package com.velmenia.live.business.wallet.coins

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.umeng.analytics.MobclickAgent
import com.velmenia.live.R
import com.velmenia.live.business.wallet.coins.withdraw.WalletWithDrawBindPhoneActivity
import com.velmenia.live.business.wallet.coins.withdraw.WithDrawNumActivity
import com.velmenia.live.business.wallet.coins.withdraw.WithDrawStatuActivity
import com.velmenia.live.business.wallet.main.ChargeDiamondAdapter
import com.velmenia.live.business.wallet.main.WalletActivity
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.GoldWithDrawCheckBean
import com.velmenia.live.data.been.WalletGoldRuleBean
import com.velmenia.live.data.been.WalletIsPhoneBind
import com.velmenia.live.data.been.charge.ChargeDetailBean
import com.velmenia.live.data.been.charge.ChargeRule
import com.velmenia.live.data.been.charge.UserChargeData
import com.velmenia.live.ui.activity.UnicoWithDrawPassWordActiv
import app.live.ApiManager
import app.live.ApiObserver
import app.live.SimpleApiObserver
import app.live.ItemClickListener
import app.live.BaseRxFragment
import app.live.StateLayout as StateLayoutContainer
import app.live.RxTransformers
import app.live.AppConfig
import app.live.StringUtils
import app.live.ToastUtil
import app.live.ListUtils as CollectionUtils
import app.live.Analytics
import app.live.LogUtils
import live.ApiParams
import app.live.DialogUtils
import app.live.WithdrawTipDialog
import app.live.ConfirmDialog
import kotlinx.android.synthetic.main.fragment_waller_coins.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date

class WalletCoinsFragment : BaseRxFragment() {
    /**
     * Set only by onUserChargeDataEvent. While it is null, startWithdraw returns at once and the
     * item-click balance check is skipped.
     */
    private var userChargeData: UserChargeData? = null

    // 用于保存解锁的时间
    private var withdrawType = 0
    /**
     * Latest rule from the event bus; its exchangeRuleList is the source of every list row.
     */
    private var chargeRule: ChargeRule? = null

    /**
     * Last non-null goldWithdrawCheck payload. Its areaCode, phone and bankInfo are forwarded to
     * WithDrawNumActivity, so startWithdraw requires it to be non-null.
     */
    private var withDrawCheckBean: GoldWithDrawCheckBean? = null
    /**
     * True when the server's isExist is nonzero. WithdrawSetPassListener uses it to pick the
     * password screen over the phone-binding screen. It stays false until the first response
     * arrives.
     */
    private var phoneBound = false

    /**
     * Updated only when lockFlag is nonzero, so it can keep an old value after an unlock;
     * startWithdraw reads it only while locked is true.
     */
    private var lockLeftMinute = 0

    private var adapter: ChargeDiamondAdapter? = null
    /**
     * True when the server's thisWeekFlag is nonzero. latestWithdrawTime is then read as epoch
     * milliseconds for the tip dialog.
     */
    private var thisWeekFlag = false
    private var payPasswordSet = false
    private var latestWithdrawTime = 0L
    private var walletActivity: WalletActivity? = null
    private var locked = false
    private var dialog: WithdrawTipDialog? = null
    private var chargeDetailList: MutableList<ChargeDetailBean> = ArrayList()

    /**
     * All three thresholds start at 6700 and are replaced together by requestGoldRule.
     * minWithdrawBalance gates item clicks for signed users, withdrawAmount gates startWithdraw,
     * and minWithdrawGoldAmount is only forwarded to other screens.
     */
    private var minWithdrawBalance = BigDecimal(6700)
    private var withdrawAmount = BigDecimal(6700)
    private var minWithdrawGoldAmount = BigDecimal(6700)

    /**
     * Lazy, so the state layout is built only after the view exists and recycle can be resolved;
     * initViews is the first to touch it.
     */
    private val mStateLayoutContainer: StateLayoutContainer by lazy {
        StateLayoutContainer.create(activity, recycle)
    }

    /**
     * Returns this so creation can be chained. The stored activity is asked to refreshRule on
     * every resume and after each successful exchange.
     */
    fun setPresenter(presenter: WalletActivity): WalletCoinsFragment {
        walletActivity = presenter
        return this
    }

    /**
     * Does nothing until a ChargeRule has arrived. The list is cleared and refilled in place
     * because the adapter holds this same list instance. For example, two exchange rules become
     * two rows, each with money set to needAmount as text, and the content view is shown.
     */
    private fun updateChargeList() {
        chargeRule?.let { rule ->
            chargeDetailList.clear()
            rule.exchangeRuleList.forEach {
                val bean = ChargeDetailBean()
                bean.buyAmount = it.exchangeAmount
                bean.chargeId = it.id
                bean.money = it.needAmount.toString()
                chargeDetailList.add(bean)
            }
            adapter?.notifyDataSetChanged()
            if (CollectionUtils.isNullOrEmpty(chargeDetailList)) {
                mStateLayoutContainer.showEmpty()
            } else {
                mStateLayoutContainer.showContent()
            }
        }
    }

    /**
     * Bound to the fragment lifecycle. A null result or null data leaves phoneBound as it was.
     */
    private fun requestPhoneBindStatus() {
        ApiManager.getInstance().apiService.walletIsPhoneBind()
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(object : SimpleApiObserver<ApiResult<WalletIsPhoneBind?>?>() {
                    public override fun onResult(apiResult: ApiResult<WalletIsPhoneBind?>?) {
                        if (apiResult == null) return
                        if (apiResult.data == null) return
                        phoneBound = apiResult.data!!.isExist != 0
                    }
                })
    }

    /**
     * Flips the explanation text and swaps the header background to match. The text is rebuilt on
     * the hiding branch, so the next time it is shown it carries the rate from the latest
     * userChargeData, or UserChargeData.defaultGoldBalance if none has arrived.
     */
    private fun toggleRule() {
        val tvRule = rule
        if (tvRule.visibility == View.VISIBLE) {
            var goldUsdRate: Int
            goldUsdRate = if (userChargeData != null) userChargeData!!.goldUsdRate.toInt() else UserChargeData.defaultGoldBalance
            tvRule.text = String.format(getString(R.string.change_explain), goldUsdRate)
            tvRule.visibility = View.GONE
            coins_top_cover_bg.setBackgroundResource(R.mipmap.wallet_coins_bg)
        } else {
            tvRule.visibility = View.VISIBLE
            coins_top_cover_bg.setBackgroundResource(R.mipmap.wallet_coins_bg_open)
        }
    }

    override fun initViews() {
        // The adapter wraps chargeDetailList directly, which is why updateChargeList must mutate
        // that list rather than replace it.
        adapter = ChargeDiamondAdapter(chargeDetailList, 1)
                .setItemClickListener(object : ItemClickListener<ChargeDetailBean> {
                    public override fun onItemClick(chargeDetailBean: ChargeDetailBean) {
                        val config = AppConfig.getInstance()
                        // Only users whose signFlag equals "1", ignoring case, face the balance
                        // check; all others go straight to the exchange confirmation.
                        if ("1".equals(config.userBean.signFlag, true)) {
                            if (userChargeData != null) {
                                // Both sides are truncated to Int before comparing. With a balance
                                // of 5000 and a minimum of 6700, the tip dialog opens and no
                                // confirmation is shown.
                                if (userChargeData!!.goldBalance.toInt() < minWithdrawBalance.toInt()) {
                                    dialog = WithdrawTipDialog()
                                    // A nonpositive minimum from the server falls back to 6700 in
                                    // the dialog.
                                    dialog?.setMinGold(if (minWithdrawBalance.toInt() > 0) minWithdrawBalance.toInt() else 6700)
                                    dialog?.showDialog(fragmentManager)
                                    return
                                }
                            }
                            showExchangeConfirm(chargeDetailBean)
                        } else {
                            showExchangeConfirm(chargeDetailBean)
                        }
                    }
                })
        recycle.layoutManager = LinearLayoutManager(activity)
        recycle.adapter = adapter
        val emptyView = layoutInflater.inflate(R.layout.item_empty, recycle.parent as ViewGroup, false)
        adapter?.addFooterView(emptyView)
        recycle.adapter = recycle.adapter
        tv_all_diamond.paint.isFakeBoldText = true
        // Usually empty at this point, because rows only appear once a ChargeRule event is
        // handled.
        if (CollectionUtils.isNullOrEmpty(chargeDetailList)) {
            mStateLayoutContainer.showEmpty()
        } else {
            mStateLayoutContainer.showContent()
        }
        wallet_coins_with_draw.setOnClickListener { startWithdraw() }
        iv_about_value.setOnClickListener { toggleRule() }
        ll_above.setOnClickListener { toggleRule() }
    }

    /**
     * Callback for the set-password prompt. It keeps the fragment so that phoneBound and the
     * balances are read when the user confirms, not when the prompt opens.
     */
    private class WithdrawSetPassListener constructor(private val dialog: ConfirmDialog, private val fragment: WalletCoinsFragment) : ConfirmDialog.Callback {
        public override fun onConfirm() {
            analyticsReport("WithdrawSetpassApplyCli")
            // Either screen receives the gold balance, the USD balance, minWithdrawBalance and
            // minWithdrawGoldAmount as plain strings. If userChargeData is null, nothing is
            // launched but the dialog is still dismissed.
            if (fragment.phoneBound) {
                val data = fragment.userChargeData
                if (data != null)
                    UnicoWithDrawPassWordActiv.launch(fragment.activity, data.goldBalance.toPlainString(), data.goldBalanceUsd.toPlainString(), fragment.minWithdrawBalance.toPlainString(),
                            fragment.minWithdrawGoldAmount.toPlainString())
            } else {
                val data = fragment.userChargeData
                if (data != null)
                    WalletWithDrawBindPhoneActivity.launch(fragment.activity, data.goldBalance.toPlainString(), data.goldBalanceUsd.toPlainString(), fragment.minWithdrawBalance.toPlainString(),
                            fragment.minWithdrawGoldAmount.toPlainString())
            }
            dialog.dismiss()
        }

        public override fun onCancel() {
            analyticsReport("WithdrawSetpassDenyCli")
            dialog.dismiss()
        }

    }

    /**
     * Delivered on the main thread, so the adapter and state layout can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChargeRuleEvent(chargeRule: ChargeRule) {
        this.chargeRule = chargeRule
        updateChargeList()
    }

    /**
     * Drops the click lambdas, which capture the fragment, before the view is torn down.
     */
    public override fun onDestroyView() {
        wallet_coins_with_draw.setOnClickListener(null)
        iv_about_value.setOnClickListener(null)
        ll_above.setOnClickListener(null)
        super.onDestroyView()
    }

    /**
     * Runs on every return to the screen, so lock, password, binding and threshold state are
     * refreshed each time. The three requests can complete in any order.
     */
    public override fun onResume() {
        super.onResume()
        walletActivity?.refreshRule()
        requestWithdrawStatus()
        requestPhoneBindStatus()
        requestGoldRule()
        //判断是否需要提现
        val config = AppConfig.getInstance()
        // The button is only ever hidden here; nothing in this fragment shows it again.
        if (!config.isWithdrawEnabled) {
            wallet_coins_with_draw.visibility = View.GONE
        }
    }

    override fun usesEventBus(): Boolean {
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserChargeDataEvent(userChargeData: UserChargeData) {
        this.userChargeData = userChargeData
        if (userChargeData.goldBalanceUsd != null) {
            tv_about_value.run { text = "$" + userChargeData.goldBalanceUsd!!.toDouble() }
        }
        if (userChargeData.goldBalance != null) {
            tv_all_diamond.run { text = "" + userChargeData.goldBalance!!.toInt() }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_waller_coins
    }

    /**
     * lockFlag and thisWeekFlag are integers where any nonzero value counts as set. The hour and
     * minute fields and the withdraw time are copied only in those set branches.
     */
    private fun requestWithdrawStatus() {
        ApiManager.getInstance().apiService.goldWithdrawCheck()
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(object : SimpleApiObserver<ApiResult<GoldWithDrawCheckBean?>?>() {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                    }

                    public override fun onResult(t: ApiResult<GoldWithDrawCheckBean?>?) {
                        if (t == null) return
                        val data = t.data
                        if (data == null) return
                        payPasswordSet = data.isPayPassword
                        withDrawCheckBean = data
                        LogUtils.d("提现：是否设置过密码-" + withDrawCheckBean!!.isPayPassword)
                        if (data.lockFlag == 0) {
                            locked = false
                        } else {
                            locked = true
                            withdrawType = data.lockLeftHour
                            lockLeftMinute = data.lockLeftMinute
                        }
                        if (data.thisWeekFlag == 0) {
                            thisWeekFlag = false
                        } else {
                            thisWeekFlag = true
                            latestWithdrawTime = data.latestWithdrawTime
                        }
                    }
                })
    }

    /**
     * Checks run in a fixed order: no data, locked, balance below withdrawAmount, already
     * withdrawn this week, then password state. The first match wins. For example, a balance of
     * 8000 against 6700 with no lock, no weekly flag and a password set opens WithDrawNumActivity.
     */
    private fun startWithdraw() {
        val data = userChargeData ?: return
        analyticsReport("WalletWithdrawCli")
        if (locked) {
            //跳转到已冻结页面
            WithDrawStatuActivity.startFrozen(activity, withdrawType.toString(), lockLeftMinute.toString())
            return
        }
        if (data.goldBalance.toInt() < withdrawAmount.toInt()) {
            analyticsReport("WithdrawLess6700Count")
            dialog = WithdrawTipDialog()
            dialog?.setMinGold(if (withdrawAmount.toInt() > 0) withdrawAmount.toInt() else 6700)
            dialog?.show(fragmentManager)
            return
        }
        if (thisWeekFlag) {
            analyticsReport("WithdrawLess6700Count")
            dialog = WithdrawTipDialog()
            val withdrawDate = Date(latestWithdrawTime)
            // No locale or time zone is given, so the device defaults decide how the time is
            // shown.
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            val time = format.format(withdrawDate)
            dialog?.setWithdrawTime(time)
            dialog?.showWithType(fragmentManager, WithdrawTipDialog.TYPE_THIS_WEEK)
            return
        }
        // Needs both the password flag and the stored bean, because the bean's contact and bank
        // fields go to the amount screen.
        if (payPasswordSet && withDrawCheckBean != null) {
            //未解锁  可以直接跳转到提现页面
            WithDrawNumActivity.start(
                    activity, data.goldBalance.toPlainString(), data.goldBalanceUsd.toPlainString(),
                    minWithdrawBalance.toPlainString(), minWithdrawGoldAmount.toPlainString(),
                    withDrawCheckBean!!.areaCode, withDrawCheckBean!!.phone, withDrawCheckBean!!.bankInfo)
            return
        }
        analyticsReport("WithdrawSetpassPopCount")
        //是否设置过密码
        val context = getContext()
        // getContext is null once the fragment is detached, and in that case no prompt is shown.
        context?.run {
            val dialog = ConfirmDialog(this)
            dialog.showTip(this@WalletCoinsFragment.resources.getString(R.string.tip), this@WalletCoinsFragment.resources
                    .getString(R.string.before_withdraw), WithdrawSetPassListener(dialog, this@WalletCoinsFragment))
        }
    }

    /**
     * A null response or null data keeps the previous thresholds, which are the 6700 defaults
     * before any reply.
     */
    private fun requestGoldRule() {
        ApiManager.getInstance().apiService.queryGoldWithdrawRule()
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(object : SimpleApiObserver<ApiResult<WalletGoldRuleBean?>?>() {
                    public override fun onResult(data: ApiResult<WalletGoldRuleBean?>?) {
                        if (data == null) return
                        val rule = data.data ?: return
                        //最小提现余额
                        minWithdrawBalance = rule.minWithdrawBalance
                        //提现限制额度
                        withdrawAmount = rule.withdrawAmount
                        //最小提现额度
                        minWithdrawGoldAmount = rule.minWithdrawGoldAmount
                    }
                })
    }

    /**
     * The message is formatted with the row's money text. Confirming calls exchangeDiamonds;
     * cancelling only closes the dialog.
     */
    private fun showExchangeConfirm(chargeDetailBean: ChargeDetailBean) {

        val listener: DialogUtils.DialogCallback = object : DialogUtils.DialogCallback {
            override fun onNegative(dialog: DialogInterface) {
                dialog.cancel()
            }

            override fun onPositive(dialog: DialogInterface) {
                exchangeDiamonds(chargeDetailBean)
            }
        }
        var content = getString(R.string.sure_change_message)
        content = String.format(content, chargeDetailBean.money)
        DialogUtils.create(activity,
                listener,
                "",
                content,
                getString(R.string.sure), getString(R.string.cancel)).show()
    }

    /**
     * 通过ID兑换钻石
     */
    fun exchangeDiamonds(chargeDetailBean: ChargeDetailBean) {
        // Sends the row's chargeId as a string. On errcode 0 the activity is asked to refreshRule
        // and the success is logged to both analytics services; any other code shows the server's
        // msg as a toast.
        ApiManager.getInstance().apiService.exchangeDiamond(
                ApiParams.getInstance()
                        .requestExchange(chargeDetailBean.chargeId.toString()))
                .compose(
                        RxTransformers.bindLifecycle(
                                this))
                .subscribe(object : ApiObserver<ApiResult<*>?>(getActivity()) {
                    public override fun onSuccess(t: ApiResult<*>?) {
                        t?.let {
                            if (t.errcode == 0) {
                                walletActivity?.refreshRule()
                                Analytics.logEventFull("ExchangeDiamondsSuc", "", chargeDetailBean.money, "")
                                val map = HashMap<String, String>()
                                map["money"] = chargeDetailBean.money.toString()
                                // The Umeng event is skipped if the fragment has lost its context
                                // by the time the response arrives.
                                context?.run {
                                    MobclickAgent.onEvent(this, "ExchangeDiamondsSuc", map)
                                }
                            } else {
                                ToastUtil.show(t.msg)
                            }
                        }
                    }
                })
    }
}
