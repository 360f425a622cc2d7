/*
 * Shows an eight-slot prize wheel for one room and runs a draw on it. When the view is created, it
 * asks the activity-scoped GameViewModel for the wheel's rewards (game type 5) and fills each slot
 * by the reward's position. Tapping the go button sets the spinning flag and requests a draw.
 * Results arrive as EventBus events only while the fragment is resumed: GameDrawHolder starts the
 * RotateHandler animation and stores the prize data, then DrawFinishedEvent shows that stored data
 * in a result dialog. RestoreEvent resets the wheel instead.
 */
package com.velmenia.live.business.live.game.zhuanpan

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.umeng.analytics.MobclickAgent
import com.velmenia.live.R
import com.velmenia.live.business.live.game.RewardResultDialogFragment
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.GameRewardBeen
import com.velmenia.live.ui.PureBaseDialogFragment

import app.live.Analytics
import app.live.AnalyticsConstants
import app.live.AppContextProvider
import app.live.DrawFinishedEvent
import app.live.GameDrawHolder
import app.live.GameViewModel
import app.live.GlideImageLoader
import app.live.RestoreEvent
import app.live.RotateHandler

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GameZpDialogFragment : PureBaseDialogFragment() {

    /**
     * Created lazily from giftLayouts, which calls requireView, so the first access must come
     * while the view exists. Both spinTo and onDestroyView run at such a time.
     */
    private val drawHandler: RotateHandler by lazy { RotateHandler(requireContext(), giftLayouts) }

    /**
     * Scoped to the activity, so this fragment shares one GameViewModel instance with other
     * fragments of the same activity.
     */
    private val gameViewModel: GameViewModel by lazy { ViewModelProviders.of(requireActivity()).get(GameViewModel::class.java) }

    /**
     * Read from the bundle that newInstance sets. It throws if the fragment was built without
     * arguments.
     */
    private val roomNo by lazy { arguments!!.getInt("room_no") }


    /**
     * Blocks further go taps while a draw is running. Only the tap handler sets it, and only
     * DrawFinishedEvent and RestoreEvent (through resetGiftBackgrounds) clear it.
     */
    private var spinning: Boolean = false
    /**
     * resultDetail and imgUrl are written by the GameDrawHolder handler and read when
     * DrawFinishedEvent opens the result dialog. They stay empty until a draw result arrives.
     */
    private var resultDetail: String = ""
    private var imgUrl: String = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_game_zhuanpan, container, false)
    }


    override fun onDestroyView() {
        requireView().findViewById<ConstraintLayout>(R.id.layout_gift_go).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.btn_game_close).setOnClickListener(null)
        // Drops any rotation messages still queued, including the delayed startAt from spinTo, so
        // none of them touch the views after they are destroyed.
        drawHandler.removeCallbacksAndMessages(null)

        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: GameDrawHolder) {
        // Starts the spin before the result fields are stored. This order is fine because
        // DrawFinishedEvent, which reads those fields, comes later.
        spinTo(event.data.position)
        imgUrl = event.data.imgUrl
        resultDetail = event.data.resultDetail
        Analytics.logEventFull("Liveroom_wheel_reward_Times", event.data.name, event.data.amount.toString(), "")
        MobclickAgent.onEvent(AppContextProvider.getContext(), "Liveroom_wheel_reward_Times")
    }

    override fun onPause() {
        super.onPause()
        // Paired with register in onResume, so draw events are delivered only while the dialog is
        // in front. Sticky events posted during a pause are delivered again on the next register.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Each reward update refills all eight slots and sets the draw cost on the go button.
        gameViewModel.rewardLiveData.observe(this) {
            showRewards(it.gameRewardNameInfoDto)
            requireView().findViewById<TextView>(R.id.tv_diamon_go).text = "${it.drawConsumption}"

        }
        // Type 5 is the same game type passed to drawGame, so the config and the draw refer to the
        // same wheel.
        gameViewModel.requestReward(5)
    }

    private val giftLayouts: List<ConstraintLayout>
        get() = ArrayList<ConstraintLayout>().apply {
            add(requireView().findViewById(R.id.layout_gift_0))
            add(requireView().findViewById(R.id.layout_gift_1))
            add(requireView().findViewById(R.id.layout_gift_2))
            add(requireView().findViewById(R.id.layout_gift_3))
            add(requireView().findViewById(R.id.layout_gift_4))
            add(requireView().findViewById(R.id.layout_gift_5))
            add(requireView().findViewById(R.id.layout_gift_6))
            add(requireView().findViewById(R.id.layout_gift_7))
        }

    /**
     * Puts the go button and all eight slots back to their unselected backgrounds and clears
     * spinning.
     */
    private fun resetGiftBackgrounds() {
        requireView().findViewById<ConstraintLayout>(R.id.layout_gift_go).apply {
            background = this@GameZpDialogFragment.context!!.resources.getDrawable(R.mipmap.zhuanpan_go_normal, null)
        }
        spinning = false
        giftLayouts.forEach {
            it.background = context!!.resources.getDrawable(R.mipmap.zhuanpan_gift_unselect, null)
        }
    }


    private fun initViews() {

        requireView().findViewById<ConstraintLayout>(R.id.layout_gift_go).setThrottleClickListener {
            // The throttled click plus this check prevent a second draw request while one is in
            // progress.
            if (!spinning){
                spinning = true
                requireView().findViewById<ConstraintLayout>(R.id.layout_gift_go).apply {
                    background = resources.getDrawable(R.mipmap.zhuanpan_go_pre, null)
                }

                // The lambda marks the recharge source before opening the quick-payment dialog for
                // this room.
                gameViewModel.drawGame(this,5,roomNo) {
                    AnalyticsConstants.rechargeSource = "FROM_DAZHUANPAN"
                    QuickPaymentDialogFragment.newInstance(roomNo).show(childFragmentManager)
                }
                Analytics.logEventFull("Liveroom_wheel_Times", "Liveroom_wheel_Times", "", "")
                MobclickAgent.onEvent(AppContextProvider.getContext(), "Liveroom_wheel_Times")
            }
        }
        requireView().findViewById<ImageView>(R.id.btn_game_close).setThrottleClickListener {
            dismiss()
        }
    }

    private val giftImages: List<ImageView>
        get() = ArrayList<ImageView>().apply {
            add(requireView().findViewById(R.id.img_gift_0))
            add(requireView().findViewById(R.id.img_gift_1))
            add(requireView().findViewById(R.id.img_gift_2))
            add(requireView().findViewById(R.id.img_gift_3))
            add(requireView().findViewById(R.id.img_gift_4))
            add(requireView().findViewById(R.id.img_gift_5))
            add(requireView().findViewById(R.id.img_gift_6))
            add(requireView().findViewById(R.id.img_gift_7))
        }

    private val giftTexts: List<TextView>
        get() = ArrayList<TextView>().apply {
            add(requireView().findViewById(R.id.tv_gift_0))
            add(requireView().findViewById(R.id.tv_gift_1))
            add(requireView().findViewById(R.id.tv_gift_2))
            add(requireView().findViewById(R.id.tv_gift_3))
            add(requireView().findViewById(R.id.tv_gift_4))
            add(requireView().findViewById(R.id.tv_gift_5))
            add(requireView().findViewById(R.id.tv_gift_6))
            add(requireView().findViewById(R.id.tv_gift_7))
        }

    private val diamondTexts: List<TextView>
        get() = ArrayList<TextView>().apply {
            add(requireView().findViewById(R.id.tv_diamon_0))
            add(requireView().findViewById(R.id.tv_diamon_1))
            add(requireView().findViewById(R.id.tv_diamon_2))
            add(requireView().findViewById(R.id.tv_diamon_3))
            add(requireView().findViewById(R.id.tv_diamon_4))
            add(requireView().findViewById(R.id.tv_diamon_5))
            add(requireView().findViewById(R.id.tv_diamon_6))
            add(requireView().findViewById(R.id.tv_diamon_7))
        }


    // Starts rotating, then stops at the given position after two seconds.
    private fun spinTo(position: Int) {
        // Resets the handler so a spin that is still running does not carry over. It then rotates
        // freely for 2000 ms before being told to stop at the given position.
        drawHandler.reset()
        drawHandler.sendEmptyMessage(RotateHandler.rotateMessage)
        drawHandler.postDelayed({
            drawHandler.startAt(position)
        }, 2000)
    }

    override fun applyWindowStyle(window: Window) {
        super.applyWindowStyle(window)
        // Keeps the dialog centred on screen.
        window.setGravity(Gravity.CENTER)
    }


    private fun showRewards(it: List<GameRewardBeen.GameRewardNameInfoDtoBean>?) {
        // A null list leaves the slots unchanged.
        if (it == null) return
        try {
            val images = giftImages
            val texts = giftTexts
            val diamons = diamondTexts

            for (reward in it) {

                // reward.position indexes all three lists, so it must lie in 0..7. An out-of-range
                // position throws, and the exception is caught below, which skips the rewards
                // after it in the list.
                GlideImageLoader.loadImage(reward.rewardurl, images[reward.position])
                texts[reward.position].text = "${reward.rewardName}*${reward.rewardCount}"
                // Shows the slot's total value. For example, rewardPrice 10 and rewardCount 3 show
                // "30", and the text line above shows "name*3".
                diamons[reward.position].text = "${reward.rewardPrice * reward.rewardCount}"

            }
        } catch (e: IndexOutOfBoundsException) {
            e.printStackTrace()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(restoreEvent: RestoreEvent) {
        // Clears the draw state without showing any result.
        spinning = false
        resetGiftBackgrounds()
        // Removes the sticky event after handling it, so the next register in onResume does not
        // deliver it again.
        EventBus.getDefault().removeStickyEvent(restoreEvent)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: DrawFinishedEvent) {
        requireView().findViewById<ConstraintLayout>(R.id.layout_gift_go).apply {
            background = resources.getDrawable(R.mipmap.zhuanpan_go_normal, null)
        }
        spinning = false
        RewardResultDialogFragment.newInstance(imgUrl, resultDetail).show(childFragmentManager)
        // Removes the sticky event so the result dialog is not shown again on the next resume.
        EventBus.getDefault().removeStickyEvent(event)
    }


    companion object {
        /**
         * Stores roomNo in the arguments, where roomNo reads it lazily.
         */
        fun newInstance(roomNo: Int): GameZpDialogFragment {
            return GameZpDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("room_no", roomNo)
                }
            }
        }
    }
}
