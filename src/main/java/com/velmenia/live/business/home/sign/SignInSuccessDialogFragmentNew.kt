/*
 * Dialog fragment that shows the result of a sign-in, using a SignBean passed in the arguments by
 * newInstance. onViewCreated fills at most two reward slots, the message and the got_it button.
 * onDestroyView clears listeners, stops animations and may show a score dialog. onDismiss opens
 * the bean's live room when the to_live flag was set. The lazy properties read the arguments, so
 * they must be set before the view is created.
 */
package com.velmenia.live.business.home.sign

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.live.ImageUtils
import app.live.ScoreDialog
import app.live.ScoreGuide
import app.live.VipBadgeHelper
import com.airbnb.lottie.LottieAnimationView
import com.velmenia.live.R
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.sign.SignBean
import com.velmenia.live.ui.PureBaseDialogFragment
import com.velmenia.live.ui.activity.VipActivity

/**
 * 签到成功提示Dialog
 *
 */
class SignInSuccessDialogFragmentNew : PureBaseDialogFragment() {

    /**
     * This is null when there is no arguments bundle. onDismiss compares it with true, so null
     * acts as false.
     */
    val toLiveFlag: Boolean? by lazy { arguments?.getBoolean("to_live", false) }

    /**
     * Read on first access. If "sign_data" is missing, the !! throws, so callers should create the
     * dialog through newInstance.
     */
    val mSignBean: SignBean by lazy { arguments?.getParcelable<SignBean>("sign_data")!! }

    /**
     * Both slots load the same rotate resource, but each gets its own Animation instance, so each
     * can be started and cancelled separately.
     */
    private val loadAnimation1: Animation by lazy { AnimationUtils.loadAnimation(activity, R.anim.rotate) }
    private val loadAnimation2: Animation by lazy { AnimationUtils.loadAnimation(activity, R.anim.rotate) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        return inflater.inflate(R.layout.sign_in_success_dialog, container, false)
    }

    override fun onStart() {
        super.onStart()
        // The window attributes are copied, changed, then assigned back so the window applies
        // them. With FLAG_DIM_BEHIND, a dimAmount of 0.8 darkens whatever is behind the dialog.
        val params = dialog!!.window!!.attributes
        params!!.dimAmount = 0.8f
        dialog!!.window!!.attributes = params
        dialog!!.window!!.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        bindData()
    }

    @SuppressLint("SetTextI18n")
    private fun bindData() {
        mSignBean?.let {
            it.memberSignProfitRspV2List?.let { rewardList ->
                if (rewardList.size > 0) {
                    requireView().findViewById<FrameLayout>(R.id.fl_1).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.foreground_1).animation = loadAnimation1
                    requireView().findViewById<ImageView>(R.id.foreground_1).animation.start()
                    // The image URL is built for a 124dp size converted to pixels. It is loaded
                    // even for gift type 4, whose image view is then hidden.
                    requireView().findViewById<ImageView>(R.id.img_1)
                        .loadImage(ImageUtils.buildImageUrl(it.memberSignProfitRspV2List[0].giftImg, dp2px(124)))
                    // For gift type 4, the static image is replaced by a Lottie animation. Its URL
                    // comes from giftId, and the silent failure listener is set before loading.
                    if (it.memberSignProfitRspV2List[0].giftType == 4) {
                        requireView().findViewById<ImageView>(R.id.img_1).visibility = View.GONE
                        requireView().findViewById<LottieAnimationView>(R.id.vip_1).visibility = View.VISIBLE
                        requireView().findViewById<LottieAnimationView>(R.id.vip_1).setFailureListener(Injection.silentlyLottieFailureListener)
                        requireView().findViewById<LottieAnimationView>(R.id.vip_1)
                            .setAnimationFromUrl(VipBadgeHelper.getHuizhangJsonPath(it.memberSignProfitRspV2List[0].giftId))
                        requireView().findViewById<LottieAnimationView>(R.id.vip_1).playAnimation()
                    }
                }
                if (rewardList.size > 1) {
                    requireView().findViewById<FrameLayout>(R.id.fl_2).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.foreground_2).animation = loadAnimation2
                    requireView().findViewById<ImageView>(R.id.foreground_2).animation.start()
                    requireView().findViewById<ImageView>(R.id.img_2)
                        .loadImage(ImageUtils.buildImageUrl(it.memberSignProfitRspV2List[1].giftImg, dp2px(124)))
                    if (it.memberSignProfitRspV2List[1].giftType == 4) {
                        requireView().findViewById<ImageView>(R.id.img_2).visibility = View.GONE
                        requireView().findViewById<LottieAnimationView>(R.id.vip_2).visibility = View.VISIBLE
                        requireView().findViewById<LottieAnimationView>(R.id.vip_2).setFailureListener(Injection.silentlyLottieFailureListener)
                        requireView().findViewById<LottieAnimationView>(R.id.vip_2)
                            .setAnimationFromUrl(VipBadgeHelper.getHuizhangJsonPath(it.memberSignProfitRspV2List[1].giftId))
                        requireView().findViewById<LottieAnimationView>(R.id.vip_2).playAnimation()
                    }
                }
            }
            requireView().findViewById<TextView>(R.id.message).text = it.signSuccessMsg
            // This scans the whole list, not just the two shown slots. For types [1, 2, 4], both
            // slots show plain images, yet the button still appears.
            it.memberSignProfitRspV2List?.forEach { item ->
                if (item.giftType == 4) {
                    requireView().findViewById<Button>(R.id.got_it).visibility = View.VISIBLE
                }
            }
        }

        // The button opens VipActivity but does not dismiss the dialog. Tapping clContent
        // dismisses it.
        requireView().findViewById<Button>(R.id.got_it).setOnClickListener {
            context?.let {
                VipActivity.start(it)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.clContent).setOnClickListener {
            dismiss()
        }
    }

    override fun onDestroyView() {
        // The score dialog depends only on continuationSignDays being exactly 4. It is checked
        // whenever the view is torn down.
        if (mSignBean.continuationSignDays == 4) {
            showScoreDialog()
        }
        // Listeners are cleared and both Lottie and rotate animations are cancelled before
        // super.onDestroyView, while the views can still be found.
        requireView().findViewById<Button>(R.id.got_it).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.clContent).setOnClickListener(null)
        requireView().findViewById<LottieAnimationView>(R.id.vip_1).cancelAnimation()
        requireView().findViewById<LottieAnimationView>(R.id.vip_2).cancelAnimation()
        loadAnimation1.cancel()
        loadAnimation2.cancel()
        super.onDestroyView()

    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        try {
            if (toLiveFlag == true) {
                // If the fragment is no longer attached to an activity, nothing is opened. A null
                // roomInfo also does nothing. Any exception while starting the room is only
                // printed.
                val activity = activity ?: return
                mSignBean.roomInfo?.let {
                    ULiveAudienceActivity.startLiveWithRefer(activity, it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun applyWindowStyle(win: Window) {
        super.applyWindowStyle(win)
        win.setGravity(Gravity.CENTER)
    }

    private fun showScoreDialog() {
        // ScoreGuide.shouldShow gates both the dialog and the "ScorePopShow" report. The report is
        // sent even when there is no activity to show the dialog.
        if (ScoreGuide.shouldShow()) {
            activity?.let {
                ScoreDialog(it, "").show()
            }
            analyticsReport("ScorePopShow")
        }
    }

    companion object {
        /**
         * This stores the bean under "sign_data" and the flag under "to_live", the keys the lazy
         * properties read.
         */
        fun newInstance(item: SignBean, toLive: Boolean): SignInSuccessDialogFragmentNew {
            val args = Bundle()
            val fragment = SignInSuccessDialogFragmentNew()
            args.putParcelable("sign_data", item)
            args.putBoolean("to_live", toLive)
            fragment.arguments = args
            return fragment
        }
    }
}
