/*
 * Shows a confirmation dialog with a rendered fans card for the given name, and a line made of a
 * submit-time label followed by the passed time string. Both values come from the argument bundle
 * that newInstance fills. They are read lazily on first use in onViewCreated, so the fragment must
 * be created through newInstance or the non-null assertions throw.
 */
package com.velmenia.live.business.fans

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.live.Spanny
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.im.IMChatHelper
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.ui.PureBaseDialogFragment
import kotlinx.android.synthetic.main.dialog_open_success.*

class OpenSuccessDialogFragment : PureBaseDialogFragment() {
    private val name: String by lazy { arguments?.getString("fans_name")!! }
    private val mLastTime: String by lazy { arguments?.getString("last_time")!! }

    private fun initViews() {
        ivBack.setThrottleClickListener { dismissAllowingStateLoss() }
        question.setThrottleClickListener {
            startActivity(Intent(it.context, FanClubIntroductionActivity::class.java))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_open_success, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ivBack.setOnClickListener(null)
        question.setOnClickListener(null)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        val builder = Spanny()
        // If makeFansBitmap returns null the builder stays empty and the card shows no text.
        // Otherwise the match text is appended with the bitmap as its image: for name "Star" that
        // is "fans[1_Star]", covered by one ImageSpan.
        IMChatHelper.makeFansBitmap(1, name, false)?.let { bitmap ->
            val matchText = "fans[1_$name]"
            builder.append(matchText, ImageSpan(fansCardView.context, bitmap))
        }
        fansCardView.text = builder

        // Label and time string are joined with no separator; this concatenation is what the
        // SetTextI18n suppression covers.
        lastTime.text = getString(R.string.submit_time) + mLastTime

    }

    companion object {
        fun newInstance(name: String, mLastTime: String): OpenSuccessDialogFragment {
            return OpenSuccessDialogFragment().also {
                it.arguments = Bundle().also { bundle ->
                    bundle.putString("fans_name", name)
                    bundle.putString("last_time", mLastTime)
                }
            }
        }
    }
}
