/*
 * Dialog that shows a reward image under a spinning foreground, with a result message, both taken
 * from fragment arguments. newInstance stores the arguments, and initialViews reads them lazily
 * once the view exists. Tapping the content area dismisses the dialog. Destroying the view posts a
 * sticky event and clears the click listener.
 */
package com.velmenia.live.business.live.game

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import app.live.GlideImageLoader
import app.live.RestoreEvent as RewardDismissEvent

import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.ui.PureBaseDialogFragment

import org.greenrobot.eventbus.EventBus

class RewardResultDialogFragment : PureBaseDialogFragment(){

    companion object {
        /**
         * Instances must be built here: the lazy properties use !! on these keys, so a fragment
         * without them throws on first access.
         */
        fun newInstance(
            rewardImgUrl: String,
            resultDetailMsg: String
        ): RewardResultDialogFragment {
            val fragment = RewardResultDialogFragment()
            val args = Bundle()
            args.putString("reward_img_url", rewardImgUrl)
            args.putString("result_detail_message", resultDetailMsg)
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * This is read only when first used, in initialViews after the view is created, not when the
     * fragment is constructed.
     */
    private val rewardImgUrlLazy = lazy {
        arguments?.getString("reward_img_url")!!
    }

    private val resultDetailMsgLazy = lazy {
        arguments?.getString("result_detail_message")!!
    }

    val rewardImgUrl by rewardImgUrlLazy
    val resultDetailMsg by resultDetailMsgLazy

    fun initialViews() {
        val rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate)
        requireView().findViewById<ImageView>(R.id.foreground_reward).animation = rotateAnimation

        GlideImageLoader.loadImage(rewardImgUrl, requireView().findViewById(R.id.img_reward))


        requireView().findViewById<TextView>(R.id.message).text = resultDetailMsg

        // The throttled listener ignores quick repeat taps, so a single dismiss happens.
        requireView().findViewById<ConstraintLayout>(R.id.cl_content_reward).apply {
            setThrottleClickListener {
                dismiss()
            }
        }
    }

    override fun applyWindowStyle(win: Window) {
        super.applyWindowStyle(win)
        win.setGravity(Gravity.CENTER)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val hostActivity = requireActivity()
        // The dim style is applied before the dialog is built. A touch outside the dialog cancels
        // it, and applyWindowStyle centres the window.
        useDimStyle()
        return Dialog(hostActivity, R.style.NormalDialog).apply {
            setCanceledOnTouchOutside(true)
            window?.let { applyWindowStyle(it) }
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.layout_reward_result, container, false)
    }

    override fun onDestroyView() {
        // The event is sticky, so subscribers that register later still receive it. It is posted
        // on every view destruction, not only when the user dismisses the dialog.
        EventBus.getDefault().postSticky(RewardDismissEvent())
        // The listener is cleared while the view still exists, before super tears it down.
        requireView().findViewById<ConstraintLayout>(R.id.cl_content_reward).setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()
    }
}
