/*
 * Shows the detail of one VIP tier and lets the user buy, renew, upgrade or subscribe to it. The
 * tier entry arrives through the arguments in onCreate. initViews then builds the header and
 * privilege grid and loads the tier detail from cache or network, and bindVipDetail picks the
 * one-time or subscription layout and sets the buy button state. A click runs onBuyClick, which
 * chooses a renewal dialog, an upgrade dialog or a direct buyVip. buyVip either shows a
 * subscription dialog that posts a pay event or sends the purchase request and maps result codes
 * to dialogs. userBean, userChargeData and vipDetailBean are shared state, and all three must be
 * loaded before a click does anything.
 */
package com.velmenia.live.ui.fragment.vip

import live.ApiParams

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.airbnb.lottie.LottieAnimationView
import com.velmenia.live.R
import app.live.StartupViewModel
import com.velmenia.live.business.vip.VipSubscripDialog
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.fromJsonType
import com.velmenia.live.core.utils.postStickyEvent
import com.velmenia.live.core.utils.toJson2
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.BuyVipBean
import com.velmenia.live.data.been.ReqVipListBean
import com.velmenia.live.data.been.UpgradeDay
import com.velmenia.live.data.been.UserBean
import com.velmenia.live.data.been.charge.UserChargeData
import com.velmenia.live.data.been.vip.VipDetailBean
import com.velmenia.live.ui.activity.VipActivity
import com.velmenia.live.utils.SpanUtils
import app.live.AnalyticsConstants
import app.live.ApiManager
import app.live.ApiObserver
import app.live.AppConfig
import app.live.BaseRxFragment
import app.live.DateUtils
import app.live.FirstChargeDialog
import app.live.RefreshEvent
import app.live.RxSchedulers
import app.live.RxTransformers
import com.trello.rxlifecycle3.RxLifecycle
import com.trello.rxlifecycle3.android.FragmentEvent
import app.live.SharedPrefsUtil
import app.live.SimpleSubscriber
import app.live.StateLayout
import app.live.SubscriptionPayEvent
import app.live.ConfirmDialog as TipsDialog
import app.live.ToastUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import app.live.VipBadgeHelper
import app.live.VipEntryEvent as VipSourceEvent
import androidx.lifecycle.ViewModelProviders
import kotlinx.android.synthetic.main.fragment_vip.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements TipsDialog.Listener so the single reused tips dialog reports its buttons to onConfirm
 * and onCancel, which read dialogType to decide whether to retry.
 */
class VipFragment : BaseRxFragment(), TipsDialog.Listener {

    companion object {
        /**
         * Packs the tier list entry into the fragment arguments under argKey; onCreate reads it
         * back with the same key, so both sides must agree on it.
         */
        fun newInstance(listBean: ReqVipListBean): VipFragment {
            val fragment = VipFragment()
            val bundle = Bundle()
            bundle.putParcelable(argKey, listBean)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Shared by newInstance and onCreate; if it changed between the two, onCreate would find
         * no tier and vipListBean would stay null.
         */
        private var argKey = "param2"
    }

    /**
     * 0 一次性购买  1 订阅
     */
    private var buyMethodOneTime = 0
    /**
     * Compared against VipDetailBean.vipBuyMethod in bindVipDetail and buyVip; any other value
     * matches neither branch, so no price views and no purchase path are set up.
     */
    private val buyMethodSubscription = 1

    /**
     * 1 年订阅
     * 2 周订阅
     * 3 月订阅
     * 4 日订阅
     */
    private val periodYear = 1
    private val periodWeek = 2
    private val periodMonth = 3
    private val periodDay = 4

    /**
     * Set in bindSubscription and read again in buyVip for the subscription price text, so it
     * always holds the period of the last bound tier; the default lasts only until
     * bindSubscription overwrites it.
     */
    private var periodName = "month" // 周期名称

    /**
     * Records which showDialog variant is open; onConfirm only acts when it is 2. Stays -1 until
     * the first showDialog call.
     */
    private var dialogType: Int = -1
    /**
     * Filled from a sticky VipSourceEvent; only the value 0 selects the Album analytics key after
     * a purchase, so the default -1 and null both report as SocAcc.
     */
    private var sourceType: Int? = -1
    private lateinit var headerView: View
    private var userBean: UserBean? = null
    private lateinit var tvVipName: TextView
    private var adapter: VipAdapter? = null
    private var headerImage: LottieAnimationView? = null

    private var vipListBean: ReqVipListBean? = null
    /**
     * Only set when the charge request returns errcode 0; while it is null onBuyClick returns at
     * once, so a failed charge fetch leaves the buy button without effect.
     */
    private var userChargeData: UserChargeData? = null
    private var dialog: TipsDialog? = null

    /**
     * Set in bindVipDetail; gates onBuyClick and decides in buyVip whether a purchase goes through
     * the subscription dialog or the one-time request.
     */
    private var vipDetailBean: VipDetailBean? = null

    private var stateLayout: StateLayout? = null


    /**
     * Lazily obtained with this fragment as owner, so it is only created the first time a one-time
     * purchase succeeds.
     */
    private val viewModel: StartupViewModel by lazy {
        ViewModelProviders.of(this).get(
            StartupViewModel::class.java
        )
    }

    /**
     * Starts the charge data request independently of the tier detail request; the two may finish
     * in either order, and the buy click needs both.
     */
    override fun initData() {
        super.initData()
        loadUserCharge()
    }


    private fun loadUserCharge() {
        ApiManager.getInstance().apiService.getChargeData()
            .compose(RxTransformers.bindToLifecycle(this))
            .subscribe(object : SimpleSubscriber<ApiResult<UserChargeData>>() {
                override fun onNext(userChargeDataApiResult: ApiResult<UserChargeData>) {
                    // Non-zero codes and errors are ignored, leaving userChargeData null.
                    if (userChargeDataApiResult.errcode == 0) {
                        userChargeData = userChargeDataApiResult.data
                    }
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                }
            })
    }


    private fun onBuyClick() {
        // All three beans must be present: userBean comes from AppConfig in initViews, the other
        // two from network or cache, so a click before they arrive is dropped without feedback.
        if (vipDetailBean == null || userChargeData == null || userBean == null) return

        // Same level as the viewed tier means a renewal: a confirmation dialog is shown first, and
        // buyVip only runs if the user continues.
        if (userBean!!.vipLevel == vipDetailBean!!.vipLevel) {
            // Formats the current expiry with an offset argument of 30 passed to DateUtils; a
            // missing expiry is treated as 0.
            val vipExpireTimeStr = DateUtils.formatDateOffset(
                userBean!!.vipExpireTime ?: 0, 30, "yyyy-MM-dd"
            )
            val content = SpanUtils().run {
                append(getString(R.string.renew_noble_message_1))
                setForegroundColor(resources.getColor(R.color.color333333))
                append("${vipDetailBean?.badgeName}")
                setForegroundColor(resources.getColor(R.color.text_FA8924))
                append(getString(R.string.renew_noble_message_2))
                setForegroundColor(resources.getColor(R.color.color333333))
                append(vipExpireTimeStr)
                setForegroundColor(resources.getColor(R.color.text_FA8924))
                append(getString(R.string.renew_noble_message_3))
                setForegroundColor(resources.getColor(R.color.color333333))
            }.create()
            // The continue button buys with vipListBean's id, the tier passed in through the
            // arguments.
            val dialog = FirstChargeDialog.newInstance().apply {
                setTitle(this@VipFragment.getString(R.string.renew_noble))
                setContent(content)
                setNegativeButton(this@VipFragment.getString(R.string.cancel), false) {
                    dismiss()
                }
                setPositiveButton(this@VipFragment.getString(R.string.mContinue), true) {
                    // 进行
                    vipListBean?.let {
                        buyVip(it.id)
                    }
                    dismiss()
                }
            }
            // Without an attached activity the dialog is built but never shown.
            activity?.apply {
                dialog.show(supportFragmentManager, "dialog")
            }
            return
        }

        // Upgrade path: a user who already holds a lower non-zero level, e.g. level 1 viewing
        // level 3, goes through upGrade to see the new expiry first. A level-0 user, or one above
        // the viewed tier, falls to the else branch and buys directly.
        if (userBean!!.vipLevel != 0 && userBean!!.vipLevel < (vipDetailBean?.vipLevel ?: 0)) {
            // 升级
            vipListBean?.let {
                upGrade(it.id)
            }

        } else {
            vipListBean?.let {
                buyVip(it.id)
            }
        }
    }

    /**
     * Restarts the header badge animation whenever this page becomes visible; headerImage is null
     * before initViews, so earlier calls do nothing.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            headerImage?.playAnimation()
        }
    }

    /**
     * Order matters here. setupRecycler must create the adapter before addHeaderView, which is
     * called with ?. and would skip the header without error. tvVipName must be assigned before
     * loadVipDetailFromArgs, because a cached detail binds synchronously and writes to it.
     */
    override fun initViews() {
        stateLayout = StateLayout.create(activity, recycle)
        userBean = AppConfig.getInstance().userBean
        setupRecycler()
        headerView =
            LayoutInflater.from(context).inflate(R.layout.layout_vip_header_view, recycle, false)
        headerImage = headerView.findViewById(R.id.im_vip_header)
        tvVipName = headerView.findViewById(R.id.tv_vip_name)
        adapter?.addHeaderView(headerView)
        headerImage?.setFailureListener(
            Injection.silentlyLottieFailureListener
        )
        // The badge animation is chosen by the argument tier's level, falling back to level 0 when
        // no tier was passed.
        headerImage?.setAnimationFromUrl(VipBadgeHelper.getHuizhangJsonPath(vipListBean?.vipLevel ?: 0))
        // The loading state stays until bindVipDetail calls showContent or the network path calls
        // showError.
        stateLayout?.showLoading()
        loadVipDetailFromArgs()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the tier that initViews later uses to pick the header animation and load the
        // detail.
        arguments?.let {
            vipListBean = it.getParcelable(argKey)
        }
    }


    /**
     * Removing the sticky event after reading it stops later subscribers from receiving the same
     * source.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: VipSourceEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        sourceType = event.source
    }

    /**
     * Registration is paired with onResume so the sticky source event is delivered each time the
     * fragment resumes; the two calls must stay paired because EventBus refuses to register the
     * same subscriber twice.
     */
    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
        // Resumes rather than restarts, continuing from where the animation paused.
        headerImage?.run {
            resumeAnimation()
        }
    }

    /**
     * bindBuyClick runs even when no tier was passed, but onBuyClick then returns early because
     * vipDetailBean stays null.
     */
    private fun loadVipDetailFromArgs() {
        vipListBean?.let {
            loadVipDetail(it.id)
        }
        bindBuyClick()
    }

    private fun setupRecycler() {
        adapter = VipAdapter()
        // Shows three privileges per row, with the header added in initViews above the grid.
        recycle.layoutManager = GridLayoutManager(context, 3)
        recycle.adapter = adapter
    }

    /**
     * Type 2 shows a retry prompt, type 1 the quick payment sheet, and type 3 a notice with the
     * current expiry date; any other value only updates dialogType.
     */
    private fun showDialog(type: Int) {
        dialogType = type
        // The tips dialog is created once and reused for types 2 and 3; if no context is attached
        // it stays null and those types show nothing.
        if (dialog == null) {
            context?.let {
                dialog = TipsDialog(it)
            }
        }
        if (type == 2) {
            val s1 = resources.getString(R.string.failed_to_open_info)
            context?.let {
                dialog?.show(
                    it.getString(R.string.failed_to_open),
                    s1,
                    it.getString(R.string.cancel),
                    it.getString(R.string.retry),
                    this
                )
            }
        } else if (type == 1) {
            // Sets the recharge source before the payment sheet is shown.
            AnalyticsConstants.rechargeSource = "FROM_BUY_VIP"
            val title = getString(R.string.title_quick_payment)
            QuickPaymentDialogFragment.newInstance(0, title).show(childFragmentManager)
        } else if (type == 3) {
            // The expiry here is formatted without the offset used in the renewal dialog.
            val s1 = resources.getString(R.string.failed_to_open_vip, DateUtils.formatDate(
                userBean?.vipExpireTime ?: 0, "yyyy-MM-dd"
            ))
            context?.let {
                dialog?.show(
                    "",
                    s1,
                    "",
                    it.getString(R.string.ok),
                    this
                )
            }
        }

    }

    /**
     * Serves the detail from SharedPrefs under "vipDetail" plus the id, e.g. id 5 reads
     * "vipDetail5". The network is asked only when no cached string exists, and a successful
     * response is written back under the same key.
     */
    private fun loadVipDetail(vipId: Int) {
        val vipDetailStr = SharedPrefsUtil.getInstance().getString("vipDetail$vipId")
        if (!TextUtils.isEmpty(vipDetailStr)) {
            val type = object : com.google.gson.reflect.TypeToken<VipDetailBean>() {}.type
            // If the cached string does not yield a bean, nothing is bound and no request is made.
            val detailBean: VipDetailBean? = fromJsonType(vipDetailStr, type)
            detailBean?.let { bindVipDetail(it) }
        } else {
            ApiManager.getInstance().apiService
                .getVipDetail(ApiParams.getInstance().requestVipId(vipId))
                .compose(RxTransformers.bindToLifecycle(this))
                .subscribe(object : ApiObserver<ApiResult<VipDetailBean>>(
                    context, false
                ) {
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        stateLayout?.showError()
                    }

                    @SuppressLint("StringFormatMatches", "StringFormatInvalid")
                    override fun onSuccess(vipDetailBeanApiResult: ApiResult<VipDetailBean>) {
                        // A non-zero errcode shows the error state; errcode 0 with null data
                        // changes nothing, so the loading view stays up.
                        if (vipDetailBeanApiResult.errcode == 0) {
                            val data = vipDetailBeanApiResult.data
                            if (data != null) {
                                SharedPrefsUtil.getInstance()
                                    .putString("vipDetail$vipId", data.toJson2())
                                bindVipDetail(data)
                            }
                        } else {
                            stateLayout?.showError()
                        }
                    }
                })
        }
    }

    /**
     * Must run after initViews, since it writes to tvVipName and the synthetic price views; it
     * stores the bean used by onBuyClick and buyVip and picks the layout by buy method.
     */
    private fun bindVipDetail(detailBean: VipDetailBean) {
        stateLayout?.showContent()
        this.vipDetailBean = detailBean

        tvVipName.text = detailBean.badgeName
        /**
         * 0 一次性购买  1 订阅
         */
        when (vipDetailBean?.vipBuyMethod) {
            buyMethodOneTime -> {
                tv_first_recharge.visibility = View.VISIBLE
                tv_first_sub_money.visibility =  View.GONE
                tv_first_sub_type.visibility =  View.GONE
                updateBuyButton(detailBean)
            }
            buyMethodSubscription -> {
                tv_first_recharge.visibility = View.GONE
                tv_first_sub_money.visibility =  View.VISIBLE
                tv_first_sub_type.visibility =  View.VISIBLE
                bindSubscription(detailBean)
            }
        }
        // The privilege grid is filled for every buy method, including unmatched ones.
        adapter?.setNewData(detailBean.privilegeList)
    }

    /**
     * 绑定订阅信息
     */
    private fun bindSubscription(bean: VipDetailBean) {
        /**
         * 1 年订阅
         * 2 周订阅
         * 3 月订阅
         * 4 日订阅
         */
        periodName = getString(R.string.month_subscription)

        // Unknown or missing period types keep the month label set just above.
        when(bean.subscriptionConfigDto?.periodType) {
            periodYear -> {
                periodName = getString(R.string.year_subscription)
            }
            periodWeek -> {
                periodName = getString(R.string.week_subscription)
            }
            periodMonth -> {
                periodName = getString(R.string.month_subscription)
            }
            periodDay -> {
                periodName = getString(R.string.day_subscription)
            }
        }
        tv_first_month.text = getString(R.string.txt_upgrade_fans_package_price)
        // 订阅金价
        tv_first_sub_money.text = bean.subscriptionConfigDto?.moneyUnit + bean.subscriptionConfigDto?.money
        // 订阅周期
        tv_first_sub_type.text = "/$periodName"
        // 订阅平均日费
        tv_renewal_fee.text =
            "${getString(
                R.string.average_subscription
            )}:${bean.subscriptionConfigDto?.moneyUnit}${bean.subscriptionConfigDto?.dayAverageMoney
                ?: null}/day"

        // A level-0 user can buy the subscription. A user on this tier, on any other level, or
        // with a null userBean gets a disabled button, so renewals and upgrades of subscriptions
        // cannot start here.
        if (userBean != null && userBean!!.vipLevel == 0) { // 首次购买
            tv_buy.text = getString(R.string.buy1)
            tv_buy.isEnabled = true
        } else if(userBean != null && userBean!!.vipLevel == bean.vipLevel) { // 订阅续费
            tv_buy.text = getString(R.string.buy1)
            tv_buy.isEnabled = false
        } else { // 升级操作
            tv_buy.text = getString(R.string.upgrade)
            tv_buy.isEnabled = false
        }
    }

    /**
     * 绑定一次性购买的按钮与价格
     */
    private fun updateBuyButton(bean: VipDetailBean) {
        // For a level-2 tier: a level-0 user sees onePrice with nextPrice in the follow-up line. A
        // level-2 user renews, shown nextPrice with onePrice in the renewal line. A level-1 user
        // upgrades with price 0 shown. A level-3 user or a missing user gets a disabled button.
        if (userBean != null && userBean!!.vipLevel == 0) {
            // 首次购买
            context?.let {
                tv_buy.text = it.getString(R.string.buy1)
                tv_renewal_fee.text = it.getString(R.string.first_buy, bean.nextPrice.toString())
            }
            tv_first_recharge.text = "${bean.onePrice}"
            tv_buy.isEnabled = true

        } else if (userBean != null && userBean!!.vipLevel == bean.vipLevel) {
            // 续费
            context?.let {
                tv_buy.text = it.getString(R.string.renew1)
                tv_first_month.text = it.getString(R.string.renew)
                tv_renewal_fee.text = it.getString(R.string.renewal_fee, bean.onePrice.toString() )
            }
            tv_buy.isEnabled = true
            tv_first_recharge.text = "${bean.nextPrice}"

        } else if (userBean != null && userBean!!.vipLevel < bean.vipLevel) {
            context?.let {
                // 升级
                tv_buy.text = it.getString(R.string.upgrade)
                tv_first_month.text = "${it.getString(R.string.upgrade)}:"
                tv_renewal_fee.text = it.getString(R.string.first_buy, bean.nextPrice.toString())
            }
            tv_buy.isEnabled = true
            tv_first_recharge.text = "0"

        } else {
            context?.let {
                tv_buy.text = it.getString(R.string.buy1)
                tv_renewal_fee.text = it.getString(R.string.first_buy, bean.nextPrice.toString())
            }
            tv_buy.isEnabled = false
            tv_first_recharge.text = "${bean.onePrice}"

        }
    }

    /**
     * Only a retry prompt (type 2) repeats the purchase; for type 3, confirm just closes the
     * dialog.
     */
    override fun onConfirm() {
        when (dialogType) {
            2 -> { //重试
                vipListBean?.let {
                    buyVip(it.id)
                }
            }
        }
        dialog?.dismiss()
    }

    override fun onCancel() {
        dialog?.dismiss()
    }


    /**
     * Needs vipDetailBean set; if it is null or has an unmatched buy method nothing happens, and
     * the subscription branch also needs subscriptionConfigDto.
     */
    private fun buyVip(vipId: Int) {
        when(vipDetailBean?.vipBuyMethod) {
            // 订阅
            buyMethodSubscription -> {
                vipDetailBean?.subscriptionConfigDto?.let {
                    val builder = VipSubscripDialog.Builder(requireContext())
                    builder.setDescription(it.description)
                    // With unit "$", money 9.99, periodCount 1 and periodName "month", the text
                    // ends "$9.99/1month"; periodName comes from the last bindSubscription call.
                    builder.setPrice("${getString(R.string.txt_upgrade_fans_package_price)}${it.moneyUnit}${it.money}/${it.periodCount}$periodName")
                    builder.setPeriod(String.format(getString(R.string.try_period_subscription), it.evaluateDay))
                    builder.setAddfix(it.remindInfo)
                    builder.setLevel(vipListBean?.vipLevel ?: 0)
                    // Only the negative listener acts: it posts a sticky SubscriptionPayEvent
                    // carrying the subscription id, while the positive listener does nothing.
                    builder.setPositiveListener(DialogInterface.OnClickListener { _, _ -> })
                    builder.setNegativeListener(DialogInterface.OnClickListener { _, _ ->
                        // 进行订阅支付
                        postStickyEvent(SubscriptionPayEvent(it.subscriptionId))
                    })
                    builder.show()
                }
            }
            buyMethodOneTime -> {
                ApiManager.getInstance().apiService
                    .buyVip(ApiParams.getInstance().requestVipId(vipId))
                    .compose(RxTransformers.bindToLifecycle(this))
                    .subscribe(object : ApiObserver<ApiResult<BuyVipBean>>(
                        context, true
                    ) {
                        override fun onError(e: Throwable) {
                            super.onError(e)
                            showDialog(2)
                        }

                        override fun onSuccess(apiResult: ApiResult<BuyVipBean>) {
                            // Errcode 0 completes the purchase, 6002 shows the notice with the
                            // current expiry, 4005 opens the quick payment sheet, and every other
                            // code offers a retry; a request error also offers a retry through
                            // onError.
                            when (apiResult.errcode) {
                                0 -> {
                                    // sourceType 0 reports the Album key; -1, null and any other
                                    // value report SocAcc.
                                    if (sourceType != null && sourceType == 0) {
                                        analyticsReport("BuyVipSuc_Album")
                                    } else {
                                        analyticsReport("BuyVipSuc_SocAcc")
                                    }
                                    // 刷新Ui
                                    viewModel.loadStartInit()
                                    val vipInfoBean = apiResult.data
                                    vipListBean?.let {
                                        // The success screen only opens when a tier was passed in;
                                        // the RefreshEvent is posted sticky before the host
                                        // activity finishes, so it stays available after this
                                        // screen is gone.
                                        VipSuccessActivity.start(
                                            activity, vipDetailBean, vipInfoBean, it.vipName
                                        )
                                    }
                                    EventBus.getDefault().postSticky(RefreshEvent().apply {
                                        type = "buy_vip"
                                    })
                                    activity?.finish()
                                }
                                6002 -> {
                                    showDialog(3)
                                }
                                4005 -> {
                                    showDialog(1)
                                }
                                else -> {
                                    showDialog(2)
                                }
                            }
                        }
                    })

            }

        }
    }

    /**
     * Asks the server for the expiry an upgrade would give and shows it in a confirmation dialog
     * whose continue button calls buyVip; this request sets io and main-thread schedulers itself
     * and is bound to the fragment's DESTROY event.
     */
    private fun upGrade(vipId: Int) {
        ApiManager.getInstance().apiService
            .getUpgradeDay(ApiParams.getInstance().requestVipId(vipId))
            .subscribeOn(RxSchedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(RxLifecycle.bindUntilEvent<ApiResult<UpgradeDay>, FragmentEvent>(lifecycle(), FragmentEvent.DESTROY))
            .subscribe(object : SimpleSubscriber<ApiResult<UpgradeDay>>() {
                override fun onNext(apiResult: ApiResult<UpgradeDay>) {
                    if (apiResult.errcode == 0) {
                        val expireTimeStr = DateUtils.formatDate(apiResult.data.expireTime, "yyyy-MM-dd")
                        val content = SpanUtils().run {
                            append(getString(R.string.upgrade_noble_message_1))
                            setForegroundColor(resources.getColor(R.color.color333333))
                            // The current tier name is taken from the host only when it is a
                            // VipActivity; any other host yields an empty string.
                            append((activity as? VipActivity)?.vipName ?: "")
                            setForegroundColor(resources.getColor(R.color.text_FA8924))
                            append(getString(R.string.upgrade_noble_message_2))
                            setForegroundColor(resources.getColor(R.color.color333333))
                            append(vipDetailBean?.badgeName ?: "")
                            setForegroundColor(resources.getColor(R.color.text_FA8924))
                            append(getString(R.string.upgrade_noble_message_3))
                            setForegroundColor(resources.getColor(R.color.color333333))
                            append(expireTimeStr)
                            setForegroundColor(resources.getColor(R.color.text_FA8924))
                        }.create()
                        val dialog = FirstChargeDialog.newInstance().apply {
                            setTitle(this@VipFragment.getString(R.string.upgrade_noble))
                            setContent(content)
                            setNegativeButton(this@VipFragment.getString(R.string.cancel), false) {
                                dismiss()
                            }
                            setPositiveButton(this@VipFragment.getString(R.string.mContinue), true) {
                                vipListBean?.let {
                                    buyVip(it.id)
                                }
                                dismiss()
                            }
                        }
                        activity?.let {
                            dialog.show(it.supportFragmentManager, "dialog")
                        }
                    } else {
                        // Non-zero codes show the server message as a toast and open no dialog.
                        ToastUtil.show(apiResult.msg)
                    }
                }

                // Errors only go to SimpleSubscriber; no dialog or state change follows.
                override fun onError(e: Throwable) {
                    super.onError(e)
                }
            })
    }

    /**
     * Called from loadVipDetailFromArgs, after the views exist, so tv_buy is available.
     */
    private fun bindBuyClick() {
        tv_buy.setOnClickListener {
            onBuyClick()
        }
    }

    /**
     * Supplies fragment_vip, which provides recycle and the synthetic tv_ views used throughout.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_vip
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
