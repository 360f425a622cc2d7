/*
 * Shows a dialog that invites the user to recharge. It reads the day-charge offer from a view
 * model owned by the activity and fills in two reward entries and a title. Tapping the button
 * opens the quick payment dialog and closes this one. EventBus registration follows onResume and
 * onPause, so a LiveEndEvent closes the dialog only while it is resumed. Each teardown of the view
 * posts GuideRechargeDismissEvent.
 */
package com.velmenia.live.business.live.guide

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.velmenia.live.R
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getResString
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.data.been.DayChargeBean
import com.velmenia.live.ui.PureBaseDialogFragment
import app.live.AnalyticsConstants
import app.live.GuideRechargeDismissEvent
import app.live.ImageUtils
import app.live.LiveEndEvent
import app.live.GiftViewModel as LiveGuideViewModel
import kotlinx.android.synthetic.main.fragment_live_guide_recharge_dialog.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveGuideRechargeDialogFragment : PureBaseDialogFragment() {

    companion object {

        fun newInstance(): LiveGuideRechargeDialogFragment {
            return LiveGuideRechargeDialogFragment()
        }
    }

    /**
     * The view model comes from the activity's store, so it is shared with the activity and its
     * other fragments. Because it is resolved lazily, first access must happen while the fragment
     * is attached, since requireActivity throws otherwise.
     */
    val liveGuideViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveGuideViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_guide_recharge_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()
    }

    @SuppressLint("SetTextI18n")
    fun initialViews() {
        // The lifecycle owner is the fragment's view, so this observer is removed when the view
        // is destroyed; the safe calls on the views are kept as well.
        liveGuideViewModel.dayCharge.observe(viewLifecycleOwner as LifecycleOwner, Observer<DayChargeBean> { data ->

            imgv_reward_1?.loadImage(ImageUtils.buildImageUrl(data.rewardList?.getOrNull(0)?.giftImg, dp2px(50), dp2px(50)))
            // getOrNull keeps a short or missing reward list from throwing; a present entry
            // renders as giftName*num, e.g. a gift named Rose with num 3 shows Rose*3.
            tv_reward_name_1?.text = "${data.rewardList?.getOrNull(0)?.giftName}*${data.rewardList?.getOrNull(0)?.num}"

            imgv_reward_2?.loadImage(ImageUtils.buildImageUrl(data.rewardList?.getOrNull(1)?.giftImg, dp2px(50), dp2px(50)))
            tv_reward_name_2?.text = "${data.rewardList?.getOrNull(1)?.giftName}*${data.rewardList?.getOrNull(1)?.num}"

            // The string resource acts as a format pattern, and rewardUsd fills its placeholder.
            tv_title?.text = getResString(R.string.title_reward_recharge).format(data.rewardUsd)
        })

        // The load is requested after the observer is attached, so the loaded value reaches it.
        liveGuideViewModel.loadDayCharge()

        btn_recharge.setThrottleClickListener {
            // Recorded in a shared static field before the payment dialog opens.
            AnalyticsConstants.rechargeSource = "FROM_RECHARGEF_GUIDE"
            // Shown on the activity's fragment manager rather than this fragment's, so it stays up
            // after dismiss() on the next line closes this dialog.
            QuickPaymentDialogFragment.newInstance(0, getString(R.string.title_quick_payment)).show(requireActivity().supportFragmentManager)
            dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        btn_recharge.setOnClickListener(null)
        // Posted on every view teardown, whatever caused it: the recharge button, a LiveEndEvent
        // or any other dismissal.
        postEvent(GuideRechargeDismissEvent())
    }

    /**
     * Runs on the main thread, and only between onResume and onPause, because registration follows
     * those callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: LiveEndEvent) {
        dismiss()
    }

    override fun onPause() {
        super.onPause()
        // Paired with the register call in onResume, so the subscriber is never registered twice,
        // which EventBus rejects with an exception.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }
}
