/*
 * Drives the account screens under Robolectric against a test server. Each test builds a real
 * activity, types into its fields, clicks its buttons and waits until the next screen starts or a
 * dialog appears. It then checks the user the server stored and the login the app saved. setUp
 * clears the saved login and sticky events first, so each test starts signed out. signIn and
 * registerScreen are shared steps, and the server also issues SMS codes and records requests.
 */
package com.velmenia.live

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.PasswordEncoder
import app.live.RefreshEvent
import app.live.SessionManager
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.login.LoginStyleActivity
import com.velmenia.live.business.login.edituserinfo.EditUserInfoDialogFragment
import com.velmenia.live.business.login.googlelogin.GoogleFacebookLoginActivity
import com.velmenia.live.business.register.RegisterActivity
import com.velmenia.live.business.register.RegisterPwdFragment
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.ui.activity.BindActivity
import com.velmenia.live.ui.activity.PhoneLoginActivity
import com.velmenia.live.ui.activity.SettingActivity
import com.velmenia.live.ui.activity.UpdatePasswordActivity
import com.velmenia.live.ui.fragment.UpdatePasswordFragment1
import app.live.UpdatePasswordFragment2
import app.live.ApiResultDataMapper
import live.ApiParams
import io.agora.rtc.InProcessRtcEngine
import io.agora.rtc.RtcEngine
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** B6, B7, B8, B10, B12: account login, sign-up, password reset, profile completion and logout. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * TestServer.server is one shared instance, and each test registers under a phone number that
     * no other test uses.
     */
    private val server = TestServer.server
    /**
     * A getter that is read anew on each use, so it returns the application Robolectric set up for
     * the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Hands the test application to AppContextProvider before any screen is built.
        AppContextProvider.init(app)
        // Clears any login that an earlier test saved.
        AppConfig.getInstance().logout()
        // Drops sticky events, such as the unread count the logout test reads, so none carry over
        // from another test.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /** Lets main-thread work run until [done] holds; network calls finish on IO threads meanwhile. */
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Clicks through performClick, so the view's own listener runs just as a tap would trigger it.
     */
    private fun View.click(id: Int) = findViewById<View>(id).performClick()

    /**
     * Creates a member on the server with the encoded password, then logs in through the real API
     * call with the plain password and blocks for the result. The returned login is saved as the
     * session, and the new member's id is returned.
     */
    private fun signIn(phone: String, password: String): Int {
        val id = server.addUser(phone, "86", PasswordEncoder.encode(password), "Member")
        val bean = apiService().login(ApiParams.getInstance().requestLogin(phone, password))
            .map(ApiResultDataMapper<LoginBean>()).blockingFirst()
        SessionManager.saveLogin(bean)
        return id
    }

    @Test
    fun accountLoginIgnoresBlankFieldsThenSavesLoginAndOpensHome() {
        // The server holds the encoded form, while the screen is given the plain password below.
        val id = server.addUser("13800000601", "86", PasswordEncoder.encode("secret6"), "Acc")
        val activity = Robolectric.buildActivity(GoogleFacebookLoginActivity::class.java).setup().get()
        val root = activity.window.decorView
        // Counts the login requests seen so far, so the test can show that a blank account sends
        // none.
        val sentBefore = server.requests("login/account").size

        // Whitespace only: the field is not empty, but the screen must treat it as blank.
        root.type(R.id.et_account, "   ")
        root.type(R.id.et_password, "secret6")
        root.click(R.id.txt_login)
        Thread.sleep(500) // past the click throttle, and time for a request had one gone out
        shadowOf(Looper.getMainLooper()).idle()
        // The screen rejected the whitespace account before reaching the server.
        assertEquals(sentBefore, server.requests("login/account").size)

        root.type(R.id.et_account, "13800000601")
        root.click(R.id.txt_login)
        // Same screen, now with the real phone; the password typed earlier is still in its field.
        waitFor("home") { shadowOf(activity).peekNextStartedActivity() != null }

        val next = shadowOf(activity).nextStartedActivity
        assertEquals(IndexActivity::class.java.name, next.component!!.className)
        // Home replaces the whole task, so going back cannot return to the login screen.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // The session now holds the id the server gave the member.
        assertEquals(id, AppConfig.getInstance().loginBean.id)
        assertTrue(activity.isFinishing)
    }

    /** The sign-up screen of this type (1: bind the phone) for the phone: the SMS code, then the password. */
    private fun registerScreen(phone: String, type: Int, password: String): RegisterActivity {
        // Type 0 is plain sign-up, and type 1 binds the phone to the member who is signed in.
        val intent = Intent(app, RegisterActivity::class.java).putExtra("phone", phone).putExtra("type", type)
        val activity = Robolectric.buildActivity(RegisterActivity::class.java, intent).setup().get()
        val fm = activity.supportFragmentManager
        // No button is pressed: opening the screen alone makes the server issue a code for the
        // phone.
        waitFor("SMS code") { server.lastCode(phone) != null }

        activity.window.decorView.type(R.id.et_code, server.lastCode(phone)!!)
        activity.window.decorView.click(R.id.tv_next)
        // Once the code is accepted, the password fragment takes the code step's place in the same
        // container.
        waitFor("password page") { fm.findFragmentById(R.id.layout_register) is RegisterPwdFragment }

        val pwdPage = fm.findFragmentById(R.id.layout_register)!!.requireView()
        pwdPage.type(R.id.et_password, password)
        // Callers wait for what follows this submit, since the next screen differs by type.
        pwdPage.click(R.id.tv_next)
        return activity
    }

    @Test
    fun registerSendsCodeThenSetsPasswordSavesLoginAndAsksForProfile() {
        val phone = "13800000701"
        val fm = registerScreen(phone, 0, "secret7").supportFragmentManager
        // Plain sign-up ends with the profile dialog rather than the home screen.
        waitFor("profile dialog") { fm.fragments.any { it is EditUserInfoDialogFragment } }

        val user = server.userByPhone(phone)!!
        // The server stored the encoded password, not the plain text.
        assertEquals(PasswordEncoder.encode("secret7"), user.password)
        assertEquals(user.id, AppConfig.getInstance().loginBean.id)
        // The dialog was opened with type 1, the same type the profile test shows it with.
        assertEquals(1, fm.fragments.filterIsInstance<EditUserInfoDialogFragment>().single()
            .requireArguments().getInt(EditUserInfoDialogFragment.EXTRA_TYPE))
    }

    @Test
    fun aMemberWithoutAPhoneBindsOneWithItsPassword() {
        // A member with neither a phone nor a password.
        val id = server.addUser("", "86", "", "Fb")
        // Signs that member in directly with a fresh server token, so the bind screen acts for
        // them.
        AppConfig.getInstance().saveLoginBean(LoginBean(id = id, token = server.newToken(id), refreshToken = "refresh-$id"))
        val activity = registerScreen("13800001101", 1, "secret11")
        waitFor("bound") { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(BindActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The phone was added to the existing member instead of creating a new account.
        assertEquals(id, server.userByPhone("13800001101")!!.id)
        // The password set on the bind screen went to that same member.
        assertEquals(PasswordEncoder.encode("secret11"), server.user(id)!!.password)
    }

    @Test
    fun resetPasswordVerifiesCodeSetsNewPasswordAndReturnsToLogin() {
        val phone = "13800000801"
        server.addUser(phone, "86", PasswordEncoder.encode("oldpass8"), "Re")
        val intent = Intent(app, UpdatePasswordActivity::class.java).putExtra("phone_num", phone)
        val activity = Robolectric.buildActivity(UpdatePasswordActivity::class.java, intent).setup().get()
        // Runs pending main-thread work, so the first page fragment is attached before the test
        // looks it up.
        shadowOf(Looper.getMainLooper()).idle()
        val codePage = activity.supportFragmentManager.fragments.filterIsInstance<UpdatePasswordFragment1>().single().requireView()

        // Unlike sign-up, this screen sends the code only when asked.
        codePage.click(R.id.tv_get_code)
        waitFor("SMS code") { server.lastCode(phone) != null }
        codePage.type(R.id.et_code, server.lastCode(phone)!!)
        codePage.click(R.id.tv_next)
        // The pager moves to its second page once the code is accepted.
        waitFor("new password page") { activity.viewPage.currentItem == 1 }

        val pwdPage = activity.supportFragmentManager.fragments.filterIsInstance<UpdatePasswordFragment2>().single().requireView()
        pwdPage.type(R.id.et_password, "newpass8")
        pwdPage.click(R.id.tv_next)
        waitFor("login screen") { shadowOf(activity).peekNextStartedActivity() != null }

        val login = shadowOf(activity).nextStartedActivity
        assertEquals(PhoneLoginActivity::class.java.name, login.component!!.className)
        // The new password replaced the old one on the server.
        assertEquals(PasswordEncoder.encode("newpass8"), server.userByPhone(phone)!!.password)

        // The login screen comes filled in and ready: one tap signs in with the new password.
        val screen = Robolectric.buildActivity(PhoneLoginActivity::class.java, login).setup().get()
        assertEquals("newpass8", screen.et_password.text.toString())
        assertTrue(screen.tv_next.isEnabled)
        screen.tv_next.performClick()
        // Home is started from the application context, so the test looks for it on the app, not
        // on the login activity.
        waitFor("home") { shadowOf(app).nextStartedActivity?.component?.className == IndexActivity::class.java.name }
        // The login made with the new password is now the session.
        assertEquals(server.userByPhone(phone)!!.id, AppConfig.getInstance().loginBean!!.id)
    }

    @Test
    fun profileDialogEnablesNextOnlyWhenValidThenPostsProfileAndOpensHome() {
        // Signs a member in first, so the profile post is made for a known id.
        val id = signIn("13800001001", "secret10")
        val activity = Robolectric.buildActivity(RegisterActivity::class.java,
            Intent(app, RegisterActivity::class.java)).setup().get()
        // The dialog is shown on its own, with type 1, over a plain sign-up screen.
        EditUserInfoDialogFragment.newInstance(1, null).show(activity.supportFragmentManager)
        // Lets the dialog fragment's view be created before its fields are used.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<EditUserInfoDialogFragment>().single()
        val root = dialog.requireView()
        val next = root.findViewById<View>(R.id.tv_next)

        root.type(R.id.et_name, "Nina")
        // The second choice, which the server stores as gender 2 below.
        root.findViewById<RadioButton>(R.id.rb2).isChecked = true
        assertFalse(next.isEnabled) // no birthday yet
        // Opens the birthday picker; the next click accepts the date it shows, which fills in the
        // birthday.
        root.click(R.id.tx_birthday)
        root.click(R.id.tv_ok)
        // Name, gender and birthday together enable the button.
        assertTrue(next.isEnabled)

        next.performClick()
        waitFor("home") { shadowOf(activity).peekNextStartedActivity() != null }

        assertEquals(IndexActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val user = server.user(id)!!
        assertEquals("Nina", user.nickName)
        assertEquals(2, user.gender)
        assertTrue(!user.birthday.isNullOrEmpty())
    }

    @Test
    fun logoutAfterConfirmClearsLoginAndOpensLoginStyleInNewTask() {
        signIn("13800001201", "secret12")
        // A voice engine that is still in a channel when the member logs out.
        val engine = RtcEngine.create(null, null, null) as InProcessRtcEngine
        engine.joinChannel(null, "77", null, 0) // a room's voice channel, still joined
        val activity = Robolectric.buildActivity(SettingActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.cl_log_out).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginStyleActivity::class.java.name, next.component!!.className)
        val flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Masks the flags, so both must be set while any other flags are ignored.
        assertEquals(flags, next.flags and flags)
        assertNull(AppConfig.getInstance().loginBean)
        // Logout also left the voice channel.
        assertNull(engine.channelName)
        val unread = EventBus.getDefault().getStickyEvent(RefreshEvent::class.java)
        // Logout leaves a sticky unread-count event whose value is zero.
        assertEquals("TOTAL_UNREAD_COUNT", unread.type)
        assertEquals(0, unread.value)
    }
}
