/*
 * Robolectric tests that run the app's launch path against the shared TestServer. They cover three
 * things: the Application class registering its push receiver, the launcher rotating to the next
 * saved banner and counting down before it hands over to IndexActivity, and a VIEW link passed on
 * to IndexActivity with its action and data unchanged. saveLogin seeds a signed-in session first,
 * by adding a user on the server and storing its token in AppConfig. Each test then builds
 * LauncherActivity through launch and waits on the main looper for results that other threads post
 * back.
 */
package com.velmenia.live

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.live.AppConfig
import app.live.PasswordEncoder
import app.live.SharedPrefsUtil
import com.google.gson.Gson
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.data.been.BannerBean
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.push.PushReceiver
import com.velmenia.live.ui.activity.LauncherActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A1 app start, A2 launcher banner and route home, A4 a link handed on to the home screen. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * Each test registers a different phone number on this server, so the users the tests add do
     * not collide.
     */
    private val server = TestServer.server
    /**
     * A getter, so each read returns the Application that Robolectric set up for the current test,
     * not one captured when the class was constructed.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** Idles the main looper until [done] holds; IO and timer threads post their results there. */
    private fun saveLogin(phone: String) {
        // Registers the user with country code 86 and the encoded password. The returned id is
        // used for the token, the refresh token and the LoginBean.
        val id = server.addUser(phone, "86", PasswordEncoder.encode("secret"), "Launch")
        // Must run before launch so that the launcher finds a saved session when it is created.
        // The refresh token is only a label built from the id.
        AppConfig.getInstance().saveLoginBean(LoginBean(id = id, token = server.newToken(id), refreshToken = "refresh-$id"))
    }

    /**
     * Points the given intent at LauncherActivity and drives it through setup. A VIEW intent keeps
     * its action and data, and only its component is replaced.
     */
    private fun launch(intent: Intent = Intent()) =
        Robolectric.buildActivity(LauncherActivity::class.java, intent.setClass(app, LauncherActivity::class.java)).setup().get()

    @Test
    fun appBootsAndRegistersThePushReceiverOnceTheMainLooperIdles() {
        // The running Application must be App, and App.getAppContext must return that same
        // instance.
        assertTrue(app is App)
        assertSame(app, App.getAppContext())

        // Polls the receivers Robolectric has recorded until one is a PushReceiver whose filter
        // carries the push action.
        waitFor {
            shadowOf(app).registeredReceivers.any {
                it.broadcastReceiver is PushReceiver && it.intentFilter.hasAction("com.velmenia.live.push.FIREBASE_MESSAGE")
            }
        }
    }

    @Test
    fun savedLoginWithBannersShowsTheNextBannerCountsDownThenOpensHome() {
        saveLogin("13900000001")
        // Each of the banners 5, 7 and 9 gets a timestamp one hour from now as its first field,
        // plus a link and an image under the test server's base URL.
        val later = System.currentTimeMillis() + 3_600_000
        val banners = listOf(5, 7, 9).map { BannerBean(later, it, "${server.baseUrl()}ad/$it", "ad$it", "${server.baseUrl()}ad/$it.png") }
        // commit rather than apply, so the banner list is written before the launcher reads the
        // initargs preferences.
        app.getSharedPreferences("initargs", Context.MODE_PRIVATE).edit().putString("adv3", Gson().toJson(banners)).commit()
        // With 7 saved as the last shown id, the banner expected next is 9, which the adId
        // assertion below checks.
        SharedPrefsUtil.getInstance().putString("adId", "7")

        val activity = launch()
        val skip = activity.findViewById<TextView>(R.id.tv_skip)
        // The skip label showing 3s means the banner screen is up and its countdown has begun.
        waitFor { skip.text.toString() == "3s" }

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.cl_ad).visibility)
        assertEquals("9", SharedPrefsUtil.getInstance().getString("adId"))
        // Nothing has started during the countdown. The switch to home comes only after the
        // countdown, hence the longer six-second wait below.
        assertNull(shadowOf(activity).peekNextStartedActivity())
        waitFor(seconds = 6) { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(IndexActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The launcher finishes itself once it has started IndexActivity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aViewLinkReachesHomeWithItsActionAndData() {
        saveLogin("13900000002")
        // The query carries a roomId and a roomNo. The test asserts only that the whole URI
        // arrives unchanged.
        val link = Uri.parse("https://preview.page.link/app.example/live?roomId=12&roomNo=34")

        val activity = launch(Intent(Intent.ACTION_VIEW, link))

        // Read right after setup with no wait: for a VIEW intent with a saved session, home is
        // already started during launch.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(IndexActivity::class.java.name, next.component!!.className)
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals(link, next.data)
    }
}
