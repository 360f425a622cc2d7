/*
 * Robolectric tests drive the phone sign-in screens and check them against the in-process test
 * server: which activity each click starts, which toast appears, which requests the server records
 * and what session the app saves. Before each test, setUp resets the app context, signs out, drops
 * sticky EventBus events and briefly waits for the advertising id. This keeps one test's session
 * or phone number from reaching the next. Helpers open an activity through its whole lifecycle,
 * poll for the next started activity, and assert that home opened as a new task with a saved login
 * that matches a server user. A phone number reaches a sign-in screen as a sticky event posted
 * before the screen opens.
 */
package com.velmenia.live

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.live.AdvertisingIds
import app.live.AnalyticsConstants
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.PasswordEncoder
import app.live.RefreshEvent
import app.live.SharedPrefsUtil
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.login.LoginStyleActivity
import com.velmenia.live.business.login.googlelogin.GoogleFacebookLoginActivity
import com.velmenia.live.business.register.RegisterActivity
import com.velmenia.live.ui.activity.CheckPhoneActivity
import com.velmenia.live.ui.activity.CodeLoginActivity
import com.velmenia.live.ui.activity.PhoneLoginActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** B1-B5: choosing phone sign-in, routing a number, password, SMS-code and Google sign-in. */
@RunWith(RobolectricTestRunner::class)
class PhoneSignInTest {
    /**
     * Users and recorded requests are not cleared between tests. Each test therefore uses its own
     * phone numbers and compares request counts against a count taken before it acts.
     */
    private val server = TestServer.server
    /**
     * A getter rather than a stored value, so each use reads the application of the test that is
     * running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextProvider.init(app)
        // Without this, a session saved by an earlier test would remain, and the empty-token check
        // after a failed password sign-in could not hold.
        AppConfig.getInstance().logout()
        // A sticky set_phone event left by one test would otherwise be delivered to the next
        // screen that registers for it.
        EventBus.getDefault().removeAllStickyEvents()
        // The app reads its advertising id on an IO thread as it starts: let it settle, so every
        // request of a test carries the same id.
        val end = System.currentTimeMillis() + 2000
        // The wait is bounded at 2 s, and setUp goes on even if the ids still differ. Nothing here
        // fails on a timeout.
        while (AnalyticsConstants.gaid != AdvertisingIds.getGaid(app) && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    /**
     * setup() takes the activity through create, start and resume, so its views are laid out and
     * its click listeners are set before the test touches them.
     */
    private fun <T : Activity> open(cls: Class<T>): T =
        Robolectric.buildActivity(cls, Intent(app, cls)).setup().get()

    /** Lets main-thread work run until [done] holds; the calls themselves finish on IO threads. */
    private fun awaitStarted(): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns from Robolectric's queue, so each call
        // to awaitStarted returns a different, later intent.
        waitFor { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    private fun assertHomeOpenedSignedIn(next: Intent) {
        assertEquals(IndexActivity::class.java.name, next.component!!.className)
        // The flags must match exactly: the new task with a cleared stack, and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        val saved = AppConfig.getInstance().loginBean!!
        // The saved login must name a member the server knows, and its token must be the one
        // written at index 1 of the stored uid-and-token pair.
        assertNotNull(server.user(saved.id))
        assertEquals(saved.token, SharedPrefsUtil.getInstance().uidAndToken[1])
    }

    /**
     * A new CheckPhoneActivity opens on each call. The click only starts the check, so callers
     * wait for the toast or the started screen.
     */
    private fun enterPhone(phone: String): CheckPhoneActivity = open(CheckPhoneActivity::class.java).apply {
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<View>(R.id.tv_next).performClick()
    }

    @Test
    fun loginStyleRowsOpenPhoneAndAccountSignIn() {
        val list = open(LoginStyleActivity::class.java).findViewById<RecyclerView>(R.id.login_style_list)
        // RecyclerView creates no view holders until it is measured and laid out. Without these
        // two calls, findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)

        // Row 0 leads to the phone number screen, and row 1 leads to the Google/Facebook screen.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(CheckPhoneActivity::class.java.name, awaitStarted().component!!.className)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(GoogleFacebookLoginActivity::class.java.name, awaitStarted().component!!.className)
    }

    @Test
    fun checkPhoneRejectsABadNumberAndRoutesKnownAndNewNumbers() {
        server.addUser("15503000201", "1", PasswordEncoder.encode("pw0201"), "Kim")
        // Baseline count, so that requests from earlier tests do not affect the check at the next
        // assertion.
        val asked = server.requests("member/checkPhone").size

        enterPhone("123")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast())
        // The count is unchanged, which shows that "123" was rejected on the device without a
        // checkPhone request.
        assertEquals(asked, server.requests("member/checkPhone").size)

        // A registered number goes to password sign-in. The unregistered 15503000202 goes to
        // registration and carries the number in the "phone" extra.
        enterPhone("15503000201")
        assertEquals(PhoneLoginActivity::class.java.name, awaitStarted().component!!.className)
        enterPhone("15503000202")
        val register = awaitStarted()
        assertEquals(RegisterActivity::class.java.name, register.component!!.className)
        assertEquals("15503000202", register.getStringExtra("phone"))
    }

    @Test
    fun passwordLoginRejectsAWrongPasswordThenSignsIn() {
        server.addUser("15503000301", "1", PasswordEncoder.encode("right301"), "Lee")
        // Posted before the screen opens, so the screen receives it as soon as it registers and
        // fills in the phone field.
        EventBus.getDefault().postSticky(RefreshEvent("set_phone", "15503000301"))
        val screen = open(PhoneLoginActivity::class.java)
        assertEquals("15503000301", screen.et_phone.text.toString())

        screen.et_password.setText("wrong301")
        screen.tv_next.performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.account_and_password_error), ShadowToast.getTextOfLatestToast())
        // After the failed attempt, the stored token is still the empty string that setUp's logout
        // left.
        assertEquals("", SharedPrefsUtil.getInstance().uidAndToken[1])

        screen.et_password.setText("right301")
        screen.tv_next.performClick()
        assertHomeOpenedSignedIn(awaitStarted())
        assertEquals(server.userByPhone("15503000301").id, AppConfig.getInstance().loginBean!!.id)
    }

    @Test
    fun codeLoginSendsACodeAndSignsInWithIt() {
        val id = server.addUser("15503000401", "1", PasswordEncoder.encode("pw0401"), "Max")
        EventBus.getDefault().postSticky(RefreshEvent("set_phone", "15503000401"))
        val screen = open(CodeLoginActivity::class.java)

        screen.tv_get_code.performClick()
        // codeSent is read from the screen itself. The code is only fetched from the server once
        // the screen reports that the code was sent.
        waitFor { screen.codeSent }
        val code = server.lastCode("15503000401")!!
        // Once the code is sent, the get-code button is not clickable, and entering the code
        // enables the next button.
        assertFalse(screen.tv_get_code.isClickable)
        screen.et_code.setText(code)
        assertTrue(screen.tv_next.isEnabled)
        screen.tv_next.performClick()

        assertHomeOpenedSignedIn(awaitStarted())
        assertEquals(id, AppConfig.getInstance().loginBean!!.id)
    }

    @Test
    fun googleSignInFromEitherScreenIsOneMemberWithTheAccountsName() {
        val asked = server.requests("member/register/thirdParty").size
        // The app reads the advertising id on a background thread as it starts; both sign-ins send it.
        waitFor("the advertising id") { AnalyticsConstants.gaid == AdvertisingIds.getGaid(app) }
        open(CheckPhoneActivity::class.java).findViewById<View>(R.id.google_login).performClick()
        assertHomeOpenedSignedIn(awaitStarted())
        val first = AppConfig.getInstance().loginBean!!.id

        // Signing out between the two attempts makes the second Google sign-in start without a
        // session.
        AppConfig.getInstance().logout()
        open(PhoneLoginActivity::class.java).findViewById<View>(R.id.google_login).performClick()
        assertHomeOpenedSignedIn(awaitStarted())

        // drop(asked) keeps only the third-party registrations sent by this test: one from each
        // screen.
        val sent = server.requests("member/register/thirdParty").drop(asked)
        assertEquals(2, sent.size)
        assertEquals(listOf("2", "2"), sent.map { it.param("thirdPartyType") })
        val account = listOf("nickName", "thirdPartyToken", "profilePicture", "country")
        // Both requests carry the same account fields. The server resolves both to the same
        // member, whose nickname is the account's name.
        assertEquals(sent[0].params.filterKeys { it in account }, sent[1].params.filterKeys { it in account })
        assertEquals(first, AppConfig.getInstance().loginBean!!.id)
        assertEquals("Google user", server.user(first)!!.nickName)
    }
}
