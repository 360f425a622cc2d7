/*
 * Fragment for entering a name capped at 16 characters after trimming, with a live "n/16" counter
 * whose digits use an accent colour and whose "/16" is dark. The hint comes from the arguments
 * that newInstance sets. A text watcher is attached in initViews and removed in onDestroyView. It
 * keeps currentText as the last accepted trimmed text, reverts the field to it when input exceeds
 * 16, and tells the host activity whether Save should be highlighted.
 */
package app.live

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import com.velmenia.live.R
import com.velmenia.live.business.personal.UnicoProfileNotCompleteActivity
import kotlinx.android.synthetic.main.unico_profile_not_com_name_layout.*

class NameInputFragment : BaseRxFragment() {

    companion object {
        /**
         * Stores the hint under EDT_HINT, the same key initViews reads.
         */
        fun newInstance(mDefaultText: String): NameInputFragment {
            val fragment = NameInputFragment()
            val args = Bundle()
            args.putString("EDT_HINT", mDefaultText)
            fragment.arguments = args
            return fragment
        }
    }

    var currentText: String? = null
        private set

    override fun initViews() {
        // Missing arguments or a missing key give an empty hint.
        val defaultText = arguments?.getString("EDT_HINT") ?: ""
        with(unico_profile_not_com_name_delete_et) {
            this.hint = defaultText
        }
        // Starting counter: span 0..1 colours the single digit 0, and span 1..4 colours "/16".
        val text = SpannableString("0/16")
        text.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF9E00")),
            0,
            1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        text.setSpan(
            ForegroundColorSpan(Color.parseColor("#333333")),
            1,
            4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        with(unico_profile_not_com_name_num_tv) {
            this.text = text
        }
        with(unico_profile_not_com_name_delete_iv) {
            // setText("") also fires the watcher with empty text, which resets the Save colour and
            // redraws "0/16".
            setOnClickListener {
                unico_profile_not_com_name_delete_et
                    .setText("")
                this@NameInputFragment.currentText = ""
            }
        }

        unico_profile_not_com_name_delete_et
            .addTextChangedListener(textWatcher)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches both listeners so edits and clicks no longer reach this fragment once its view
        // is gone.
        unico_profile_not_com_name_delete_et
            .removeTextChangedListener(textWatcher)
        unico_profile_not_com_name_delete_iv
            .setOnClickListener(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.unico_profile_not_com_name_layout
    }

    // Initialised when the fragment is constructed, so it already exists when initViews attaches
    // it, and the same instance is removed in onDestroyView.
    private val textWatcher = object : EmptyTextWatcher() {

        override fun afterTextChanged(editable: Editable?) {
            if (editable == null) return
            // Trims anything at or below ' ' (spaces and control characters), so the count and the
            // limit both use the trimmed length.
            val text = editable.toString().trim { it <= ' ' }
            // The cast requires the host to be UnicoProfileNotCompleteActivity; any other host
            // throws ClassCastException.
            if (text.isNotEmpty()) {
                (activity as UnicoProfileNotCompleteActivity).highlightSave()
            } else {
                (activity as UnicoProfileNotCompleteActivity).resetSaveColor()
            }

            // Over the limit, setText fires this watcher again with the stored text, which takes
            // the else branch; this call then continues, moves the cursor and redraws the counter.
            // Example: 16 accepted characters plus one more gives 17, so the field reverts to the
            // 16 and shows "16/16" with the digits spanning 0..2.
            if (text.length > 16) {
                unico_profile_not_com_name_delete_et
                    .setText(this@NameInputFragment.currentText)
                // This local copy shadows the property; when it is null the field is set from null
                // and the cursor is left alone.
                val currentText = this@NameInputFragment.currentText
                if (currentText != null) {
                    unico_profile_not_com_name_delete_et
                        .setSelection(currentText.length)
                }
                // The restored length's digits in the accent colour, "/16" after them dark.
                val restoredLength = currentText?.length ?: 0
                val restoredDigits = restoredLength.toString().length
                val string = "$restoredLength/16"
                val showText = SpannableString(string)
                showText.setSpan(
                        ForegroundColorSpan(Color.parseColor("#FF9E00")),
                        0,
                        restoredDigits,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                showText.setSpan(
                        ForegroundColorSpan(Color.parseColor("#333333")),
                        restoredDigits,
                        string.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                with(unico_profile_not_com_name_num_tv) {
                    this.text = showText
                }
            } else {
                // Stores the trimmed text while the field keeps what was typed, so a later revert
                // drops leading and trailing spaces.
                this@NameInputFragment.currentText = text
                // The digit count of the length sets the span split: length 5 gives "5/16" split
                // at 1, and length 12 gives "12/16" split at 2.
                val textLengthStringLength = text.length.toString().length
                val string = "${text.length}/16"
                val showText = SpannableString(string)
                showText.setSpan(
                        ForegroundColorSpan(Color.parseColor("#FF9E00")),
                        0,
                        textLengthStringLength,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                showText.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")),
                    textLengthStringLength,
                    string.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                with(unico_profile_not_com_name_num_tv) {
                    this.text = showText
                }
            }
        }
    }
}
