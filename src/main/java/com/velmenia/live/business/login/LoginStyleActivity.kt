package com.velmenia.live.business.login

import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.ItemClickListener
import com.velmenia.live.R
import com.velmenia.live.business.login.googlelogin.GoogleFacebookLoginActivity
import com.velmenia.live.data.been.LoginStyle
import com.velmenia.live.ui.activity.CheckPhoneActivity
import com.velmenia.live.ui.adapter.LoginStyleAdapter
import dotc.common.BaseActivity2

/**
 * The login chooser the app opens when nobody is signed in: phone (the phone screen, which also
 * holds the Facebook and Google buttons) or account and password.
 */
class LoginStyleActivity : BaseActivity2(), ItemClickListener<LoginStyle> {

    companion object {
        const val STYLE_PHONE = "phone"
        const val STYLE_ACCOUNT = "account"

        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginStyleActivity::class.java))
        }
    }

    override fun getLayoutId() = R.layout.activity_login_style

    override fun initView() {
        val adapter = LoginStyleAdapter(mutableListOf(
                LoginStyle(R.mipmap.login_style_phone, R.string.login_style_phone, STYLE_PHONE),
                LoginStyle(R.mipmap.login_style_account, R.string.login_style_account, STYLE_ACCOUNT)))
        adapter.setListener(this)
        val list = findViewById<RecyclerView>(R.id.login_style_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
    }

    override fun loadData() {}

    override fun onItemClick(item: LoginStyle) {
        when (item.type) {
            // Without the "type" extra the phone screen runs in its login mode.
            STYLE_PHONE -> startActivity(Intent(this, CheckPhoneActivity::class.java))
            STYLE_ACCOUNT -> startActivity(Intent(this, GoogleFacebookLoginActivity::class.java))
        }
    }
}
