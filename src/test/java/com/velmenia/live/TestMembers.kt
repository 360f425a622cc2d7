package com.velmenia.live

import app.live.AppConfig
import app.live.ApiResultDataMapper
import app.live.PasswordEncoder
import app.live.SessionManager
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LoginBean
import live.ApiParams

private var memberCount = 0

/** Adds a member with a fresh phone and the password "pw1234" on the test server; returns its id. */
fun addMember(name: String): Int =
    TestServer.server.addUser("1390000" + (1000 + ++memberCount), "86", PasswordEncoder.encode("pw1234"), name)

/** Adds a member and signs it in through the app's own login call, with a fresh AppConfig. */
fun signInNewMember(name: String): Int {
    AppConfig.InstanceHolder.setInstance(AppConfig())
    val id = addMember(name)
    val phone = TestServer.server.user(id).phone
    val bean = apiService().login(ApiParams.getInstance().requestLogin(phone, "pw1234"))
        .map(ApiResultDataMapper<LoginBean>()).blockingFirst()
    SessionManager.saveLogin(bean)
    return id
}
