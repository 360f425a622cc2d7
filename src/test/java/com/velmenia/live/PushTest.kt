/*
 * Robolectric tests that drive the app's push handling against the shared TestServer: a data
 * message given to whichever service the manifest routes MESSAGING_EVENT to, a new token's upload
 * that is gated by a per-day stamp in shared preferences, a notification tap's extras arriving at
 * IndexActivity, and the autolog module's messaging service, binder and provider loaded by class
 * name. Before each test, setUp resets the app's singletons and signs in a fresh member through
 * the real login call, so later requests carry its session. Every home screen opened is kept in
 * opened and torn down afterwards.
 */
package com.velmenia.live

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.live.ApiResultDataMapper
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.DateConverter
import app.live.IRemoteService
import app.live.MsgStrings
import app.live.PasswordEncoder
import app.live.SessionManager
import app.live.SharedPrefsUtil
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.push.AwardNotificationView
import com.velmenia.live.push.LiveNotificationView
import live.ApiParams
import org.greenrobot.eventbus.EventBus
import org.junit.After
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
import org.robolectric.android.controller.ActivityController
import java.util.Date

/** U1, U3, U4, U5: push messages and token, a notification's tap, the auto-log module's components. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * The server outlives each test, so request counts are compared before and after rather than
     * taken as totals.
     */
    private val server = TestServer.server
    private val app get() = RuntimeEnvironment.getApplication()
    private val opened = mutableListOf<ActivityController<IndexActivity>>()
    private var userId = 0

    companion object {
        /**
         * Makes each test's phone number distinct on the shared server: the first test gets
         * "1395550" + 1001, that is 13955501001.
         */
        private var count = 0
    }

    @Before
    fun setUp() {
        AppContextProvider.init(app)
        // Sticky events left by an earlier test could otherwise reach the new screens when they
        // register.
        EventBus.getDefault().removeAllStickyEvents()
        // Dropping the cached prefs helper and installing a new AppConfig makes the app build both
        // again for this test.
        SharedPrefsUtil.instance = null
        AppConfig.InstanceHolder.setInstance(AppConfig())
        val phone = "1395550" + (1000 + ++count)
        userId = server.addUser(phone, "86", PasswordEncoder.encode("pw1234"), "Pushed")
        // blockingFirst waits for the login response, and the mapper unwraps it into a LoginBean;
        // saveLogin stores the session that later API calls use.
        SessionManager.saveLogin(apiService().login(ApiParams.getInstance().requestLogin(phone, "pw1234"))
            .map(ApiResultDataMapper<LoginBean>()).blockingFirst())
    }

    /**
     * Each screen is taken through pause, stop and destroy in that order, so its teardown
     * callbacks run before the next test.
     */
    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    /**
     * setup() takes the activity through create, start and resume; the controller is recorded
     * first, so the screen is closed even if a later assertion fails.
     */
    private fun open(intent: Intent = Intent(app, IndexActivity::class.java)) =
        Robolectric.buildActivity(IndexActivity::class.java, intent).also { opened.add(it) }.setup().get()

    /**
     * Depth-first search: true if this view or any descendant is an instance of cls.
     */
    private fun View.has(cls: Class<*>): Boolean =
        cls.isInstance(this) || this is ViewGroup && (0 until childCount).any { getChildAt(it).has(cls) }

    /** The service that MESSAGING_EVENT reaches (the highest priority wins), as the OS picks it. */
    private fun messagingService(): FirebaseMessagingService {
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.packageName)
        // The resolved name is loaded by reflection, so the test follows whichever class the
        // manifest declares.
        val name = app.packageManager.resolveService(event, 0)!!.serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildService(Class.forName(name) as Class<Service>).create().get() as FirebaseMessagingService
    }

    /**
     * Wraps string pairs in the Bundle form RemoteMessage is built from; the gcm.notification.body
     * key is the one RemoteMessage reads as the notification body.
     */
    private fun push(vararg data: Pair<String, String>) =
        RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } })

    @Test
    fun dataPushShowsTheLiveBannerAndTheTokenIsUploadedOnceADay() {
        val home = open()
        val shown = mutableListOf<View>() // the banner slides in, stays a few seconds, then leaves
        (home.window.decorView as ViewGroup).setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View) { shown.add(child) }
            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
        messagingService().onMessageReceived(push("type" to "enterRoom", "roomId" to "5", "roomNo" to "1005",
            "roomOwnerId" to "42", "roomOwnerNickName" to "Host", "gcm.notification.body" to "Host is live"))
        // The banner is added asynchronously, so the test polls for it.
        waitFor("live banner") { shown.any { it is LiveNotificationView } }
        assertEquals("Host is live", shown.first { it is LiveNotificationView }.findViewById<TextView>(R.id.content).text.toString())

        val prefs = app.getSharedPreferences("firebase", Context.MODE_PRIVATE)
        prefs.edit().clear().commit() // no upload yet today (the home screen's own one is still on its way)
        val service = messagingService()
        // With the stamp cleared, a new token is uploaded and "frequency" is set to today's date
        // in yyyy/MM/dd form.
        service.onNewToken("token-1")
        waitFor("token uploaded and the day marked", 15) {
            server.requests("api-push/push/updatePushToken").any { it.param("fireBaseToken") == "token-1" } &&
                prefs.getString("frequency", "") == DateConverter.format(Date().time, "yyyy/MM/dd")
        }
        // Baseline taken after the first upload of the day.
        val uploads = server.requests("api-push/push/updatePushToken").size
        service.onNewToken("token-2")
        // Gives a background upload time to reach the server; the count must not change, because
        // the stamp already holds today.
        Thread.sleep(1000)
        assertEquals(uploads, server.requests("api-push/push/updatePushToken").size)
    }

    @Test
    fun notificationTapOpensTheRoomOrShowsTheAward() {
        // The extras are strings, as a notification's data arrives; the room screen receives them
        // parsed into numbers.
        val tap = Intent(app, IndexActivity::class.java).putExtra("type", "enterRoom").putExtra("roomId", "6")
            .putExtra("roomNo", "1006").putExtra("roomOwnerId", "43")
        open(tap)
        // nextStartedActivity pops the queue until null; other starts are consumed and skipped,
        // and first throws if the room screen was never started.
        val room = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == ULiveAudienceActivity::class.java.name }
            .getParcelableExtra<LiveListPageBean.LiveItemPageBean>("liveInfo")!!
        assertEquals(listOf(6, 1006, 43), listOf(room.roomId, room.roomNo, room.roomOwnerId))

        val award = Intent(app, IndexActivity::class.java).putExtra("type", "taskBoxGiftMember").putExtra("level", "2")
            .putExtra("roomTitle", "Box").putExtra("giftList", "[]")
        // newIntent hands the award extras to the running home screen instead of building a second
        // one; single() requires that only one was opened.
        opened.single().newIntent(award)
        val home = opened.single().get()
        waitFor("award banner") { home.window.decorView.has(AwardNotificationView::class.java) }
    }

    @Test
    fun autologMessagingServicePostsItsNotification() {
        val service = Robolectric.buildService(Class.forName("mobi.fenvoza.cm.MnMsgService") as Class<Service>)
            .create().get() as FirebaseMessagingService
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // A title without a message posts nothing.
        service.onMessageReceived(push(MsgStrings.titleKey() to "Title only"))
        assertEquals(0, notifications.size())

        service.onMessageReceived(push(MsgStrings.titleKey() to "Hello", MsgStrings.messageKey() to "World"))
        val posted = notifications.allNotifications.single()
        // "android.title" is the key of Notification.EXTRA_TITLE.
        assertEquals("Hello", posted.extras.getString("android.title"))
        // no screen named in the message: the tap opens the main activity the app configured
        assertEquals(IndexActivity::class.java.name,
            shadowOf(posted.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun autologBinderTransmitsOnceAndTheProviderGivesNoCursor() {
        val intent = Intent().setClassName(app.packageName, "mobi.fenvoza.rs.RsService")
        // The service is exported, so other apps may bind it.
        assertTrue(app.packageManager.resolveService(intent, 0)!!.serviceInfo.exported)
        val service = Robolectric.buildService(Class.forName("mobi.fenvoza.rs.RsService") as Class<Service>, intent).create().get()
        // asInterface wraps the binder returned by onBind.
        val remote = IRemoteService.Stub.asInterface(service.onBind(intent))
        // Only the first transmit returns true; a second call, even with a different payload,
        // returns false.
        assertTrue(remote.transmit("first"))
        assertFalse(remote.transmit("again"))

        // The provider is found by its authority, the package name plus ".pull".
        val authority = app.packageManager.resolveContentProvider("${app.packageName}.pull", 0)!!
        assertEquals("mobi.fenvoza.autolog.pull.PullProvider", authority.name)
        // Any path under the authority returns no cursor.
        assertNull(app.contentResolver.query(Uri.parse("content://${app.packageName}.pull/x"), null, null, null, null))
    }
}
