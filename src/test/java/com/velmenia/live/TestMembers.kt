package com.velmenia.live

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import app.live.AppConfig
import app.live.ApiResultDataMapper
import app.live.PasswordEncoder
import app.live.SessionManager
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.data.been.account.AccountConfigBean
import com.velmenia.live.data.been.account.UcAccountBean
import com.velmenia.live.db.helper.DBAccountConfigHelper
import live.ApiParams
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.velmenia.live.stubserver.StubServer
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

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

/**
 * The upload account that the signed start-up config would bring (the UFile stand-in takes it): bucket, region and
 * suffix, joined with dots, name the stand-in server's loopback address, which keeps and serves what is put there.
 */
fun uploadAccount() = DBAccountConfigHelper.instance.saveConfig(AccountConfigBean(ucAccount = UcAccountBean().apply {
    bucket = "127"; region = "0.0"; proxySuffix = "1:${TestServer.server.port()}"; publicKey = "pub"; privateKey = "key" }))

/** Answers the image picker that screen opened with a new picture file of this name: a small image in the name's [StubServer.imageColour]. */
fun pickImage(screen: Activity, name: String) {
    shadowOf(Looper.getMainLooper()).idle()
    val pick = generateSequence { shadowOf(screen).nextStartedActivityForResult }.first { it.intent.type == "image/*" }
    val pixels = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB).apply { for (i in 0 until 256) setRGB(i % 16, i / 16, StubServer.imageColour(name)) }
    val image = File(RuntimeEnvironment.getApplication().cacheDir, name).apply { ImageIO.write(pixels, "png", this) }
    shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
}
