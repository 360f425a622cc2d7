/*
 * Runs the bio step of the incomplete-profile flow. It holds an EditText whose trimmed text is
 * capped at 80 characters, a count/80 label with the count in orange and the rest in grey, and a
 * delete icon that empties the field. A TextWatcher attached in onViewCreated and removed in
 * onDestroyView keeps the stored bio and the label in step with each edit. It also tells the host
 * UnicoProfileNotCompleteActivity to highlight or reset its save control, depending on whether the
 * text is blank. The watcher casts the activity to that type, so the fragment must be hosted by
 * it.
 */
package com.velmenia.live.business.personal.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.velmenia.live.R
import com.velmenia.live.business.personal.UnicoProfileNotCompleteActivity
import com.velmenia.live.core.utils.extensions.setThrottleClickListener

import app.live.BaseRxFragment
import app.live.EmptyTextWatcher

class UnicoProfileNotCompleteBioFragment : BaseRxFragment(){
    /**
     * Last accepted text, stored untrimmed. Both getters return it, and the watcher writes it back
     * when input goes past the limit.
     */
    private var bioText: String? = null

    fun getBio(): String? {
        return bioText
    }

    fun getCurrentBio(): String? {
        return bioText
    }

    fun setBio(text: String?) {
        this.bioText = text
    }

    override fun getLayoutId(): Int {
        return R.layout.unico_profile_bio_fragment
    }

    override fun initViews() {

    }

    private val bioWatcher = object : EmptyTextWatcher() {
        override fun afterTextChanged(s: Editable?) {
            // Trimming drops every character at or below a space, control characters included, so
            // whitespace-only input counts as blank and as length 0. The blank check runs before
            // the limit check, so the save state is updated even for text that is then rejected.
            s?: return
            if(s.toString().trim { it <= ' ' }.isNotEmpty()){
                (activity as UnicoProfileNotCompleteActivity).highlightSave()
            }else{
                (activity as UnicoProfileNotCompleteActivity).resetSaveColor()
            }
            // Only the trimmed length is capped, so leading and trailing spaces can make the
            // stored text longer than 80 characters.
            if (s.toString().trim { it <= ' ' }.length <= 80) {
                setBio(s.toString())
                // The number of digits in the count decides the orange span. For 45 characters the
                // label is 45/80: positions 0 to 2 are orange and 2 to 5 are grey.
                val nicknameLength = s.toString().trim { it <= ' ' }.length.toString().length
                val nicknameLengthString =
                    (s.toString().trim { it <= ' ' }.length.toString() + "/80")
                val spannableString = SpannableString(nicknameLengthString)
                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF9E00")),
                    0,
                    nicknameLength,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")),
                    nicknameLength,
                    nicknameLengthString.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                requireView().findViewById<TextView>(R.id.unico_profile_not_com_bio_num)
                    .text = spannableString
            } else {
                // Over the limit, the last accepted text is written back. setText fires this
                // watcher again with that shorter text, which stores it and redraws the label. The
                // code below then moves the cursor to the end and forces the label to 80/80.
                requireView().findViewById<EditText>(R.id.unico_profile_not_com_bio_et)
                    .setText(getBio())
                requireView().findViewById<EditText>(R.id.unico_profile_not_com_bio_et).setSelection(
                    requireView().findViewById<EditText>(R.id.unico_profile_not_com_bio_et).length())
                val spannableString = SpannableString("80/80")
                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF9E00")),
                    0,
                    2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                spannableString.setSpan(
                    ForegroundColorSpan(Color.parseColor("#333333")),
                    2,
                    5,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                requireView().findViewById<TextView>(R.id.unico_profile_not_com_bio_num)
                    .text = spannableString
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the listeners that onViewCreated installed, so the watcher no longer reaches
        // the activity through this view.
        requireView().findViewById<EditText>(R.id.unico_profile_not_com_bio_et).removeTextChangedListener(bioWatcher)
        requireView().findViewById<ImageView>(R.id.unico_profile_not_com_bio_delete_iv).setOnClickListener(
            null
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The initial label assumes an empty field, so only the single digit 0 is orange and
        // characters 1 to 4 are grey.
        val spannableString = SpannableString("0/80")
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#FF9E00")),
            0,
            1,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannableString.setSpan(
            ForegroundColorSpan(Color.parseColor("#333333")),
            1,
            4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        requireView().findViewById<TextView>(R.id.unico_profile_not_com_bio_num).text = spannableString
        requireView().findViewById<EditText>(R.id.unico_profile_not_com_bio_et).addTextChangedListener(
            bioWatcher
        )
        // Clearing goes through setText, so the watcher runs. The bio becomes empty, the
        // activity's save colour is reset and the label returns to 0/80.
        requireView().findViewById<ImageView>(R.id.unico_profile_not_com_bio_delete_iv)
            .setThrottleClickListener {
                requireView().findViewById<EditText>(R.id.unico_profile_not_com_bio_et)
                    .setText("")
            }
    }
}
