/*
 * Shows a seven-day sign-in dialog and lets the user sign in from it. The caller passes the sign
 * state and the per-day gift list through newInstance, and they are read back lazily from the
 * fragment arguments. On view setup, each day slot gets its gift image, then the slots are marked
 * from the streak count and today's flag. Then the close, history and sign-in controls are wired.
 * A successful sign-in posts refresh events, opens the success dialog and closes this one.
 * onDestroyView removes the listeners and stops the Lottie, rotation and timer work started here.
 */
package com.velmenia.live.business.home.sign

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.airbnb.lottie.LottieAnimationView
import com.velmenia.live.R
import com.velmenia.live.business.task.user.UserTaskActivity
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.MemberSignProfitDetail
import com.velmenia.live.data.been.SignInfoBean
import com.velmenia.live.data.been.sign.SignBean

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import app.live.BaseRxDialogFragment
import app.live.SignViewModel
import app.live.GlideImageLoader
import app.live.AppLogger
import app.live.RefreshEvent

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.EventBus

/**
 * The dialog's style, layout and gravity come from the overrides below, and the base class calls
 * initViews to fill the view.
 */
class SignInDialogFragment : BaseRxDialogFragment() {
    companion object {
        /**
         * The bundle keys must match the ones read by the signInfoBean and signDetailList getters.
         * The list is typed ArrayList because putParcelableArrayList requires one.
         */
        fun newInstance(signInfo: SignInfoBean, signDetailList: ArrayList<MemberSignProfitDetail>): SignInDialogFragment {
            val fragment = SignInDialogFragment()
            val data = Bundle().apply {
                putParcelable("sign_info", signInfo)
                putParcelableArrayList("member_sign_detail", signDetailList)
            }
            fragment.arguments = data
            return fragment
        }
    }

    /**
     * Holds the pending delayed dismiss started by the history link. It is disposed before each
     * new timer so repeated taps keep at most one pending, and disposed again in onDestroyView.
     */
    private var disposable: Disposable? = null

    /**
     * Scoped to the host activity, so the activity and its other fragments share this
     * SignViewModel instance.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(SignViewModel::class.java)
    }
    /**
     * The !! throws if the fragment was built without the "sign_info" argument, for example
     * directly instead of through newInstance.
     */
    private val signInfoBean by lazy {
        arguments?.getParcelable<SignInfoBean>("sign_info")!!
    }
    /**
     * Same rule as signInfoBean, for the "member_sign_detail" list.
     */
    private val signDetailList by lazy {
        arguments?.getParcelableArrayList<MemberSignProfitDetail>("member_sign_detail")!!
    }

    /**
     * A single Animation instance is loaded on first use and shared by every playAnimation call.
     * onDestroyView cancels this one object.
     */
    private val loadAnimation by lazy {
        AnimationUtils.loadAnimation(activity, R.anim.rotate)
    }

    override fun getStyleRes(): Int {
        return R.style.NormalDialog
    }

    override fun getLayoutRes(): Int {
        return R.layout.sign_in_dialog
    }

    /**
     * Order: gift images first, then the day markers and button state, then the click listeners,
     * and last the Lottie box animation.
     */
    override fun initViews(v: View) {
        loadGiftImages(signDetailList)
        updateSignState(signInfoBean)
        initialViews()

        // The safe calls leave the Lottie animation unplayed if the view or the lav_dialog_box
        // widget is absent.
        getView()?.findViewById<LottieAnimationView>(R.id.lav_dialog_box)?.playAnimation()
    }

    override fun getGravity(): Int {
        return Gravity.CENTER
    }

    private fun updateSignState(signInfo: SignInfoBean) {
        val currentDay = signInfo.continuationSignDays
        // Only a flag value of exactly 1 counts as signed today; any other value is handled as not
        // yet signed.
        val completed = (signInfo.todaySignFlag == 1)

        // Once today is signed the button is disabled, so its sign-in listener cannot fire again
        // from this dialog.
        requireView().findViewById<TextView>(R.id.got_it).isEnabled = !completed
        requireView().findViewById<TextView>(R.id.got_it).text = getString(
            if (completed)
                R.string.checked_in
            else {
                R.string.check_in
            }
        )

        // Index of today's slot; once signed, the streak already counts today
        when (if (completed) currentDay - 1 else currentDay) {
            // Example: 3 streak days with flag 0 gives index 3, so days 1 to 3 get their
            // foreground and check mark, day 4 shows the rotating background, and its icon becomes
            // today. With flag 1 the index is 2, so day 3 becomes today and is marked done
            // instead. An index outside 0 to 6 matches no branch and leaves every slot unmarked.
            0 -> {
                GlideImageLoader.loadResource(R.mipmap.today, requireView().findViewById(R.id.iv_day_1))
                // Signed today on a zero index means the streak is 1: day 1 shows as done instead
                // of pending.
                if (completed) {
                    requireView().findViewById<View>(R.id.foreground_1).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.iv_day_1_right).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.background_1).visibility = View.VISIBLE
                    // The rotating background appears only on the pending slot, so at most one
                    // view runs the shared animation per call.
                    requireView().findViewById<ImageView>(R.id.background_1)?.let {
                        playAnimation(it)
                    }
                }
            }
            1 -> {
                // Each higher branch marks every slot before today as done, then treats today's
                // slot like case 0 does.
                requireView().findViewById<View>(R.id.foreground_1).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_1_right).visibility = View.VISIBLE
                if (completed) {
                    requireView().findViewById<View>(R.id.foreground_2).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.iv_day_2_right).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.background_2).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.background_2)?.let {
                        playAnimation(it)
                    }
                }
                // In this branch and every later one, the today icon is loaded after the marker
                // views are set; in case 0 it is loaded first.
                GlideImageLoader.loadResource(R.mipmap.today, requireView().findViewById(R.id.iv_day_2))
            }
            2 -> {
                requireView().findViewById<View>(R.id.foreground_1).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_1_right).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.foreground_2).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_2_right).visibility = View.VISIBLE
                if (completed) {
                    requireView().findViewById<View>(R.id.foreground_3).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.iv_day_3_right).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.background_3).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.background_3)?.let {
                        playAnimation(it)
                    }
                }
                GlideImageLoader.loadResource(R.mipmap.today, requireView().findViewById(R.id.iv_day_3))
            }
            3 -> {
                requireView().findViewById<View>(R.id.foreground_1).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_1_right).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.foreground_2).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_2_right).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.foreground_3).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_3_right).visibility = View.VISIBLE

                if (completed) {
                    requireView().findViewById<View>(R.id.foreground_4).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.iv_day_4_right).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.background_4).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.background_4)?.let {
                        playAnimation(it)
                    }
                }
                GlideImageLoader.loadResource(R.mipmap.today, requireView().findViewById(R.id.iv_day_4))
            }
            4 -> {
                requireView().findViewById<View>(R.id.foreground_1).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_1_right).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.foreground_2).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_2_right).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.foreground_3).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_3_right).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.foreground_4).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_4_right).visibility = View.VISIBLE
                if (completed) {
                    requireView().findViewById<View>(R.id.foreground_5).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.iv_day_5_right).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.background_5).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.background_5)?.let {
                        playAnimation(it)
                    }
                }
                GlideImageLoader.loadResource(R.mipmap.today, requireView().findViewById(R.id.iv_day_5))
            }
            5 -> {
                requireView().findViewById<View>(R.id.foreground_1).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_1_right).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.foreground_2).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_2_right).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.foreground_3).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_3_right).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.foreground_4).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_4_right).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.foreground_5).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_5_right).visibility = View.VISIBLE
                if (completed) {
                    requireView().findViewById<View>(R.id.foreground_6).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.iv_day_6_right).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.background_6).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.background_6)?.let {
                        playAnimation(it)
                    }
                }
                GlideImageLoader.loadResource(R.mipmap.today, requireView().findViewById(R.id.iv_day_6))
            }
            6 -> {
                requireView().findViewById<View>(R.id.foreground_1).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_1_right).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.foreground_2).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_2_right).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.foreground_3).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_3_right).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.foreground_4).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_4_right).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.foreground_5).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_5_right).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.foreground_6).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.iv_day_6_right).visibility = View.VISIBLE
                if (completed) {
                    requireView().findViewById<View>(R.id.foreground_7).visibility = View.VISIBLE
                    requireView().findViewById<View>(R.id.iv_day_7_right).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.background_7).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.background_7)?.let {
                        playAnimation(it)
                    }
                }
                GlideImageLoader.loadResource(R.mipmap.today, requireView().findViewById(R.id.iv_day_7))
            }
        }
    }

    /**
     * Each entry is routed by its signDay to that day's gift view, with gift_loading as the
     * placeholder. Days outside 1 to 7 are ignored. If two entries share a day, both loads target
     * the same view and the later request is the one the view is left with.
     */
    private fun loadGiftImages(signDetail: List<MemberSignProfitDetail>) {
        signDetail.forEach {
            when (it.signDay) {
                1 -> {
                    GlideImageLoader.loadImage(it.giftImg, requireView().findViewById(R.id.iv_day_1_gift), R.mipmap.gift_loading)
                }
                2 -> {
                    GlideImageLoader.loadImage(it.giftImg, requireView().findViewById(R.id.iv_day_2_gift), R.mipmap.gift_loading)
                }
                3 -> {
                    GlideImageLoader.loadImage(it.giftImg, requireView().findViewById(R.id.iv_day_3_gift), R.mipmap.gift_loading)
                }
                4 -> {
                    GlideImageLoader.loadImage(it.giftImg, requireView().findViewById(R.id.iv_day_4_gift), R.mipmap.gift_loading)
                }
                5 -> {
                    GlideImageLoader.loadImage(it.giftImg, requireView().findViewById(R.id.iv_day_5_gift), R.mipmap.gift_loading)
                }
                6 -> {
                    GlideImageLoader.loadImage(it.giftImg, requireView().findViewById(R.id.iv_day_6_gift), R.mipmap.gift_loading)
                }
                7 -> {
                    GlideImageLoader.loadImage(it.giftImg, requireView().findViewById(R.id.iv_day_7_gift), R.mipmap.gift_loading)
                }
            }
        }
    }

    /**
     * Wires the three controls of the dialog: close, history link and sign-in button.
     */
    private fun initialViews() {
        // A tap on the close icon is reported under the "CheckInGotItBtnCli" event name and then
        // just dismisses.
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                analyticsReport("CheckInGotItBtnCli")
                dismiss()
            }
        })
        // Brings the close icon to the top of its parent's drawing order, so sibling views do not
        // cover it.
        requireView().findViewById<ImageView>(R.id.iv_close).bringToFront()
        // The history link starts the task activity right away but delays this dialog's dismissal
        // by 200 ms, delivered on the main thread.
        requireView().findViewById<TextView>(R.id.tvSignHistory).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                analyticsReport("CheckInDetailBtnCli")
                // Disposes any earlier timer so a double tap does not queue two dismiss calls.
                disposable?.dispose()
                disposable = Observable.timer(200, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Long> {
                        override fun accept(t: Long?) {
                            dismiss()
                        }
                    })
                // context is null once the fragment is detached; in that case only the delayed
                // dismiss is queued.
                context?.let { UserTaskActivity.start(it) }
            }
        })
        // Uses the project's throttled listener rather than a plain click listener, unlike the
        // other two controls. The block passed to observeSignBean receives a SignBean and runs the
        // success path.
        requireView().findViewById<TextView>(R.id.got_it).setThrottleClickListener {
            AppLogger.log("签到 点击事件")
            viewModel.observeSignBean(this) {
                // buy_vip is sticky, so subscribers that register after this point still receive
                // it; checkIn reaches the open pages, whose sign entries it hides.
                EventBus.getDefault().postSticky(RefreshEvent().also {
                    it.type = "buy_vip"
                })
                // This event goes out with a plain post, not sticky, unlike the buy_vip event
                // above.
                EventBus.getDefault().post(RefreshEvent("checkIn"))
                // The success dialog is shown through this fragment's fragmentManager before
                // dismiss is called on this dialog.
                showSignSuccess(it)
                dismiss()
            }
        }
    }

    /**
     * Assigns the shared loadAnimation to the view and starts it. Calling it on several views
     * makes them all use one Animation object, with one timing.
     */
    fun playAnimation(view: View) {
        view.animation = loadAnimation
        view.animation.start()
    }

    /**
     * The true flag is passed through to SignInSuccessDialogFragmentNew together with the SignBean
     * from the sign-in callback.
     */
    private fun showSignSuccess(signBean: SignBean) {
        SignInSuccessDialogFragmentNew.newInstance(signBean, true)
            .show(fragmentManager)
    }

    /**
     * Undoes what initViews and the listeners started: click listeners are removed, the Lottie box
     * is cancelled, any pending delayed dismiss is disposed, and the shared rotation is cancelled.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<TextView>(R.id.got_it).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.tvSignHistory).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(null)
        requireView().findViewById<LottieAnimationView>(R.id.lav_dialog_box)?.cancelAnimation()
        disposable?.dispose()
        loadAnimation.cancel()
    }
}
