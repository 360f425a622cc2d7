/*
 * Lets the current user view and edit three social account fields, named facebook, google and
 * whats. On create it asks SocialAccountPresenter to load the account for the current user id. Its
 * socialLiveData then fills the fields. Save closes the screen when every field is blank, and
 * otherwise locks the fields and passes their text to submitSocialAccount; Update unlocks them.
 * Each field rejects inserted text that contains CJK ideographs or characters from several
 * punctuation blocks.
 */
package com.velmenia.live.business.home.personal.bind

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import androidx.lifecycle.ViewModelProviders
import app.live.SocialAccountPresenter
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.getUser as currentUser
import com.velmenia.live.ui.PureBaseActivity
import kotlinx.android.synthetic.main.activity_bind_social.*

class BindSocialActivity : PureBaseActivity() {
    private val viewModel: SocialAccountPresenter by lazy { ViewModelProviders.of(this).get(SocialAccountPresenter::class.java) }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BindSocialActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_social)
        // Loading starts before initViews registers the observer, and LiveData hands its latest
        // value to a new observer, so a result that arrives first is not lost.
        viewModel.loadSocialAccount(currentUser().id)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        tvSave.setOnClickListener(null)
        tvUpdate.setOnClickListener(null)

    }

    private fun initViews() {
        toolbar.setTitle(getString(R.string.mine_private_social))

        tvSave.setThrottleClickListener {
            // Blank means empty after trimming: three fields that hold only spaces close the
            // screen and submit nothing.
            if (TextUtils.isEmpty(et_facebook.text.toString().trim())
                    && TextUtils.isEmpty(et_google.text.toString().trim())
                    && TextUtils.isEmpty(et_whats.text.toString().trim())) {
                finish()
                return@setThrottleClickListener
            }
            et_facebook.isEnabled = false
            et_google.isEnabled = false
            et_whats.isEnabled = false

            // The values submitted here are the untrimmed field text, not the trimmed copies
            // checked above.
            viewModel.submitSocialAccount(et_facebook.text.toString(), et_google.text.toString(), et_whats.text.toString())
        }

        tvUpdate.setThrottleClickListener {
            et_facebook.isEnabled = true
            et_google.isEnabled = true
            et_whats.isEnabled = true
        }

        // Delivery waits until the activity is started, so the input filters set below are already
        // installed when these values are written into the fields.
        viewModel.socialLiveData.observe(this, androidx.lifecycle.Observer {
            et_facebook.setText(it.facebook)
            et_google.setText(it.google)
            et_whats.setText(it.whatsApp)
        })

        // Returning an empty string drops the whole inserted chunk, so pasting a1中 inserts
        // nothing, while a1 alone passes through unchanged.
        et_facebook.filters = arrayOf(InputFilter { source, _, _, _, _, _ ->
            if (source != null && source.toString().containsCjk()) "" else source
        })
        et_google.filters = arrayOf(InputFilter { source, _, _, _, _, _ ->
            if (source != null && source.toString().containsCjk()) "" else source
        })
        et_whats.filters = arrayOf(InputFilter { source, _, _, _, _, _ ->
            if (source != null && source.toString().containsCjk()) "" else source
        })

    }

    // The per-Char test cannot see Extension B ideographs, because they lie outside the Basic
    // Multilingual Plane and are stored as surrogate pairs, so a second pass reads the code point
    // at each index.
    private fun String.containsCjk() = this.toCharArray().any { it.isCjkChar() } ||
            (0 until length).any { Character.UnicodeBlock.of(Character.codePointAt(this, it)) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B }
    private fun Char.isCjkChar(): Boolean = when (Character.UnicodeBlock.of(this)) {
        Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS,
        Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS,
        Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A -> true
        Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B -> true //日文中文
        Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION -> true //标点
        Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS -> true //标点
        Character.UnicodeBlock.GENERAL_PUNCTUATION -> true //标点
        else -> false
    }


}
