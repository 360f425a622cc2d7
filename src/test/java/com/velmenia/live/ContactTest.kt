/*
 * Robolectric test of the contact lists: a fan is followed back from the fans page, shows up as a
 * friend, gets the live reminder switched on from the follows page and is unfollowed again. Each
 * change is checked on TestServer, and each follow or unfollow must also post one
 * ContactRefreshEvent, counted by Refreshes while it is registered. The contact screen is opened
 * with intents captured from the profile tab and from a member's profile, so the page each one
 * lands on is decided by their extras. row waits until a list holds a given name, so each step can
 * start before the list has loaded.
 */
package com.velmenia.live

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.live.AppContextProvider
import app.live.ContactRefreshEvent
import app.live.SharedPrefsUtil
import com.velmenia.live.business.contact.ContactActivity
import com.velmenia.live.business.contact.fan.ContactFansFragmentNew
import com.velmenia.live.business.contact.follow.ContactFollowsFragmentNew
import com.velmenia.live.business.contact.friend.ContactFriendsFragment
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.home.personal.MineTabFragment
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.business.personal.UnicoPersonalInfoContactActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** L1 friends, following and fans: the three lists, follow and unfollow, the live reminder. */
@RunWith(RobolectricTestRunner::class)
class ContactTest {
    private val server = TestServer.server
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Counts ContactRefreshEvent posts while registered: the test expects 1 after the follow back
     * and 2 after the unfollow.
     */
    class Refreshes {
        var count = 0
        @Subscribe
        fun on(event: ContactRefreshEvent) { count++ }
    }

    /** The row of the list that shows this name, once the list has it. */
    private fun RecyclerView.row(name: String): View {
        // Only rows already laid out as children are searched; a row without a nickname view never
        // matches.
        fun find() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findViewById<TextView>(R.id.nickname)?.text == name }
        waitFor("$name in the list") { find() != null }
        return find()!!
    }

    /**
     * single fails unless exactly one fragment of that page class is attached.
     */
    private fun list(screen: FragmentActivity, page: Class<*>) =
        screen.supportFragmentManager.fragments.single { page.isInstance(it) }.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    @Test
    fun fansAreFollowedBackAndBecomeFriendsWithTheLiveReminderOn() {
        AppContextProvider.init(app)
        // Clears the cached preferences before the new member signs in.
        SharedPrefsUtil.instance = null
        val me = signInNewMember("Me")
        val fan = addMember("Fan")
        // Fan follows Me, so Fan is in Me's fans list.
        server.follow(fan, me)
        val index = Robolectric.buildActivity(IndexActivity::class.java, Intent(app, IndexActivity::class.java)).setup().get()
        index.findViewById<View>(R.id.tabHomeProfile).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        index.supportFragmentManager.fragments.filterIsInstance<MineTabFragment>().single().requireView().findViewById<View>(R.id.tv_fans).performClick()
        // The last intent started by the profile tab's fans cell opens the contact screen.
        val opened = generateSequence { shadowOf(app).nextStartedActivity }.last()
        // Notifications are off before the screen opens; btn_open then leads to the app's
        // notification settings.
        shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).setNotificationsEnabled(false)
        val screen = Robolectric.buildActivity(ContactActivity::class.java, opened).setup().get()
        // Opened from the fans cell, the pager starts on its third page, the fans.
        assertEquals(2, screen.findViewById<ViewPager>(R.id.viewpager).currentItem)

        screen.findViewById<View>(R.id.btn_open).performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).nextStartedActivity.action)

        val refreshes = Refreshes().also { EventBus.getDefault().register(it) }
        val fanRow = list(screen, ContactFansFragmentNew::class.java).row("Fan")
        assertEquals(View.GONE, fanRow.findViewById<View>(R.id.ll_isOpenStatus).visibility) // Fan is not live: no live badge
        fanRow.findViewById<View>(R.id.iv_add_contact).performClick()
        // The follow back is on the server and one refresh event was posted.
        waitFor("the follow back") { server.follows(me, fan) && refreshes.count == 1 }
        screen.finish()
        // The same intent with FROM set to 0 opens a new screen whose friends list has Fan.
        val again = Robolectric.buildActivity(ContactActivity::class.java, Intent(opened).putExtra("FROM", 0)).setup().get()
        assertEquals(View.GONE, list(again, ContactFriendsFragment::class.java).row("Fan").findViewById<View>(R.id.ll_isOpenStatus).visibility)

        again.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        // tv_right is clicked on the follows page, and the looper is idled before Fan's row is
        // looked up there.
        again.findViewById<View>(R.id.tv_right).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        list(again, ContactFollowsFragmentNew::class.java).row("Fan").findViewById<View>(R.id.btn_launch).performClick()
        // btn_launch switches on the live reminder for Fan on the server.
        waitFor("the reminder on") { server.remindsLive(me, fan) }

        again.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        list(again, ContactFansFragmentNew::class.java).row("Fan").findViewById<View>(R.id.iv_add_contact).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tapping the follow button of a followed fan opens a dialog, and its unfollow entry
        // removes the follow.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_unfollow).performClick()
        // The unfollow is on the server and a second refresh event was posted.
        waitFor("the unfollow") { !server.follows(me, fan) && refreshes.count == 2 }
        // Unregistered so no later test's events reach this counter.
        EventBus.getDefault().unregister(refreshes)

        // Fan's profile asks for Fan's follows and fans by its room number: Me is in both.
        server.follow(me, fan)
        val profile = Robolectric.buildActivity(UnicoPersonalInfoActivity::class.java,
            Intent(app, UnicoPersonalInfoActivity::class.java).putExtra("extra_member_id", fan)).setup().get()
        // The profile has loaded once it shows Fan's name.
        waitFor("the profile") { profile.findViewById<TextView>(R.id.personal_info_name_tv).text.toString() == "Fan" }
        for ((cell, page) in listOf(R.id.personal_info_follow_cl to ContactFollowsFragmentNew::class.java,
                R.id.personal_info_fans_cl to ContactFansFragmentNew::class.java)) {
            Thread.sleep(350) // past the click throttle
            profile.findViewById<View>(cell).performClick()
            val contacts = Robolectric.buildActivity(UnicoPersonalInfoContactActivity::class.java,
                generateSequence { shadowOf(app).nextStartedActivity }.last()).setup().get()
            // row waits until Me is listed, which fails the test if Me never appears on that page.
            list(contacts, page).row("Me")
        }
    }
}
