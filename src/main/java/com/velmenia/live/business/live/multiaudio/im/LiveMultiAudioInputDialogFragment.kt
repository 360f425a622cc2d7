/*
 * Lets the user type and send a chat message in a multi-audio room, as a plain IM message of up to
 * 100 characters or as a barrage of up to 60 with emoji filtered. The room number, role and
 * prefilled text come from the arguments that newInstance writes, and both view models are shared
 * through the activity. onViewCreated marks input as active on the chat view model and wires the
 * field, the send button and the barrage toggle, all of which route into sendMessage. That method
 * checks the limit for the current mode and hands the text to the room view model. When
 * sendBarrage calls its callback, the dialog removes itself and opens the quick payment dialog.
 */
package com.velmenia.live.business.live.multiaudio.im

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.ViewModelProviders
import app.live.AnalyticsConstants
import app.live.EmptyTextWatcher
import app.live.EmojiFilterProvider
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import app.live.DebugLogger
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.analyticsReportWithArg
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.core.utils.extensions.closeKeyBoard
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.ui.PureBaseDialogFragment
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class LiveMultiAudioInputDialogFragment : PureBaseDialogFragment() {
    private val logger by lazy { DebugLogger(javaClass.simpleName) }
    /**
     * The `!!` throws if arguments were never set, so create the fragment through newInstance.
     * Bundle.getInt gives 0 for a missing key rather than null.
     */
    private val selfRole by lazy { arguments?.getInt("self_role")!! }
    private val placeHolder by lazy { arguments?.getString("place_holder") }
    private val roomNo by lazy { arguments?.getInt("extra_room_no")!! }
    /**
     * Both view models are scoped to the activity, so this dialog shares their state with other
     * fragments of the same activity.
     */
    private val chatViewModel by lazy {
        ViewModelProviders.of(
            requireActivity()
        ).get(
            LiveChatViewModel::class.java
        )
    }
    private val roomViewModel by lazy {
        ViewModelProviders.of(
            requireActivity()
        ).get(
            LiveMultiAudioRoomViewModel::class.java
        )
    }

    /**
     * Enables send for any non-empty text, including whitespace only; sendMessage trims and
     * ignores such text.
     */
    private val textWatcher = object : EmptyTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            requireView().findViewById<ImageView>(R.id.send).isEnabled =
                editable != null && editable.isNotEmpty()
        }
    }

    private fun sendMessage() {
        // The trim drops leading and trailing characters up to and including the space, such as
        // tabs and newlines.
        val text = requireView().findViewById<EditText>(R.id.input)
            .text.toString().trim { it <= ' ' }
        // The limit depends on the barrage toggle. For example, 70 characters pass in plain mode
        // but are rejected with the toggle on.
        if ((requireView().findViewById<ImageView>(R.id.barrage).isSelected && text.length > 60)
            || (!requireView().findViewById<ImageView>(R.id.barrage).isSelected && text.length > 100)
        ) {
            // The formatted notice only goes to logDebug; nothing is sent and the text stays in
            // the field.
            logDebug(
                getString(R.string.content_too_long).format(
                    if (requireView().findViewById<ImageView>(R.id.barrage).isSelected) 60 else 100
                )
            )
            return
        }
        if (text.isNotEmpty()) {
            if (requireView().findViewById<ImageView>(R.id.barrage).isSelected) {
                // The lambda goes to sendBarrage, and the payment flow starts only when
                // sendBarrage invokes it.
                roomViewModel.sendBarrage(roomNo, selfRole, text) {
                    showRechargePopup()
                }
            } else {
                roomViewModel.sendImMessage(roomNo, selfRole, text)
            }
            // The field is cleared as soon as the send call returns, without waiting for any
            // result.
            requireView().findViewById<EditText>(R.id.input).setText("")
        }
    }

    private fun showRechargePopup() {
        // Nothing happens if the fragment is no longer attached to an activity.
        activity?.apply {
            analyticsReport("RechargePopup")
            // Inside apply, `this` is the activity, so the fragment's own reference is qualified.
            this@LiveMultiAudioInputDialogFragment.activity?.closeKeyBoard()
            // This input dialog is removed from the chat's manager, which it was shown in and
            // which then shows the payment dialog.
            parentFragmentManager.beginTransaction()
                .remove(
                    this@LiveMultiAudioInputDialogFragment
                ).commit()
            // The global source is set before the payment dialog is created so it can read the
            // value.
            AnalyticsConstants.rechargeSource = "FROM_SEND_BARRAGE"
            QuickPaymentDialogFragment.newInstance(roomNo)
                .show(parentFragmentManager)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(
            R.layout.fragment_live_multi_audio_input,
            container,
            false
        )
    }

    /**
     * Listeners are detached before super, while the view still exists. setInput(false)
     * pairs with the true set in onViewCreated.
     */
    override fun onDestroyView() {
        chatViewModel.setInput(false)
        requireView().findViewById<EditText>(R.id.input).setOnEditorActionListener(null)
        requireView().findViewById<EditText>(R.id.input).removeTextChangedListener(textWatcher)
        requireView().findViewById<ImageView>(R.id.send).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.barrage).setOnClickListener(null)
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        chatViewModel.setInput(true)
        // The placeholder is real prefilled text, not a hint; with null, the field is set from
        // null.
        requireView().findViewById<EditText>(R.id.input).setText(placeHolder)
        requireView().findViewById<EditText>(R.id.input).setSelection(placeHolder?.length ?: 0)
        // Send starts enabled only when there is prefilled text, because the watcher does not fire
        // until the text changes.
        requireView().findViewById<ImageView>(R.id.send).isEnabled = (placeHolder?.length ?: 0) > 0
        requireView().findViewById<EditText>(R.id.input)
            .setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage()
                    true
                } else {
                    false
                }
            }
        requireView().findViewById<EditText>(R.id.input).addTextChangedListener(textWatcher)
        requireView().findViewById<ImageView>(R.id.send).setThrottleClickListener {
            sendMessage()
        }
        requireView().findViewById<ImageView>(R.id.barrage).setThrottleClickListener {
            // Turning barrage on adds the emoji filter and the 60 limit; turning it off leaves
            // only the 100 limit.
            if (!requireView().findViewById<ImageView>(R.id.barrage).isSelected) {
                analyticsReportWithArg("LiveBulletMsg", selfRole.toString())
                requireView().findViewById<ImageView>(R.id.barrage).isSelected = true
                requireView().findViewById<EditText>(R.id.input).filters = arrayOf(
                    EmojiFilterProvider.emojiFilter(),
                    InputFilter.LengthFilter(60)
                )
                // Reassigning the text runs it through the new filters, so 80 typed characters are
                // cut to 60 and emoji are removed.
                requireView().findViewById<EditText>(R.id.input).text = requireView().findViewById<EditText>(R.id.input).text
                // setText moves the cursor to the start, so it is placed back at the end.
                requireView().findViewById<EditText>(R.id.input).setSelection(
                    requireView().findViewById<EditText>(
                        R.id.input
                    ).text.length
                )
                val hint = SpannableString(
                    getString(
                        R.string.open_alba
                    )
                )
                // The hint is drawn at 75% of the text size.
                hint.setSpan(
                    RelativeSizeSpan(
                        0.75f
                    ), 0, hint.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                requireView().findViewById<EditText>(R.id.input).hint = hint
            } else {
                requireView().findViewById<ImageView>(R.id.barrage).isSelected = false
                // Text left from barrage mode is 60 characters or fewer, so it needs no
                // refiltering.
                requireView().findViewById<EditText>(R.id.input).filters = arrayOf(
                    InputFilter.LengthFilter(
                        100
                    )
                )
                requireView().findViewById<EditText>(R.id.input).hint = ""
            }
        }
        // Focus waits on a timer rather than being requested here.
        requestInputFocus()
    }

    private fun requestInputFocus() {
        // After 150 ms the field takes focus and the soft keyboard is requested on the main
        // thread. The subscription is tied to this fragment through attachLifecycle.
        Observable.timer(150, TimeUnit.MILLISECONDS)
            .observeOnMain()
            .subscribeOnIO()
            .doOnNext {
                requireView().findViewById<EditText>(R.id.input).requestFocus()
                val inputMethodManager =
                    activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                inputMethodManager?.showSoftInput(
                    requireView().findViewById<EditText>(R.id.input),
                    InputMethodManager.SHOW_IMPLICIT
                )
            }
            .subscribe()
            .attachLifecycle(this)
    }

    companion object {
        /**
         * Every argument the lazy fields read is written here; placeHolder may be null.
         */
        fun newInstance(
            roomNo: Int,
            selfRole: Int,
            placeHolder: String?
        ): LiveMultiAudioInputDialogFragment {
            return LiveMultiAudioInputDialogFragment().also {
                it.arguments = Bundle().apply {
                    putInt("self_role", selfRole)
                    putInt("extra_room_no", roomNo)
                    putString("place_holder", placeHolder)
                }
            }
        }
    }
}
