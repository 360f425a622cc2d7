/*
 * Dialog for the smash-egg game that shows the draw cost, runs one draw at a time and then plays
 * its result. The smash button sets the eggSmashing flag, stops the shake loop and asks the
 * activity-scoped view model to draw game 6 for this room, passing a callback that opens the
 * quick-payment dialog. A GameDrawHolder event from EventBus plays the smash animation and
 * schedules the reward dialog three seconds later. A sticky RestoreEvent clears the flag and
 * restarts the shake loop, so it must arrive before the button accepts another smash.
 */
package com.velmenia.live.business.live.game.smashegg

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.umeng.analytics.MobclickAgent
import com.velmenia.live.R
import com.velmenia.live.business.live.game.RewardResultDialogFragment
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.widgets.LifecycleLottieAnimationView
import com.velmenia.live.data.been.GameRewardBeen
import com.velmenia.live.ui.PureBaseDialogFragment

import java.util.concurrent.TimeUnit

import app.live.Analytics
import app.live.AnalyticsConstants
import app.live.AppContextProvider
import io.reactivex.disposables.Disposable
import app.live.GameDrawHolder
import app.live.GameViewModel as LiveGameViewModel
import io.reactivex.Observable
import androidx.lifecycle.Observer
import app.live.RestoreEvent
import androidx.lifecycle.ViewModelProviders
import app.live.observeOnMain
import app.live.subscribeOnIO

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SmashEggDialogFragment : PureBaseDialogFragment() {

    // set while a smash is running; cleared again by the restore event
    private var eggSmashing: Boolean = false

    /**
     * Read on first use from the arguments bundle filled by newInstance; the !! throws if the
     * fragment was created without arguments.
     */
    private val roomNo: Int by lazy {
        arguments!!.getInt("room_no")
    }
    private var rewardDisposable: Disposable? = null

    /**
     * Scoped to the activity, so any other fragment that asks the activity's provider for this
     * class gets the same instance and its live data.
     */
    private val gameViewModel: LiveGameViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveGameViewModel::class.java)
    }

    override fun applyWindowStyle(win: Window) {
        super.applyWindowStyle(win)
        win.setGravity(Gravity.CENTER)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_smash_egg, container, false)
    }

    /**
     * Detaches the click listeners and disposes the pending reward timer, so a delayed reward
     * dialog cannot be shown after the view is destroyed.
     */
    override fun onDestroyView() {
        requireView().findViewById<RelativeLayout>(R.id.btn_smash_egg).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.btn_game_close).setOnClickListener(null)
        requireView().findViewById<LifecycleLottieAnimationView>(R.id.lav_egg_shake).clearAnimation()
        rewardDisposable?.dispose()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Each reward emission rewrites the cost label; the observer is attached before
        // requestReward so the answer to that request is seen.
        gameViewModel.rewardLiveData.observe(this, Observer<GameRewardBeen> {
            requireView().findViewById<TextView>(R.id.tv_drawConsumption).text = it.drawConsumption.toString()
        })
        gameViewModel.requestReward(6)
    }

    override fun onResume() {
        super.onResume()
        // Events are received only between onResume and onPause; a GameDrawHolder posted while
        // paused is missed, while a sticky RestoreEvent is still delivered on the next register.
        EventBus.getDefault().register(this)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GameDrawHolder) {
        val imgUrl = event.data.imgUrl
        val resultDetail = event.data.resultDetail
        playSmashResult(imgUrl, resultDetail)
        Analytics.logEventFull("Liveroom_Smusheggs_reward_Times",event.data.name ,event.data.amount.toString(), "" )
        MobclickAgent.onEvent(AppContextProvider.getContext(),"Liveroom_Smusheggs_reward_Times");
    }

    /**
     * Because the event is sticky, one posted before registration is replayed here as soon as the
     * fragment registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(restoreEvent: RestoreEvent) {
        eggSmashing = false
        requireView().findViewById<RelativeLayout>(R.id.btn_smash_egg).background = resources.getDrawable(R.mipmap.btn_egg_smash_normal, null)
        requireView().findViewById<LifecycleLottieAnimationView>(R.id.lav_egg_shake).setAnimation("egg_shake.json")
        requireView().findViewById<LifecycleLottieAnimationView>(R.id.lav_egg_shake).playAnimation()
        requireView().findViewById<LottieAnimationView>(R.id.lav_egg_shake).repeatCount = LottieDrawable.INFINITE
        // Removing the sticky event stops it from being replayed on the next onResume, which would
        // otherwise reset the state again.
        EventBus.getDefault().removeStickyEvent(restoreEvent)
    }

    private fun initViews() {
        requireView().findViewById<RelativeLayout>(R.id.btn_smash_egg).setThrottleClickListener {
            // While a draw is pending, further taps do nothing until RestoreEvent clears the flag.
            if (!eggSmashing) {
                eggSmashing = true
                // A repeat count of 0 lets the current shake cycle end instead of looping forever.
                requireView().findViewById<LottieAnimationView>(R.id.lav_egg_shake).repeatCount = 0
                requireView().findViewById<RelativeLayout>(R.id.btn_smash_egg).background = resources.getDrawable(R.mipmap.btn_egg_smash_pressed, null)
                gameViewModel.drawGame(this, 6, roomNo){
                    showPaymentDialog()
                }
                Analytics.logEventFull("Liveroom_Smusheggs_Times", "Liveroom_Smusheggs_Times", "", "")
                MobclickAgent.onEvent(AppContextProvider.getContext(),"Liveroom_Smusheggs_Times");
            }
        }

        requireView().findViewById<ImageView>(R.id.btn_game_close).setThrottleClickListener {
            dismiss()
        }
    }

    private fun showPaymentDialog() {
        // Tags the recharge source for this game before the payment dialog opens.
        AnalyticsConstants.rechargeSource = "FROM_SMASHEGG"
        QuickPaymentDialogFragment.newInstance(roomNo).show(childFragmentManager)
    }

    private fun playSmashResult(imgUrl: String, resultDetail: String) {
        requireView().findViewById<LifecycleLottieAnimationView>(R.id.lav_egg_shake).setAnimation("egg_smash.json")
        requireView().findViewById<LifecycleLottieAnimationView>(R.id.lav_egg_shake).playAnimation()
        // Cancels any earlier timer, so two quick results schedule only one reward dialog.
        rewardDisposable?.dispose()

        // the reward dialog opens 3 seconds after the smash animation starts
        rewardDisposable = Observable.timer(3, TimeUnit.SECONDS)
                .subscribeOnIO()
                .observeOnMain()
                .doOnNext {
                    // Disposes its own subscription after the single timer tick, leaving nothing
                    // for onDestroyView to cancel.
                    rewardDisposable?.dispose()
                    RewardResultDialogFragment.newInstance(imgUrl, resultDetail).show(childFragmentManager)
                }
                .subscribe()
    }

    companion object {

        /**
         * Stores the room number under "room_no", the key that roomNo reads back.
         */
        fun newInstance(roomNo: Int): SmashEggDialogFragment {

            return SmashEggDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("room_no", roomNo)
                }
            }
        }
    }
}
