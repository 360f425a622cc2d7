/*
 * Robolectric scenarios that drive live rooms end to end against the test server: hosts going
 * live, random PK matching and scoring, host and viewer tasks, play entries, labels, covers and
 * the host's control buttons. Private helpers chain the UI steps. goLive opens home, taps the
 * video-live menu and starts from the prepare screen. pkMenu and randomDialog walk to the
 * random-match dialog. pkOfAnnAndBo and boMatchesAnn set up a PK between a waiting Ann and Bo, who
 * is live on screen. The other host's side of each exchange is played by switching the saved
 * session with SessionManager.saveLogin, calling apiService directly, and switching back to the
 * member on screen. Every step waits for its result before the next one, since replies arrive
 * through the main looper.
 */
package com.velmenia.live

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import app.live.BeautyDialog
import app.live.BeautyParams
import app.live.SessionManager
import app.live.SharedPrefsUtil
import com.velmenia.live.business.home.HomeLiveFragment
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.live.task.LiveBroadcasterTaskDialogFragment
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.RoomState
import com.velmenia.live.data.been.LiveListPageBean
import androidx.lifecycle.ViewModelProviders
import app.live.WatchConfigViewModel
import com.velmenia.live.business.live.video.panel.LivePanelViewModel
import com.velmenia.live.business.live.video.LivePrepareFragment
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.business.live.task.LiveTaskFragment
import com.velmenia.live.business.live.tasktreasure.LiveTaskDailyDialogFragment
import app.live.LuckyOpenBoxDialog
import app.live.LocaleManager
import com.velmenia.live.data.been.account.AccountConfigBean
import com.velmenia.live.data.been.account.ConfigListBean
import com.velmenia.live.db.helper.DBAccountConfigHelper
import com.velmenia.live.business.live.ULiveBroadcasterActivity
import com.velmenia.live.business.live.base.RtcManager
import com.velmenia.live.business.live.video.mic.LinkMicDialogFragment
import com.velmenia.live.business.live.video.panel.active.LiveActiveDialogFragment
import com.velmenia.live.business.live.video.pk.history.LivePKHistoryDialogFragment
import com.velmenia.live.business.live.video.pk.random.LivePKRandomButton
import com.velmenia.live.business.live.video.pk.random.LivePkRandomDialogFragment
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LoginBean
import live.ApiParams
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** G1, F4, E9, E11, F1, F2: a live host's PK, tasks and controls, and a viewer's tasks and play entries. */
@RunWith(RobolectricTestRunner::class)
class LiveHostTest : RoomScreens() {
    /**
     * Returns the first fragment of type F among those all() lists for this manager, or null.
     * Reified, so the type filter works at run time.
     */
    private inline fun <reified F : Fragment> FragmentManager.find(): F? = all().filterIsInstance<F>().firstOrNull()

    /** Once the saved play entries have reached the room's panel, opens its play menu and taps the entry's row. */
    private fun tapPlayEntry(page: ULiveAudienceActivity, jumpUrl: String) {
        // Scoped to the activity, so this is the same instance that any other lookup in the page
        // gets from the provider.
        val plays = ViewModelProviders.of(page).get(LivePanelViewModel::class.java).playInfoLiveData
        waitFor("the play entries") { plays.value?.playCollection?.any { it.jumpUrl == jumpUrl } == true }
        page.findViewById<View>(R.id.game).performClick()
        // The play menu list is taken from the dialog that the game button click just showed.
        val menu = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        // The list is measured and laid out by hand so that its rows exist to be clicked. Without
        // this, getChildAt has no children to return.
        menu.measure(0, 0); menu.layout(0, 0, 1000, 1000)
        // The row index is the entry's position in playCollection. This relies on the menu listing
        // entries in that order and on the row fitting in the 1000-pixel layout.
        menu.getChildAt(plays.value!!.playCollection!!.indexOfFirst { it.jumpUrl == jumpUrl }).performClick()
    }

    private fun goLive(title: String): ULiveBroadcasterActivity {
        // The broadcaster page is built from the intent the home menu started, so it gets the same
        // extras as a real launch.
        val index = open(IndexActivity::class.java)
        index.supportFragmentManager.find<HomeLiveFragment>()!!.requireView()
            .findViewById<View>(R.id.menuLiveVideo).performClick()
        val host = open(ULiveBroadcasterActivity::class.java, startedOf(ULiveBroadcasterActivity::class.java))
        // The start button exists only once the prepare screen is attached, so the title is set
        // after this wait.
        waitFor("prepare screen") { host.findViewById<View>(R.id.start) != null }
        host.findViewById<EditText>(R.id.liveTitle).setText(title)
        // Only starts the live. Callers wait for the room to appear on the server themselves.
        host.findViewById<View>(R.id.start).performClick()
        return host
    }

    /** The host's more menu → PK → the PK menu's entry with this id. */
    private fun pkMenu(host: ULiveBroadcasterActivity, entry: Int) {
        // Each click shows a new dialog, so each getLatestDialog call reads the one the previous
        // click opened.
        host.findViewById<View>(R.id.imgv_more).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.icon1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(entry).performClick()
    }

    /** The random-match dialog now showing. */
    private fun randomDialog(host: ULiveBroadcasterActivity): View {
        var shown: View? = null
        waitFor("the random match dialog") {
            // lastOrNull with isResumed skips an older dialog instance the manager still holds,
            // such as one that is being dismissed.
            shown = host.supportFragmentManager.all().filterIsInstance<LivePkRandomDialogFragment>().lastOrNull { it.isResumed }?.view
            shown != null
        }
        // Non-null here, because waitFor returns only after the lambda has set it.
        return shown!!
    }

    /** Ann (live, waiting) and Bo (live on its page, signed in) matched by Bo's random match, in a PK of pkMillis. */
    private fun pkOfAnnAndBo(pkMillis: Long): Triple<LoginBean, LoginBean, ULiveBroadcasterActivity> {
        // Durations in milliseconds. Only the middle one, the PK length, changes between the two
        // tests that call this.
        server.setPkTimes(60_000, pkMillis, 60_000)
        // Calls made right after member run as that member, so Ann creates her room and enters
        // matching here.
        val ann = member("Ann")
        apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${ann.roomNo}", "Duel", "", 0, -1))
            .blockingFirst()
        apiService().pkMatch().blockingFirst() // Ann waits for a match
        // Bo becomes the session next, with level 11 set through the lambda, and is the member who
        // goes live on screen.
        val bo = member("Bo") { server.setMemberLevel(it, 11) }
        val host = goLive("PK night")
        // The PK menu is reached through the more button, so both the server room and that button
        // must exist first.
        waitFor("live") { server.liveRoomOf(bo.id) != null && host.findViewById<View>(R.id.imgv_more) != null }
        boMatchesAnn(ann, bo, host)
        return Triple(ann, bo, host)
    }

    /** Bo starts a random match while Ann waits: paired, Ann's side sees Bo's video and starts the PK. */
    private fun boMatchesAnn(ann: LoginBean, bo: LoginBean, host: ULiveBroadcasterActivity) {
        // Counts the earlier token requests, so that only requests sent for this match are
        // searched below.
        val tokens = server.requests("room/getRtcPkChannelToken").size
        pkMenu(host, R.id.menuRandom)
        val random = randomDialog(host)
        random.findViewById<View>(R.id.start).performClick()
        // The opponent's nickname shows in the dialog once the server has paired the two hosts.
        waitFor("matched with Ann") { random.findViewById<TextView>(R.id.nicknameOther).text.toString() == "Ann" }
        waitFor("the PK channel token") {
            // Bo's client is ready to join once it requests a PK channel token naming Ann's room
            // number.
            server.requests("room/getRtcPkChannelToken").drop(tokens).any { it.param("channelNo") == "${ann.roomNo}" }
        }

        // Ann's side sees Bo's video and starts; Bo's page splits.
        SessionManager.saveLogin(ann)
        apiService().pkStart().blockingFirst()
        SessionManager.saveLogin(bo)
        // Waits up to five seconds for the PK view to show on Bo's page.
        waitFor("the PK screen", 5) { host.findViewById<View>(R.id.pKDecor).visibility == View.VISIBLE }
    }

    @Test
    fun twoHostsMatchBattleAndSeeTheResultInTheirHistory() {
        // A three-second PK, so its result arrives within the eight-second wait below.
        val (ann, bo, host) = pkOfAnnAndBo(3_000)
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.imgv_pking).visibility)
        // Puts 50 on Bo's side through the server directly, so Bo leads when the short PK ends.
        server.addGift(ann.id, bo.id, 50)
        waitFor("Bo wins", 8) { host.findViewById<View>(R.id.resultLeft).visibility == View.VISIBLE }
        // ourValue is the side of the host on this page, which is Bo.
        assertEquals("50", host.findViewById<TextView>(R.id.ourValue).text.toString())

        // Bo closes the PK in its punishment time; a new match with no one waiting, cancelled.
        host.findViewById<View>(R.id.imgv_pking).performClick()
        // Here interrupt ends the PK with no confirm dialog. The mid-PK case in the next test has
        // to press a positive button.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.interrupt).performClick()
        waitFor("the PK over") { host.findViewById<View>(R.id.pKDecor).visibility == View.GONE }
        // The first random dialog must be gone, so that randomDialog returns only the one opened
        // next.
        waitFor("the first dialog closed", 5) {
            host.supportFragmentManager.all().none { it is LivePkRandomDialogFragment && it.isResumed }
        }
        pkMenu(host, R.id.menuRandom)
        val again = randomDialog(host)
        again.findViewById<View>(R.id.start).performClick()
        // At least three pk/match calls: Ann's wait, Bo's first match and this one. A non-empty
        // countdown shows the new match is running.
        waitFor("matching") { server.requests("pk/match").size >= 3 && again.findViewById<TextView>(R.id.countdown).text.isNotEmpty() }
        Thread.sleep(450) // the button's own pause between two taps
        // The looper is advanced one second. The assertion then confirms the button has stopped
        // animating before the tap meant to cancel.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // its animation ends
        assertEquals(false, again.findViewById<LivePKRandomButton>(R.id.start).animating)
        again.findViewById<View>(R.id.start).performClick()
        // Cancelling must show both on the server and in the countdown text being cleared.
        waitFor("cancelled") { server.requests("pk/cancelMatch").isNotEmpty() && again.findViewById<TextView>(R.id.countdown).text.isEmpty() }

        // The history lists the PK against Ann.
        host.supportFragmentManager.all().filterIsInstance<LivePkRandomDialogFragment>().forEach { it.dismiss() }
        pkMenu(host, R.id.history)
        waitFor("history") {
            val list = host.supportFragmentManager.find<LivePKHistoryDialogFragment>()?.view?.findViewById<RecyclerView>(R.id.recyclerView)
            // Laid out again on every poll, because history rows arrive after the list is first
            // shown.
            list?.run { measure(0, 0); layout(0, 0, 1000, 2000) }
            (0 until (list?.childCount ?: 0)).any { list!!.getChildAt(it).findViewById<TextView>(R.id.nickname)?.text.toString() == "Ann" }
        }
    }

    @Test
    fun giftsToEitherHostInAPkMoveItsScores() {
        // A 60-second PK, long enough that no result shows while the gifts are counted.
        val (ann, bo, host) = pkOfAnnAndBo(60_000)
        // Each Rose counts 10 toward a score: 5 to Bo gives 50 and 3 to Ann gives 30, the values
        // waited for below.
        val rose = server.addGiftItem("Rose", 10, 1, false)
        // Cy, given 100 diamonds, is the session that sends both gifts.
        member("Cy") { server.setDiamonds(it, 100) }
        // Bo's gifts land in ourValue on this page and Ann's in otherValue.
        for ((to, amount) in listOf(bo to 5, ann to 3)) {
            apiService().sendGift(ApiParams.getInstance().requestGift("$amount", "$rose", "${to.id}", "${to.roomNo}",
                "${server.liveRoomOf(to.id).roomId}")).blockingFirst()
        }
        waitFor("both scores") {
            host.findViewById<TextView>(R.id.ourValue).text.toString() == "50" && host.findViewById<TextView>(R.id.otherValue).text.toString() == "30"
        }
        assertEquals(View.GONE, host.findViewById<View>(R.id.resultLeft).visibility)

        // Bo ends it; matched with Ann again, the second PK starts at 0 to 0.
        SessionManager.saveLogin(bo)
        host.findViewById<View>(R.id.imgv_pking).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.interrupt).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the PK over") { host.findViewById<View>(R.id.pKDecor).visibility == View.GONE }
        waitFor("the first dialog closed", 5) {
            host.supportFragmentManager.all().none { it is LivePkRandomDialogFragment && it.isResumed }
        }
        // Ann re-enters matching under her own session before Bo starts another random match.
        SessionManager.saveLogin(ann)
        apiService().pkMatch().blockingFirst()
        SessionManager.saveLogin(bo)
        boMatchesAnn(ann, bo, host)
        // The new PK starts from zero instead of carrying over the earlier 50 and 30.
        assertEquals(listOf("0", "0"), listOf(R.id.ourValue, R.id.otherValue).map { host.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun aViewerWatchingWhenThePkStartsSeesBothHalves() {
        // All three durations are a minute, so the PK is still running when it is checked.
        server.setPkTimes(60_000, 60_000, 60_000)
        // Bo goes live and enters matching first, so Ann's later pkMatch pairs her with Bo.
        hostedRoom("Bo", "Waiting")
        apiService().pkMatch().blockingFirst() // Bo waits for a match
        val (ann, room) = hostedRoom("Ann", "Duel")
        val viewer = member("Cy")
        // Home starts the audience page for Ann's room, and the next line builds the page from
        // that started intent.
        ULiveAudienceActivity.startLiveWithRefer(open(IndexActivity::class.java), room, 1)
        val page = open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
        waitFor("Ann's room, no PK yet") {
            // The viewer must be in the room and the page must have looked up pk/info for it
            // before the PK starts, so the page sees the change as it happens.
            server.viewers(room.roomId, false).contains(viewer.id) && server.requests("pk/info").any { it.param("roomNo") == "${room.roomNo}" }
        }

        // Ann is matched with Bo and their PK starts: the viewer's page splits, Ann left, Bo right.
        SessionManager.saveLogin(ann)
        apiService().pkMatch().blockingFirst()
        apiService().pkStart().blockingFirst()
        SessionManager.saveLogin(viewer)
        // Reads the first child of each render container. The value is null until a video view is
        // added there.
        val halves = { listOf(R.id.renderLeft, R.id.renderRight).map { page.findViewById<ViewGroup>(it).getChildAt(0)?.visibility } }
        waitFor("the PK view with both halves") {
            page.findViewById<View>(R.id.pKDecor).visibility == View.VISIBLE && halves() == listOf(View.VISIBLE, View.VISIBLE)
        }
        // The right-hand opponent is Bo.
        assertEquals("Bo", page.findViewById<TextView>(R.id.nicknameOther).text.toString())
    }

    @Test
    fun hostOpensTheDailyTaskChestItsGiftsReached() {
        // As the signed account config would set it.
        DBAccountConfigHelper.instance.saveConfig(AccountConfigBean(configList = listOf(ConfigListBean("HOST_TASK_OPEN_2", "1"))))
        val cy = member("Cy")
        // 150 in gifts to Cy from id cy.id + 1000, which the dialog shows as 150 out of 500.
        server.addGift(cy.id + 1000, cy.id, 150)
        val host = goLive("Tasks")
        waitFor("the daily task") { host.findViewById<View>(R.id.layDailyTask)?.visibility == View.VISIBLE }
        host.findViewById<View>(R.id.layDailyTask).performClick()
        waitFor("the task dialog") { host.supportFragmentManager.find<LiveTaskDailyDialogFragment>()?.view != null }
        val dialog = host.supportFragmentManager.find<LiveTaskDailyDialogFragment>()!!.requireView()
        waitFor("the progress") { dialog.findViewById<TextView>(R.id.tv_progress).text.toString() == "150/500" }
        // The chest gets its click listener only after the chest list loads, so an earlier click
        // would do nothing.
        waitFor("the chest list") { dialog.findViewById<View>(R.id.iv_box_level1).hasOnClickListeners() }
        dialog.findViewById<View>(R.id.iv_box_level1).performClick()
        waitFor("the chest opening") { ShadowDialog.getShownDialogs().any { it is LuckyOpenBoxDialog } }
        // The box-opening dialog is dismissed, and the reward dialog is then looked for among the
        // shown dialogs.
        ShadowDialog.getShownDialogs().first { it is LuckyOpenBoxDialog }.dismiss()
        waitFor("the reward") { ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(R.id.reward1Text)?.text.toString() == "X100" } }
        // The server has credited Cy with the 100 gold shown as X100.
        assertEquals(100L, server.gold(cy.id))
    }

    @Test
    fun viewerLeavingEarlyIsToldTheWatchReward() {
        val (_, room) = hostedRoom("Dee", "Late")
        val viewer = member("Eli")
        ULiveAudienceActivity.startLiveWithRefer(open(IndexActivity::class.java), room, 1)
        val page = open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
        val rooms = ViewModelProviders.of(page).get(LiveRoomViewModel::class.java)
        // Waits for three things: the room in NORMAL state, the viewer listed by the server, and
        // the watch mission config requested.
        waitFor("in the room") {
            rooms.roomInfo.value?.get(room.roomNo)?.state == RoomState.NORMAL && server.viewers(room.roomId, false).contains(viewer.id)
                && server.requests("mission/getWatchOpenMissionConfig").isNotEmpty()
        }
        // The back press below is made only after a LiveTaskFragment's ViewModel holds the watch
        // config.
        waitFor("the watch config") {
            page.supportFragmentManager.all().filterIsInstance<LiveTaskFragment>()
                .any { ViewModelProviders.of(it).get(WatchConfigViewModel::class.java).watchConfigLiveData.value != null }
        }
        // Leaving early shows a tip with the watch reward instead of closing the page, as the
        // isFinishing check confirms.
        page.onBackPressed()
        waitFor("the watch tip") {
            ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(android.R.id.message)?.text.toString() == "Watch 20 minutes to get gold" }
        }
        assertEquals(false, page.isFinishing)
    }

    @Test
    fun hostSendsATaskBroadcastUntilNoneIsLeft() {
        val fay = member("Fay")
        val host = goLive("Tasks night")
        // The task button is looked for only after the room exists on the server.
        waitFor("live") { server.liveRoomOf(fay.id) != null && host.findViewById<View>(R.id.task) != null }
        host.findViewById<View>(R.id.task).performClick()
        var row: View? = null
        waitFor("the host's tasks") {
            val list = host.supportFragmentManager.find<LiveBroadcasterTaskDialogFragment>()?.view?.findViewById<RecyclerView>(R.id.recyclerView)
            // Laid out on each poll, so that task rows exist to be searched by name.
            list?.run { measure(0, 0); layout(0, 0, 1000, 2000) }
            row = (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.txt_livebroadcastertask_name).text.toString() == "Ask viewers to follow you" }
            row != null
        }
        // Sends this task's broadcast. The row then switches to its no-broadcasts-left state.
        row!!.performClick()
        waitFor("no broadcast left") { row!!.findViewById<View>(R.id.rtv_action_go_no_time).visibility == View.VISIBLE }
        // The server received the follow task's mission identifier.
        assertEquals("HOST_BROADCAST_FOLLOW", server.requests("mission/hostMissionSendBroadcast").last().param("missionIdentify"))
    }

    @Test
    fun aPlayEntryTakesTheViewerToAnotherRoom() {
        val hal = member("Hal")
        apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${hal.roomNo}", "One", "", 0, -1)).blockingFirst()
        val ida = member("Ida")
        apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${ida.roomNo}", "Two", "", 0, -1)).blockingFirst()
        val room1 = server.liveRoomOf(hal.id)
        val room2 = server.liveRoomOf(ida.id)
        // The goRoom link starts with 0_, followed by room two's number, room two's id and Ida's
        // id, joined by underscores.
        val goRoom = "goRoom:0_${room2.roomNo}_${room2.roomId}_${ida.id}"
        // Added before Joe opens home, so the start-up config Joe's home fetches includes this
        // entry.
        server.addPlayEntry(2, goRoom)
        val joe = member("Joe")
        val index = open(IndexActivity::class.java)
        // The play entries are saved under playInfo in initargs. The room is entered only after
        // they arrive.
        waitFor("the start-up config") { getPreferenceString("playInfo", "initargs")?.contains(goRoom) == true }
        ULiveAudienceActivity.startLiveWithRefer(index, LiveListPageBean.LiveItemPageBean(room1.roomId, room1.roomNo, hal.id,
            "Hal", "", "", "One"), 1)
        val page = open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
        waitFor("in room one") { server.viewers(room1.roomId, false).contains(joe.id) && page.findViewById<View>(R.id.game) != null }
        tapPlayEntry(page, goRoom)
        // Taking the entry finishes the first room page and starts another audience page.
        waitFor("room one left") { page.isFinishing }
        // The second page is built from the intent the entry started, and Joe then shows as a
        // viewer of room two.
        open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
        waitFor("in room two") { server.viewers(room2.roomId, false).contains(joe.id) }
    }

    @Test
    fun hostGoesLiveWithTheTagPicked() {
        // The label is added in the app's current language, so that the label list the app
        // requests includes it.
        val tag = server.addLabel("Music", LocaleManager.getLanguage())
        val kay = member("Kay")
        open(IndexActivity::class.java).supportFragmentManager.find<HomeLiveFragment>()!!.requireView()
            .findViewById<View>(R.id.menuLiveVideo).performClick()
        val started = startedOf(ULiveBroadcasterActivity::class.java)
        val host = open(ULiveBroadcasterActivity::class.java, started)
        // Waits for both the prepare screen and its roomLabel/list request.
        waitFor("prepare screen") { host.findViewById<View>(R.id.start) != null && server.requests("roomLabel/list").isNotEmpty() }
        val prepare = host.supportFragmentManager.find<LivePrepareFragment>()!!
        waitFor("the labels reach the screen") {
            (LivePrepareFragment::class.java.getDeclaredField("labels").apply { isAccessible = true }.get(prepare) as List<*>).isNotEmpty()
        }
        host.findViewById<View>(R.id.tv_add_tags).performClick()
        val tags = host.findViewById<RecyclerView>(R.id.rv_tags)
        waitFor("the tags") { tags.run { measure(0, 0); layout(0, 0, 1000, 1000) }; tags.childCount > 0 }
        (0 until tags.childCount).map { tags.getChildAt(it).findViewById<TextView>(R.id.tv_name) }
            .first { it.text.toString() == "Music" }.performClick()
        host.findViewById<View>(R.id.btn_finish).performClick()
        // The picked label shows with the tag_suffix string appended.
        assertEquals("Music" + app.getString(R.string.tag_suffix), host.findViewById<TextView>(R.id.tv_tag).text.toString())

        host.findViewById<EditText>(R.id.liveTitle).setText("Tagged")
        host.findViewById<View>(R.id.start).performClick()
        waitFor("room created") { server.liveRoomOf(kay.id) != null }
        // The created room carries the picked label's id.
        assertEquals(tag, server.liveRoomOf(kay.id).label)
        // Live again with the tag a new prepare screen shows and no new pick: the request names it.
        waitFor("the live screens") { host.supportFragmentManager.find<LivePrepareFragment>() == null }
        // Built from the same started intent as the first page, and it shows the saved tag with no
        // new pick.
        val again = open(ULiveBroadcasterActivity::class.java, started)
        waitFor("the saved tag") { again.findViewById<TextView>(R.id.tv_tag)?.text?.toString() == "Music" + app.getString(R.string.tag_suffix) }
        val creates = server.requests("room/create").size
        again.findViewById<View>(R.id.start).performClick()
        waitFor("created again") { server.requests("room/create").size > creates }
        // The request at index creates, counted before the click, is this second create, and it
        // names the saved label id.
        assertEquals("$tag", server.requests("room/create")[creates].param("roomLabelId"))
    }

    @Test
    fun hostGoesLiveWithTheCoverPickedAndUploaded() {
        uploadAccount()
        val lou = member("Lou")
        open(IndexActivity::class.java).supportFragmentManager.find<HomeLiveFragment>()!!.requireView()
            .findViewById<View>(R.id.menuLiveVideo).performClick()
        val host = open(ULiveBroadcasterActivity::class.java, startedOf(ULiveBroadcasterActivity::class.java))
        waitFor("prepare screen") { host.findViewById<View>(R.id.avatar) != null }
        host.findViewById<View>(R.id.avatar).performClick()
        // Idles, so that the pick request has been started before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // Reads started-for-result intents until it finds one asking for any image type,
        // discarding the others before it.
        val pick = generateSequence { shadowOf(host).nextStartedActivityForResult }.first { it.intent.type == "image/*" }
        // A 64-byte file holding bytes 0 to 63 is used as the picked image.
        val image = File(app.cacheDir, "cover.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Returns the file's URI as the successful result of that pick request.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // The cover counts as uploaded once its URL is saved under ANCHOR_COVER.
        waitFor("the cover uploaded") { SharedPrefsUtil.getInstance().getString("ANCHOR_COVER").isNotEmpty() }
        host.findViewById<View>(R.id.start).performClick()
        waitFor("room created") { server.liveRoomOf(lou.id) != null }
        // The room the server created uses the uploaded cover.
        assertEquals(SharedPrefsUtil.getInstance().getString("ANCHOR_COVER"), server.liveRoomOf(lou.id).imageUrl)
        // Live again with the cover the prepare screen shows and no new pick: the request sends none.
        apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${lou.roomNo}", "Again", "", 0, -1)).blockingFirst()
        assertEquals(listOf("Again", SharedPrefsUtil.getInstance().getString("ANCHOR_COVER")), server.liveRoomOf(lou.id).let { listOf(it.title, it.imageUrl) })
    }

    @Test
    fun hostControlsReachTheEngineTheBeautyRendererAndTheirScreens() {
        // Storage permissions are granted before going live, so no permission request comes
        // between the control taps.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val mo = member("Mo")
        val host = goLive("Controls")
        waitFor("live") { server.liveRoomOf(mo.id) != null && host.findViewById<View>(R.id.imgv_camera) != null }
        host.findViewById<View>(R.id.imgv_camera).performClick()
        // Checked right after the click, while the camera switch is in progress.
        assertEquals(true, RtcManager.isCameraSwitching())
        // Non-default values are set first, so the reset and the effect pick can be seen changing
        // them.
        BeautyParams.blurLevel = 0.1f
        BeautyParams.effect = "old"
        host.findViewById<View>(R.id.imgv_filter).performClick()
        val beauty = ShadowDialog.getLatestDialog() as BeautyDialog
        beauty.findViewById<View>(R.id.tv_reset).performClick()
        // Reset returns blur to 0.9.
        assertEquals(0.9f, BeautyParams.blurLevel)
        beauty.dismiss()
        host.findViewById<View>(R.id.imgv_effect).performClick()
        val effects = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv_filter)
        effects.measure(0, 0); effects.layout(0, 0, 1000, 1000)
        // The first effect row sets the effect to none.
        effects.getChildAt(0).performClick()
        assertEquals("none", BeautyParams.effect)
        host.findViewById<View>(R.id.imgv_mic).performClick()
        waitFor("the link-mic dialog") { host.supportFragmentManager.find<LinkMicDialogFragment>()?.view != null }
        host.findViewById<View>(R.id.imgv_more).performClick()
        val menu = ShadowDialog.getLatestDialog()
        // Taps icon2 when it is visible, otherwise icon1, and either way expects the share panel
        // next.
        menu.findViewById<View>(if (menu.findViewById<View>(R.id.icon2).visibility == View.VISIBLE) R.id.icon2 else R.id.icon1).performClick()
        // The share panel is a popup window added to the decor view. The looper is idled on each
        // poll so that it can appear.
        waitFor("the share panel") { shadowOf(Looper.getMainLooper()).idle(); (host.window.decorView as android.view.ViewGroup).let { d ->
            (0 until d.childCount).any { d.getChildAt(it) is com.velmenia.live.ui.widget.popupview.SharePopupWindow } } }
    }

    @Test
    fun aWebPlayEntryOpensItsPageInADialog() {
        val nia = member("Nia")
        apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${nia.roomNo}", "Web", "", 0, -1)).blockingFirst()
        val room = server.liveRoomOf(nia.id)
        // Registers a web address as the play entry's link before Obi opens home.
        server.addPlayEntry(1, "http://127.0.0.1/play/wheel")
        val obi = member("Obi")
        val index = open(IndexActivity::class.java)
        waitFor("the start-up config") { getPreferenceString("playInfo", "initargs")?.contains("play/wheel") == true }
        ULiveAudienceActivity.startLiveWithRefer(index, LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo, nia.id,
            "Nia", "", "", "Web"), 1)
        val page = open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
        waitFor("in the room") { server.viewers(room.roomId, false).contains(obi.id) && page.findViewById<View>(R.id.game) != null }
        tapPlayEntry(page, "http://127.0.0.1/play/wheel")
        waitFor("the web dialog") { page.supportFragmentManager.find<LiveActiveDialogFragment>()?.view != null }
        val web = page.supportFragmentManager.find<LiveActiveDialogFragment>()!!.requireView().findViewById<WebView>(R.id.webView)
        // The dialog loads the entry's URL with a query added, so only the part before ? is
        // compared.
        assertEquals("http://127.0.0.1/play/wheel", shadowOf(web).lastLoadedUrl.substringBefore("?"))
        // A link tapped in the page opens there.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            override fun getUrl() = Uri.parse("http://127.0.0.1/play/rules")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // The tapped link loads in the same WebView, not in a new screen.
        assertEquals("http://127.0.0.1/play/rules", shadowOf(web).lastLoadedUrl)
    }
}
