/*
 * Drives the moments screens against the shared test server: the feeds, a post's detail, the topic
 * feed, a member's profile tab, deleting one's own post, the like and comment notifications, and
 * publishing with a picture. Each test signs a fresh member in during setUp. Other members act
 * through call, which posts form requests with their own token, so the screens show data that
 * others wrote. The texts helper collects the shown strings of a view tree, laying out lists first
 * so their rows exist, and the tests wait on conditions over those strings. Screens opened through
 * open are destroyed after each test, and Geocoder is replaced by PlaceGeocoder through the
 * @Config shadows.
 */
package com.velmenia.live

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.live.ApiResultDataMapper
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.EventDynamicMessage
import app.live.PasswordEncoder
import app.live.SessionManager
import app.live.SharedPrefsUtil
import app.live.SwitchToDynamicTabEvent
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.home.dynamic.DynamicDetailActivity
import com.velmenia.live.business.home.dynamic.DynamicFragmentNew
import com.velmenia.live.business.home.dynamic.EditDynamicActivity
import com.velmenia.live.business.home.dynamic.PublishDynamicSerivce
import com.velmenia.live.business.home.dynamic.SelectPictureActivity
import com.velmenia.live.business.home.dynamic.adapter.SelectPictureAdapter
import com.velmenia.live.business.home.widgets.CenterMenuLayout
import com.velmenia.live.business.home.dynamic.MessageDynamicActivity
import com.velmenia.live.business.home.dynamic.TopicDynamicActivity
import com.velmenia.live.business.home.dynamic.dy.dyall.DynamicAllFragment
import com.velmenia.live.business.home.dynamic.dy.dyfollow.DynamicFollowFragment
import com.velmenia.live.business.home.dynamic.dy.dynearby.NearByFragment
import com.velmenia.live.business.home.dynamic.dy.dynearby.NearByListViewModel
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.data.been.account.AccountConfigBean
import com.velmenia.live.data.been.account.ConfigListBean
import com.velmenia.live.db.helper.DBAccountConfigHelper
import com.velmenia.live.widgets.RefreshLayout
import live.ApiParams
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.util.Locale

/** T1 moments feeds, T2 post detail and topic feed, T3 publish, T4 post notifications. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [MomentsTest.PlaceGeocoder::class])
class MomentsTest {
    private val server = TestServer.server
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set in setUp to the signed-in member's id; myToken holds that member's token, so call can
     * act as them.
     */
    private var me = 0
    private var myToken = ""
    /**
     * A per-run suffix put into names and post texts, so assertions match only what this run
     * created on the shared server.
     */
    private val tag = "${System.nanoTime() % 100000}"
    /**
     * Holds every controller made through open, so that closeScreens can destroy it after the
     * test.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** The device's geocoder: names every fix as a place in Berlin, Germany. */
    @Implements(Geocoder::class)
    class PlaceGeocoder {
        // Returns one address at the asked coordinates whatever max is, always with the same
        // region and country, so the app's place lookup never depends on a real service.
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> =
            listOf(Address(Locale.US).apply {
                this.latitude = latitude; this.longitude = longitude; adminArea = "Berlin"; countryName = "Germany"
            })
    }

    companion object {
        /**
         * Shared by all tests in the class and raised before each use, so phone numbers never
         * repeat: the first setUp call makes 1351230 followed by 1001, and member() makes numbers
         * under a different prefix from the same counter.
         */
        private var count = 0
    }

    @Before
    fun setUp() {
        AppContextProvider.init(app)
        SharedPrefsUtil.instance = null
        AppConfig.InstanceHolder.setInstance(AppConfig())
        // Without this, sticky events from an earlier test, such as the tab switch posted below,
        // would be delivered again to screens that register in this one.
        EventBus.getDefault().removeAllStickyEvents()
        val phone = "1351230" + (1000 + ++count)
        me = server.addUser(phone, "86", PasswordEncoder.encode("pw1234"), "Me$tag")
        val bean = apiService().login(ApiParams.getInstance().requestLogin(phone, "pw1234"))
            .map(ApiResultDataMapper<LoginBean>()).blockingFirst()
        SessionManager.saveLogin(bean)
        // token!! fails at once if the login reply carries no token.
        myToken = bean.token!!
    }

    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    /**
     * The controller is recorded before setup runs, so it is still destroyed if setup throws.
     */
    private fun <T : android.app.Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    private class Member(val id: Int, val token: String)

    private fun member(name: String): Member {
        // These members never log in; they act only through a token the server issues for them
        // directly.
        val id = server.addUser("1341230" + (1000 + ++count), "86", "x", name)
        return Member(id, server.newToken(id))
    }

    /** Another member's request, sent as the app sends it (token header, form body). */
    private fun call(token: String, path: String, vararg params: Pair<String, Any>): com.google.gson.JsonElement {
        val conn = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("token", token)
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        conn.outputStream.use { out ->
            out.write(params.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second.toString(), "UTF-8")}" }.toByteArray())
        }
        val body = JsonParser.parseString(conn.inputStream.bufferedReader().readText()).asJsonObject
        check(body["code"].asInt == 0) { body }
        return body["data"]
    }

    /**
     * Creates a post with one image named after the run tag, then returns the first entry of the
     * server's post list for the author, which the tests use as the new post's id.
     */
    private fun post(who: Member, text: String, vararg more: Pair<String, Any>) =
        call(who.token, "dynamic/dynamicApi/createDynamic", "imgs" to "http://img.example/$tag.jpg#10#20",
            "dynamicContent" to text, *more).let { server.postsOf(who.id).first() }

    /**
     * EditText is skipped so that typed input does not count as shown text. A RecyclerView is
     * first measured and laid out at 50000 by 50000 pixels, so it binds as many rows as fit in
     * that size without scrolling.
     */
    private fun texts(view: View): List<String> = when (view) {
        is EditText -> emptyList()
        is TextView -> listOf(view.text.toString())
        is RecyclerView -> {
            view.measure(View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 50000, 50000)
            (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun viewWithText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        // texts is called here only for its side effect of laying out the lists inside, so their
        // rows exist before the depth-first search for an exact text match.
        root is ViewGroup -> { texts(root); (0 until root.childCount).firstNotNullOfOrNull { viewWithText(root.getChildAt(it), text) } }
        else -> null
    }

    /** The screen's own view with this id, not one inside a list row. */
    private fun View.own(id: Int): View = generateSequence(listOf(this)) { level -> level.flatMap { v ->
        if (v is ViewGroup && v !is RecyclerView) (0 until v.childCount).map { v.getChildAt(it) } else emptyList() } }
        .takeWhile { it.isNotEmpty() }.flatten().first { it.id == id }

    /**
     * Pulls started intents off the queue until one names cls; intents before it are dropped, and
     * null means the queue ran out.
     */
    private fun started(cls: Class<*>): Intent? =
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }

    /**
     * idleFor moves the main looper's clock ahead by millis and runs everything due by then, so
     * delayed UI work and throttles can pass; with 0 it runs only what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Finds a pager page among the moments fragment's children by its type, and gives null while
     * that page is not yet added.
     */
    private inline fun <reified F : Fragment> page(moments: Fragment): F? =
        moments.childFragmentManager.fragments.firstOrNull { it is F } as F?

    @Test
    fun followingAllAndNearbyFeedsShowPostsNearestFirst() {
        val near = member("Near$tag")
        val far = member("Far$tag")
        // Committed positions let the server order nearby posts by distance: the first author is
        // near the device fix set below, the second far from it.
        call(near.token, "square/api/positionCommit", "position" to "52.52,13.40", "city" to "Berlin", "country" to "Germany")
        call(far.token, "square/api/positionCommit", "position" to "48.85,2.35", "city" to "Paris", "country" to "France")
        post(far, "far post $tag")
        post(near, "near post $tag")
        // Only the near author is followed, so the following feed must show that author's post and
        // not the far one.
        call(myToken, "room/follow", "roomOwnerId" to near.id)
        // Granted permissions, an enabled GPS provider and a last fix stamped with the current
        // time let the app read a location with no real device.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val locations = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 52.5; longitude = 13.4; time = System.currentTimeMillis()
        })

        val home = open(IndexActivity::class.java)
        home.findViewById<View>(R.id.tabHomeActive).performClick()
        val moments = home.supportFragmentManager.fragments.first { it is DynamicFragmentNew }
        waitFor("the following feed") { page<DynamicFollowFragment>(moments)?.view?.let { texts(it) }?.contains("near post $tag") == true }
        assertFalse(texts(page<DynamicFollowFragment>(moments)!!.requireView()).contains("far post $tag"))
        waitFor("the all feed") { page<DynamicAllFragment>(moments)?.view?.let { texts(it) }?.containsAll(listOf("near post $tag", "far post $tag")) == true }

        // The entry that opens the nearby moments (IndexActivity hands it on as NearbyTabEvent).
        EventBus.getDefault().postSticky(SwitchToDynamicTabEvent())
        val pager = moments.requireView().findViewById<ViewPager>(R.id.viewPager)
        // Page index 2 is the nearby tab of the moments pager.
        waitFor("the nearby tab") { pager.currentItem == 2 }
        waitFor("the posted position") { server.requests("square/api/positionCommit").any { it.headers["token"] == myToken } }
        // The fix is expected to go out as latitude,longitude, so 52.5 and 13.4 become 52.5,13.4.
        assertEquals("52.5,13.4", server.requests("square/api/positionCommit").last { it.headers["token"] == myToken }.param("position"))
        // The first list was asked for before the position went out: once it is in (a pull while it loads is
        // dropped), the member pulls to refresh.
        val nearby = ViewModelProviders.of(page<NearByFragment>(moments)!!).get(NearByListViewModel::class.java)
        waitFor("the first nearby list") { nearby.state.loading == LoadStatus.SUCCESS }
        page<NearByFragment>(moments)!!.requireView().findViewById<RefreshLayout>(R.id.refreshLayout).autoRefresh(true)
        waitFor("the nearby list") {
            // indexOf returns -1 for a missing name, so the range check passes only when both
            // names are shown and the near one comes first: indexes 3 and 7 pass, while 7 and 3,
            // or 3 and -1, fail.
            page<NearByFragment>(moments)?.view?.let { texts(it) }?.let { it.indexOf("Near$tag") in 0 until it.indexOf("Far$tag") } == true
        }
    }

    @Test
    fun detailLikesCommentsDeletesReportsFollowsAndOpensTheTopic() {
        val author = member("Author$tag")
        val topic = server.addTopic("Topic$tag")
        val id = post(author, "detail post $tag", "topicId" to topic, "topicName" to "Topic$tag")
        // A saved report type with code 3 and the description Spam gives the report menu that
        // reason; the server's record is later checked as reporter, post and code joined by
        // colons.
        DBAccountConfigHelper.instance.saveConfig(AccountConfigBean(configList =
            listOf(ConfigListBean("REPORT_TYPE", "3").apply { description = "Spam" })))
        // UserId and ID carry the author and the post to the detail screen.
        val detail = open(DynamicDetailActivity::class.java,
            Intent(app, DynamicDetailActivity::class.java).putExtra("UserId", author.id).putExtra("ID", id))
        val root = detail.window.decorView
        waitFor("the post") { texts(root).contains("detail post $tag") }

        root.findViewById<View>(R.id.iv_liked).performClick()
        // texts(root) is called for its layout pass; the wait needs both the server's count and
        // the shown count to agree.
        waitFor("the like") { texts(root); server.likes(id) == 1 && root.findViewById<TextView>(R.id.iv_like_count).text == "1" }
        Thread.sleep(2100) // the like button's own guard
        root.findViewById<View>(R.id.iv_liked).performClick()
        waitFor("the unlike") { texts(root); server.likes(id) == 0 && root.findViewById<TextView>(R.id.iv_like_count).text == "0" }

        root.findViewById<EditText>(R.id.edt_commend).setText("nice $tag")
        root.findViewById<View>(R.id.iv_send).performClick()
        waitFor("the comment") { texts(root).contains("nice $tag") }
        // The member swipes the own comment open, then taps its delete button.
        val list = root.findViewById<RecyclerView>(R.id.recycle_view)
        val text = viewWithText(list, "nice $tag")!!
        // Walks up from the comment's text to the ancestor whose parent is the list, which is the
        // row itself.
        val row = generateSequence(text) { it.parent as? View }.first { it.parent === list }
        // The row's top is relative to the list and the text's top to the row, so their sum plus
        // half the text's height is the text's middle in list coordinates.
        val y = row.top + text.top + text.height / 2f
        // A horizontal drag from x 900 to x 100 at that height, with no vertical movement, swipes
        // the row open to reveal its delete button.
        listOf(MotionEvent.ACTION_DOWN to 900f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_MOVE to 100f,
            MotionEvent.ACTION_UP to 100f).forEach { (action, x) -> list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0)) }
        // Half a second of looper time lets the swipe settle before the button's position is read.
        idle(500)
        val origin = IntArray(2).also { list.getLocationOnScreen(it) }
        val button = row.findViewById<View>(R.id.cl_delete)
        val at = IntArray(2).also { button.getLocationOnScreen(it) }
        // The tap lands at the button's centre, turned from screen coordinates into the list's own
        // by subtracting the list's origin, because events dispatched to the list are read in its
        // coordinates.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { action ->
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] - origin[0] + button.width / 2f,
                at[1] - origin[1] + button.height / 2f, 0))
        }
        // The confirm dialog is a fragment found by its continue button, since the test does not
        // reference its class.
        waitFor("the confirm") { detail.supportFragmentManager.fragments.any { it.view?.findViewById<View>(R.id.tv_continue) != null } }
        detail.supportFragmentManager.fragments.first { it.view?.findViewById<View>(R.id.tv_continue) != null }
            .requireView().findViewById<View>(R.id.tv_continue).performClick()
        waitFor("the comment to go") { !texts(root).contains("nice $tag") }

        // own skips list rows, so this is the screen's follow button and not one inside a comment
        // row.
        root.own(R.id.iv_follow).performClick()
        waitFor("the follow") { server.follows(me, author.id) }

        root.own(R.id.iv_more).performClick()
        idle()
        // The label comes from the app's resources, so the lookup matches whatever language the
        // strings are in.
        val report = app.getString(R.string.report)
        // fragments.last() is the most recently added fragment, which is the menu the more button
        // just opened.
        viewWithText(detail.supportFragmentManager.fragments.last().requireView(), report)!!.performClick()
        idle()
        viewWithText(detail.supportFragmentManager.fragments.last().requireView(), "Spam")!!.performClick()
        waitFor("the report") { server.reports().contains("$me:$id:3") }

        assertTrue(texts(root).contains("Topic$tag"))
        root.findViewById<View>(R.id.ll_topic).performClick()
        // started() returns the intent the topic click queued, so the topic screen is built with
        // exactly the extras the app sent.
        val topicPage = open(TopicDynamicActivity::class.java, started(TopicDynamicActivity::class.java))
        waitFor("the topic's posts") { texts(topicPage.window.decorView).contains("detail post $tag") }
    }

    @Test
    fun aMembersProfileListsItsPostsInTheMomentsTab() {
        val author = member("Author$tag")
        post(author, "profile post $tag")
        val profile = open(UnicoPersonalInfoActivity::class.java,
            Intent(app, UnicoPersonalInfoActivity::class.java).putExtra("extra_member_id", author.id))
        // Tab index 1 is the profile's moments tab.
        profile.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.view.performClick()
        waitFor("the member's posts") { texts(profile.window.decorView).contains("profile post $tag") }
    }

    @Test
    fun ownPostCanBeDeleted() {
        // Wrapping the signed-in member lets them post through the same helper the other members
        // use.
        val mine = post(Member(me, myToken), "mine $tag")
        val detail = open(DynamicDetailActivity::class.java,
            Intent(app, DynamicDetailActivity::class.java).putExtra("UserId", me).putExtra("ID", mine))
        val root = detail.window.decorView
        waitFor("the post") { texts(root).contains("mine $tag") }
        root.own(R.id.iv_more).performClick()
        idle()
        viewWithText(detail.supportFragmentManager.fragments.last().requireView(), app.getString(R.string.delete))!!.performClick()
        idle()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
            .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The detail screen finishes itself once the delete has gone through.
        waitFor("the post to go") { detail.isFinishing }
        assertTrue(server.postsOf(me).isEmpty())
    }

    @Test
    fun likesAndCommentsOnMyPostsAreListedAndOpenThePost() {
        val fan = member("Fan$tag")
        val mine = post(Member(me, myToken), "first post $tag")
        // The fan adds one like and one comment, so the unread count here is 2.
        call(fan.token, "dynamic/dynamicApi/dynamicPraise", "type" to 1, "dynamicId" to mine)
        call(fan.token, "dynamic/dynamicApi/doComment", "dynamicId" to mine, "content" to "great $tag", "commentId" to -1)

        // Each count the page fetches reaches the badge before the hint is tapped.
        val asked = { server.requests("dynamic/dynamicApi/getUnreadDynamicMessageCount").count { it.headers["id"] == "$me" } }
        // told counts EventDynamicMessage deliveries until it is stopped, and is compared with the
        // number of count requests.
        val told = Posted(EventDynamicMessage::class.java)
        val home = open(IndexActivity::class.java)
        home.findViewById<View>(R.id.tabHomeActive).performClick()
        val moments = home.supportFragmentManager.fragments.first { it is DynamicFragmentNew }
        // The hint is formatted with 2, the like plus the comment.
        val hint = app.getString(R.string.news_hint, 2)
        val badge = home.findViewById<View>(R.id.tv_dynamic_msg_count)
        // asked counts only requests whose id header is this member; at least two of them, each
        // matched by a delivered event, must have happened before the tap.
        waitFor("the unread hint and the Moments badge") {
            page<DynamicFollowFragment>(moments)?.view?.let { viewWithText(it, hint) } != null && badge.visibility == View.VISIBLE
                && asked() >= 2 && told.count.get() == asked()
        }
        told.stop()
        viewWithText(page<DynamicFollowFragment>(moments)!!.requireView(), hint)!!.performClick()
        waitFor("the badge cleared") { badge.visibility == View.GONE }

        val list = open(MessageDynamicActivity::class.java, started(MessageDynamicActivity::class.java))
        val root = list.window.decorView
        waitFor("the notifications") { texts(root).containsAll(listOf("great $tag", "Fan$tag")) }
        assertEquals(1, server.likes(mine))
        val rows = root.findViewById<RecyclerView>(R.id.rvMessage)
        // texts(rows) lays out the list, so getChildAt(0) has a bound row to click.
        texts(rows)
        rows.getChildAt(0).findViewById<View>(R.id.cardView).performClick()
        // The notification must open the detail of the fan's liked post, identified by the ID
        // extra.
        waitFor("the post") { started(DynamicDetailActivity::class.java)?.getIntExtra("ID", 0) == mine }
    }
    @Test
    fun publishedPicturesTextAndTopicReachTheFeedAndADraftReopensTheEditor() {
        uploadAccount()
        val topic = server.addTopic("Pub$tag")
        // The picture file holds 64 arbitrary bytes; only its path and its upload are checked.
        val picture = File(app.cacheDir, "pick$tag.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Inserting a MediaStore row and writing bytes to the path its DATA column reports gives
        // the gallery one real picture to list.
        val shot = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ContentValues().apply { put(MediaStore.Images.Media.DISPLAY_NAME, "shot$tag.jpg") })!!
        app.contentResolver.query(shot, arrayOf(MediaStore.Images.Media.DATA), null, null, null)!!.use { it.moveToFirst()
            File(it.getString(0)).apply { parentFile!!.mkdirs() }.writeBytes(picture.readBytes()) }
        val home = open(IndexActivity::class.java)
        // Opens the centre menu, lets a second of looper time pass, taps the moments entry and
        // waits until a start is queued; peek leaves the intent on the queue for started().
        fun menuPost() {
            home.findViewById<CenterMenuLayout>(R.id.layCenterMenu).toggleMenu()
            idle(1000)
            home.findViewById<View>(R.id.menuDynamic).performClick()
            waitFor("the throttled click") { idle(); shadowOf(app).peekNextStartedActivity() != null }
        }
        menuPost()
        val select = started(SelectPictureActivity::class.java)!!
        val grid = open(SelectPictureActivity::class.java, select).findViewById<RecyclerView>(R.id.rv_pictures)
        waitFor("the gallery's picture") { grid.childCount == 2 } // the camera cell and the picture
        assertTrue(viewWithText(grid.getChildAt(0), app.getString(R.string.take_photo_gallery)) != null) // the camera cell's word
        // The adapter's only entry must be the inserted picture, matched by the prefix of its
        // display name.
        assertTrue(File((grid.adapter as SelectPictureAdapter).data.single().path).name.startsWith("shot$tag"))
        // receiveResult hands a result to the home screen as if the picker had returned it, with
        // the cache file as the chosen picture; the editor start is then read from the queue.
        shadowOf(home).receiveResult(select, android.app.Activity.RESULT_OK,
            Intent().putStringArrayListExtra("Path", arrayListOf(picture.path)))
        val editor = open(EditDynamicActivity::class.java, started(EditDynamicActivity::class.java))
        editor.findViewById<EditText>(R.id.edt_content).setText("first post $tag")
        // Topics load from the server, and each one shows as a hash sign, a space and the topic's
        // name.
        waitFor("the topics") { viewWithText(editor.window.decorView, "# Pub$tag") != null }
        viewWithText(editor.window.decorView, "# Pub$tag")!!.performClick()
        // Pressing back with text entered brings up a dialog, and its continue button closes the
        // editor, which the second menu tap then reopens with the saved text.
        editor.onBackPressed()
        idle()
        editor.supportFragmentManager.fragments.first { it.view?.findViewById<View>(R.id.tv_continue) != null }
            .requireView().findViewById<View>(R.id.tv_continue).performClick()
        assertTrue(editor.isFinishing)

        Thread.sleep(500) // past the menu item's throttle
        menuPost()
        val draft = open(EditDynamicActivity::class.java, started(EditDynamicActivity::class.java))
        assertEquals("first post $tag", draft.findViewById<EditText>(R.id.edt_content).text.toString())
        draft.findViewById<View>(R.id.btn_publish).performClick()
        // Publishing only queues the service start, so the test builds the service from the
        // captured intent and delivers the start command itself.
        waitFor("the publish service") { shadowOf(app).peekNextStartedService() != null }
        val publish = shadowOf(app).nextStartedService
        Robolectric.buildService(PublishDynamicSerivce::class.java, publish).create().startCommand(0, 1)
        waitFor("the post") { server.postsOf(me).isNotEmpty() && draft.isFinishing }

        val reader = member("Reader$tag")
        // The feed is read back as another member, so the checks cover what others see of the
        // post.
        val feed = call(reader.token, "dynamic/dynamicApi/getMemberDynamiclist/V3", "type" to 1, "dynamicId" to 0, "pageSize" to 20)
        val post = feed.asJsonArray.map { it.asJsonObject }.first { it["memberId"].asInt == me }
        assertEquals("first post $tag", post["dynamicContent"].asString)
        // The uploaded image's address must start with the server's base URL followed by the
        // member's id and a dash.
        assertTrue(post["dynamicImgList"].asJsonArray[0].asJsonObject["imgUrl"].asString.startsWith("${server.baseUrl()}$me-"))
        val detail = call(reader.token, "dynamic/dynamicApi/getDynamicDetail", "dynamicId" to post["dynamicId"].asInt)
        // The topic picked in the editor must be stored on the published post.
        assertEquals(topic, detail.asJsonObject["topicId"].asInt)
    }
}
