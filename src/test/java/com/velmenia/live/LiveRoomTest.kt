/*
 * Robolectric tests of a host going live and of viewers in its room against the stub `server`: the
 * channel and role on the RTC engine, back and close on the broadcaster, chat and barrages,
 * muting, kicking and admin rights, follows, entrance effects, red bags, swiping between rooms, a
 * super admin's ban, and the host stepping away. goLive drives the home screen's Live button into
 * ULiveBroadcasterActivity. newLive also waits until the room view model has the host's join.
 * watch opens ULiveAudienceActivity as the list does. deviceIn joins the room's RTM channel as an
 * extra device that records messages and can replay them, so entrance effects can be delivered
 * again. The process has one signed-in login, so every host-side or viewer-side step is preceded
 * by SessionManager.saveLogin for that side.
 */
package com.velmenia.live

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.live.ApiResultDataMapper
import app.live.SessionManager
import app.live.UserRefreshedEvent
import com.velmenia.live.business.home.HomeLiveFragment
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.live.ULiveBroadcasterActivity
import com.velmenia.live.business.live.base.VideoLiveBroadcasterFragment
import com.velmenia.live.business.live.video.im.LiveChatFragment
import com.velmenia.live.business.live.video.im.LiveInputFragment2
import com.velmenia.live.business.live.video.panel.LivePanelViewModel
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberDetailDialogFragment
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberDetailViewModel
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberOperationDialogFragment
import com.velmenia.live.business.live.video.roominfo.memberlist2.LiveMemberListFragment2
import com.velmenia.live.data.been.UserListBean
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.video.roominfo.StreamerState
import com.velmenia.live.business.live.video.simplerender.LiveSimpleFragment
import androidx.lifecycle.ViewModelProviders
import com.velmenia.live.business.live.animations.overlay.LiveAnimOverlayFragment
import com.velmenia.live.business.live.video.animations.LiveAnimationViewModel
import java.time.Duration
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.account.AccountConfigBean
import com.velmenia.live.data.been.account.ConfigListBean
import com.velmenia.live.db.helper.DBAccountConfigHelper
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.stubserver.StubState
import io.agora.rtc.Constants
import io.agora.rtc.InProcessRtcEngine
import io.agora.rtc.RtcEngine
import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember
import io.agora.rtm.RtmClient
import io.agora.rtm.RtmMessage
import live.ApiParams
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** F1-F3, E1-E4, E6, E10: a host goes live; a viewer watches, follows, chats, is moderated, grabs a red bag; the host steps away and ends the live, or a super admin bans it. */
@RunWith(RobolectricTestRunner::class)
class LiveRoomTest : RoomScreens() {
    /**
     * The engine RtcEngine.create returns, cast to InProcessRtcEngine so tests can read its
     * channelName and clientRole.
     */
    private fun engine() = RtcEngine.create(null, null, null) as InProcessRtcEngine

    /**
     * Returns the first fragment of type F that all() lists for this manager, or null while none
     * is attached.
     */
    private inline fun <reified F : Fragment> FragmentManager.find(): F? = all().filterIsInstance<F>().firstOrNull()

    /** The signed-in member goes live from the Live tab's button with this title. */
    private fun goLive(title: String): ULiveBroadcasterActivity {
        // Opens a new IndexActivity. Its HomeLiveFragment holds the video-live button.
        val index = open(IndexActivity::class.java)
        index.supportFragmentManager.find<HomeLiveFragment>()!!.requireView()
            .findViewById<View>(R.id.menuLiveVideo).performClick()
        // Opens the broadcaster from the intent the button started.
        val host = open(ULiveBroadcasterActivity::class.java, startedOf(ULiveBroadcasterActivity::class.java))
        // The prepare screen is ready once the start button exists.
        waitFor("prepare screen") { host.findViewById<View>(R.id.start) != null }
        // The title is set before start, so createRoom carries it. The first test checks this in
        // room.title.
        host.findViewById<EditText>(R.id.liveTitle).setText(title)
        host.findViewById<View>(R.id.start).performClick()
        return host
    }

    /** A new member goes live with this title: its login, its page (joined as host, before another member signs in) and its room. */
    private fun newLive(name: String, title: String): Triple<LoginBean, ULiveBroadcasterActivity, StubState.Room> {
        // Signs up the member whose login goes live next.
        val login = member(name)
        val host = goLive(title)
        waitFor("joined as host") {
            // The room view model's entry for this roomNo reports identity 4, which this wait's
            // label calls joined as host.
            ViewModelProviders.of(host).get(LiveRoomViewModel::class.java).roomInfo.value?.get(login.roomNo)?.liveItem?.identity == 4
        }
        // Returns the login, the broadcaster page and the server's record of the new room.
        return Triple(login, host, server.liveRoomOf(login.id))
    }

    /** The member opens the host's room as the Popular list does. */
    private fun watch(from: FragmentActivity, room: LiveListPageBean.LiveItemPageBean): ULiveAudienceActivity {
        // The trailing 1 is the refer argument, the same one used everywhere in these tests.
        ULiveAudienceActivity.startLiveWithRefer(from, room, 1)
        // The page is opened from the intent startWithRefer started.
        return open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
    }

    /** Another device in the room's channel: it hears what the members send there into [heard], and passes it on. */
    private fun deviceIn(roomNo: Int, heard: MutableList<RtmMessage>) =
        RtmClient.createInstance(null, "", null).apply { login(null, "device", null) }.createChannel("$roomNo", object : RtmChannelListener {
            // The listener interface requires these callbacks. Only received messages matter to
            // the tests.
            override fun onAttributesUpdated(attributes: List<RtmChannelAttribute>) {}
            override fun onMemberCountUpdated(memberCount: Int) {}
            override fun onMemberJoined(member: RtmChannelMember) {}
            override fun onMemberLeft(member: RtmChannelMember) {}
            // Adds every message the device receives to heard, in arrival order.
            override fun onMessageReceived(message: RtmMessage, fromMember: RtmChannelMember) { heard.add(message) }
        }).apply { join(null) }

    /**
     * Reads the chat as the texts of its lines.
     */
    private fun chatLines(activity: FragmentActivity): List<String> {
        // Expects the chat fragment's root to be a LinearLayout whose first child holds, as its
        // own first child, the LinearLayout of lines. Any other layout fails the casts.
        val list = (activity.supportFragmentManager.find<LiveChatFragment>()!!.requireView() as LinearLayout)
            .getChildAt(0).let { (it as android.view.ViewGroup).getChildAt(0) as LinearLayout }
        // Each line is one TextView. Its text reads as name: message, for example "Di: hi".
        return (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

    /**
     * Covers going live, the broadcaster's role and channel, back asking before ending, and the
     * heartbeat.
     */
    @Test
    fun hostGoesLiveAsBroadcasterAndBackAsksBeforeEnding() {
        // The member created here is the one that goes live below.
        val me = member("Ann")
        // As the signed account config would set it.
        DBAccountConfigHelper.instance.saveConfig(AccountConfigBean(configList = listOf(
            ConfigListBean("HEARTBEAT_INTERVAL", "200"))))
        // Going live runs after the config is saved, so the heartbeat interval of 200 is already
        // in place.
        val host = goLive("Evening songs")
        waitFor("room created") { server.liveRoomOf(me.id) != null }
        val room = server.liveRoomOf(me.id)
        // The server keeps the title typed on the prepare screen.
        assertEquals("Evening songs", room.title)
        assertEquals(me.roomNo, room.roomNo)
        // The broadcaster's channel name is the roomNo as a string, for example 1003 gives "1003".
        waitFor("broadcaster in the channel") { engine().channelName == room.roomNo.toString() }
        assertEquals(Constants.CLIENT_ROLE_BROADCASTER, engine().clientRole)
        // The broadcaster fragment is told the room was created before it starts.
        assertTrue(host.supportFragmentManager.find<VideoLiveBroadcasterFragment>()!!.requireArguments()
            .getBoolean("has_pre_created"))
        // The host's goInit request names this room's id.
        waitFor("joined as host") { server.requests("room/goInit").any { it.param("roomId") == room.roomId.toString() } }

        // Back on a live room shows the confirm dialog and leaves the activity running.
        host.onBackPressed()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(!host.isFinishing)
        // The heartbeat keeps reaching the server while the confirm dialog is open.
        waitFor("the host's heartbeat", 5) { server.requests("room/updateHeartTime").isNotEmpty() }
    }

    /**
     * Covers closing the prepare screen before starting: the page finishes and no room is created.
     */
    @Test
    fun backBeforeGoingLiveLeaves() {
        val me = member("Bo")
        val index = open(IndexActivity::class.java)
        index.supportFragmentManager.find<HomeLiveFragment>()!!.requireView()
            .findViewById<View>(R.id.menuLiveVideo).performClick()
        val host = open(ULiveBroadcasterActivity::class.java, startedOf(ULiveBroadcasterActivity::class.java))
        // Close is tapped before start, so no create request precedes the finish.
        host.findViewById<View>(R.id.close).performClick()
        assertTrue(host.isFinishing)
        // No room exists for the member after closing.
        assertEquals(null, server.liveRoomOf(me.id))
    }

    /**
     * Covers watching, chatting, a barrage without diamonds, muting and the end screen, then two
     * room updates in a row.
     */
    @Test
    fun viewerWatchesChatsIsMutedAndSeesTheEnd() {
        // The host gets 40 gold at creation. Both pages are later expected to show "40" coins.
        val hostLogin = member("Cy") { server.setGold(it, 40) }
        val host = goLive("Cooking")
        waitFor("room created") { server.liveRoomOf(hostLogin.id) != null }
        // The room detail is fetched and mapped into the list item that the viewer opens.
        val created = apiService().getRoomDetail(ApiParams.getInstance().requestRoomByNo(hostLogin.roomNo.toString()))
            .map(ApiResultDataMapper<LiveListPageBean.LiveItemPageBean>()).blockingFirst()

        val viewerLogin = member("Di")
        val index = open(IndexActivity::class.java)
        // The viewer opens the room from its own home screen.
        val page = watch(index, created)
        // The server lists the viewer in the room.
        waitFor("B joined") { server.viewers(created.roomId, false).contains(viewerLogin.id) }
        // The viewer's page shows the host's name.
        waitFor("B's page shows the host") { page.findViewById<TextView>(R.id.roomName)?.text?.toString() == "Cy" }
        // Both pages show the host's coins as "40".
        waitFor("both pages show the host's coins") { listOf(page, host).all { it.findViewById<TextView>(R.id.coins)?.text?.toString() == "40" } }
        // The viewer's engine sits in the room's channel with the audience role.
        assertEquals(created.roomNo.toString(), engine().channelName)
        assertEquals(Constants.CLIENT_ROLE_AUDIENCE, engine().clientRole)

        // B says hi: both chat lists show it.
        waitFor("chat button") { page.findViewById<View>(R.id.menuChat) != null }
        // The chat button opens the input fragment.
        page.findViewById<View>(R.id.menuChat).performClick()
        waitFor("input") { page.supportFragmentManager.find<LiveInputFragment2>()?.view != null }
        page.findViewById<EditText>(R.id.input).setText("hi")
        page.findViewById<View>(R.id.send).performClick()
        // The viewer's "hi" appears on both the viewer's and the host's chat.
        waitFor("hi on both pages") { chatLines(page).contains("Di: hi") && chatLines(host).contains("Di: hi") }

        // A paid barrage with no diamonds (4005) opens quick payment.
        val shown = mutableListOf<Fragment>()
        // The true flag registers for nested fragments too. Every attached fragment is recorded,
        // so a dialog is caught even if it would not be found at a later check.
        page.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: android.content.Context) {
                shown.add(f)
            }
        }, true)
        Thread.sleep(3100) // the input's own pause between two messages
        // Switches the input to the paid barrage before sending.
        page.findViewById<View>(R.id.tvNormalDanmu).performClick()
        page.findViewById<EditText>(R.id.input).setText("big hi")
        page.findViewById<View>(R.id.send).performClick()
        // Any QuickPaymentDialogFragment attached since registration passes this wait.
        waitFor("quick payment") { shown.any { it is QuickPaymentDialogFragment } }
        // Runs posted work, such as the input closing, before the next assertion.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(page.supportFragmentManager.find<QuickPaymentDialogFragment>()?.dialog?.isShowing == true) // it stays once the input is gone
        // The last sendBarrage request carries the typed text.
        assertEquals("big hi", server.requests("room/sendBarrage").last().param("text"))

        // A mutes B: B's next message shows the mute toast and goes nowhere.
        SessionManager.saveLogin(hostLogin)
        // The host mutes the viewer in this room directly through the API.
        apiService().muteRoomUser(ApiParams.getInstance().requestRoomMemberById(created.roomNo.toString(),
            viewerLogin.id.toString())).blockingFirst()
        // The viewer's login is back before its page handles the mute.
        SessionManager.saveLogin(viewerLogin)
        val rooms = ViewModelProviders.of(page).get(LiveRoomViewModel::class.java)
        // The viewer's room item marks it as shut up, with isShutUp 1.
        waitFor("B learns of the mute") { rooms.roomInfo.value!![created.roomNo]!!.liveItem.isShutUp == 1 }
        // The host's line count before the muted send. It must be unchanged after.
        val before = chatLines(host).size
        page.findViewById<View>(R.id.menuChat).performClick()
        waitFor("input again") { page.supportFragmentManager.find<LiveInputFragment2>()?.view != null }
        page.findViewById<EditText>(R.id.input).setText("hello again")
        // Sending while muted shows the toast and reaches no one.
        page.findViewById<View>(R.id.send).performClick()
        // Runs the posted work so the toast is shown before it is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShadowToast.showedToast(app.getString(R.string.mute_tip)))
        // The host's chat has no new line.
        assertEquals(before, chatLines(host).size)

        // A ends the live: B's page shows the end state with the server's figures.
        SessionManager.saveLogin(hostLogin)
        // Back shows the confirm dialog. Its positive button ends the live.
        host.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The server drops the room once the live has ended.
        waitFor("the live ended") { server.liveRoomOf(hostLogin.id) == null }
        // The viewer's login is back before its page handles the end.
        SessionManager.saveLogin(viewerLogin)
        // The viewer's page shows the end screen.
        waitFor("B's end screen") { page.findViewById<View>(R.id.liveEndDecor)?.visibility == View.VISIBLE }
        // The end screen shows one viewer in total, matching the single viewer who watched.
        assertEquals("1", page.findViewById<TextView>(R.id.tv_total_viewers).text.toString())
        // The host's page also shows the end screen.
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.liveEndDecor).visibility)

        // Two room updates back to back: the second keeps the first.
        rooms.setRoomShutUpState(created.roomNo, false)
        rooms.setRoomLiveTypePrivate(created.roomNo)
        // Runs any posted updates before the room item is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0, 1), rooms.roomInfo.value!![created.roomNo]!!.liveItem.run { listOf(isShutUp, isCovert) })
    }

    /**
     * Covers opening a room that has already ended.
     */
    @Test
    fun aRoomThatEndedBeforeTheViewerOpensItShowsTheEnd() {
        val (_, room) = hostedRoom("Ed", "Gone")
        // The room is ended on the server before the viewer exists.
        server.endRooms()
        member("Flo")
        // The viewer opens the ended room from a new home screen.
        val page = watch(open(IndexActivity::class.java), room)
        waitFor("the end screen") { page.findViewById<View>(R.id.liveEndDecor)?.visibility == View.VISIBLE }
    }

    /**
     * Covers swiping from one room to the next, which leaves the first.
     */
    @Test
    fun viewerSwipesToTheNextRoomAndLeavesTheFirst() {
        // Each host creates its room through the API while it is the newest member.
        val first = member("Ed")
        apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${first.roomNo}", "One", "", 0, -1))
            .blockingFirst()
        val second = member("Flo")
        apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${second.roomNo}", "Two", "", 0, -1))
            .blockingFirst()
        val room1 = server.liveRoomOf(first.id)
        val room2 = server.liveRoomOf(second.id)

        // Created after both rooms, so the watch below runs as this viewer.
        val viewer = member("Gus")
        val page = watch(open(IndexActivity::class.java), LiveListPageBean.LiveItemPageBean(room1.roomId, room1.roomNo,
            first.id, "Ed", "", "", "One"))
        waitFor("in room one") { server.viewers(room1.roomId, false).contains(viewer.id) }
        val pager = page.findViewById<ViewPager2>(R.id.viewPager)
        // The pager needs at least two items before it can move to the next room.
        waitFor("the next room") { pager.adapter!!.itemCount >= 2 }
        // Moving to item 1 is the swipe to the second room.
        pager.currentItem = 1
        waitFor("in room two") { server.viewers(room2.roomId, false).contains(viewer.id) }
        // The server no longer lists the viewer in room one.
        waitFor("left room one") { !server.viewers(room1.roomId, false).contains(viewer.id) }
        // The engine has moved to room two's channel.
        assertEquals(room2.roomNo.toString(), engine().channelName)
        // An exit request names room one.
        waitFor("room one's exit") { server.requests("room/exit").any { it.param("roomNo") == room1.roomNo.toString() } }
    }

    /**
     * Covers an entrance that waits in line while the viewer is away on another room and shows on
     * return.
     */
    @Test
    fun anEntranceWaitingWhenTheViewerSwipesAwayShowsWhenItComesBack() {
        val (hostLogin, _, room) = newLive("Ed", "One")
        // A second live room gives the pager a page to swipe to.
        hostedRoom("Flo", "Two")
        val item = LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo, hostLogin.id, "Ed", "", "", "One")
        val heard = mutableListOf<RtmMessage>()
        // Records the room's channel messages so the two entrances can be replayed.
        val channel = deviceIn(item.roomNo, heard)
        // Item 7 is a mount with its own animation, so each entrance lasts until that ends (its timeout here).
        repeat(6) { server.addShopItem(1, "Frame $it", 0) }
        // The mount the two entering members will equip.
        val mount = server.addShopItem(2, "Sheep", 2)
        // Trace: after the first member enters, more than 0 entrances must have been heard; after
        // the second, more than 1.
        for ((at, name) in listOf("Ola", "Pat").withIndex()) {
            // The mount is given to each member with a one-day expiry, 86 400 000 ms.
            member(name) { server.giveEquipment(it, mount, System.currentTimeMillis() + 86_400_000L) }
            // Equips the mount as the member just created.
            apiService().useEquipment(ApiParams.getInstance().requestEquipmentId(mount.toLong())).blockingFirst()
            watch(open(IndexActivity::class.java), item)
            waitFor("$name's entrance sent") { heard.count { it.text.contains("onEnterRoom") } > at }
        }
        // Keeps both entrances, in the order they were heard.
        val entrances = heard.filter { it.text.contains("onEnterRoom") }
        val viewer = member("Gus")
        // The last viewer created is the one whose page shows the entrances.
        val page = watch(open(IndexActivity::class.java), item)
        // Finds the overlay whose extra_room_no argument is room one. Other rooms' overlays are
        // skipped.
        val overlay = { page.supportFragmentManager.all().filterIsInstance<LiveAnimOverlayFragment>()
            .firstOrNull { it.requireArguments().getInt("extra_room_no") == item.roomNo }?.view }
        // The viewer is in once the server lists it and the overlay has a view.
        waitFor("in room one") { server.viewers(item.roomId, false).contains(viewer.id) && overlay() != null }
        // The text of the mount entrance shown in room one's overlay.
        val shown = { overlay()!!.findViewById<View>(R.id.animVip).findViewById<TextView>(R.id.info).text.toString() }
        // Replays both entrances to the room through the device. The first shows; the second
        // queues behind it.
        entrances.forEach { channel.sendMessage(it, null) }
        waitFor("Ola's entrance") { shown() == "Ola" + app.getString(R.string.coming) }
        val pager = page.findViewById<ViewPager2>(R.id.viewPager)
        waitFor("the next room") { pager.adapter!!.itemCount >= 2 }
        // Swipes away while the first entrance is playing.
        pager.currentItem = 1
        // Ola's entrance ends while room one's page is away; Pat's waits behind it.
        val queue = ViewModelProviders.of(page).get(LiveAnimationViewModel::class.java).animVip
        // Each check advances the main looper by 200 ms until room one's queue holds only the
        // second member.
        waitFor("Ola's entrance over", 20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); queue.value?.get(item.roomNo)?.map { it.nickName }?.toSet() == setOf("Pat") }
        // Swiping back should show the entrance that waited.
        pager.currentItem = 0
        waitFor("Pat's entrance") { shown() == "Pat" + app.getString(R.string.coming) }
        // The device's channel is released once the test is done.
        channel.release()
    }

    /**
     * Covers following the host from the room bar.
     */
    @Test
    fun viewerFollowsTheHost() {
        val (hostLogin, room) = hostedRoom("Hal", "Talk")
        val viewer = member("Ivy")
        val page = watch(open(IndexActivity::class.java), room)
        // The follow button exists and the viewer is in the room.
        waitFor("the room bar") { page.findViewById<View>(R.id.follow) != null && server.viewers(room.roomId, false).contains(viewer.id) }
        page.findViewById<View>(R.id.follow).performClick()
        // The server records the follow from viewer to host.
        waitFor("followed") { server.follows(viewer.id, hostLogin.id) }
        waitFor("the followed toast") { ShadowToast.showedToast(app.getString(R.string.followed)) }
    }

    /** The member opens the room from its home screen, as [watch] does, once its start-up's user has come in. */
    private fun watchFromHome(member: LoginBean, room: LiveListPageBean.LiveItemPageBean): ULiveAudienceActivity {
        // Counts the home screen's start-up user events for this member only.
        val refreshed = Posted(UserRefreshedEvent::class.java) { (it as UserRefreshedEvent).user.id == member.id }
        val page = watch(open(IndexActivity::class.java), room)
        // At least one start-up event for the member has been posted.
        waitFor("the start-up's user") { refreshed.count.get() > 0 }
        // Stops counting once the start-up has come in.
        refreshed.stop()
        return page
    }

    /**
     * Waits until the member's room page has the member's own details (the panel asks for them), so
     * that their answer, saved as the signed-in user, does not sign it back in after another member signs in.
     */
    private fun panelSettled(page: FragmentActivity, roomNo: Int) = waitFor("the panel's user") {
        // The panel's red-point map gains this roomNo once the member's details are in.
        ViewModelProviders.of(page).get(LivePanelViewModel::class.java).moreRedPoint.value?.containsKey(roomNo) == true
    }

    /** Opens the member's card from the room's viewer list, then, once its details are in, the card's actions (More). */
    private fun cardActions(page: FragmentActivity, roomNo: Int, memberId: Int): View {
        // menuMember opens the member list.
        page.findViewById<View>(R.id.menuMember).performClick()
        // A 1000 px spec used for both width and height.
        val spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        // Lays the list out at 1000×1000 on every call, then finds the row whose tag is the
        // member's ContentBean. Returns null until that row is bound.
        fun row() = page.supportFragmentManager.find<LiveMemberListFragment2>()?.view?.findViewById<RecyclerView>(R.id.recyclerView)
            ?.let { list -> list.measure(spec, spec); list.layout(0, 0, 1000, 1000); (0 until list.childCount).map { list.getChildAt(it) } }
            ?.firstOrNull { (it.tag as? UserListBean.ContentBean)?.id == memberId }
        waitFor("the member's row") { row() != null }
        // Tapping the row opens the member's card.
        row()!!.performClick()
        val more = { page.supportFragmentManager.find<LiveMemberDetailDialogFragment>()?.view?.findViewById<View>(R.id.menuMore) }
        val details = ViewModelProviders.of(page).get(LiveMemberDetailViewModel::class.java)
        // The card is ready when More is visible and its details for this roomNo and member are
        // loaded.
        waitFor("the card") { more()?.visibility == View.VISIBLE && details.memberDetail.value?.containsKey(details.memberKey(roomNo, memberId)) == true }
        // More opens the card's operations dialog.
        more()!!.performClick()
        waitFor("the card's actions") { page.supportFragmentManager.find<LiveMemberOperationDialogFragment>()?.view != null }
        // The operations dialog's root view holds its mute, kick and admin actions.
        return page.supportFragmentManager.find<LiveMemberOperationDialogFragment>()!!.requireView()
    }

    /**
     * Covers the host making the viewer an admin, a plain viewer's card for that admin, and the
     * host kicking it.
     */
    @Test
    fun hostMakesTheViewerAdminFromItsCardThenPutsItOut() {
        val (hostLogin, host, room) = newLive("Jo", "Quiz")
        val item = LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo, hostLogin.id, "Jo", "", "", "Quiz")
        val viewer = member("Kim")
        // Waits for the viewer's start-up login before the host signs in.
        val page = watchFromHome(viewer, item)
        waitFor("in the room") { server.viewers(room.roomId, false).contains(viewer.id) }
        val rooms = ViewModelProviders.of(page).get(LiveRoomViewModel::class.java)
        waitFor("the room's state") { rooms.roomInfo.value?.get(room.roomNo)?.joinRoomBean != null }
        // Waits for the panel's user load to finish, so it cannot sign the viewer back in later.
        panelSettled(page, room.roomNo)

        // The host sets B as admin from B's card.
        SessionManager.saveLogin(hostLogin)
        val hostCard = cardActions(host, room.roomNo, viewer.id)
        // If the admin button is hidden, takeIf yields null, which prints as "null" and fails the
        // comparison.
        assertEquals(app.getString(R.string.set_as_admin), hostCard.findViewById<TextView>(R.id.setAdmin).takeIf { it.isShown }?.text.toString())
        // The host can also mute the viewer from this card.
        assertEquals(View.VISIBLE, hostCard.findViewById<View>(R.id.mute).visibility)
        hostCard.findViewById<View>(R.id.setAdmin).performClick()
        // The admin button shows a confirm dialog.
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The dialog hands its click on through the main looper, then closes; once the request is at
        // the server, B signs back in before the looper runs the room's message about the new admin.
        while (confirm.isShowing) shadowOf(Looper.getMainLooper()).runOneTask()
        // A 10-second deadline for the setManager request, checked every 20 ms. It throws if the
        // request never arrives.
        val end = System.currentTimeMillis() + 10_000
        while (server.requests("room/setManager").isEmpty()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for the host's request" }
            Thread.sleep(20)
        }
        // Saved while the room's message about the new admin is still pending on the main looper.
        SessionManager.saveLogin(viewer)
        // Identity 3 is what this wait's label calls being admin.
        waitFor("B is admin") { rooms.roomInfo.value!![room.roomNo]!!.liveItem.identity == 3 }

        // A plain viewer's card for B offers neither mute nor kick.
        val other = member("Lee")
        // Waits for that viewer's start-up login before going on.
        val otherPage = watchFromHome(other, item)
        waitFor("C in the room") { server.viewers(room.roomId, false).contains(other.id) &&
            ViewModelProviders.of(otherPage).get(LiveRoomViewModel::class.java).roomInfo.value?.get(room.roomNo)?.joinRoomBean != null }
        // Waits for that viewer's panel user load so it settles first.
        panelSettled(otherPage, room.roomNo)
        // The plain viewer opens the admin's card.
        val otherCard = cardActions(otherPage, room.roomNo, viewer.id)
        assertEquals(View.GONE, otherCard.findViewById<View>(R.id.mute).visibility)
        // The plain viewer's card offers neither mute nor kick.
        assertEquals(View.GONE, otherCard.findViewById<View>(R.id.kick).visibility)

        // The kick must go out with the host's login.
        SessionManager.saveLogin(hostLogin)
        // The host kicks the viewer through the API.
        apiService().kickOutRoom(ApiParams.getInstance().requestRoomMember("${room.roomNo}", "${viewer.id}")).blockingFirst()
        SessionManager.saveLogin(viewer)
        // The kicked viewer's page finishes.
        waitFor("B is put out") { page.isFinishing }
        assertTrue(!server.viewers(room.roomId, false).contains(viewer.id))
        // Rejoining after the kick returns error code 6002.
        assertEquals(6002, apiService().initRoom(ApiParams.getInstance().requestInvite("${room.roomId}", "${room.roomNo}", 0))
            .blockingFirst().errcode)
    }

    /**
     * Covers a member with a mount and gifts entering: the host sees both the mount entrance and
     * the level entrance.
     */
    @Test
    fun memberWithAMountEntersWithItAndItsLevel() {
        val (hostLogin, host, room) = newLive("Nia", "Rides")
        val heard = mutableListOf<RtmMessage>()
        val channel = deviceIn(room.roomNo, heard)
        // The mount item added to the shop.
        val mount = server.addShopItem(2, "Dragon", 2)
        // Before entering, the member gets the mount with a one-day expiry and gives the host 2000
        // in gifts.
        member("Ola") { server.giveEquipment(it, mount, System.currentTimeMillis() + 86_400_000L); server.addGift(it, hostLogin.id, 2000) }
        // Equips the mount as that member.
        apiService().useEquipment(ApiParams.getInstance().requestEquipmentId(mount.toLong())).blockingFirst()
        watch(open(IndexActivity::class.java), LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo, hostLogin.id, "Nia", "", "", "Rides"))
        // The device hears the member's entrance message.
        waitFor("the entrance sent") { heard.any { it.text.contains("onEnterRoom") } }

        // The host's login is in place before its page handles the replayed entrance.
        SessionManager.saveLogin(hostLogin)
        // Replays the first entrance the device heard.
        channel.sendMessage(heard.first { it.text.contains("onEnterRoom") }, null)
        waitFor("the mount's entrance") {
            host.findViewById<View>(R.id.animVip).findViewById<TextView>(R.id.info).text.toString() == "Ola" + app.getString(R.string.coming)
        }
        // The level entrance shows level "2" for this member.
        waitFor("the level's entrance") { host.findViewById<View>(R.id.animFinance).findViewById<TextView>(R.id.lv).text.toString() == "2" }
        // Releases the device's channel.
        channel.release()
    }

    /**
     * Covers a viewer grabbing a lucky red bag.
     */
    @Test
    fun viewerGrabsALuckyRedBag() {
        val hostLogin = member("Ned")
        apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${hostLogin.roomNo}", "Lucky", "", 0, -1))
            .blockingFirst()
        val room = server.liveRoomOf(hostLogin.id)
        // A red bag for this room, added before the viewer enters.
        server.addRedBag(room.roomNo, 90, 3)
        member("Oz")
        val page = watch(open(IndexActivity::class.java), LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo,
            hostLogin.id, "Ned", "", "", "Lucky"))
        // The red bag entry appears on the viewer's page.
        waitFor("the red bag") { page.findViewById<View>(R.id.layLucky)?.visibility == View.VISIBLE }
        page.findViewById<View>(R.id.layLucky).performClick()
        // The result dialog shows 30 diamonds.
        waitFor("the result") { (ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.diamondValue))?.text?.contains("30") == true }
        // The room detail reports 30 diamonds after the grab.
        assertEquals(30, apiService().getRoomDetail(ApiParams.getInstance().requestRoomByNo("${room.roomNo}"))
            .map(ApiResultDataMapper<LiveListPageBean.LiveItemPageBean>()).blockingFirst().diamondNum)
    }

    /**
     * Covers a super admin making a room private, then banning it, with the viewers seeing the
     * end.
     */
    @Test
    fun superAdminMakesTheRoomPrivateThenBansItAndItsViewersSeeItEnd() {
        val hostLogin = member("Pia")
        apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${hostLogin.roomNo}", "Late", "", 0, -1))
            .blockingFirst()
        val room = server.liveRoomOf(hostLogin.id)
        // The viewing member is made a super member before it opens the room.
        member("Quin") { server.setSuperMember(it) }
        val page = watch(open(IndexActivity::class.java), LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo,
            hostLogin.id, "Pia", "", "", "Late"))
        // The admin bar shows for the super member.
        waitFor("the admin bar") { page.findViewById<View>(R.id.adminDecor)?.visibility == View.VISIBLE }
        // The bar comes with the list's room item: the admin's join, which a private or ended room refuses, ends first.
        waitFor("the admin's join") { ViewModelProviders.of(page).get(LiveRoomViewModel::class.java).roomInfo.value?.get(room.roomNo)?.joinRoomBean != null }
        // Opens the ban menu, picks the list row at this position, then confirms in the next
        // dialog.
        fun ban(item: Int) {
            page.findViewById<View>(R.id.ban).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).listView.let { it.performItemClick(null, item, it.getItemIdAtPosition(item)) }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_ok).performClick()
        }
        ban(2) // to private: the room stays live
        // The room detail reports the room as covert, with isCovert 1.
        waitFor("the room private") { apiService().getRoomDetail(ApiParams.getInstance().requestRoomByNo("${room.roomNo}"))
            .map(ApiResultDataMapper<LiveListPageBean.LiveItemPageBean>()).blockingFirst().isCovert == 1 }
        // The room keeps its id, so it is still live.
        assertEquals(room.roomId, server.liveRoomOf(hostLogin.id)?.roomId)
        Thread.sleep(450) // the button's own pause between two taps
        ban(4) // ten minutes
        // The server no longer has the host's room.
        waitFor("the ban") { server.liveRoomOf(hostLogin.id) == null }
        // The viewer's page shows the end screen.
        waitFor("the banned end screen") { page.findViewById<View>(R.id.liveEndDecor).visibility == View.VISIBLE }
        // The end figures (stop reason 1: banned) may come after the first bind of the end screen.
        waitFor("the banned end view") { page.findViewById<View>(R.id.layoutLiveEndSuperView).visibility == View.VISIBLE }
        // The banned end view replaces the normal one.
        assertEquals(View.GONE, page.findViewById<View>(R.id.layoutLiveEndNormalView).visibility)

        // Within those minutes the host can't go live again.
        SessionManager.saveLogin(hostLogin)
        // Counts create requests before the retry, so only the new one is checked.
        val creates = server.requests("room/create").size
        // The host tries to go live again from the home screen.
        goLive("Again")
        // A new create request reaches the server.
        waitFor("the start sent") { server.requests("room/create").size > creates }
        // Creating the room directly through the API returns error code 6004.
        assertEquals(6004, apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${hostLogin.roomNo}", "Again", "", 0, -1))
            .blockingFirst().errcode)
        // No room exists for the host after the refused start.
        assertEquals(null, server.liveRoomOf(hostLogin.id))
    }

    /**
     * Covers the host pausing its page and coming back, as seen from the viewer.
     */
    @Test
    fun hostStepsAwayAndComesBackAndTheViewerSeesIt() {
        val hostLogin = member("Lou")
        val host = goLive("Back soon")
        waitFor("room created") { server.liveRoomOf(hostLogin.id) != null }
        val room = server.liveRoomOf(hostLogin.id)
        val viewer = member("Max")
        val page = watch(open(IndexActivity::class.java), LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo,
            hostLogin.id, "Lou", "", "", "Back soon"))
        // The page listens for the host's absence once its join has succeeded, and its video part,
        // added a moment later, shows the host's video when its first frame comes.
        val streamer = ViewModelProviders.of(page).get(LiveRoomViewModel::class.java).streamerState
        // All must hold together: the join succeeded, the server lists the viewer, the host's
        // state is NORMAL, and some LiveSimpleFragment shows its render with a visible first
        // child.
        waitFor("the host's video") { ViewModelProviders.of(page).get(LiveViewModel::class.java).joinStatus.value == Constants.ERR_OK &&
            server.viewers(room.roomId, false).contains(viewer.id) && streamer.value?.get(room.roomNo) == StreamerState.NORMAL &&
            page.supportFragmentManager.all().filterIsInstance<LiveSimpleFragment>().any { f ->
                f.view?.findViewById<ViewGroup>(R.id.render)?.let { it.visibility == View.VISIBLE && it.getChildAt(0)?.visibility == View.VISIBLE } == true } }
        // The opened entry whose get() is the host's page. Its pause and resume drive that page's
        // lifecycle.
        val hostScreen = opened.first { it.get() === host }

        // The host's login is in place before its page pauses.
        SessionManager.saveLogin(hostLogin)
        // Pausing the host's page takes the host away.
        hostScreen.pause()
        // The viewer's page marks the host as LEAVED.
        waitFor("B learns the host left") { streamer.value?.get(room.roomNo) == StreamerState.LEAVED }
        // The cover hides the video while the host is away.
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.renderCover).visibility)
        // Resuming the host's page brings it back.
        hostScreen.resume()
        // B's cover may hide on the host's first frame before the return reaches the server.
        waitFor("B sees the host back") { !server.hostAway(room.roomNo) && streamer.value?.get(room.roomNo) != StreamerState.LEAVED }
    }
}
