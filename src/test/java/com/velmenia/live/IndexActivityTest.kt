package com.velmenia.live

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.DateConverter
import app.live.RefreshEvent
import app.live.ScoreDialog
import app.live.SharedPrefsUtil
import app.live.VersionUtils
import com.velmenia.live.business.home.HomeLiveFragment
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.home.dynamic.DynamicFragmentNew
import com.velmenia.live.business.home.personal.MineTabFragment
import com.velmenia.live.business.home.popular.PopularFragment
import com.velmenia.live.business.home.widgets.ScrollableViewPager
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.message.IndexMessageFragment
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.data.been.LiveListPageBean
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A3-A5: the home shell, the links it opens, and the prompts it shows at start. */
@RunWith(RobolectricTestRunner::class)
class IndexActivityTest {
    private val server = TestServer.server
    private val app get() = RuntimeEnvironment.getApplication()
    private var userId = 0

    @Before
    fun setUp() {
        AppContextProvider.init(app)
        SharedPrefsUtil.instance = null
        userId = signInNewMember("Home")
    }

    private val opened = mutableListOf<ActivityController<IndexActivity>>()

    /** Pausing leaves the shared EventBus, so a later test's sticky events stay where they are. */
    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    private fun open(intent: Intent = Intent(app, IndexActivity::class.java)) =
        Robolectric.buildActivity(IndexActivity::class.java, intent).also { opened.add(it) }.setup().get()

    private fun startedOf(cls: Class<*>): Intent? =
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }

    private fun nextView(): Intent? =
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_VIEW }

    @Test
    fun startupConfigIsFetchedAndStoredAndTabsSwitchPages() {
        val activity = open()
        val prefs = app.getSharedPreferences("initargs", Context.MODE_PRIVATE)
        waitFor("startup config") {
            prefs.getInt("sysVersion", 0) == 110 && AppConfig.getInstance().userBean.areaCode == "86"
        }

        val pager = activity.findViewById<ScrollableViewPager>(R.id.viewPager)
        listOf(Triple(R.id.tabHomeMessage, 2, IndexMessageFragment::class.java),
            Triple(R.id.tabHomeProfile, 3, MineTabFragment::class.java),
            Triple(R.id.tabHomeActive, 1, DynamicFragmentNew::class.java),
            Triple(R.id.tabHomeLive, 0, HomeLiveFragment::class.java)).forEach { (tab, position, page) ->
            activity.findViewById<View>(tab).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(position, pager.currentItem)
            assertTrue(activity.supportFragmentManager.fragments.first { page.isInstance(it) }.isResumed)
        }
    }

    @Test
    fun theTabBarsTabsAndTheLiveTabsListTakeRoomOnScreen() {
        val activity = open()
        shadowOf(Looper.getMainLooper()).idle()
        val live = activity.supportFragmentManager.fragments.first { it is HomeLiveFragment }
        val list = live.childFragmentManager.fragments.first { it is PopularFragment }.requireView().findViewById<View>(R.id.recyclerView)
        val tabs = listOf(R.id.tabHomeLive, R.id.tabHomeActive, R.id.tabHomeMessage, R.id.tabHomeProfile).map { activity.findViewById<View>(it) }
        (tabs + list).forEach { assertTrue("${app.resources.getResourceEntryName(it.id)} ${it.width}x${it.height}", it.width > 0 && it.height > 0) }
    }

    @Test
    fun unreadCountShowsTheBadgeAndBackTwiceLeaves() {
        val activity = open()
        // As the IM kit posts it when the total changes (its own count, 0, is posted on connect).
        EventBus.getDefault().postSticky(RefreshEvent("TOTAL_UNREAD_COUNT", 7))
        val badge = activity.findViewById<TextView>(R.id.tv_tab_msg_count)
        assertEquals(View.VISIBLE, badge.visibility)
        assertEquals("7", badge.text.toString())

        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.press_agin_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun liveLinkOpensTheRoom() {
        val link = "https://preview.page.link/app.example/live?roomId=5&roomNo=1005&roomOwnerId=42"
        open(Intent(Intent.ACTION_VIEW, Uri.parse(link), app, IndexActivity::class.java))

        val room = startedOf(ULiveAudienceActivity::class.java)!!
            .getParcelableExtra<LiveListPageBean.LiveItemPageBean>("liveInfo")!!
        assertEquals(listOf(5, 1005, 42), listOf(room.roomId, room.roomNo, room.roomOwnerId))
    }

    @Test
    fun homepageLinkOpensTheProfileWithTheMembersName() {
        val member = addMember("Pat")
        val link = "https://preview.page.link/app.example/alhomepage?UserId=$member"
        open(Intent(Intent.ACTION_VIEW, Uri.parse(link), app, IndexActivity::class.java))

        val intent = startedOf(UnicoPersonalInfoActivity::class.java)!!
        assertEquals(member, intent.getIntExtra("extra_member_id", 0))
        val profile = Robolectric.buildActivity(UnicoPersonalInfoActivity::class.java, intent).setup().get()
        val name = profile.findViewById<TextView>(R.id.personal_info_name_tv)
        waitFor("the member's name") { name.text.toString() == "Pat" }
        profile.finish()
    }

    @Test
    fun storedNewerVersionShowsAForcedUpdateDialog() {
        val newer = VersionUtils.getVersionCode(app) + 1
        app.getSharedPreferences("initargs", Context.MODE_PRIVATE).edit().putString("versionInfo",
            """{"updateType":1,"versionNo":"$newer","title":"New version","remark":"Please update"}""").commit()
        val activity = open()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals("New version", shadowOf(dialog).title.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun ratingPromptAppearsAfterSixSecondsAndFiveStarsOpenTheStore() {
        val today = DateConverter.format(DateConverter.now(), "yyyy-MM-dd")
        SharedPrefsUtil.getInstance().prefs.edit().putInt(today, 2).commit() // opened twice today already
        val opened = System.currentTimeMillis()
        open()

        waitFor("rating prompt") { ShadowDialog.getLatestDialog() is ScoreDialog }
        assertTrue(System.currentTimeMillis() - opened >= 6000) // no sooner, however long opening took
        val score = ShadowDialog.getLatestDialog() as ScoreDialog
        score.scoreText.performClick()
        assertTrue(score.isShowing)
        assertNull(nextView())
        score.star5.performClick()
        score.scoreText.performClick()

        assertEquals("market://details?id=${app.packageName}", nextView()?.dataString)
        assertFalse(score.isShowing)
    }
}
