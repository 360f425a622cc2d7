/*
 * Runs the account and password login screen. A throttled tap on the login button passes the
 * trimmed field values to the LoginUseCase view model. The result handed back by the view model is
 * stored in SharedPrefsUtil and SessionManager, broadcast as a LOGIN_SUCCESS RefreshEvent, and
 * passed to TrackingService. The screen then replaces the whole task with IndexActivity.
 */
package com.velmenia.live.business.login.googlelogin

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import app.live.AppConfig
import app.live.LoginUseCase
import app.live.AppLogger
import app.live.RefreshEvent
import app.live.SessionManager
import app.live.TrackingService
import app.live.SharedPrefsUtil
import androidx.lifecycle.ViewModelProviders
import com.velmenia.live.R
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.ui.PureBaseActivity
import kotlinx.android.synthetic.main.activity_google_facebook_login.*
import org.greenrobot.eventbus.EventBus

class GoogleFacebookLoginActivity : PureBaseActivity() {

    /**
     * The view model is fetched lazily, on the first login tap, and is scoped to this activity, so
     * it survives configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(LoginUseCase::class.java)
    }

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_facebook_login)
        initialViews()
    }

    private fun initialViews() {

        toolbar.setTitle(R.string.log_in)

        // If either trimmed field is empty, the tap returns without any message or request.
        txt_login.setThrottleClickListener {
            if (TextUtils.isEmpty(et_account.text.toString().trim())) return@setThrottleClickListener
            if (TextUtils.isEmpty(et_password.text.toString().trim()))
                return@setThrottleClickListener

            // The trailing lambda receives the login result as it; every step below runs only
            // inside that callback.
            viewModel.login(et_account.text.toString().trim(),
            et_password.text.toString().trim()){
                SharedPrefsUtil.getInstance().putLong("bindTips", System.currentTimeMillis())
                SessionManager.saveLogin(it)

                // NEW_TASK together with CLEAR_TASK removes this activity and everything beneath
                // it, so Back from IndexActivity cannot return to the login form.
                val intent= Intent(this, IndexActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                EventBus.getDefault().post(
                        RefreshEvent().apply {
                            type = "LOGIN_SUCCESS"
                        }
                )

                // The user id is read from AppConfig after saveLogin has run.
                TrackingService.setUserId("${AppConfig.getInstance().userBean.id}")
                AppLogger.log("用户id：登录-${AppConfig.getInstance().userBean.id}")
                startActivity(intent)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dropping the listener lets the click lambda, which references this activity, be
        // released.
        txt_login.setOnClickListener(null)
    }

}
