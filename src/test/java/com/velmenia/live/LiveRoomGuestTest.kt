/*
 * Robolectric tests that walk a viewer through a host's video room against the stub `server`:
 * reporting the host from its card, timing a watch mission, sharing the room, reading the viewer,
 * VIP and contributor lists, applying to a private room, and linking mic. Most tests start from
 * watchNewRoom, which creates the room through the API while the host is signed in, then opens the
 * audience page from a fresh IndexActivity and waits for both the server and LiveRoomViewModel to
 * show the join. Both sides share one SessionManager login in this process, so tests that act as
 * host and viewer call saveLogin before each side's step. withText, tapRow, texts and descendants
 * walk view trees, so rows can be found and tapped by the text they show.
 */
package com.velmenia.live

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.live.SessionManager
import app.live.UserRefreshedEvent
import app.live.WatchTaskManager
import com.velmenia.live.business.home.HomeLiveFragment
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.letter.ConversationActivity
import com.velmenia.live.business.letter.custom.PrivateApplyMessage
import com.velmenia.live.business.live.ULiveBroadcasterActivity
import com.velmenia.live.business.live.video.invite.LiveInviteDialogFragment
import com.velmenia.live.business.live.video.mic.LinkMicDialogFragment
import com.velmenia.live.business.live.video.mic.LiveLinkMicFragment
import com.velmenia.live.data.been.live.play.PlayInfo
import com.velmenia.live.data.been.live.play.handleLocalPlayType
import io.agora.rtc.Constants
import io.agora.rtc.InProcessRtcEngine
import io.agora.rtc.RtcEngine
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import com.velmenia.live.business.live.video.invite.LiveInviteFansListFragment
import com.velmenia.live.business.live.video.invite.LiveInviteFriendListFragment
import com.velmenia.live.business.live.video.invite.LiveInviteRankListFragment
import com.velmenia.live.business.live.video.privite.LivePrivateInviteListDialogFragment
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.rank.LiveRank3ListFragment
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberBroadcasterReportDialogFragment
import com.velmenia.live.business.live.video.roominfo.memberlist2.LiveMemberListDialogFragment2
import com.velmenia.live.business.live.video.roominfo.memberlist2.LiveMemberListFragment2
import com.velmenia.live.business.live.video.roominfo.memberlist2.LiveMemberListVipFragment2
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberDetailDialogFragment
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.data.been.account.AccountConfigBean
import com.velmenia.live.data.been.account.ConfigListBean
import com.velmenia.live.db.helper.DBAccountConfigHelper
import com.velmenia.live.stubserver.StubState
import com.velmenia.live.ui.widget.popupview.SharePopupWindow
import live.ApiParams
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import io.rong.imkit.RongIM
import io.rong.imkit.model.UIMessage
import io.rong.imlib.model.Conversation

/** E3, E5, E7, E8, E9, E12: a viewer in a host's video room reports the host, shares, opens the room's lists, links mic, applies to a private room, reports watching. */
@RunWith(RobolectricTestRunner::class)
class LiveRoomGuestTest : RoomScreens() {
    /**
     * Replaces the base class's permission list with camera, audio and both storage permissions.
     */
    override val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Returns the first fragment of type F that all() lists for this activity, or null while none
     * is attached. Each waitFor below calls it again on every check, so a dialog added later is
     * still found.
     */
    private inline fun <reified F : Fragment> FragmentActivity.find(): F? =
        supportFragmentManager.all().filterIsInstance<F>().firstOrNull()

    /** The host's room, live, and a viewer (signed in afterwards) watching it as the Popular list opens it. */
    private fun watchNewRoom(hostName: String, viewerName: String, before: (StubState.Room) -> Unit = {}, tick: () -> Unit = {}): Triple<LoginBean, LoginBean, ULiveAudienceActivity> {
        // Created before the room, so createRoom below is sent for this member and its roomNo.
        val host = member(hostName)
        // blockingFirst makes the room exist on the server before liveRoomOf reads it.
        apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${host.roomNo}", "Room", "", 0, -1))
            .blockingFirst()
        // The stub server's record supplies the roomId and roomNo that the list item and the waits
        // need.
        val room = server.liveRoomOf(host.id)
        // Runs after the room exists but before the viewer is created. The VIP test uses this gap
        // to sign in another member and join the room.
        before(room)
        val viewer = member(viewerName)
        // Opens the room from a new IndexActivity. startedOf then picks up the intent it starts.
        ULiveAudienceActivity.startLiveWithRefer(open(IndexActivity::class.java),
            LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo, host.id, hostName, "", "", "Room"), 1)
        val page = open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
        // tick runs on each check, so a test that replaced the scheduler keeps the app's timers
        // moving during the wait. The viewer counts as in only when the page has its streamer bar
        // and the server lists it among the room's viewers.
        waitFor("in the room") { tick(); page.findViewById<View>(R.id.streamerInfo) != null && server.viewers(room.roomId, false).contains(viewer.id) }
        val rooms = ViewModelProviders.of(page).get(LiveRoomViewModel::class.java)
        // The room view model holds the join answer keyed by roomNo. Tests that act on the room's
        // state wait for it here.
        waitFor("the room's state") { tick(); rooms.roomInfo.value?.get(room.roomNo)?.joinRoomBean != null }
        return Triple(host, viewer, page)
    }

    /**
     * Depth-first search, with children taken in index order. It returns the first TextView whose
     * whole text equals the given text, or null when no view matches.
     */
    private fun withText(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { withText(root.getChildAt(it), text) }
        else -> null
    }

    /** A finger's tap on the list row that shows this text. */
    private fun tapRow(list: RecyclerView, text: String) {
        // Climbs from the matching text up to the ancestor whose parent is the list, which is the
        // row itself. It throws if the text is missing or the climb leaves the view tree without
        // meeting the list.
        val row = generateSequence(withText(list, text)!!) { it.parent as? View }.first { it.parent === list }
        // A DOWN then an UP at the same point make a tap that goes through the list's
        // dispatchTouchEvent, instead of a performClick on the row.
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            // row.left and row.top are relative to the row's parent, the list, so the point lies
            // one pixel inside the row in the list's own coordinates.
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, row.left + 1f, row.top + 1f, 0))
        }
    }

    /**
     * Covers reporting the host from the card that opens on its streamer bar.
     */
    @Test
    fun viewerReportsTheHostFromItsCard() {
        // The single report reason has value 4 and shows as "Rude". That 4 ends the report string
        // expected at the end of the test.
        DBAccountConfigHelper.instance.saveConfig(AccountConfigBean(configList =
            listOf(ConfigListBean("REPORT_TYPE", "4").apply { description = "Rude" })))
        val (host, viewer, page) = watchNewRoom("Ro", "Sy")
        // Tapping the streamer bar opens the host's member card.
        page.findViewById<View>(R.id.streamerInfo).performClick()
        // Waits for the report item to become visible, not just for the fragment to attach,
        // because the click below needs the visible view.
        waitFor("the host's card") { page.find<LiveMemberDetailDialogFragment>()?.view?.findViewById<View>(R.id.menuReport)?.visibility == View.VISIBLE }
        page.find<LiveMemberDetailDialogFragment>()!!.requireView().findViewById<View>(R.id.menuReport).performClick()
        waitFor("the reasons") { page.find<LiveMemberBroadcasterReportDialogFragment>()?.view != null }
        // The reason row is found by its description text, not by position.
        withText(page.find<LiveMemberBroadcasterReportDialogFragment>()!!.requireView(), "Rude")!!.performClick()
        // Expected form viewerId:roomNo:hostId:reason. For example, viewer 7 reporting host 3 of
        // room 1003 gives "7:1003:3:4".
        waitFor("the report") { server.roomReports().contains("${viewer.id}:${host.roomNo}:${host.id}:4") }
        waitFor("the thanks") { ShadowToast.showedToast(app.getString(R.string.report_success_toast)) }
    }

    @Test
    fun viewerWatchingAMinuteReportsTheWatchMission() {
        // From here on, Rx timers scheduled on the computation scheduler advance only when the
        // test calls advanceTimeBy.
        val clock = TestScheduler() // the app's timers run on the computation scheduler
        // Every computation Scheduler requested after this line resolves to the test clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // The finally block restores the default handler even when a wait fails, so later tests
        // get real timers.
        try {
            // Each check during the join moves the clock 50 ms, so timers started while entering
            // the room can fire.
            val (host, _, _) = watchNewRoom("Kit", "Lux") { clock.advanceTimeBy(50, TimeUnit.MILLISECONDS) }
            // A nonzero count of today's watch seconds shows the watch timer has started on the
            // test clock.
            waitFor("the watch timer") { clock.advanceTimeBy(50, TimeUnit.MILLISECONDS); WatchTaskManager.getTodayWatchSeconds() > 0 }
            // A lambda, so each call reads the server's requests again. It keeps only mission
            // reports for this host's room.
            val reports = { server.requests("mission/missionProcessNotify").filter { it.param("roomNo") == "${server.liveRoomOf(host.id).roomNo}" } }
            // Before the minute has passed, no mission report for this room has gone out.
            assertTrue(reports().isEmpty())
            // A single 60-second jump on the test clock.
            clock.advanceTimeBy(60, TimeUnit.SECONDS)
            // After the jump, some report for the room names the DAY_WATCH_LIVE_COUNT mission.
            waitFor("the watch reported") { reports().any { it.param("missionIdentify") == "DAY_WATCH_LIVE_COUNT" } }
        } finally {
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    /**
     * Shares the room twice: once by copying the link, once through the system chooser.
     */
    @Test
    fun viewerCopiesTheRoomLinkAndSharesElsewhere() {
        val (host, viewer, page) = watchNewRoom("Tam", "Uma")
        page.findViewById<View>(R.id.share).performClick()
        // Idling the main looper on each check runs the work the share button posts before the
        // panel appears.
        waitFor("the share panel") { shadowOf(android.os.Looper.getMainLooper()).idle(); sharePanel(page) != null }
        // The copy-link row is tapped by its label, through the panel's recycler view.
        tapRow(sharePanel(page)!!.findViewById(R.id.recycler_view), app.getString(R.string.copy_link))
        waitFor("the copied link") { ShadowToast.showedToast(app.getString(R.string.copy_success)) }
        // The first item of the primary clip holds the copied link.
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        // "%3D" is the URL encoding of "=". A link carrying roomNo=1003 therefore contains
        // roomNo%3D1003.
        assertTrue(clip.contains("roomNo%3D${host.roomNo}"))
        // The server counts exactly one share for the viewer after the copy.
        waitFor("the share reported") { server.shares(viewer.id) == 1 }

        Thread.sleep(450) // the share button's own guard
        // The second tap reopens the panel. sharePanel skips panels no longer attached to the
        // window.
        page.findViewById<View>(R.id.share).performClick()
        waitFor("the share panel again") { sharePanel(page) != null }
        // The "other" row hands the link to the system chooser.
        tapRow(sharePanel(page)!!.findViewById(R.id.recycler_view), app.getString(R.string.other))
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it.
        waitFor("the chooser") { shadowOf(app).peekNextStartedActivity()?.action == Intent.ACTION_CHOOSER }
        // The chooser intent wraps the actual share intent in EXTRA_INTENT.
        val sent = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text ends with ": " followed by the copied link, so both share paths carry
        // the same link.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(": $clip"))
    }

    /** What a list shows, laid out as on a tall screen. */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> {
            // A RecyclerView is measured and laid out at 1000×5000 before its children are read,
            // so rows are bound for the texts it shows. Other groups are read as they stand.
            if (view is RecyclerView) view.apply { measure(exactly(1000), exactly(5000)); layout(0, 0, 1000, 5000) }
            (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        }
        else -> emptyList()
    }

    /**
     * A MeasureSpec that forces exactly px pixels.
     */
    private fun exactly(px: Int) = View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY)

    /**
     * Covers the viewer list, VIP list and contributor podium, filled from two members.
     */
    @Test
    fun viewerOpensTheViewersTheVipsAndTheContributors() {
        // Xan is in the room before Wes opens it, so that no request of Wes's page goes out while Xan is signed in.
        val vip = member("Xan")
        // The first member gets VIP level 2 on the server before the room exists.
        server.setVipLevel(vip.id, 2)
        // The VIP signs in and joins through initRoom inside before, that is, after the room
        // exists and before the viewer is created.
        val (host, viewer, page) = watchNewRoom("Vic", "Wes", before = { room ->
            SessionManager.saveLogin(vip)
            apiService().initRoom(ApiParams.getInstance().requestInvite("${room.roomId}", "${room.roomNo}", 0)).blockingFirst()
        })
        server.addGift(vip.id, host.id, 50)
        server.addGift(viewer.id, host.id, 20)

        // menuMember opens the member list dialog with its viewer and VIP pages.
        page.findViewById<View>(R.id.menuMember).performClick()
        // Both members appear among the viewers.
        waitFor("the viewers") { texts(page.find<LiveMemberListFragment2>()?.view).containsAll(listOf("Wes", "Xan")) }
        // Only the VIP appears on the VIP page.
        waitFor("the VIPs") { page.find<LiveMemberListVipFragment2>()?.view?.let { texts(it) }?.let { "Xan" in it && "Wes" !in it } == true }
        // Dismissed so the coins button opens the contributors on a clear page.
        page.find<LiveMemberListDialogFragment2>()!!.dismiss()

        page.findViewById<View>(R.id.coins).performClick()
        fun slot(list: View?, id: Int) = list?.findViewById<TextView>(id)?.text?.toString()
        // The podium shows the first giver in its first slot, the second in its second.
        waitFor("the contributors") {
            // texts(it) runs only to lay out the list and its result is dropped. Then, with 50
            // over 20, the VIP fills slot one and the viewer slot two.
            page.find<LiveRank3ListFragment>()?.view.let { texts(it); slot(it, R.id.nickname1) == "Xan" && slot(it, R.id.nickname2) == "Wes" }
        }
    }

    /**
     * Pre-order list of a view and all its descendants, the view itself first.
     */
    private fun View.descendants(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).descendants() } else emptyList()

    /** The member signed in and on the IM, as the home screen leaves it. */
    private fun signIn(login: LoginBean) {
        // Saves the login first, so the IM session below belongs to the signed-in member.
        SessionManager.saveLogin(login)
        // Connects the IM with the member's own token and passes no callback.
        RongIM.connect(login.rongCloudToken, null)
    }

    /**
     * Covers a paid application to a private room, its approval by the host, the host's invite
     * lists, and the viewer's entry.
     */
    @Test
    fun viewerPaysToApplyToAPrivateRoomAndTheHostLetsItIn() {
        // As the signed account config would set it.
        DBAccountConfigHelper.instance.saveConfig(AccountConfigBean(configList = listOf(ConfigListBean("COVERT_ROOM_ENABLE", "1"))))
        val viewer = member("Yul")
        server.setDiamonds(viewer.id, 100)
        // Created last, so the home screen and go-live steps below run as this member.
        val hostLogin = member("Zed")
        val index = open(IndexActivity::class.java)
        // The Live tab's video button starts the broadcaster screen.
        index.supportFragmentManager.all().filterIsInstance<HomeLiveFragment>().first().requireView()
            .findViewById<View>(R.id.menuLiveVideo).performClick()
        val host = open(ULiveBroadcasterActivity::class.java, startedOf(ULiveBroadcasterActivity::class.java))
        // The locked toggle is visible once the prepare screen is up.
        waitFor("prepare screen") { host.findViewById<View>(R.id.locked)?.visibility == View.VISIBLE }
        // The room is locked before start, which is what the wait below calls the private room.
        host.findViewById<View>(R.id.locked).performClick()
        host.findViewById<View>(R.id.start).performClick()
        waitFor("the private room") { server.liveRoomOf(hostLogin.id) != null }
        val room = server.liveRoomOf(hostLogin.id)
        // The applications button on the host's page shows once the private room is live.
        waitFor("the applications button") { host.findViewById<View>(R.id.menuMemberRemind)?.visibility == View.VISIBLE }

        // Yul, in the chat with Zed, opens the room and is turned away: the room's invitation to apply arrives in the chat.
        signIn(viewer)
        // Opens the private chat with the host. The chat activity is among the intents this
        // starts.
        RongIM.getInstance().startConversation(index, Conversation.ConversationType.PRIVATE, "${hostLogin.id}", "Zed", null)
        // Takes started intents in order until one with ACTION_VIEW, dropping the rest. It throws
        // if none is queued.
        val chat = open(ConversationActivity::class.java, generateSequence { shadowOf(app).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW })
        // The first ListView in the chat window holds its messages.
        val messages = chat.window.decorView.descendants().filterIsInstance<ListView>().first()
        ULiveAudienceActivity.startLiveWithRefer(index, LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo,
            hostLogin.id, "Zed", "", "", room.title), 1)
        open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
        // Turned away from the private room, the viewer receives exactly one chat message: the
        // room's invitation to apply.
        waitFor("turned away with an invitation") { messages.adapter.count == 1 }
        // The single message is a PrivateApplyMessage.
        assertTrue((messages.adapter.getItem(0) as UIMessage).content is PrivateApplyMessage)
        // The adapter builds the message's row directly and its apply button is clicked there,
        // without finding the row among the list's children.
        messages.adapter.getView(0, null, messages).findViewById<View>(R.id.btn_apply).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).let {
            // The amount typed into the dialog's first EditText is the 30 diamonds deducted below.
            it.window!!.decorView.descendants().filterIsInstance<EditText>().first().setText("30")
            it.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // 100 diamonds less the 30 paid gives 70.
        waitFor("paid to apply") { server.diamonds(viewer.id) == 70L }

        // Zed sees Yul's application on the room's page and agrees.
        SessionManager.saveLogin(hostLogin)
        // As the host, the applications button opens LivePrivateInviteListDialogFragment.
        host.findViewById<View>(R.id.menuMemberRemind).performClick()
        waitFor("Yul's application") { "Yul" in texts(host.find<LivePrivateInviteListDialogFragment>()?.view) }
        // Climbs from the applicant's name to the first ancestor that holds an agree button, so
        // the button belongs to that applicant's row.
        withText(host.find<LivePrivateInviteListDialogFragment>()!!.requireView(), "Yul")!!.let { name ->
            generateSequence(name) { it.parent as? View }.first { it.findViewById<View>(R.id.txt_live_private_invate_agree) != null }
        }.findViewById<View>(R.id.txt_live_private_invate_agree).performClick()
        // An agreed application leaves the list.
        waitFor("the application agreed") { "Yul" !in texts(host.find<LivePrivateInviteListDialogFragment>()?.view) }

        // E3's invite lists, which the member list offers the host of a private room: rank, friends, fans.
        server.follow(viewer.id, hostLogin.id)
        server.follow(hostLogin.id, viewer.id)
        server.addGift(viewer.id, hostLogin.id, 40)
        // The applications dialog is dismissed before the member list is opened.
        host.find<LivePrivateInviteListDialogFragment>()!!.dismiss()
        host.findViewById<View>(R.id.menuMember).performClick()
        // The member list shows the invite button only when it is visible, which for a private
        // room's host this test expects.
        waitFor("the invite button") { host.find<LiveMemberListDialogFragment2>()?.view?.findViewById<View>(R.id.privateInvite)?.visibility == View.VISIBLE }
        host.find<LiveMemberListDialogFragment2>()!!.requireView().findViewById<View>(R.id.privateInvite).performClick()
        waitFor("the invite dialog") { host.find<LiveInviteDialogFragment>()?.view != null }
        // The invite dialog's pager holds one tab per list.
        val pages = host.find<LiveInviteDialogFragment>()!!.requireView().findViewById<ViewPager>(R.id.viewPager)
        // Tab index i is paired with the fragment class expected on that tab: 0 rank, 1 friends, 2
        // fans.
        listOf(LiveInviteRankListFragment::class.java, LiveInviteFriendListFragment::class.java,
            LiveInviteFansListFragment::class.java).forEachIndexed { tab, page ->
            pages.currentItem = tab
            // page::isInstance selects the tab's fragment from all() by class. The wait passes
            // once the viewer's name is among its texts.
            waitFor("Yul on ${page.simpleName}") { "Yul" in texts(host.supportFragmentManager.all().firstOrNull(page::isInstance)?.view) }
        }

        // Yul is let in.
        SessionManager.saveLogin(viewer)
        // Reopening the room after the approval now puts the viewer among its viewers.
        ULiveAudienceActivity.startLiveWithRefer(index, LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo,
            hostLogin.id, "Zed", "", "", room.title), 1)
        open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
        waitFor("Yul in the room") { server.viewers(room.roomId, false).contains(viewer.id) }
    }

    /**
     * Covers applying for link mic, the host's approval, and hanging up.
     */
    @Test
    fun viewerLinksMicWithTheHostThenHangsUp() {
        // The host member is created first, so the home screen's start-up runs for it.
        val hostLogin = member("Abe")
        // The home screen's start-up answer saves Abe as the signed-in user: it is in before Bly signs in.
        val startUp = Posted(UserRefreshedEvent::class.java) { (it as UserRefreshedEvent).user.id == hostLogin.id }
        val index = open(IndexActivity::class.java)
        // Waits for at least one start-up event for the host before going live.
        waitFor("Abe's start-up") { startUp.count.get() > 0 }
        // Stops counting so later events are not recorded.
        startUp.stop()
        index.supportFragmentManager.all().filterIsInstance<HomeLiveFragment>().first().requireView()
            .findViewById<View>(R.id.menuLiveVideo).performClick()
        val host = open(ULiveBroadcasterActivity::class.java, startedOf(ULiveBroadcasterActivity::class.java))
        // The prepare screen is ready once it has its start button.
        waitFor("prepare screen") { host.findViewById<View>(R.id.start) != null }
        host.findViewById<View>(R.id.start).performClick()
        waitFor("the room") { server.liveRoomOf(hostLogin.id) != null }
        val room = server.liveRoomOf(hostLogin.id)
        // The host's mic button appears on its live page.
        waitFor("the host's mic button") { host.findViewById<View>(R.id.imgv_mic) != null }
        // The viewer is created after the host is live, so the room is opened as the viewer.
        val viewer = member("Bly")
        ULiveAudienceActivity.startLiveWithRefer(index, LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo,
            hostLogin.id, "Abe", "", "", room.title), 1)
        val page = open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
        // The viewer is in once the server lists it and the page has its link-mic fragment.
        waitFor("in the room") { server.viewers(room.roomId, false).contains(viewer.id) && page.find<LiveLinkMicFragment>()?.view != null }

        // Bly applies from the room's link-mic entry and confirms the fee.
        handleLocalPlayType(page, room.roomNo, room.roomId, hostLogin.id, 2, PlayInfo.TYPE_LINK_MIC)
        waitFor("the link-mic dialog") { page.find<LinkMicDialogFragment>()?.view != null }
        // The dialog's menu sends the application, which first shows the fee prompt.
        page.find<LinkMicDialogFragment>()!!.requireView().findViewById<View>(R.id.menu).performClick()
        // Waits for the prompt to be showing before taking it as the latest dialog.
        waitFor("the fee prompt") { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Confirming the fee sends the connectRoom/apply request.
        waitFor("applied") { server.requests("connectRoom/apply").isNotEmpty() }

        // Abe sees the application and takes Bly on the mic: Bly broadcasts, both pages show the link.
        SessionManager.saveLogin(hostLogin)
        // As the host, the mic button opens the dialog that lists applications.
        host.findViewById<View>(R.id.imgv_mic).performClick()
        waitFor("Bly's application") { "Bly" in texts(host.find<LinkMicDialogFragment>()?.view) }
        // Climbs from the applicant's name to the row that is a direct child of the list, then
        // taps that row's accept button.
        host.find<LinkMicDialogFragment>()!!.requireView().findViewById<RecyclerView>(R.id.recyclerView).let { list ->
            generateSequence(withText(list, "Bly")!!) { it.parent as? View }.first { it.parent === list }
        }.findViewById<View>(R.id.accept).performClick()
        // Both pages share this process's one signed-in member: once Abe's approval has reached the
        // server, the room's message that Bly is on the mic is handled as Bly.
        while (server.requests("connectRoom/open").isEmpty()) Thread.sleep(20)
        // With the open request at the server, the viewer's login is in place before the room's
        // message about the link is handled.
        SessionManager.saveLogin(viewer)
        // Three checks together: the engine broadcasts for the viewer, the host's dialog has
        // closed, and the viewer's own link slot is visible.
        waitFor("Bly on the mic in its own slot (once the link list is in), Abe's dialog closed on the approval") {
            engine().clientRole == Constants.CLIENT_ROLE_BROADCASTER && host.find<LinkMicDialogFragment>() == null &&
                page.find<LiveLinkMicFragment>()!!.requireView().findViewById<View>(R.id.selfLink).visibility == View.VISIBLE
        }
        // The host's login is needed to open its mic dialog again.
        SessionManager.saveLogin(hostLogin)
        Thread.sleep(450) // the mic button's own guard
        // Reopened, the dialog now lists the linked guest.
        host.findViewById<View>(R.id.imgv_mic).performClick()
        waitFor("Abe's guest slot shows Bly") {
            // The host's first guest slot shows the viewer's nickname.
            host.find<LinkMicDialogFragment>()?.view?.findViewById<TextView>(R.id.guest1Nickname)?.text == "Bly"
        }
        // Dismissed before the viewer hangs up from its own page.
        host.find<LinkMicDialogFragment>()!!.dismiss()

        // Bly hangs up: the link ends and Bly is back in the audience.
        SessionManager.saveLogin(viewer)
        // The hang-up button lives inside the viewer's own link slot.
        page.find<LiveLinkMicFragment>()!!.requireView().findViewById<View>(R.id.selfLink)
            .findViewById<View>(R.id.menuHangup).performClick()
        // Hanging up sends connectRoom/close.
        waitFor("the link closed") { server.requests("connectRoom/close").isNotEmpty() }
        // The engine role drops back to audience when the link ends.
        waitFor("Bly back in the audience") { engine().clientRole == Constants.CLIENT_ROLE_AUDIENCE }
    }

    /**
     * The engine RtcEngine.create returns, cast to InProcessRtcEngine so tests can read its
     * clientRole.
     */
    private fun engine() = RtcEngine.create(null, null, null) as InProcessRtcEngine

    /**
     * Looks only at the decor view's direct children. It returns the first SharePopupWindow still
     * attached to the window, or null while none is.
     */
    private fun sharePanel(page: Activity): SharePopupWindow? =
        (page.window.decorView as ViewGroup).let { d -> (0 until d.childCount).map { d.getChildAt(it) } }
            .filterIsInstance<SharePopupWindow>().firstOrNull { it.isAttachedToWindow }
}
