/*
 * Robolectric tests of an audio room's life: opening from the centre menu, paying its cost, ending
 * it, opening again, chat, barrages, seats, admins, the intro and the ranks. Every page runs in
 * one process and shares one signed-in member, so a test switches members with
 * SessionManager.saveLogin right before a page acts as that member. Helpers open the host page,
 * join as a listener and drive seat menus and input dialogs. waitSeats reloads a page's seats when
 * two reloads answer out of order. One test wraps RxJava subscribers to hold back a room-info
 * answer and release it later.
 */
package com.velmenia.live

import android.Manifest
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import app.live.ApiResultDataMapper
import app.live.SessionManager
import app.live.SimpleSubscriber
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.home.widgets.CenterMenuLayout
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.live.ULiveBroadcasterActivity
import com.velmenia.live.business.live.base.MultiAudioLiveFragment
import com.velmenia.live.business.live.multiaudio.animations.LiveMultiAudioAnimationFragment
import com.velmenia.live.business.live.multiaudio.im.LiveMultiAudioChatFragment
import com.velmenia.live.business.live.multiaudio.LiveMultiAudioFragment
import com.velmenia.live.business.live.multiaudio.LiveMultiAudioViewModel
import com.velmenia.live.business.live.multiaudio.pannel.LiveMultiAudioPanelFragment
import com.velmenia.live.business.live.multiaudio.rank.LiveMultiAudioRank2List1ViewModel
import com.velmenia.live.business.live.multiaudio.rank.LiveMultiAudioRankListViewModel
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomEditIntroActivity
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomInfoFragment
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.business.live.multiaudio.roominfo.adminlist.LiveMultiAudioAdminListDialogFragment
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.data.been.LiveMultiAudioInfo
import com.velmenia.live.data.been.live.multiaudio.RoomAdminInfo
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.account.AccountConfigBean
import com.velmenia.live.data.been.account.ConfigListBean
import com.velmenia.live.db.helper.DBAccountConfigHelper
import io.reactivex.Observer
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** H1-H4: a host opens an audio room from the centre menu; a listener joins, chats and takes a seat. */
@RunWith(RobolectricTestRunner::class)
class AudioRoomTest : RoomScreens() {
    /**
     * Overrides the base class's permissions with the microphone permission alone.
     */
    override val permissions = arrayOf(Manifest.permission.RECORD_AUDIO)

    @Before
    fun setUp() {
        // Opening an audio room is free unless a test sets a fee.
        server.setActionFee(2, 0)
    }

    /**
     * Unlike a nullable lookup, this throws when no such fragment is attached; callers use it only
     * once the fragment is known to exist.
     */
    private inline fun <reified F : Fragment> FragmentActivity.find(): F = supportFragmentManager.all().filterIsInstance<F>().first()

    /** The signed-in member opens its audio room from the centre menu (confirming its cost when [paid]); its server room once open. */
    private fun hostAudioRoom(paid: Boolean = false): Pair<ULiveBroadcasterActivity, Int> {
        val index = open(IndexActivity::class.java)
        waitFor("the member's voice room number") { getUser().voiceRoomNo != 0 }
        val menu = index.findViewById<CenterMenuLayout>(R.id.layCenterMenu)
        menu.findViewById<View>(R.id.live).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        menu.findViewById<View>(R.id.menuLiveAudio).performClick()
        if (paid) {
            // The cost dialog is an AlertDialog; it must be confirmed before the broadcaster page
            // starts.
            waitFor("the cost dialog") { ShadowDialog.getShownDialogs().any { it is AlertDialog && it.isShowing } }
            shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        val host = open(ULiveBroadcasterActivity::class.java, startedOf(ULiveBroadcasterActivity::class.java))
        // Read after the page opens, as the number the server room must carry.
        val roomNo = getUser().voiceRoomNo
        waitFor("the audio room open") { server.liveRoomOf(getUser().id)?.roomNo == roomNo }
        return host to roomNo
    }

    /** The dialogs that a page opens; the home pages' pop-ups, opened when their answers come in, may come after them. */
    private fun shownAlert() = ShadowDialog.getShownDialogs().last { it is AlertDialog && it.isShowing } as AlertDialog
    /**
     * The chat input dialog is recognised by its input field; it is looked up again on each use
     * because other dialogs may be shown after it.
     */
    private fun inputDialog() = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(R.id.input) != null }

    /** The listener opens the room as the Party list does. */
    private fun listen(roomNo: Int, hostId: Int): ULiveAudienceActivity {
        val room = server.liveRoomOf(hostId)
        ULiveAudienceActivity.startLive(open(IndexActivity::class.java),
            LiveListPageBean.LiveItemPageBean(room.roomId, roomNo, hostId, "", "", "", roomType = 1))
        val page = open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
        waitFor("joined") { server.viewers(room.roomId, false).contains(getUser().id) }
        return page
    }

    /**
     * Turns the page's chat lines into plain strings.
     */
    private fun chat(activity: FragmentActivity): List<String> = audioChat(activity).map { it.toString() }

    /** The lines that run over the page's room (barrages, gifts) from now on; each leaves when it has crossed. */
    private fun overRoom(page: FragmentActivity): List<String> = mutableListOf<String>().also { lines ->
        page.find<LiveMultiAudioAnimationFragment>().requireView().findViewById<ViewGroup>(R.id.animationDecor)
            .setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
                // Non-text children are recorded as the string "null".
                override fun onChildViewAdded(parent: View?, child: View?) { lines.add((child as? TextView)?.text.toString()) }
                // Removals are ignored, so a line stays in the list after it has crossed.
                override fun onChildViewRemoved(parent: View?, child: View?) {}
            })
    }

    /** The seat's view, null until the page's grid has its seats. */
    private fun seat(activity: FragmentActivity, index: Int): TextView? =
        (activity.find<LiveMultiAudioFragment>().requireView() as GridLayout).getChildAt(index) as TextView?

    @Test
    fun hostOpensAnAudioRoomFromTheCentreMenuPaysItsCostAndEndsIt() {
        // 50 diamonds with a fee of 30 leaves 20 after paying.
        val ada = member("Ada") { server.setDiamonds(it, 50) }
        server.setActionFee(2, 30)
        // Stores the heartbeat interval in the account config before the room page starts.
        DBAccountConfigHelper.instance.saveConfig(AccountConfigBean(configList = listOf(
            ConfigListBean("HEARTBEAT_INTERVAL", "200"))))
        val (host, roomNo) = hostAudioRoom(paid = true)
        // The room is audio (type 1), and 50 − 30 = 20 diamonds are left.
        assertEquals(listOf(1L, 20L), listOf(server.liveRoomOf(getUser().id).type.toLong(), server.diamonds(ada.id)))
        // The owner's heartbeat must name this room's number.
        waitFor("the owner's heartbeat", 5) { server.requests("api-voice/room/heart").any { it.param("roomNo") == "$roomNo" } }

        host.find<MultiAudioLiveFragment>().requireView().findViewById<View>(R.id.close).performClick()
        // Closing asks for confirmation; the positive button ends the room.
        shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the room ended") { server.liveRoomOf(getUser().id) == null }
        waitFor("the end screen") { host.findViewById<View>(R.id.liveEndDecor)?.visibility == View.VISIBLE }
    }

    @Test
    fun ownerBroadcastsAgainAndTheRoomOpensLive() {
        member("Jon")
        val (first, roomNo) = hostAudioRoom()
        first.find<MultiAudioLiveFragment>().requireView().findViewById<View>(R.id.close).performClick()
        shownAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the first broadcast ended") { server.liveRoomOf(getUser().id) == null }
        // Opens the same room number a second time, as a new broadcast.
        val (host, _) = hostAudioRoom()
        val rooms = ViewModelProviders.of(host).get(LiveMultiAudioRoomViewModel::class.java)
        // Matching the server's new room id shows the page loaded this broadcast, not the ended
        // one.
        waitFor("the page has the new room") { rooms.roomInfo.value?.get(roomNo)?.roomInfo?.roomId == server.liveRoomOf(getUser().id).roomId }
        // The end screen left over from the first broadcast must not be shown.
        assertTrue(host.findViewById<View>(R.id.liveEndDecor).visibility != View.VISIBLE)
    }

    @Test
    fun listenerJoinsChatsAndLeaves() {
        val a = member("Bo")
        val (host, roomNo) = hostAudioRoom()
        val b = member("Cai")
        val page = listen(roomNo, a.id)
        // The room is named after its owner, Bo.
        waitFor("B's page shows the room") { page.findViewById<TextView>(R.id.roomName)?.text?.toString() == "Bo" }

        waitFor("chat button") { page.findViewById<View>(R.id.menuChat)?.isEnabled == true }
        page.findViewById<View>(R.id.menuChat).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Kept so the barrage step can reuse the same field.
        val input = inputDialog().findViewById<EditText>(R.id.input)
        input.setText("hello all")
        inputDialog().findViewById<View>(R.id.send).performClick()
        // Chat lines carry a name prefix, so only the ": hello all" ending is matched.
        waitFor("both see it") { chat(page).any { it.endsWith(": hello all") } && chat(host).any { it.endsWith(": hello all") } }

        // A barrage costs diamonds B hasn't got: quick payment opens.
        inputDialog().findViewById<View>(R.id.barrage).performClick()
        input.setText("hello loud")
        // Sends as the keyboard's send key does, not through the send button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND)
        waitFor("quick payment") { page.supportFragmentManager.all().any { it is QuickPaymentDialogFragment } }

        page.find<MultiAudioLiveFragment>().requireView().findViewById<View>(R.id.close).performClick()
        // Removes the page from opened so teardown does not repeat its lifecycle, then drives it
        // to destroyed; the leave is awaited below.
        opened.first { it.get() === page }.also { opened.remove(it) }.pause().stop().destroy()
        waitFor("B left") { !server.viewers(server.liveRoomOf(a.id).roomId, false).contains(b.id) }
        // The leave request names this room's number.
        assertEquals("$roomNo", server.requests("api-voice/room/leave").last().param("roomNo"))
    }

    @Test
    fun theChatListShowsASentLine() {
        member("Kit")
        val (host, _) = hostAudioRoom()
        waitFor("chat button") { host.findViewById<View>(R.id.menuChat)?.isEnabled == true }
        host.findViewById<View>(R.id.menuChat).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        inputDialog().findViewById<EditText>(R.id.input).setText("hi room")
        inputDialog().findViewById<View>(R.id.send).performClick()
        val list = host.find<LiveMultiAudioChatFragment>().requireView().findViewById<RecyclerView>(R.id.imMessages)
        // The chat RecyclerView creates rows only after a measure and layout, so both run on each
        // poll.
        val size = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        waitFor("the line in the list") {
            list.measure(size, size)
            list.layout(0, 0, 1000, 1000)
            (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.text).text.endsWith("Kit: hi room") }
        }
    }

    @Test
    fun listenerSendsABarrageAndEveryPageShowsIt() {
        val a = member("Hal")
        val (host, roomNo) = hostAudioRoom()
        val b = member("Ivy") { server.setDiamonds(it, 50) }
        val page = listen(roomNo, a.id)
        // Installed before the barrage so that both pages record it.
        val (onPage, onHost) = overRoom(page) to overRoom(host)
        waitFor("chat button") { page.findViewById<View>(R.id.menuChat)?.isEnabled == true }
        page.findViewById<View>(R.id.menuChat).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        inputDialog().findViewById<View>(R.id.barrage).performClick()
        inputDialog().findViewById<EditText>(R.id.input).run { setText("hello loud"); onEditorAction(EditorInfo.IME_ACTION_SEND) }
        waitFor("the barrage on both pages") { onPage.contains("Ivy: hello loud") && onHost.contains("Ivy: hello loud") }
        // 50 − 40: the barrage costs 10.
        assertEquals(40L, server.diamonds(b.id))
    }

    /** Taps a seat and picks [action] from the seat's menu, once the page has its room. */
    private fun tap(activity: FragmentActivity, index: Int, action: String) {
        waitFor("the room info") { ViewModelProviders.of(activity).get(LiveMultiAudioRoomViewModel::class.java).roomInfo.value.orEmpty().isNotEmpty() }
        seat(activity, index)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Uses the last showing AlertDialog that has a list, in case earlier dialogs are still
        // around.
        val list = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last { it.isShowing && it.listView != null }.listView
        // Clicks the row whose item equals action; first throws if the menu has no such action.
        list.performItemClick(null, (0 until list.count).first { list.adapter.getItem(it) == action }, 0)
    }

    /** Waits for the pages' own seat lists; two reloads may answer out of order, so a page still off reloads as onSeatChanged does. */
    private fun waitSeats(what: String, roomNo: Int, vararg pages: FragmentActivity, done: (FragmentActivity) -> Boolean) {
        var tries = 0
        // tries counts failed checks over all pages; each 25th failure reloads the seats of the
        // page that just failed, for example the 25th and 50th.
        waitFor(what, 20) { pages.all { p -> done(p).also { if (!it && ++tries % 25 == 0) seats(p).loadSeatInfo(roomNo) } } }
    }

    private fun seats(page: FragmentActivity) = ViewModelProviders.of(page).get(LiveMultiAudioViewModel::class.java)

    @Test
    fun listenerTakesASeatAndALockedSeatIsRefusedTheOwnerSetsAnAdminAndKicks() {
        val a = member("Dee")
        val (host, roomNo) = hostAudioRoom()
        val b = member("Eli")
        val page = listen(roomNo, a.id)
        // The grid has 8 seats once loaded.
        waitFor("the seats") { (page.find<LiveMultiAudioFragment>().view as GridLayout?)?.childCount == 8 }
        tap(page, 1, "link")
        waitSeats("both see B on seat 2", roomNo, page, host) { seat(it, 1)?.text == "Eli" }

        // Signs in as the owner, since the host page's seat menu acts as the signed-in member.
        SessionManager.saveLogin(a)
        // Counts lock requests first, so the wait below sees a new one.
        val locks = server.requests("api-voice/room/lock").size
        tap(host, 2, "lock")
        // The pages share one signed-in member: the lock goes out as the owner before B signs back in.
        waitFor("the lock at the server") { server.requests("api-voice/room/lock").size > locks }
        // Signs B back in only after the lock has reached the server.
        SessionManager.saveLogin(b)
        waitSeats("seat 3 locked for B", roomNo, page) { seatLocked(it) }
        val links = server.requests("api-voice/room/link").size
        // Tapping the locked seat must send no link request.
        seat(page, 2)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(links, server.requests("api-voice/room/link").size)
        assertEquals("Eli", seat(page, 1)!!.text)
        // The locked seat still shows its number, "3".
        assertEquals("3", seat(page, 2)!!.text)

        SessionManager.saveLogin(a)
        tap(host, 1, "setAdmin")
        // Checked through the API: B's id must be in the admin list.
        waitFor("B an admin") { apiService().getVoiceRoomAdminList(roomNo).map(ApiResultDataMapper<List<RoomAdminInfo>>()).blockingFirst().any { it.memberId == b.id } }
        tap(host, 1, "kick")
        // B's seat shows its number "2" again, and the grid still holds all 8 seats.
        waitSeats("B off seat 2 for both", roomNo, page, host) { seat(it, 1)?.text == "2" && (it.find<LiveMultiAudioFragment>().view as GridLayout).childCount == 8 }
    }

    private fun seatLocked(page: FragmentActivity): Boolean =
        seats(page).roomSeatInfos.value?.values?.firstOrNull()?.firstOrNull { it.micIndex == 2 }?.isLocked == true

    @Test
    fun ownerSavesTheIntroOpensTheRankAndTakesBackAnAdmin() {
        val a = member("Fay")
        // The room-info answer of the opening is held until the intro is saved, as a slow one would be.
        val late = mutableListOf<() -> Unit>()
        // Wraps each SimpleSubscriber observer so that a LiveMultiAudioInfo value is queued in
        // late instead of delivered; other values and observers pass straight through.
        RxJavaPlugins.setOnObservableSubscribe { _, o ->
            @Suppress("UNCHECKED_CAST") val to = o as Observer<Any?>
            if (o !is SimpleSubscriber<*>) o else object : Observer<Any?> by to {
                override fun onNext(t: Any) = if (t is LiveMultiAudioInfo) late.plusAssign { to.onNext(t) } else to.onNext(t)
            }
        }
        val (host, roomNo) = try {
            // The room opens while its room-info answer is held back.
            hostAudioRoom().also { waitFor("the room-info answer") { late.isNotEmpty() } }
        } finally {
            // The hook is cleared even if the opening fails, so later subscriptions are not
            // wrapped.
            RxJavaPlugins.setOnObservableSubscribe(null)
        }
        val info = host.find<LiveMultiAudioRoomInfoFragment>().requireView()
        waitFor("the room bar") { info.findViewById<TextView>(R.id.roomName).text == "Fay" }
        info.findViewById<View>(R.id.intro).performClick()
        val edit = open(LiveMultiAudioRoomEditIntroActivity::class.java, startedOf(LiveMultiAudioRoomEditIntroActivity::class.java))
        edit.findViewById<EditText>(R.id.content).setText("Songs at nine")
        edit.findViewById<View>(R.id.back).performClick()
        waitFor("the intro shown") { info.findViewById<TextView>(R.id.intro).text.toString() == "Songs at nine" }
        late.forEach { it() } // the answer asked for before the save lands now
        // The late answer must not overwrite the saved intro on screen.
        assertEquals("Songs at nine", info.findViewById<TextView>(R.id.intro).text.toString())
        assertEquals("Songs at nine", apiService().getVoiceRoomInfo(roomNo).map(ApiResultDataMapper<LiveMultiAudioInfo>())
            .blockingFirst().roomInfo!!.introduction)

        val giver = addMember("Gil")
        server.addGift(giver, a.id, 100_000_000) // tops the day, whatever other tests gave
        info.findViewById<View>(R.id.coins).performClick()
        val ranks = ViewModelProviders.of(host).get(LiveMultiAudioRank2List1ViewModel::class.java)
        // top3 holds member ids as strings; Gil's id must be the only one.
        waitFor("Gil tops the room's rank") { ranks.states[roomNo]?.top3 == listOf("$giver") }
        info.findViewById<View>(R.id.rank).performClick()
        val centre = ViewModelProviders.of(host).get(LiveMultiAudioRankListViewModel::class.java)
        // The rank centre keys its states by room number and a suffix.
        waitFor("Fay in the day's rank") { centre.states["$roomNo-1"]?.top3?.contains("${a.id}") == true }

        // Made admin directly through the API, as the signed-in owner Fay.
        apiService().setVoiceRoomAdmin(roomNo, giver).blockingFirst()
        host.find<LiveMultiAudioPanelFragment>().requireView().findViewById<View>(R.id.role).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val list = host.find<LiveMultiAudioAdminListDialogFragment>().requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The list must hold exactly one admin, Gil.
        waitFor("Gil in the admin list") { list.adapter!!.itemCount == 1 }
        val exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        // Laid out so the list creates its first row, which is then clicked.
        list.measure(exactly, exactly)
        list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        waitFor("Gil no longer admin") { server.requests("api-voice/room/revokeAdmin").isNotEmpty() }
        // After the revoke, the room has no admins left.
        assertTrue(apiService().getVoiceRoomAdminList(roomNo).map(ApiResultDataMapper<List<RoomAdminInfo>>()).blockingFirst().isEmpty())
    }
}
