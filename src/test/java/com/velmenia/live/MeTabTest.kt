/*
 * Signs a new member in against the shared test server, gives them experience and one mutual
 * follow, then opens the home screen's Me tab and checks what it shows and where each entry leads.
 * The app's global context, preferences and config are reset before the login, because the login
 * call and the session store read them. Once the tab shows its data, every activity already
 * started is drained, so each later click is judged only by the intents it starts. The local opens
 * helper clicks a view, runs the main looper and returns the newest started intent.
 */
package com.velmenia.live

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.live.ApiResultDataMapper
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.PasswordEncoder
import app.live.SessionManager
import app.live.SharedPrefsUtil
import com.velmenia.live.business.contact.ContactActivity
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.home.personal.MineTabFragment
import com.velmenia.live.business.home.personal.bind.BindSocialActivity
import com.velmenia.live.business.home.secret.pic.MinePrivatePicListActivity
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.business.task.user.UserTaskActivity
import com.velmenia.live.business.wallet.main.WalletActivity
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.ui.activity.EquipmentActivity
import com.velmenia.live.ui.activity.GiftRankActivity
import com.velmenia.live.ui.activity.SettingActivity
import com.velmenia.live.ui.activity.ShoppingActivity
import com.velmenia.live.ui.activity.UserLevelActivity
import com.velmenia.live.ui.activity.VipActivity
import com.velmenia.live.ui.activity.WebJSActivity
import live.ApiParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** M1: the Me tab counts the friends (mutual follows), its entries open their screens; the avatar and the name open the member's profile. */
@RunWith(RobolectricTestRunner::class)
class MeTabTest {
    /**
     * The server comes from one shared holder that every test class here uses, so the data added
     * here sits beside data from other tests in the same run.
     */
    private val server = TestServer.server
    /**
     * A getter, so each use reads the application Robolectric made for the running test rather
     * than one captured when the class was built.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun eachEntryOpensItsScreenAndTheAvatarOpensTheOwnProfile() {
        AppContextProvider.init(app)
        // Clearing the cached preferences instance makes the next use build it again over this
        // test's application.
        SharedPrefsUtil.instance = null
        AppConfig.InstanceHolder.setInstance(AppConfig())
        // The password is stored encoded, while the login below sends the plain text.
        val id = server.addUser("13912400001", "86", PasswordEncoder.encode("pw1234"), "Me")
        server.addExperience(id, 250) // level 1, as the level screen shows it (MeScreensTest)
        // The login goes through the app's own API client and result mapper, and blockingFirst
        // waits for the reply, so the session is saved before any screen opens.
        SessionManager.saveLogin(apiService().login(ApiParams.getInstance().requestLogin("13912400001", "pw1234"))
            .map(ApiResultDataMapper<LoginBean>()).blockingFirst())
        val pal = addMember("Pal") // a mutual follow: one friend
        // Follows in both directions make the pair mutual, which is what the friends count is
        // checked against.
        server.follow(id, pal)
        server.follow(pal, id)
        // setup() drives the activity through create, start and resume, so its views exist before
        // the tab button is clicked.
        val controller = Robolectric.buildActivity(IndexActivity::class.java, Intent(app, IndexActivity::class.java)).setup()
        controller.get().findViewById<View>(R.id.tabHomeProfile).performClick()
        // Idling runs the fragment transaction and any posted work that the tab click queued.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if the Me fragment is missing or was added twice.
        val me = controller.get().supportFragmentManager.fragments.filterIsInstance<MineTabFragment>().single().requireView()
        // The friends text starts with the count and a line break, and the count arrives only
        // after a network reply.
        waitFor("one friend") { me.findViewById<TextView>(R.id.tv_friends).text.startsWith("1\n") }
        assertEquals("1", me.findViewById<TextView>(R.id.tv_level).text.toString())
        // count() forces the sequence to pull intents until nextStartedActivity returns null,
        // which empties the queue so that opens() sees only what its own click starts.
        generateSequence { shadowOf(app).nextStartedActivity }.count()
        waitFor("the member's number") { me.findViewById<TextView>(R.id.tv_member_id).text.contains("${server.user(id).roomNo}") }

        fun opens(view: Int): Intent {
            me.findViewById<View>(view).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // last() throws on an empty sequence, so an entry that starts nothing fails the test;
            // taking the last one also drains the queue for the next click.
            return generateSequence { shadowOf(app).nextStartedActivity }.last()
        }
        // Friends, following and fans all lead to the contact screen; each pair is checked by the
        // class name in the started intent's component.
        listOf(R.id.tv_friends to ContactActivity::class.java, R.id.tv_following to ContactActivity::class.java,
            R.id.tv_fans to ContactActivity::class.java, R.id.cl_wallet to WalletActivity::class.java,
            R.id.cl_user_task to UserTaskActivity::class.java, R.id.cl_level to UserLevelActivity::class.java,
            R.id.cl_rank to GiftRankActivity::class.java, R.id.mine_top_function_noble_iv to VipActivity::class.java,
            R.id.iv_setting to SettingActivity::class.java, R.id.cl_shopping to ShoppingActivity::class.java,
            R.id.cl_equi to EquipmentActivity::class.java, R.id.cl_finance_level to WebJSActivity::class.java,
            R.id.cl_upload_pic to MinePrivatePicListActivity::class.java, R.id.cl_bind_social to BindSocialActivity::class.java
        ).forEach { (view, screen) -> assertEquals(screen.name, opens(view).component!!.className) }
        // Feedback starts a chooser rather than a named screen, so only the intent's action is
        // compared.
        assertEquals(Intent.ACTION_CHOOSER, opens(R.id.cl_feedback).action)

        // The avatar and the name row must both open the profile with the signed-in member's id;
        // with getIntExtra's default of 0, a missing extra fails the check.
        listOf(R.id.iv_head, R.id.mine_head_name_cl).forEach {
            val profile = opens(it)
            assertEquals(UnicoPersonalInfoActivity::class.java.name, profile.component!!.className)
            assertEquals(id, profile.getIntExtra("extra_member_id", 0))
        }
        // The activity is taken through the rest of its lifecycle so it does not outlive the test.
        controller.pause().stop().destroy()
    }
}
