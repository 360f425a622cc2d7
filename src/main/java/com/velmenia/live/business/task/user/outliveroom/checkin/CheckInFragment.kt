/*
 * Shows a seven-day check-in streak with one gift per day, drawn from a SignViewModel shared with
 * the host activity. Sign status and the gift list arrive through two LiveData observers, and each
 * arrival redraws the day cells. The gift list comes from a SharedPreferences cache when its
 * stored version matches AppConfig, and is fetched otherwise. A check-in starts from the button or
 * from a sticky CheckInEvent, and both hand the result to onSignSuccess, which updates signInfo,
 * redraws and posts RefreshEvents. EventBus delivery is live only between onResume and onPause.
 */
package com.velmenia.live.business.task.user.outliveroom.checkin

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import app.live.AppConfig
import app.live.CheckInEvent
import app.live.DelayedLoadFragment
import app.live.GlideImageLoader
import app.live.JsonListParser
import app.live.AppLogger
import app.live.RefreshEvent
import app.live.SignViewModel
import app.live.SharedPrefsUtil
import app.live.ViewHelper
import com.velmenia.live.R
import com.velmenia.live.business.home.sign.SignInSuccessDialogFragmentNew
import com.velmenia.live.data.been.MemberSignProfitDetail
import com.velmenia.live.data.been.SignInfoBean
import com.velmenia.live.data.been.sign.SignBean
import kotlinx.android.synthetic.main.fragment_sign_in.*
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Extends DelayedLoadFragment and builds its layout from fragment_sign_in; the day views are
 * reached through synthetic properties of that layout.
 */
class CheckInFragment : DelayedLoadFragment() {

    /**
     * Null until signInfoLiveData first emits; updateSignViews reads null as a zero-day streak
     * that is not yet signed, while onSignSuccess dereferences it with !! and throws if no info
     * has arrived.
     */
    var signInfo: SignInfoBean? = null

    /**
     * Scoped to requireActivity(), so other fragments of the same activity get this same instance;
     * the lazy getter must first run while the fragment is attached.
     */
    val checkInViewModel: SignViewModel by lazy { ViewModelProviders.of(requireActivity()).get(SignViewModel::class.java) }

    /**
     * A single Animation object is shared by every rotating background through
     * playRotateAnimation, so one cancel stops the rotation wherever it is attached.
     */
    val loadAnimation by lazy { AnimationUtils.loadAnimation(activity, R.anim.rotate) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_sign_in, container, false)

    override fun onDestroy() {
        super.onDestroy()
        // Stops any rotation still running when the fragment is destroyed.
        loadAnimation.cancel()
    }

    /**
     * Because the subscription is sticky, a CheckInEvent posted while unregistered is still
     * delivered as soon as onResume registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: CheckInEvent) {
        // Removing the sticky copy means the event is handled once; left in place, it would be
        // delivered again on every later onResume and start another check-in.
        EventBus.getDefault().removeStickyEvent(event)
        AppLogger.log("SignInFragment获取签到eventbus事件")
        // Starts the same check-in path as the button, with its result going to onSignSuccess.
        checkInViewModel.observeSignBean(this) { onSignSuccess(it) }
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the register in onResume, so events reach this fragment only while it is
        // resumed; sticky events posted in between wait for the next register.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewHelper.setUpView(view)

        got_it.setOnClickListener {
            checkInViewModel.observeSignBean(this) { onSignSuccess(it) }
        }

        // signInfo is stored before updateSignViews runs, so the redraw reads the new values; the
        // pull-to-refresh spinner is also stopped here.
        checkInViewModel.signInfoLiveData.observe(viewLifecycleOwner, Observer<SignInfoBean> {
            signInfo = it
            refreshLayout.setRefreshing(false)
            updateSignViews()
        })
        // The first load requests sign info, then shows gifts from the cache or requests them.
        checkInViewModel.loadSignInfo()
        refreshSignStatus()

        // Fresh gift lists from loadSignGifts land here; the day cells are redrawn after the gift
        // images are set.
        checkInViewModel.signGiftsLiveData.observe(viewLifecycleOwner, Observer<List<MemberSignProfitDetail>> {
            showSignList(it)
            updateSignViews()
        })

        // A pull-to-refresh repeats the same two steps as the first load.
        refreshLayout.setOnRefreshListener {
            checkInViewModel.loadSignInfo()
            refreshSignStatus()
        }
    }

    @SuppressLint("StringFormatInvalid")
    fun updateSignViews() {
        // A null signInfo gives zero days.
        val signInfoContinuationSignDays = signInfo?.continuationSignDays ?: 0
        val isSigned = signInfo?.todaySignFlag == 1
        got_it.isEnabled = !isSigned
        got_it.text = getString(if (isSigned) R.string.checked_in else R.string.check_in)
        // For example, 0 shows no_checked, 1 shows check_in_1, and 5 fills check_in_consecutive
        // with "5".
        when (signInfoContinuationSignDays) {
            0 -> sign_day.text = getString(R.string.no_checked)
            1 -> sign_day.text = getString(R.string.check_in_1)
            else -> sign_day.text = getString(R.string.check_in_consecutive, "$signInfoContinuationSignDays")
        }

        // Once signed today, the streak already counts today, so step back one day
        val realContinuationSignDays = if (isSigned) signInfoContinuationSignDays - 1 else signInfoContinuationSignDays
        // Example: signed with a streak of 3 gives 2, so days 1 and 2 are marked, day 3 is marked
        // and checked, and it gets the today image; unsigned with 3 stays 3, so days 1 to 3 are
        // marked and day 4 spins. A value of -1 or above 6 matches no branch. No branch hides a
        // foreground or check view, so cells shown by an earlier call stay shown.
        when (realContinuationSignDays) {
            0 -> {
                GlideImageLoader.loadResource(R.mipmap.today, iv_day_1)

                // Signed: day 1 is shown as done and its spinning background removed. Unsigned:
                // day 1's background spins to mark it as the day to claim.
                if (isSigned) {
                    foreground_1.visibility = View.VISIBLE
                    iv_day_1_right.visibility = View.VISIBLE
                    background_1.visibility = View.GONE
                } else {
                    background_1.visibility = View.VISIBLE
                    background_1.playRotateAnimation()
                }
            }
            1 -> {
                foreground_1.visibility = View.VISIBLE
                iv_day_1_right.visibility = View.VISIBLE
                if (isSigned) {
                    foreground_2.visibility = View.VISIBLE
                    iv_day_2_right.visibility = View.VISIBLE
                    background_2.visibility = View.GONE
                } else {
                    background_2.visibility = View.VISIBLE
                    background_2.playRotateAnimation()
                }

                // The today image always goes into the cell after the completed days, whether or
                // not today is signed.
                GlideImageLoader.loadResource(R.mipmap.today, iv_day_2)
            }
            2 -> {
                foreground_1.visibility = View.VISIBLE
                iv_day_1_right.visibility = View.VISIBLE
                foreground_2.visibility = View.VISIBLE
                iv_day_2_right.visibility = View.VISIBLE
                if (isSigned) {
                    foreground_3.visibility = View.VISIBLE
                    iv_day_3_right.visibility = View.VISIBLE
                    background_3.visibility = View.GONE
                } else {
                    background_3.visibility = View.VISIBLE
                    background_3.playRotateAnimation()
                }

                GlideImageLoader.loadResource(R.mipmap.today, iv_day_3)
            }
            3 -> {
                foreground_1.visibility = View.VISIBLE
                iv_day_1_right.visibility = View.VISIBLE
                foreground_2.visibility = View.VISIBLE
                iv_day_2_right.visibility = View.VISIBLE
                foreground_3.visibility = View.VISIBLE
                iv_day_3_right.visibility = View.VISIBLE
                if (isSigned) {
                    foreground_4.visibility = View.VISIBLE
                    iv_day_4_right.visibility = View.VISIBLE
                    background_4.visibility = View.GONE
                } else {
                    background_4.visibility = View.VISIBLE
                    background_4.playRotateAnimation()
                }

                GlideImageLoader.loadResource(R.mipmap.today, iv_day_4)
            }
            4 -> {
                foreground_1.visibility = View.VISIBLE
                iv_day_1_right.visibility = View.VISIBLE
                foreground_2.visibility = View.VISIBLE
                iv_day_2_right.visibility = View.VISIBLE
                foreground_3.visibility = View.VISIBLE
                iv_day_3_right.visibility = View.VISIBLE
                foreground_4.visibility = View.VISIBLE
                iv_day_4_right.visibility = View.VISIBLE
                if (isSigned) {
                    foreground_5.visibility = View.VISIBLE
                    iv_day_5_right.visibility = View.VISIBLE
                    background_5.visibility = View.GONE
                } else {
                    background_5.visibility = View.VISIBLE
                    background_5.playRotateAnimation()
                }

                GlideImageLoader.loadResource(R.mipmap.today, iv_day_5)
            }
            5 -> {
                foreground_1.visibility = View.VISIBLE
                iv_day_1_right.visibility = View.VISIBLE
                foreground_2.visibility = View.VISIBLE
                iv_day_2_right.visibility = View.VISIBLE
                foreground_3.visibility = View.VISIBLE
                iv_day_3_right.visibility = View.VISIBLE
                foreground_4.visibility = View.VISIBLE
                iv_day_4_right.visibility = View.VISIBLE
                foreground_5.visibility = View.VISIBLE
                iv_day_5_right.visibility = View.VISIBLE
                if (isSigned) {
                    foreground_6.visibility = View.VISIBLE
                    background_6.visibility = View.GONE
                    iv_day_6_right.visibility = View.VISIBLE
                } else {
                    background_6.visibility = View.VISIBLE
                    background_6.playRotateAnimation()
                }

                GlideImageLoader.loadResource(R.mipmap.today, iv_day_6)
            }
            6 -> {
                foreground_1.visibility = View.VISIBLE
                iv_day_1_right.visibility = View.VISIBLE
                foreground_2.visibility = View.VISIBLE
                iv_day_2_right.visibility = View.VISIBLE
                foreground_3.visibility = View.VISIBLE
                iv_day_3_right.visibility = View.VISIBLE
                foreground_4.visibility = View.VISIBLE
                iv_day_4_right.visibility = View.VISIBLE
                foreground_5.visibility = View.VISIBLE
                iv_day_5_right.visibility = View.VISIBLE
                foreground_6.visibility = View.VISIBLE
                iv_day_6_right.visibility = View.VISIBLE
                if (isSigned) {
                    foreground_7.visibility = View.VISIBLE
                    background_7.visibility = View.GONE
                    iv_day_7_right.visibility = View.VISIBLE
                } else {
                    background_7.visibility = View.VISIBLE
                    background_7.playRotateAnimation()
                }

                GlideImageLoader.loadResource(R.mipmap.today, iv_day_7)
            }
        }
    }

    /**
     * Each entry's signDay chooses a cell; days outside 1 to 7 are skipped, a duplicate day keeps
     * the last image loaded, and a null list does nothing. gift_loading is passed with each gift
     * image.
     */
    fun showSignList(signGiftList: List<MemberSignProfitDetail>?) {
        signGiftList?.forEach {
            when (it.signDay) {
                1 -> GlideImageLoader.loadImage(it.giftImg, iv_day_1_gift, R.mipmap.gift_loading)
                2 -> GlideImageLoader.loadImage(it.giftImg, iv_day_2_gift, R.mipmap.gift_loading)
                3 -> GlideImageLoader.loadImage(it.giftImg, iv_day_3_gift, R.mipmap.gift_loading)
                4 -> GlideImageLoader.loadImage(it.giftImg, iv_day_4_gift, R.mipmap.gift_loading)
                5 -> GlideImageLoader.loadImage(it.giftImg, iv_day_5_gift, R.mipmap.gift_loading)
                6 -> GlideImageLoader.loadImage(it.giftImg, iv_day_6_gift, R.mipmap.gift_loading)
                7 -> GlideImageLoader.loadImage(it.giftImg, iv_day_7_gift, R.mipmap.gift_loading)
            }
        }
    }

    /**
     * Attaches the shared animation to this view and starts it.
     */
    fun View.playRotateAnimation() {
        setAnimation(loadAnimation)
        animation.start()
    }

    fun refreshSignStatus() {
        // The cached list is used only when its stored version equals the one in AppConfig; this
        // method reads the cache but never writes it.
        val signVersion = SharedPrefsUtil.getInstance().getString("signVersion")
        if (signVersion == AppConfig.getInstance().signVersion) {
            val signGiftList = JsonListParser.parseList(SharedPrefsUtil.getInstance().getString("signList"), MemberSignProfitDetail::class.java)
            // A missing or empty cache is fetched again and arrives through the getSignGifts
            // observer.
            if (signGiftList == null || signGiftList.isEmpty()) {
                checkInViewModel.loadSignGifts()
                return
            }
            showSignList(signGiftList)
        } else {
            // A version mismatch always refetches, and the result arrives through the gift
            // observer.
            checkInViewModel.loadSignGifts()
        }
    }

    /**
     * The dialog is shown first, then the button is disabled and labelled as checked in.
     */
    fun onSignSuccess(signBean: SignBean) {
        SignInSuccessDialogFragmentNew.newInstance(signBean, false).show(childFragmentManager)
        got_it.isEnabled = false
        got_it.text = getString(R.string.checked_in)
        // signInfo is updated before updateSignViews so the redraw sees today as signed. Example:
        // a returned streak of 4 gives 3, so days 1 to 3 are marked and day 4 is checked with the
        // today image.
        signInfo!!.todaySignFlag = 1
        signInfo!!.continuationSignDays = signBean.continuationSignDays
        updateSignViews()
        // Stops the spinning background of the day that was just claimed.
        loadAnimation.cancel()
        when (signBean.continuationSignDays) {
            0 -> sign_day.text = getString(R.string.no_checked)
            1 -> sign_day.text = getString(R.string.check_in_1)
            else -> sign_day.text = getString(R.string.check_in_consecutive, "${signBean.continuationSignDays}")
        }
        // The buy_vip refresh is sticky, so a subscriber that registers later still receives it;
        // the checkIn refresh reaches only subscribers registered at this moment.
        EventBus.getDefault().postSticky(RefreshEvent().apply { type = "buy_vip" })
        EventBus.getDefault().post(RefreshEvent().apply { type = "checkIn" })
    }
}
