/*
 * Robolectric tests of the settings screen and its policy pages, the blocked-member list, member
 * search and the JavaScript-bridged web screen, each run against the shared TestServer by a fresh
 * member that setUp signs in. Robolectric only records startActivity, so a test reads the recorded
 * intent and opens the next screen from it by hand. Checks read views, the server's recorded
 * requests and the WebView shadow's history. idle advances the paused main looper to run posted
 * and delayed work such as the search box's pause, while waitFor polls for results that come back
 * from background calls.
 */
package com.velmenia.live

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.live.ApiResultDataMapper
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.ItemTypeIds
import app.live.PasswordEncoder
import app.live.SessionManager
import app.live.SharedPrefsUtil
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.business.setting.blocked.BlackedListActivity
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.ui.activity.BindActivity
import com.velmenia.live.ui.activity.SearchActivity
import com.velmenia.live.ui.activity.SettingActivity
import com.velmenia.live.ui.activity.WebActivity
import com.velmenia.live.ui.activity.WebJSActivity
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import java.io.File
import live.ApiParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Q1 settings and policy pages, Q2 blocked users, R1 search. */
@RunWith(RobolectricTestRunner::class)
class SettingsSearchWebTest {
    private val server = TestServer.server
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Set in setUp: me is the signed-in member's id, and token is expected in every web page
     * address.
     */
    private var me = 0
    private var token = ""

    companion object {
        private var count = 0
        /**
         * Last five digits of nanoTime plus the counter keep names unique across runs on the
         * shared server; nanoTime ending 12345 with count 3 gives "123453".
         */
        fun unique() = "${System.nanoTime() % 100000}${++count}"
    }

    @Before
    fun setUp() {
        AppContextProvider.init(app)
        SharedPrefsUtil.instance = null
        AppConfig.InstanceHolder.setInstance(AppConfig())
        // setUp and member() both advance count, so phone numbers never repeat within the class;
        // the first setUp gives 13712301001.
        val phone = "1371230" + (1000 + ++count)
        me = server.addUser(phone, "86", PasswordEncoder.encode("pw1234"), "Me" + unique())
        val bean = apiService().login(ApiParams.getInstance().requestLogin(phone, "pw1234"))
            .map(ApiResultDataMapper<LoginBean>()).blockingFirst()
        SessionManager.saveLogin(bean)
        // A login without a token fails here, before any web check could depend on it.
        token = bean.token!!
    }

    private val opened = mutableListOf<ActivityController<*>>()

    /** Pausing leaves the shared EventBus, so a later test's sticky events stay where they are. */
    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    /**
     * A null intent makes Robolectric supply one that names cls.
     */
    private fun <T : android.app.Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { opened.add(it) }.setup().get()

    /**
     * Adds a member on the server only, without signing in as it, and returns its id.
     */
    private fun member(name: String) = server.addUser("1361230" + (1000 + ++count), "86", "x", name)

    /**
     * Pops started intents until one names cls, discarding the others, and returns null if none
     * does; each call therefore sees only starts since the previous call.
     */
    private fun started(cls: Class<*>): Intent? =
        generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }

    /** Lays the list out on a phone-sized screen and returns its bound rows. */
    private fun rows(list: RecyclerView): List<View> {
        // A 50000-pixel exact height lets the RecyclerView bind every row, not just those a phone
        // screen fits, so childCount equals the item count.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(50000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 50000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Null when no bound row shows name in the TextView with that id.
     */
    private fun rowNamed(list: RecyclerView, id: Int, name: String) =
        rows(list).firstOrNull { it.findViewById<TextView>(id)?.text?.toString() == name }

    /**
     * Advances the main looper's clock by millis and runs the tasks that become due; 0 runs only
     * what is due now.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun settingsRowsOpenTheirScreensAndPolicyPagesCarryTokenAndLanguage() {
        val home = open(IndexActivity::class.java)
        home.findViewById<View>(R.id.tabHomeProfile).performClick()
        idle()
        home.findViewById<View>(R.id.iv_setting).performClick()
        // The settings screen is built from the intent the profile page started.
        val settings = open(SettingActivity::class.java, started(SettingActivity::class.java))
        // The log-out row is laid out with a size and shows its word.
        val logOut = settings.findViewById<ViewGroup>(R.id.cl_log_out)
        // single() requires exactly one TextView child in the row.
        val word = (0 until logOut.childCount).map { logOut.getChildAt(it) }.filterIsInstance<TextView>().single()
        assertTrue(logOut.width > 0 && logOut.height > 0 && word.isShown && word.width > 0)
        assertEquals(settings.getString(R.string.setting_log_out), word.text.toString())

        // Idles first, so work posted by the previous tap has run before the next click.
        fun tap(id: Int) = idle().also { settings.findViewById<View>(id).performClick() }
        tap(R.id.cl_black_list)
        assertTrue(started(BlackedListActivity::class.java) != null)
        tap(R.id.cl_bind_list)
        assertTrue(started(BindActivity::class.java) != null)
        tap(R.id.cl_log_out)
        // Logging out first asks for confirmation in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        tap(R.id.cl_clear_cache)
        // Clearing shows the progress bar; after 1000 ms the finished mark replaces it.
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.progressBar).visibility)
        idle(1000)
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.imageView_clear_finish).visibility)
        assertEquals(View.GONE, settings.findViewById<View>(R.id.progressBar).visibility)

        tap(R.id.cl_privacy_policy)
        val page = started(WebActivity::class.java)!!
        val web = open(WebActivity::class.java, page)
        val view = (web.findViewById<ViewGroup>(R.id.rootView)).getChildAt(0) as WebView
        val language = AppConfig.getInstance().webLanguage2
        // The page loads with the url extra plus the member's token and web language as query
        // parameters.
        assertEquals("${page.getStringExtra("url")}?userToken=$token&language=$language", shadowOf(view).lastLoadedUrl)

        val more = "https://pages.example/privacy-policy/more"
        // A link followed in the page loads in the same WebView rather than leaving the screen.
        shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, more)
        assertEquals(more, shadowOf(view).lastLoadedUrl)
        // The web engine's record of the two pages.
        listOf(shadowOf(view).lastLoadedUrl.replace("more", "home"), more).forEach { shadowOf(view).pushEntryToHistory(it) }
        // With two history entries, the first back press steps back within the page and the screen
        // stays open; the second press closes it.
        web.onBackPressed()
        assertFalse(web.isFinishing)
        assertEquals(1, shadowOf(view).goBackInvocations)
        web.onBackPressed()
        assertTrue(web.isFinishing)
    }

    @Test
    fun blockedMembersAreListedOpenTheProfileAndUnblockToTheEmptyState() {
        val name = "Blocked" + unique()
        val other = member(name)
        // Blocks the other member through the same API call the app makes.
        apiService().blackRoomUser(ApiParams.getInstance().requestBlack("0", other.toString(), "1")).blockingFirst()
        val activity = open(BlackedListActivity::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The list loads from the server asynchronously.
        waitFor("the blocked row") { rowNamed(list, R.id.tv_user_name, name) != null }

        rowNamed(list, R.id.tv_user_name, name)!!.findViewById<View>(R.id.imgv_avatar).performClick()
        waitFor("the profile") { started(UnicoPersonalInfoActivity::class.java)?.getIntExtra("extra_member_id", 0) == other }

        // The more button asks for confirmation; confirming sends cancelBlack and removes the row.
        rowNamed(list, R.id.tv_user_name, name)!!.findViewById<View>(R.id.iv_more).performClick()
        waitFor("the confirm dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_ok).performClick()
        waitFor("the row to go") { rowNamed(list, R.id.tv_user_name, name) == null }
        assertEquals(other.toString(), server.requests("room/cancelBlack").last().param("memberId"))

        // A new screen reloads from the server and, with nothing blocked, shows a single row of
        // the empty type.
        val again = open(BlackedListActivity::class.java)
        val empty = again.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the empty state") { rows(empty).size == 1 && empty.adapter!!.getItemViewType(0) == ItemTypeIds.emptyType }
    }

    @Test
    fun typedKeywordIsDebouncedFindsMembersPagesFollowsAndOpensProfileAndRoom() {
        val tag = "Srch" + unique()
        // Eleven members share the tag, so the matches take two pages and the second request
        // carries pageNo 2.
        val found = (1..11).map { member("$tag$it") }
        // Puts the first member on air, so only its row shows the live badge.
        server.createRoom(found[0], "On air", 0, 0, "en", "")
        val activity = open(SearchActivity::class.java)
        val edit = activity.findViewById<EditText>(R.id.et_search)
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        val before = server.requests("member/indexSearch").size

        // Blank text sends no request and shows the no-match view.
        edit.setText("   ")
        idle(600)
        assertEquals(before, server.requests("member/indexSearch").size)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.no_match_linear).visibility)

        // A prefix typed and replaced within the pause is never sent; only the final lower-case
        // keyword reaches the server.
        edit.setText(tag.substring(0, 4))
        idle(100)
        edit.setText(tag.lowercase())
        idle(600)
        val sent = server.requests("member/indexSearch").drop(before)
        assertEquals(listOf(tag.lowercase()), sent.map { it.param("content") })
        waitFor("both pages") { rows(list).count { it.findViewById<View>(R.id.tv_search_name) != null } == 11 }
        assertEquals("2", server.requests("member/indexSearch").last().param("pageNo"))

        fun first() = rowNamed(list, R.id.tv_search_name, "${tag}1")!! // rows rebind, so each use finds it again
        first().findViewById<View>(R.id.iv_search_follow).performClick()
        // The follow tap is checked on the server's record, not on the button.
        waitFor("the follow") { server.follows(me, found[0]) }
        first().performClick()
        assertEquals(found[0], started(UnicoPersonalInfoActivity::class.java)!!.getIntExtra("extra_member_id", 0))
        assertEquals(View.VISIBLE, first().findViewById<View>(R.id.ll_living).visibility)
        assertEquals(View.GONE, rowNamed(list, R.id.tv_search_name, "${tag}2")!!.findViewById<View>(R.id.ll_living).visibility)
        // Taps inside the room entry's 3 s click guard are dropped; the member taps again.
        waitFor("the room") {
            first().findViewById<View>(R.id.ll_living).performClick()
            Thread.sleep(200)
            started(ULiveAudienceActivity::class.java) != null
        }

        // Searching by room number lists only that room's member.
        edit.setText(server.user(found[1]).roomNo.toString())
        idle(600)
        waitFor("the search by number") { rows(list).mapNotNull { it.findViewById<TextView>(R.id.tv_search_name)?.text?.toString() } == listOf("${tag}2") }
    }

    @Test
    fun theSearchBoxIsShownTakesAWordAndListsItsMember() {
        val name = "Box" + unique()
        member(name)
        val activity = open(SearchActivity::class.java)
        val box = activity.findViewById<EditText>(R.id.et_search)
        // The box is laid out with a size and is visible.
        assertTrue(box.isShown && box.width > 0 && box.height > 0)
        box.setText(name)
        idle(600) // the box's pause before it searches
        waitFor("the member listed") { rowNamed(activity.findViewById(R.id.recyclerView), R.id.tv_search_name, name) != null }
    }

    @Test
    fun webPageBridgeAnswersTokenOpensScreensSharesAndUploadsThePickedImage() {
        uploadAccount()
        // The page is a local HTML file, served on loopback; its address comes without a scheme, as WebJSActivity.start is given it.
        val page = File(app.cacheDir, "event$count.html").apply { writeText("<html><body><script>android.getToken();</script></body></html>") }
        // The server serves the page and returns its address without a scheme.
        val address = server.addPage(page.name, page.readText())
        val web = open(WebJSActivity::class.java, Intent(app, WebJSActivity::class.java)
            .putExtra("url", address).putExtra("title", "Event"))
        val view = web.findViewById<WebView>(R.id.webview)
        val language = AppConfig.getInstance().webLanguage2
        assertEquals("http://$address?userToken=$token&language=$language", shadowOf(view).lastLoadedUrl)
        // Fetching the loaded address returns the page's own HTML.
        assertEquals(page.readText(), java.net.URL(shadowOf(view).lastLoadedUrl).readText())

        // The page's script calls the bridge; Robolectric runs no script, so the test makes its calls.
        val bridge = shadowOf(view).getJavascriptInterface("android")
        // Finds a bridge method by name and argument count; isAccessible lets it be invoked even
        // when the bridge's class is not public.
        fun js(name: String, vararg args: String): Any? = bridge.javaClass.methods
            .first { it.name == name && it.parameterCount == args.size }.also { it.isAccessible = true }.invoke(bridge, *args)
        assertEquals(token, js("getToken"))
        js("toUserHomepage", "77")
        assertEquals(77, started(UnicoPersonalInfoActivity::class.java)!!.getIntExtra("extra_member_id", 0))
        // The bridge reads shareLink from the JSON, reports success to the page's script and opens
        // a chooser.
        js("shareBanner", """{"shareLink":"http://share.example/a"}""")
        idle()
        assertEquals("javascript:shareBannerSuccess()", shadowOf(view).lastEvaluatedJavascript)
        val chooser = generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_CHOOSER }
        // The chooser wraps the send intent in EXTRA_INTENT, whose text is the link.
        assertEquals("http://share.example/a", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        js("toRecharge")
        idle()
        // toRecharge opens the quick-payment dialog.
        assertTrue(web.supportFragmentManager.fragments.any { it is QuickPaymentDialogFragment })

        js("uploadImg")
        idle()
        // uploadImg starts an image picker for a result.
        val pick = generateSequence { shadowOf(web).nextStartedActivityForResult }.first { it.intent.type == "image/*" }
        // A 64-byte file holding the bytes 0 to 63 stands as the picked image.
        val image = File(app.cacheDir, "picked$count.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Delivers the picker's result to the screen, as the picker would.
        shadowOf(web).receiveResult(pick.intent, android.app.Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // Once uploaded, the page's receiveUploadImg gets an address that starts with the server's
        // base URL, then the member's id and a dash.
        waitFor("the uploaded image's address") { shadowOf(view).lastLoadedUrl.startsWith("javascript:receiveUploadImg('${server.baseUrl()}$me-") }
    }
}
