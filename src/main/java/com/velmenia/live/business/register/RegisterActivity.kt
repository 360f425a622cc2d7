/*
 * Hosts the two-step sign-up or phone-binding flow. The screen opens on RegisterCodeFragment for
 * the phone passed in the intent. When a sticky VerifyCodeEvent with a non-null code is delivered,
 * it swaps in RegisterPwdFragment with that phone, code and type. A type of 1 keeps the bind-phone
 * title in both steps; any other value shows the sign-up titles for step one and step two.
 * EventBus is registered only between onResume and onPause, so an event posted while the screen is
 * paused waits as a sticky event until the next resume.
 */
package com.velmenia.live.business.register

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import app.live.StatusBarUtil
import app.live.VerifyCodeEvent
import com.velmenia.live.R
import com.velmenia.live.ui.PureBaseActivity
import com.velmenia.live.ui.activity.PhoneLoginActivity
import com.velmenia.live.ui.widget.MyToolBar
import kotlinx.android.synthetic.main.activity_register.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RegisterActivity : PureBaseActivity() {

    /**
     * May be null when the starter passed no phone.
     */
    private val phone by lazy { intent.getStringExtra("phone") }
    
    private val type by lazy { intent.getIntExtra("type", 0) }

    companion object {

        /**
         * Leaves type at its default of 0. Both starters finish the calling screen when it is an
         * Activity, so back navigation does not return to it.
         */
        fun start(context: Context, phone: String?) {
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra("phone", phone)
            context.startActivity(intent)
            if (context is Activity) {
                context.finish()
            }
        }

        fun start(context: Context, phone: String?, type: Int) {
            val intent = Intent(context, RegisterActivity::class.java)
            intent.putExtra("phone", phone)
            intent.putExtra("type", type)
            context.startActivity(intent)
            if (context is Activity) {
                context.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        initViews()
    }

    private fun initViews() {
        toolbar.setOnRightTvClickListener(object : MyToolBar.OnRightClickListener {
            override fun onRightClick(view: View) {
                PhoneLoginActivity.start(this@RegisterActivity)
            }
        })
        StatusBarUtil.setStatusBarColor(this, R.color.white)
        StatusBarUtil.setLightMode(true, this)
        if (type == 1) {
            toolbar.setTitle(R.string.bind_phone_num)
        } else {
            toolbar.setTitle(R.string.signup1)
        }
        // After recreation the FragmentManager restores the current fragment, so a new code
        // fragment is added only on the first creation.
        if (supportFragmentManager.findFragmentById(R.id.layout_register) == null) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.layout_register, RegisterCodeFragment.newInstance(phone))
                commit()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(data: VerifyCodeEvent) {
        // Removing the sticky event stops it from being delivered again on the next resume, which
        // would replace the fragment a second time. An event without a code is consumed but does
        // nothing.
        EventBus.getDefault().removeStickyEvent(data)
        data.code?.let {
            if (type == 1) {
                toolbar.setTitle(R.string.bind_phone_num)
            } else {
                toolbar.setTitle(R.string.signup2)
            }
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.layout_register, RegisterPwdFragment.newInstance(data.phone, it, type))
                commit()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }
}
