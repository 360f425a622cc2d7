/*
 * Opens several screens, one at a time, against the shared test server after signing a fresh
 * member in, and checks each against data placed on the server: the fans and following lists, the
 * profile supplement's skip and next paths, the withdrawal history with withdrawals on and off,
 * the match list, and an older party page. The activities opened through open are recorded and
 * destroyed after each test. The two fragment tests host their fragment in a plain
 * AppCompatActivity. texts walks a window's views to list every shown string, and the waits and
 * assertions search that list.
 */
package com.velmenia.live

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.live.AppContextProvider
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.velmenia.live.business.home.party.HomePartyFragment2
import com.velmenia.live.business.message.MatchListFragment
import com.velmenia.live.ui.activity.SearchActivity
import org.robolectric.shadows.ShadowToast
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.wallet.coins.withdraw.WalletWithDrawHistoryAllActivity
import com.velmenia.live.data.been.account.AccountConfigBean
import com.velmenia.live.data.been.account.ConfigListBean
import com.velmenia.live.db.helper.DBAccountConfigHelper
import com.velmenia.live.ui.activity.FansActivity
import com.velmenia.live.ui.activity.UserInforSupplementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.robolectric.android.controller.ActivityController
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The screens that came from src/pending, each opened as its own start would open it. */
@RunWith(RobolectricTestRunner::class)
class PendingScreensTest {
    private val server = TestServer.server
    private val app get() = RuntimeEnvironment.getApplication()
    private var userId = 0

    @Before
    fun setUp() {
        AppContextProvider.init(app)
        // The returned id is the owner of the follows, withdrawals and matches that the tests add.
        userId = signInNewMember("Me")
    }

    private val opened = mutableListOf<ActivityController<*>>()

    /** Closing each screen takes it off the shared EventBus and the app's stores before the next test. */
    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    /**
     * The controller is recorded before setup, so closeScreens destroys it even if setup throws.
     */
    private fun <A : android.app.Activity> open(controller: ActivityController<A>): A =
        controller.also { opened.add(it) }.setup().get()

    /**
     * Lists are not laid out here, so only rows already bound are seen, and text typed into an
     * EditText counts as shown.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    private fun shown(activity: android.app.Activity) = texts(activity.window.decorView)

    @Test
    fun fansListShowsWhoFollowsTheMemberAndFollowingListWhomTheMemberFollows() {
        // One member follows the signed-in member and the signed-in member follows another, so
        // each list has exactly one entry that the other list must not show.
        val ana = addMember("Ana")
        val bo = addMember("Bo")
        server.follow(ana, userId)
        server.follow(userId, bo)

        // Type 0 asks for fans and type 1 for following.
        val fans = open(Robolectric.buildActivity(FansActivity::class.java, Intent().putExtra("type", 0)))
        waitFor("the fans list") { "Ana" in shown(fans) }
        assertFalse("Bo" in shown(fans))

        val following = open(Robolectric.buildActivity(FansActivity::class.java, Intent().putExtra("type", 1)))
        waitFor("the following list") { "Bo" in shown(following) }
        assertFalse("Ana" in shown(following))

        // The follow icon on Ana's row follows her back.
        fans.findViewById<RecyclerView>(R.id.recyclerView).let { list -> (0 until list.childCount).map { list.getChildAt(it) } }
            .single { it.findViewById<TextView>(R.id.tv_nick_name)?.text == "Ana" }.findViewById<View>(R.id.iv_followed).performClick()
        // The follower comes first in follows, so this checks that the signed-in member now
        // follows the fan back.
        waitFor("the follow") { server.follows(userId, ana) }
    }

    @Test
    fun profileSupplementSkipSavesNameAndGenderThenOpensHome() {
        val activity = open(Robolectric.buildActivity(UserInforSupplementActivity::class.java))
        val root = activity.window.decorView
        root.findViewById<EditText>(R.id.et_name).setText("Lina")
        // The rb2 choice is expected to be stored as gender 2, as the assertion below checks.
        root.findViewById<View>(R.id.rb2).performClick()
        waitFor { true } // lets the click debouncer enable the next click
        root.findViewById<View>(R.id.tv_skip).performClick()

        // nextStartedActivity takes each intent off the queue, so the wait goes on until the home
        // screen's start is the one taken.
        waitFor("the profile update") { shadowOf(activity).nextStartedActivity?.component?.className == IndexActivity::class.java.name }
        assertEquals("Lina", server.user(userId).nickName)
        assertEquals(2, server.user(userId).gender)
    }

    @Test
    fun profileSupplementNextSendsTheUploadedAvatarThenOpensHome() {
        uploadAccount()
        val activity = open(Robolectric.buildActivity(UserInforSupplementActivity::class.java))
        val root = activity.window.decorView
        root.findViewById<EditText>(R.id.et_name).setText("Lina")
        for (id in listOf(R.id.rb2, R.id.tx_birthday, R.id.tvOk, R.id.iv_icon)) {
            waitFor { true } // lets the click debouncer enable the next click
            root.findViewById<View>(id).performClick()
        }
        pickImage(activity, "avatar.jpg")
        // Next goes on once the upload has ended, with its address.
        assertFalse(root.findViewById<View>(R.id.tv_next).isEnabled)
        // The next button starts out disabled and becomes enabled when the upload ends.
        waitFor("the avatar's upload") { root.findViewById<View>(R.id.tv_next).isEnabled }
        root.findViewById<View>(R.id.tv_next).performClick()

        waitFor("the profile update") { shadowOf(activity).nextStartedActivity?.component?.className == IndexActivity::class.java.name }
        // The profile picture must be an address on the test server, that is, the uploaded one.
        assertTrue(server.user(userId).profilePicture?.startsWith(server.baseUrl()) == true)
    }

    @Test
    fun withdrawHistoryShowsTheMembersWithdrawalsAndItsDiamondPageTheExchanges() {
        // A WITHDRAW_ENABLE value of 1 turns the withdrawal page on; the next test saves an empty
        // config to leave it off.
        DBAccountConfigHelper().saveConfig(AccountConfigBean(configList = listOf(ConfigListBean("WITHDRAW_ENABLE", "1"))))
        val other = addMember("Other")
        // Two withdrawals for the member, one now and one 400 days back, plus one for another
        // member: the total shown is 1500 + 400 = 1900, as 1900.0, and 700 must never appear.
        server.addWithdrawal(userId, 1500, "3", System.currentTimeMillis())
        server.addWithdrawal(userId, 400, "3", System.currentTimeMillis() - 400L * 24 * 3600 * 1000)
        server.addWithdrawal(other, 700, "3", System.currentTimeMillis())
        server.addDiamondExchange(userId, 320, 32, System.currentTimeMillis())

        val activity = open(Robolectric.buildActivity(WalletWithDrawHistoryAllActivity::class.java))
        waitFor("the withdrawal total") { "1900.0" in shown(activity) }
        // The page opens on this month, the last month of its list.
        waitFor("this month's withdrawal") { shown(activity).any { it.endsWith(": 1500") } }
        assertTrue(app.getString(R.string.this_month) in shown(activity))
        // This month's view hides the older 400 and never shows the other member's 700.
        assertFalse(shown(activity).any { it.endsWith(": 400") || it.endsWith(": 700") })
        // "All" lists every month.
        activity.findViewById<WheelPicker>(R.id.wallet_history_wheel).setSelectedItemPosition(0, false)
        activity.findViewById<View>(R.id.wallet_history_wheel_done).performClick()
        waitFor("every withdrawal") { shown(activity).any { it.endsWith(": 400") } }
        assertFalse(shown(activity).any { it.endsWith(": 700") })

        // The exchange added above must appear with both of its amounts, 320 and 32.
        activity.findViewById<View>(R.id.wallet_hisitory_switcher_diamond).performClick()
        waitFor("the exchanges") { "32" in shown(activity) && shown(activity).any { it.endsWith(": 320") } }
    }

    @Test
    fun withdrawHistoryWithWithdrawalsOffShowsOnlyTheDiamondPage() {
        DBAccountConfigHelper().saveConfig(AccountConfigBean(configList = emptyList()))
        server.addDiamondExchange(userId, 90, 9, System.currentTimeMillis())

        val activity = open(Robolectric.buildActivity(WalletWithDrawHistoryAllActivity::class.java))
        waitFor("the exchanges") { shown(activity).any { it.endsWith(": 90") } }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.wallet_hisitory_switcher).visibility)
        // With withdrawals off, only the diamond page is left in the pager.
        assertTrue(activity.mHistoryViewPager.adapter!!.count == 1)
    }

    @Test
    fun matchListShowsTheServersMatchesByDayAndOpeningOneReportsIt() {
        val ana = addMember("Ana")
        val bo = addMember("Bo")
        // Two matches for the member on different days, and one between two other members that
        // must not be listed.
        server.addSquareMatch(userId, ana, "2026-12-14")
        server.addSquareMatch(userId, bo, "2026-12-15")
        server.addSquareMatch(addMember("Cy"), bo, "2026-12-15")

        val activity = open(Robolectric.buildActivity(AppCompatActivity::class.java))
        // commitNow attaches the fragment at once, so its views exist before the wait.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, MatchListFragment()).commitNow()
        waitFor("the matches") { shown(activity).containsAll(listOf("2026-12-15", "Bo", "2026-12-14", "Ana")) }
        assertFalse("Cy" in shown(activity))

        val row = activity.findViewById<RecyclerView>(R.id.recycle).let { list ->
            (0 until list.childCount).map { list.getChildAt(it) }.first { "Ana" in texts(it) }
        }
        row.performClick()
        // Opening a row must report that match, and the request's byMatchId must be the matched
        // member's id.
        waitFor("the open report") { server.requests("square/api/imOpen").any { it.param("byMatchId") == ana.toString() } }
    }

    @Test
    fun oldPartyPageOpensSearchAndRefusesAnAudioRoomToAMemberWithoutOne() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, HomePartyFragment2()).commitNow()

        activity.findViewById<View>(R.id.search).performClick()
        // The search button's start is read straight away, with no wait.
        assertEquals(SearchActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        Thread.sleep(600) // past the click throttle
        activity.findViewById<View>(R.id.menuLiveAudio).performClick()
        // The member has no audio room, so the app shows this toast and starts no screen.
        waitFor("the toast") { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.please_login_again_to_activate_your_audio_room) }
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
