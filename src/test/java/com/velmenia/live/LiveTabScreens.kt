/*
 * Builds the signed-in home screen for Robolectric tests and gives them the helpers they share for
 * driving it. Before each test it resets app-wide singletons, asks the test server to end its
 * rooms, registers a fresh viewer and logs in through the app's own API so that screens open as
 * that member. Tests then open IndexActivity, pick a pager page, lay out lists and read rows, and
 * check which activities were started. Every activity built by open or liveTab is recorded in
 * opened and destroyed after the test.
 */
package com.velmenia.live

import androidx.appcompat.app.AlertDialog
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.live.ApiResultDataMapper
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.PasswordEncoder
import app.live.SessionManager
import app.live.SharedPrefsUtil
import com.velmenia.live.ui.activity.AllCountryListActivity
import app.live.ExploreLabelViewHolder
import app.live.ExploreMoreViewHolder
import com.velmenia.live.business.explore.country.ExploreByLanguageActivity
import com.velmenia.live.business.explore.labellive.LiveByLabelActivity
import com.velmenia.live.business.home.HomeLiveFragment
import com.velmenia.live.business.home.dynamic.TopicDynamicActivity
import com.velmenia.live.business.home.explore.ExploreFragment
import com.velmenia.live.business.home.explore.viewholders.ExploreCountryViewHolder
import com.velmenia.live.business.home.follow.FollowFragment
import com.velmenia.live.business.home.follow.viewmodels.FollowOfflineViewHolder
import com.velmenia.live.business.home.line.LineFragment
import com.velmenia.live.business.home.party.PartyFragment
import com.velmenia.live.business.home.party.PartyViewHolder
import com.velmenia.live.business.home.pk.PKFragment
import com.velmenia.live.business.home.pk.PKViewHolder
import com.velmenia.live.business.home.popular.PopularBannerViewHolder
import com.velmenia.live.business.home.popular.PopularFragment
import com.velmenia.live.business.home.popular.PopularViewHolder
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.widgets.RefreshLayout
import com.velmenia.live.data.been.account.AccountConfigBean
import com.velmenia.live.data.been.account.ConfigListBean
import com.velmenia.live.db.helper.DBAccountConfigHelper
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.LoginBean
import live.ApiParams
import app.live.GiftRankFragment
import com.velmenia.live.ui.adapter.ExploreLabelAdapter
import app.live.RefreshEvent
import com.velmenia.live.business.home.sign.SignInDialogFragment
import com.velmenia.live.business.home.sign.SignInSuccessDialogFragmentNew
import com.velmenia.live.business.home.widgets.CenterMenuLayout
import com.velmenia.live.business.live.ULiveBroadcasterActivity
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.ui.activity.CountryOnlineDetailActivity
import com.velmenia.live.ui.activity.GiftRankActivity
import org.greenrobot.eventbus.EventBus
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** The Live tab as the app opens it for a signed-in member, with the helpers its tests share. */
abstract class LiveTabScreens {
    protected val server = TestServer.server
    /**
     * Read on each access rather than stored, so it gives the application of the test that is
     * running.
     */
    protected val app get() = RuntimeEnvironment.getApplication()
    protected var userId = 0
    /**
     * Controllers of the activities built by open and liveTab, torn down in closeScreens after
     * each test.
     */
    protected val opened = mutableListOf<ActivityController<*>>()

    companion object {
        // Shared by all tests in the process and by both phone prefixes, so each number made is
        // new: the first call makes 1001, giving 13922301001 for a member or 13912311001 for a
        // viewer.
        private var count = 0
    }

    /**
     * Registers a member with country code 86 and returns the server's id for it; unlike the
     * viewer in setUp, this member is never logged in.
     */
    protected fun member(name: String): Int = server.addUser("1392230" + (1000 + ++count), "86", "x", name)

    /**
     * Resets the context provider, prefs and config singletons left by an earlier test, then makes
     * a new viewer with its own phone number. It logs in through the API with a blocking call and
     * saves the result, so that screens opened later see a signed-in member.
     */
    @Before
    fun setUp() {
        AppContextProvider.init(app)
        SharedPrefsUtil.instance = null
        AppConfig.InstanceHolder.setInstance(AppConfig())
        server.endRooms()
        val phone = "1391231" + (1000 + ++count)
        userId = server.addUser(phone, "86", PasswordEncoder.encode("pw1234"), "Viewer")
        val bean = apiService().login(ApiParams.getInstance().requestLogin(phone, "pw1234"))
            .map(ApiResultDataMapper<LoginBean>()).blockingFirst()
        SessionManager.saveLogin(bean)
    }

    /**
     * Drives each recorded activity through pause, stop and destroy, in the order the activities
     * were opened.
     */
    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    /**
     * setClass points the intent at cls whatever it named before; setup takes the activity through
     * create, start and resume before it is returned.
     */
    protected fun <A : Activity> open(cls: Class<A>, intent: Intent): A =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).also { opened.add(it) }.setup().get()

    /** IndexActivity as the app opens it, on the Live tab. */
    protected fun liveTab(): HomeLiveFragment {
        // Throws if the activity's top-level fragments hold no HomeLiveFragment once setup has
        // run.
        val activity = Robolectric.buildActivity(IndexActivity::class.java, Intent(app, IndexActivity::class.java))
            .also { opened.add(it) }.setup().get()
        return activity.supportFragmentManager.fragments.first { it is HomeLiveFragment } as HomeLiveFragment
    }

    /**
     * Each call drains the application's started-activity queue up to the first intent for cls, so
     * intents for other classes started before it are lost. It returns null once the queue is
     * empty, so starts must be read in the order they happened.
     */
    protected fun startedOf(cls: Class<*>): Intent? =
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }

    /**
     * Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView bind its rows
     * without a window. Only rows that fit on that screen are returned, not every item in the
     * adapter.
     */
    protected fun rows(list: RecyclerView): List<RecyclerView.ViewHolder> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.childCount).map { list.getChildViewHolder(list.getChildAt(it)) }
    }

    /** The Live tab's page at position, its fragment once the pager has made it. */
    protected inline fun <reified F : Fragment> page(live: HomeLiveFragment, position: Int): F {
        // Setting the item and then idling the main looper lets the pager create the page's
        // fragment, which is then found by type among the child fragments, not by position.
        live.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = position
        shadowOf(Looper.getMainLooper()).idle()
        return live.childFragmentManager.fragments.first { it is F } as F
    }

    protected fun tabTitles(live: HomeLiveFragment): List<String> {
        val adapter = live.requireView().findViewById<ViewPager>(R.id.viewPager).adapter!!
        // Titles come from the adapter for every page, made or not; a null title turns into the
        // text null.
        return (0 until adapter.count).map { adapter.getPageTitle(it).toString() }
    }

    /**
     * Each pair is saved as one key and value row of the account config in the local database.
     */
    protected fun config(vararg rows: Pair<String, String>) = DBAccountConfigHelper.instance.saveConfig(
        AccountConfigBean(configList = rows.map { ConfigListBean(it.first, it.second) }))

    /**
     * Throws if there is no intent or it has no liveInfo extra.
     */
    protected fun roomOf(intent: Intent?) = intent!!.getParcelableExtra<LiveListPageBean.LiveItemPageBean>("liveInfo")!!

    protected fun list(fragment: Fragment) = fragment.requireView().findViewById<RecyclerView>(R.id.recyclerView)

    /** Waits for [done] as a member would: looking, and pulling the list to refresh every 2 s. */
    protected fun pullUntil(what: String, fragment: Fragment, done: () -> Boolean) {
        // pulled starts at the call, so the first pull comes only after 2 s without done. Each
        // later pull follows at least 2 s after the last, until done is true or 20 s pass.
        var pulled = System.currentTimeMillis()
        waitFor(what, seconds = 20) {
            val shown = done()
            if (!shown && System.currentTimeMillis() - pulled > 2000) {
                pulled = System.currentTimeMillis()
                // autoRefresh triggers the refresh layout as a member's pull would.
                fragment.requireView().findViewById<RefreshLayout>(R.id.refreshLayout).autoRefresh()
            }
            // Returning the check lets waitFor stop as soon as done is true.
            shown
        }
    }
}
