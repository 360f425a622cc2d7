/*
 * Runs the random PK matchmaking dialog for a live room: the host's own avatar faces an opponent
 * slot, and one button starts or cancels a match. The fragment shares LivePKViewModel with its
 * activity and observes two maps keyed by roomNo, one of PK info and one of countdowns.
 * applyPkInfo drives the UI from changes in pkStatus, keeping the last info so it can tell a
 * change from a repeat. While matching, an Rx interval cycles placeholder avatars; after PK
 * success, a timer dismisses the dialog. Both subscriptions are disposed in onDestroyView.
 */
package com.velmenia.live.business.live.video.pk.random

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.live.ImageUtils
import app.live.TimeFormatter
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.business.live.video.pk.LivePKViewModel
import com.velmenia.live.core.utils.Injection
import app.live.DebugLogger
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.live.pk.LivePKInfo
import com.velmenia.live.ui.PureBaseDialogFragment
import kotlinx.android.synthetic.main.fragment_live_pk_random_dialog.*
import androidx.lifecycle.Observer
import io.reactivex.disposables.Disposable
import androidx.lifecycle.ViewModelProviders
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class LivePkRandomDialogFragment : PureBaseDialogFragment() {
    companion object {
        /**
         * Puts both ids in the arguments bundle, where the lazy roomNo and roomOwnerId properties
         * read them back.
         */
        fun newInstance(roomNo: Int, roomOwnerId: Int): LivePkRandomDialogFragment {
            val result = LivePkRandomDialogFragment()
            result.arguments = Bundle().apply {
                putInt("extra_room_no", roomNo)
                putInt("extra_room_owner_id", roomOwnerId)
            }

            return result
        }
    }

    private val logger: DebugLogger by lazy { DebugLogger(javaClass.simpleName) }
    /**
     * Scoped to the activity, so every fragment in it that asks for LivePKViewModel gets this same
     * instance. Being lazy, requireActivity runs only on first use, after attach.
     */
    private val viewModel: LivePKViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LivePKViewModel::class.java) }
    /**
     * A missing key yields 0 from getInt; the !! throws only when the arguments bundle itself is
     * null.
     */
    private val roomNo: Int by lazy { arguments?.getInt("extra_room_no")!! }
    private val roomOwnerId: Int by lazy { arguments?.getInt("extra_room_owner_id")!! }
    /**
     * Period of the opponent-avatar cycling while a match is pending.
     */
    private val intervalMillis: Long = 200

    /**
     * Twenty placeholder images, picked in turn by setOtherAvatar as the interval ticks.
     */
    private val avatarResIds: List<Int> = listOf(
            R.mipmap.pk_random_1, R.mipmap.pk_random_2, R.mipmap.pk_random_3, R.mipmap.pk_random_4, R.mipmap.pk_random_5,
            R.mipmap.pk_random_6, R.mipmap.pk_random_7, R.mipmap.pk_random_8, R.mipmap.pk_random_9, R.mipmap.pk_random_10,
            R.mipmap.pk_random_11, R.mipmap.pk_random_21, R.mipmap.pk_random_22, R.mipmap.pk_random_23, R.mipmap.pk_random_24,
            R.mipmap.pk_random_25, R.mipmap.pk_random_26, R.mipmap.pk_random_27, R.mipmap.pk_random_28, R.mipmap.pk_random_29
    )

    /**
     * Last info applied. Null means no status yet, which the click handler and applyPkInfo both
     * read as 3.
     */
    private var pkInfo: LivePKInfo? = null
    private var timerDisposable: Disposable? = null
    private var countdownDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_pk_random_dialog, container, false)
    }

    override fun onDestroyView() {
        // Clears the flag set in onViewCreated, so the view model's PK-visible state only lasts as
        // long as this view.
        viewModel.setPKVisible(false)
        countdownDisposable?.dispose()
        timerDisposable?.dispose()
        // Drops the click listener so a late click can no longer reach queryPK or quitPK.
        start.setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.setPKVisible(true)

        // Init the view components.
        initViews()

        // Handle the view model data.
        viewModel.pkInfoMap.observe(this, Observer { map ->
            val pkInfo = (map ?: return@Observer)[roomNo] ?: return@Observer

            // Emissions whose map has no entry for this room are skipped, so other rooms' data
            // never touches this dialog.
            applyPkInfo(pkInfo)
        })
        viewModel.matchCountdown.observe(this, Observer { map ->
            val remains = (map ?: return@Observer)[roomNo] ?: return@Observer

            // The value is remaining milliseconds, shown in the same way as the countdown set from
            // matchExpireTime.
            setCountdown(remains)
        })
    }

    private fun initViews() {
        nickname.text = getUser().nickName
        avatar.loadImage(url = ImageUtils.buildImageUrl(getUser().profilePicture, dp2px(80)),
                transform = Injection.circleCrop)
        nicknameOther.text = "???"
        // Throttled, so fast repeated taps cannot send several requests at once.
        start.setThrottleClickListener {
            if (start.animating) {
                // Animating, ignore the click event.
            } else {
                // No status yet counts as 3.
                when (pkInfo?.pkStatus ?: 3) {
                    // Status 3, or no status yet, starts a match (queryPK). Status 0 cancels it
                    // (quitPK). Any other status ignores the click.
                    3 -> {
                        analyticsReport("PKStarCli")
                        viewModel.queryPK(roomNo, roomOwnerId)
                    }
                    0 -> {
                        analyticsReport("PKCancelCli")
                        viewModel.quitPK(roomNo, roomOwnerId)
                    }
                    else -> {}
                }
            }
        }
    }

    private fun applyPkInfo(info: LivePKInfo) {
        logger.info("set data $info")

        // Compared with the server status below: each branch runs only on a change, so a repeated
        // status only replaces pkInfo.
        val localStatus = pkInfo?.pkStatus ?: 3
        val serverStatus = info.pkStatus

        // For example, local 3 and server 0 starts avatar cycling and shows the time left to match
        // expiry.
        if (serverStatus == 0 && localStatus != serverStatus) { // Start to match
            countdownDisposable?.dispose()
            // Any earlier cycling is disposed first, so only one interval ever updates
            // avatarOther.
            countdownDisposable = Observable.interval(intervalMillis, TimeUnit.MILLISECONDS)
                    .subscribeOnIO()
                    .observeOnMain()
                    .doOnNext { setOtherAvatar(it) }
                    .subscribe()

            // Enable button.
            start.apply {
                isEnabled = true
                alpha = 1.0f
            }

            // If the match expires 15000 ms from now, 15 s is formatted. A null or past expiry
            // clamps to 0, which blanks the text.
            setCountdown(kotlin.math.max(0, (info.matchExpireTime() ?: 0) - System.currentTimeMillis()))

            // Only a previous status of -1 plays the expand animation. Coming from 3, or from no
            // status, the button is shown at once.
            if (localStatus == -1) {
                start.expand()
            } else {
                start.showImmediately()
            }
        } else if (serverStatus == 3 && localStatus != serverStatus) { // Cancel the match
            // Stops the avatar cycling before the opponent slot is reset to its default image.
            countdownDisposable?.dispose()

            // Enable button.
            start.apply {
                isEnabled = true
                alpha = 1.0f
            }

            // Reset the other nickname and avatar image.
            avatarOther.setImageResource(R.mipmap.live_pk_random_other)
            nicknameOther.text = "???"
            countdown.text = ""

            start.collapse()
        } else if (serverStatus == 1 && localStatus != serverStatus) { // Match Success
            // The opponent is known now, so the cycling stops and the real profile picture
            // replaces the placeholders.
            countdownDisposable?.dispose()

            // Disable button.
            start.apply {
                isEnabled = false
                // Dimmed and disabled: once matched, the match can no longer be cancelled from
                // here.
                alpha = 0.2f
            }

            // Set the other nickname and avatar image.
            nicknameOther.text = (info.nickName)
            avatarOther.loadImage(url = ImageUtils.buildImageUrl(info.profilePicture, dp2px(80)),
                    transform = Injection.circleCrop)

            countdown.text = ""

            start.showImmediately()
        } else if (serverStatus == 2 && localStatus != serverStatus) { // PK Success
            countdownDisposable?.dispose()

            // Disable button.
            start.apply {
                isEnabled = false
                alpha = 0.2f
            }

            // Set the other nickname and avatar image.
            nicknameOther.text = (info.nickName)
            avatarOther.loadImage(url = ImageUtils.buildImageUrl(info.profilePicture, dp2px(80)),
                    transform = Injection.circleCrop)

            countdown.text = ""

            start.showImmediately()

            // Play the VS animation.
            vsAnimation.playAnimation()

            // Release the previous.
            timerDisposable?.dispose()
            // Delay 3 seconds to end.
            timerDisposable = Observable.timer(3, TimeUnit.SECONDS)
                    .subscribeOnIO()
                    .observeOnMain()
                    .doOnNext {
                        // Allows state loss, so the dismiss still runs if the timer fires after
                        // the activity has saved its state.
                        dismissAllowingStateLoss()
                    }
                    .subscribe()
        }

        // Stored after the branches so the next call compares against this status, including
        // statuses no branch handles.
        pkInfo = info
    }

    private fun setCountdown(millis: Long) {
        // Zero or negative time shows an empty string, not a zero duration.
        countdown.text = (if (millis <= 0) "" else TimeFormatter.formatDuration(millis))
    }

    private fun setOtherAvatar(index: Long) {
        // Tick 23 gives 23 % 20 = 3, the fourth entry, so the images loop forever as the tick
        // count grows.
        avatarOther.setImageResource(avatarResIds[(index % avatarResIds.size).toInt()])
    }
}
