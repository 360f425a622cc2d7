/*
 * Robolectric tests cover the Me screens: social handles, account bindings, level progress, and
 * the withdraw phone and password flows. Each test signs a member in through the app's API client
 * against the shared TestServer. It then opens the screen with Robolectric, drives its views, and
 * checks either the server's stored state or the intent the screen started. setUp resets the app
 * context, the shared-prefs instance and AppConfig before each test. Each test uses its own phone
 * number, so members on the shared server do not collide.
 */
package com.velmenia.live

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import app.live.ApiResultDataMapper
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.PasswordEncoder
import app.live.SessionManager
import app.live.SharedPrefsUtil
import com.velmenia.live.business.home.personal.bind.BindSocialActivity
import com.velmenia.live.business.wallet.coins.withdraw.WalletWithDrawBindPhoneActivity
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.CountryCode
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.data.been.UserBean
import com.velmenia.live.ui.activity.BindActivity
import com.velmenia.live.ui.activity.CheckPhoneActivity
import com.velmenia.live.ui.activity.UnicoWithDrawPassWordActiv
import com.velmenia.live.ui.activity.UserLevelActivity
import live.ApiParams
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

/** M5 social handles, M6 account bindings, M7 level, N6 withdraw password and phone. */
@RunWith(RobolectricTestRunner::class)
class MeScreensTest {
    private val server = TestServer.server
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The context is set first and the shared-prefs instance cleared before a fresh AppConfig
        // is installed. This way AppConfig starts without the previous test's member.
        AppContextProvider.init(app)
        SharedPrefsUtil.instance = null
        AppConfig.InstanceHolder.setInstance(AppConfig())
    }

    /** Signs in as the app does and stores the member's data as the start-up does. */
    private fun signIn(login: LoginBean): Int {
        // The login is saved first, so the personal-detail request that follows is made as this
        // member. Its result is stored as the user bean.
        SessionManager.saveLogin(login)
        AppConfig.getInstance().saveUserBean(apiService().getPersonalDetail(ApiParams.getInstance().requestBaseAlt())
            .map(ApiResultDataMapper<UserBean>()).blockingFirst())
        return login.id
    }

    /**
     * The member is added with area code 86 and the encoded password, then logged in through the
     * same login request the app uses.
     */
    private fun signIn(phone: String): Int {
        server.addUser(phone, "86", PasswordEncoder.encode("pw1234"), "Me")
        return signIn(apiService().login(ApiParams.getInstance().requestLogin(phone, "pw1234"))
            .map(ApiResultDataMapper<LoginBean>()).blockingFirst())
    }

    private fun <T : android.app.Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * Started intents are drained until none remain and the last one is returned. last() throws if
     * the screen started nothing.
     */
    private fun started(): Intent = generateSequence { shadowOf(app).nextStartedActivity }.last()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun socialHandlesAreSavedAndPrefilledNextTime() {
        signIn("13915000001")
        val first = open(BindSocialActivity::class.java)
        first.findViewById<EditText>(R.id.et_facebook).setText("fb.me")
        first.findViewById<EditText>(R.id.et_whats).setText("+86 139")
        first.findViewById<View>(R.id.tvSave).performClick()
        waitFor("the handles saved") { server.requests("memberPrivateInfo/uploadSocialAccount").isNotEmpty() }
        assertFalse(first.findViewById<EditText>(R.id.et_facebook).isEnabled)

        val again = open(BindSocialActivity::class.java).window.decorView
        waitFor("the saved handles") { again.text(R.id.et_facebook) == "fb.me" }
        assertEquals(listOf("fb.me", "", "+86 139"), listOf(R.id.et_facebook, R.id.et_google, R.id.et_whats).map { again.text(it) })
    }

    @Test
    fun bindingsShowTheMembersAccountsAndAMissingPhoneIsBoundInCheckPhone() {
        // The third-party register with type 2 names Gina, which must show under Google. Facebook
        // stays empty, and the ID line shows the member's roomNo.
        signIn(apiService().thirdRegister(ApiParams.getInstance().requestThirdPartyLogin(2, "Gina", "g-15", "", "US"))
            .map(ApiResultDataMapper<LoginBean>()).blockingFirst())
        val screen = open(BindActivity::class.java).window.decorView
        assertEquals("Gina", screen.text(R.id.bind_google_tv))
        assertEquals("", screen.text(R.id.bind_facebook_tv))
        assertEquals(AppConfig.getInstance().userBean.roomNo.toString(), screen.text(R.id.bind_id_tv))
        screen.findViewById<View>(R.id.bind_phone_click_tv).performClick()
        // A member without a phone gets a bind link that opens CheckPhoneActivity with type 1.
        val bind = started()
        assertEquals(CheckPhoneActivity::class.java.name, bind.component!!.className)
        assertEquals(1, bind.getIntExtra("type", 2))

        // A member who signed in by phone sees the number, and the bind link is hidden.
        signIn("13915000002")
        val phoneMember = open(BindActivity::class.java).window.decorView
        assertEquals("13915000002", phoneMember.text(R.id.bind_phone_tv))
        assertEquals(View.GONE, phoneMember.findViewById<View>(R.id.bind_phone_click_tv).visibility)
    }

    @Test
    fun levelShowsTheMembersLevelAndProgress() {
        val id = signIn("13915000003")
        // 250 experience points must show as Lv1 going to Lv2 at 150/200, so the bar's max is 200
        // and its progress 150.
        server.addExperience(id, 250)
        val screen = open(UserLevelActivity::class.java)
        val root = screen.window.decorView
        waitFor("the level") { root.text(R.id.up) == "150/200" }
        assertEquals(listOf("Lv1", "Lv2"), listOf(root.text(R.id.tv_current_level), root.text(R.id.tv_next_level)))
        assertEquals(200, screen.findViewById<ProgressBar>(R.id.pb).max)
        assertEquals(150, screen.findViewById<ProgressBar>(R.id.pb).progress)
    }

    private fun enterPassword(screen: UnicoWithDrawPassWordActiv, digits: String) {
        // The looper is idled after each entry, so the screen's handling of a full entry runs
        // before the next step.
        screen.findViewById<EditText>(R.id.pass_word_view).setText(digits)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The intent a screen's own start method builds. */
    private fun launched(start: (Context) -> Unit): Intent {
        // A ContextWrapper catches the intent a launch method passes to startActivity. intent!!
        // throws if the method started nothing.
        var intent: Intent? = null
        start(object : ContextWrapper(app) {
            override fun startActivity(i: Intent) { intent = i }
        })
        return intent!!
    }

    @Test
    fun aPhoneIsBoundWithAnSmsCodeThenTwoMatchingEntriesSetThePassword() {
        val id = signIn(apiService().thirdRegister(ApiParams.getInstance().requestThirdPartyLogin(1, "Finn", "f-15", "", "US"))
            .map(ApiResultDataMapper<LoginBean>()).blockingFirst())
        // The China country code with area code 86 is saved before the bind screen opens.
        AppConfig.getInstance().saveCountryCode(CountryCode().apply { areaCode = "86"; language = "zh_CN"; countryName = "China" })
        val bind = open(WalletWithDrawBindPhoneActivity::class.java,
            launched { WalletWithDrawBindPhoneActivity.launch(it, "7000", "28", "6700", "6700") })
        bind.findViewById<EditText>(R.id.et_phone).setText("13915000004")
        bind.findViewById<View>(R.id.tv_get_code).performClick()
        waitFor("the SMS code") { server.lastCode("13915000004") != null }
        bind.findViewById<EditText>(R.id.et_code).setText(server.lastCode("13915000004"))
        bind.findViewById<View>(R.id.tv_next).performClick()
        // The bind screen finishes once the code is accepted. The withdraw phone must then be
        // stored for the member.
        waitFor("the password screen") { bind.isFinishing }
        assertEquals("13915000004", server.withdrawPhone(id))

        // The intent that follows carries the first launch argument, "7000", as goldNum.
        val next = started()
        assertEquals("7000", next.getStringExtra("goldNum"))
        val screen = open(UnicoWithDrawPassWordActiv::class.java, next)
        enterPassword(screen, "123456")
        // Two different entries show the mismatch tip and store no password. Cancelling the tip
        // allows the two matching entries that set it.
        enterPassword(screen, "654321")
        val tip = ShadowDialog.getLatestDialog()
        assertEquals("Pwd not match , Pls try agian", tip.findViewById<TextView>(R.id.confirm_content).text.toString())
        assertNull(server.payPassword(id))
        tip.findViewById<View>(R.id.confirm_cancel).performClick()
        enterPassword(screen, "123456")
        enterPassword(screen, "123456")
        waitFor("the password set") { server.payPassword(id) == "123456" }
    }

    @Test
    fun theBoundPhonesSmsCodeLeadsToAPasswordReset() {
        val id = signIn("13915000005")
        AppConfig.getInstance().saveCountryCode(CountryCode().apply { areaCode = "86"; language = "zh_CN"; countryName = "China" })
        val first = open(UnicoWithDrawPassWordActiv::class.java)
        enterPassword(first, "111111")
        enterPassword(first, "111111")
        waitFor("the password set") { server.payPassword(id) == "111111" }
        // The reset screen reached without the phone's code checked: the server refuses the reset.
        val unchecked = open(UnicoWithDrawPassWordActiv::class.java, launched { UnicoWithDrawPassWordActiv.launchResetPassword(it, true) })
        enterPassword(unchecked, "333333")
        enterPassword(unchecked, "333333")
        // The test waits until the screen's request has ended, then checks that the first password
        // was kept.
        waitFor("the refusal") { !unchecked.requesting }
        assertEquals("111111", server.payPassword(id))

        val bind = open(WalletWithDrawBindPhoneActivity::class.java,
            launched { WalletWithDrawBindPhoneActivity.launchForReset(it) })
        // On reset, the bind screen fills in the bound phone and locks the field.
        assertEquals("13915000005", bind.window.decorView.text(R.id.et_phone))
        assertFalse(bind.findViewById<View>(R.id.et_phone).isEnabled)
        bind.findViewById<View>(R.id.tv_get_code).performClick()
        waitFor("the SMS code") { server.lastCode("13915000005") != null }
        bind.findViewById<EditText>(R.id.et_code).setText(server.lastCode("13915000005"))
        bind.findViewById<View>(R.id.tv_next).performClick()
        waitFor("the reset screen") { bind.isFinishing }
        val next = started()
        // After the code is checked, the next screen opens in reset mode, and two matching entries
        // replace the password.
        assertTrue(next.getBooleanExtra("isReSetPassWord", false))
        val screen = open(UnicoWithDrawPassWordActiv::class.java, next)
        enterPassword(screen, "222222")
        enterPassword(screen, "222222")
        waitFor("the password reset") { server.payPassword(id) == "222222" }
    }
}
