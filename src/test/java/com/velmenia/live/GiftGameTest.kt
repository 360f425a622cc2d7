/*
 * Robolectric tests of a live video room: gifts from the panel and the backpack, the wheel, egg
 * and car games, the fans club, the treasure box, a full-screen gift's animation and the timed
 * guides. Every test sets the server up first, makes a host and has a new viewer open the host's
 * room through watch. watch records every fragment the room attaches in shown, so dialogs are
 * checked by type there or through find, while money and items are checked on TestServer as
 * diamonds, gold, bag counts and club records. Throttled buttons are pressed with tap, which waits
 * before each click, and game animations move on by advancing the main looper's clock in runUntil.
 * Tests that change shared state, such as the box round or the Rx computation scheduler, set it
 * back in finally blocks.
 */
package com.velmenia.live

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.live.ApiResultDataMapper
import com.velmenia.live.business.home.HomeLiveFragment
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.live.ULiveBroadcasterActivity
import androidx.lifecycle.ViewModelProviders
import com.chad.library.adapter.base.BaseQuickAdapter
import app.live.FansClubDialogs
import com.velmenia.live.business.fans.FanClubIntroductionActivity
import com.velmenia.live.business.fans.FansRankDialogFragment
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.velmenia.live.business.fans.JoinFansClubDialogFragment
import com.velmenia.live.business.fans.MyFansDialogFragment
import com.velmenia.live.business.fans.OpenFailedDialogFragment
import com.velmenia.live.business.fans.OpenFansClubDialogFragment
import com.velmenia.live.business.fans.OpenSuccessDialogFragment
import com.velmenia.live.business.fans.PostFansDialogFragment
import com.velmenia.live.business.fans.UpgradeFansDialogFragment
import com.velmenia.live.business.live.game.RewardResultDialogFragment
import com.velmenia.live.business.live.guide.LiveGuideFollowDialogFragment
import com.velmenia.live.business.live.guide.LiveGuideGiftDialogFragment
import com.velmenia.live.business.live.guide.LiveGuideRechargeDialogFragment
import com.velmenia.live.business.live.tasktreasure.LiveTreasureBoxDialogFragment
import com.velmenia.live.business.live.video.im.LiveInputFragment2
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.multiaudio.backpack.LiveGiftViewModel
import com.velmenia.live.business.live.game.crazycar.GameCrazyCarDialogFragment
import com.velmenia.live.business.live.game.smashegg.SmashEggDialogFragment
import com.velmenia.live.business.live.game.zhuanpan.GameZpDialogFragment
import com.velmenia.live.business.live.video.animations.LiveAnimationViewModel
import com.velmenia.live.business.live.video.backpack.LiveBackpackDialogFragment
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.FansTopDto
import com.velmenia.live.data.been.GiftListBean
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.data.been.account.AccountConfigBean
import com.velmenia.live.data.been.account.ConfigListBean
import com.velmenia.live.db.helper.DBAccountConfigHelper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import com.velmenia.live.data.been.TreasureLuckBoxInfo
import com.velmenia.live.data.been.live.play.PlayInfo
import live.ApiParams
import com.velmenia.live.business.live.tasktreasure.LiveTreasureBoxAwardDialog
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** I1, J1, J3 …: gifts and games in a video room, from the room's own panel to the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class GiftGameTest : RoomScreens() {
    /**
     * Only grows during a test: every fragment attached to a watched page, nested ones included,
     * in attach order. Checks therefore use any, count or an index on one type.
     */
    private val shown = mutableListOf<Fragment>()

    /**
     * The first fragment of type F among those all() returns for the activity's fragment manager,
     * or null when none is attached.
     */
    private inline fun <reified F : Fragment> FragmentActivity.find(): F? =
        supportFragmentManager.all().filterIsInstance<F>().firstOrNull()

    /** The signed-in member goes live from the Live tab's button. */
    private fun goLive(): ULiveBroadcasterActivity {
        open(IndexActivity::class.java).find<HomeLiveFragment>()!!.requireView()
            .findViewById<View>(R.id.menuLiveVideo).performClick()
        // The broadcaster screen opens from the intent the Live tab's button started; it shows the
        // prepare screen before going live.
        val host = open(ULiveBroadcasterActivity::class.java, startedOf(ULiveBroadcasterActivity::class.java))
        waitFor("prepare screen") { host.findViewById<View>(R.id.start) != null }
        host.findViewById<EditText>(R.id.liveTitle).setText("Gifts")
        // Start is clicked only after a title is set.
        host.findViewById<View>(R.id.start).performClick()
        return host
    }

    /** A host's room opened by a new member, as the Popular list opens it; every fragment it shows is kept in [shown]. */
    private fun watch(host: LoginBean, viewer: String, diamonds: Long = 0): Pair<LoginBean, ULiveAudienceActivity> {
        // The room is created through the API only when the host has none yet, so the helper
        // serves tests with and without a broadcaster page. The call is made as the signed-in
        // member, which is why callers make the host just before watch.
        if (server.liveRoomOf(host.id) == null) {
            apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${host.roomNo}", "Gifts", "", 0, -1))
                .blockingFirst()
        }
        val room = server.liveRoomOf(host.id)
        // The viewer is made after the room exists and is signed in from here on, with the given
        // diamonds.
        val me = member(viewer)
        server.setDiamonds(me.id, diamonds)
        val index = open(IndexActivity::class.java)
        // The room's side menu reads the play entries that the home's start-up saves.
        waitFor("the start-up config") { getPreferenceString("playInfo", "initargs") != null }
        // Opens the room as the Popular list does; the intent this starts then opens the audience
        // page.
        ULiveAudienceActivity.startLiveWithRefer(index,
            LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo, host.id, host.nickName, "", "", "Gifts"), 1)
        val page = open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
        // The callbacks are registered with recursive set to true, so child fragments of dialogs
        // are recorded as well. They are added after setup, so fragments attached while the page
        // was created are not in shown.
        page.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, f: Fragment, context: android.content.Context) {
                shown.add(f)
            }
        }, true)
        // In the room once the server lists the viewer among the room's viewers and the gift
        // button exists.
        waitFor("in the room") { server.viewers(room.roomId, false).contains(me.id) && page.findViewById<View>(R.id.gift) != null }
        return me to page
    }

    /** A tap on a view whose clicks are throttled (one in 400 ms). */
    private fun View.tap(id: Int) {
        // 450 ms is past the 400 ms throttle, so back-to-back taps are not dropped.
        Thread.sleep(450)
        findViewById<View>(id).performClick()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun viewerSendsGiftsFromThePanelAndTheBackpack() {
        // The rose costs 10, as the checks below show.
        val rose = server.addGiftItem("Rose", 10, 1, false)
        // Quick payment needs products to offer.
        products()
        val host = member("Ann")
        val hostPage = goLive()
        waitFor("room created") { server.liveRoomOf(host.id) != null }
        val (viewer, page) = watch(host, "Bob")
        // The diamonds are set after watch, so the panel must read the balance of 25 when it
        // opens.
        server.setDiamonds(viewer.id, 25)
        server.addToBag(viewer.id, rose, 3)

        page.findViewById<View>(R.id.gift).performClick()
        waitFor("the gift panel") { page.find<LiveBackpackDialogFragment>()?.view?.text(R.id.coins) == "25" }
        val panel = page.find<LiveBackpackDialogFragment>()!!.requireView()
        // The pager is laid out at 1080 x 900 so its first page's grid binds rows; the rose's row
        // is at its id minus 1.
        panel.findViewById<ViewPager>(R.id.giftViewPager).apply {
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 900)
            ((getChildAt(0) as ViewGroup).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(rose - 1)!!.itemView.performClick()
        }
        // Ten roses cost 100: quick payment opens and nothing is sent.
        panel.tap(R.id.sendCount)
        // value10 picks ten roses from the count popup.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.value10).performClick()
        panel.tap(R.id.menuSend)
        waitFor("quick payment") { shown.any { it is QuickPaymentDialogFragment } }
        // Nothing was charged: 10 roses cost 100, more than the 25 held.
        assertEquals(25, server.diamonds(viewer.id))

        // One rose: B pays 10, A gets 10, A's room shows it.
        panel.tap(R.id.sendCount)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.value1).performClick()
        panel.tap(R.id.menuSend)
        // 25 - 10 leaves 15.
        waitFor("sent") { server.diamonds(viewer.id) == 15L }
        // The host's gold rises by the rose's price.
        assertEquals(10, server.gold(host.id))
        waitFor("A's room shows B's rose to A") {
            // The float gift list is laid out on each check so its first row binds.
            val rows = hostPage.findViewById<RecyclerView>(R.id.floatGifts)?.apply { measure(0, 0); layout(0, 0, 1000, 1000) }
            rows?.getChildAt(0)?.run { text(R.id.nickname) == "Bob" && text(R.id.info) == "Ann Rose" } == true
        }
        waitFor("B's coins") { panel.text(R.id.coins) == "15" }

        // Two from the backpack: its count goes down.
        panel.tap(R.id.tabBackpack)
        // Picking 10 shows 3, the number of roses in the bag, so the count cannot go above what
        // the bag holds.
        panel.tap(R.id.sendCount)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.value10).performClick()
        assertEquals("3", panel.text(R.id.sendCount))
        panel.tap(R.id.sendCount)
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.value1).performClick()
        panel.tap(R.id.menuSend)
        // 3 roses less the one sent leaves 2 on the server.
        waitFor("sent from the backpack") { server.bagCount(viewer.id, rose) == 2 }
        waitFor("the backpack shows 2") {
            // The room's gift view model shows the new backpack count as well.
            ViewModelProviders.of(page).get(LiveGiftViewModel::class.java).backpack.value?.single()?.count == 2
        }
        // A backpack gift costs the viewer no diamonds but still gives the host 10 more gold: 10 +
        // 10 = 20.
        assertEquals(15, server.diamonds(viewer.id))
        assertEquals(20, server.gold(host.id))
    }

    /** The side menu's entry that opens this play (a PlayInfo jumpUrl), once the menu shows it. */
    private fun entry(page: Activity, jumpUrl: String): View {
        // The entries sit in five fixed image slots; each slot's tag holds the PlayInfo it opens.
        val menu = page.findViewById<View>(R.id.layPanelFloatMenu2Left)
        val ids = listOf(R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5)
        waitFor("the $jumpUrl entry") { ids.any { (menu.findViewById<View>(it).tag as? PlayInfo)?.jumpUrl == jumpUrl } }
        return ids.map { menu.findViewById<View>(it) }.first { (it.tag as? PlayInfo)?.jumpUrl == jumpUrl }
    }

    /** Four diamond products, as quick payment offers them. */
    private fun products() = listOf(60, 300, 980, 1980).forEach { server.addProduct("gift_test_$it", it, "${it / 60}.99") }

    /** Runs the main looper's clock on (the games' lights run on delayed messages) until [done]. */
    private fun runUntil(what: String, done: () -> Boolean) = waitFor(what) {
        // Each check moves the main looper 200 ms, so delayed messages run in order until done
        // holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        done()
    }

    /**
     * The nth reward dialog attached since watch, counting from 1, or null until it exists and has
     * a view.
     */
    private fun rewardShown(n: Int) = shown.filterIsInstance<RewardResultDialogFragment>().getOrNull(n - 1)?.view?.text(R.id.message)

    @Test
    fun viewerSpinsTheWheelAndSmashesTheEgg() {
        val ring = server.addGiftItem("Ring", 50, 0, false)
        val cup = server.addGiftItem("Cup", 5, 0, false)
        // The wheel costs 20 and lists eight gifts; the one at position 7, the last, is a cup. The
        // egg costs 30.
        server.setGame(5, 20, ring, cup, cup, cup, ring, cup, cup, cup)
        server.setGame(6, 30, cup, ring)
        // A fixed seed makes the server's draws repeat from run to run.
        server.seedGames(7)
        server.addPlayEntry(2, "happyWheel")
        server.addPlayEntry(2, "smashEgg")
        products()
        val (viewer, page) = watch(member("Cal"), "Dee")

        // No diamonds: the wheel's draw opens quick payment.
        entry(page, "happyWheel").performClick()
        // The wheel is open once its draw price shows 20.
        waitFor("the wheel") { page.find<GameZpDialogFragment>()?.view?.text(R.id.tv_diamon_go) == "20" }
        val wheel = page.find<GameZpDialogFragment>()!!.requireView()
        assertEquals("Ring*1", wheel.text(R.id.tv_gift_0))
        wheel.tap(R.id.layout_gift_go)
        // With no diamonds the spin does not happen.
        waitFor("quick payment") { shown.any { it is QuickPaymentDialogFragment } }

        // With 100 diamonds a spin costs 20 and ends on the gift the server drew, now in B's backpack.
        server.setDiamonds(viewer.id, 100)
        wheel.tap(R.id.layout_gift_go)
        // 100 - 20 leaves 80.
        waitFor("the draw") { server.diamonds(viewer.id) == 80L }
        // Whatever the draw was, it shows in the bag, so the expected reward is read from there.
        val drawn = if (server.bagCount(viewer.id, ring) == 1) "Ring" else "Cup"
        runUntil("the wheel's reward") { rewardShown(1) != null }
        assertEquals("$drawn*1", rewardShown(1))

        // The egg costs 30.
        wheel.tap(R.id.btn_game_close)
        entry(page, "smashEgg").performClick()
        waitFor("the egg") { page.find<SmashEggDialogFragment>()?.view?.text(R.id.tv_drawConsumption) == "30" }
        val before = server.bagCount(viewer.id, ring)
        // The egg takes 30 of the 80.
        page.find<SmashEggDialogFragment>()!!.requireView().tap(R.id.btn_smash_egg)
        waitFor("the egg's reward") { rewardShown(2) != null }
        // 80 - 30 leaves 50.
        assertEquals(50, server.diamonds(viewer.id))
        assertEquals(if (server.bagCount(viewer.id, ring) > before) "Ring*1" else "Cup*1", rewardShown(2))

        // A draw on the wheel's last cell ends as well: seed 2048 draws position 7 (a cup) first.
        server.seedGames(2048)
        entry(page, "happyWheel").performClick()
        waitFor("the wheel again") { page.find<GameZpDialogFragment>()?.view != null }
        val again = page.find<GameZpDialogFragment>()!!
        again.requireView().tap(R.id.layout_gift_go)
        // 50 - 20 leaves 30.
        waitFor("the last cell's draw") { server.diamonds(viewer.id) == 30L }
        // Read from this wheel's child fragments, so the first reward dialog there belongs to this
        // draw and not an earlier one.
        val reward = { again.childFragmentManager.fragments.filterIsInstance<RewardResultDialogFragment>().firstOrNull()?.view?.text(R.id.message) }
        runUntil("the last cell's reward") { reward() != null }
        assertEquals("Cup*1", reward())
    }

    @Test
    fun viewerBetsOnACrazyCar() {
        // Three cars with multipliers 2, 3 and 5; only the x5 car is flagged.
        listOf(2, 3, 5).forEach { server.addCar(it, it == 5) }
        server.seedGames(11)
        server.addPlayEntry(2, "crazyCar")
        val (viewer, page) = watch(member("Eli"), "Fay")
        server.setDiamonds(viewer.id, 40)
        entry(page, "crazyCar").performClick()
        // The board has nine cells: the cars around it and the centre at index 4.
        waitFor("the board") { (page.find<GameCrazyCarDialogFragment>()?.view as? ViewGroup)?.childCount == 9 }
        val board = page.find<GameCrazyCarDialogFragment>()!!.requireView() as ViewGroup
        // The car at index 1 is the x3 car.
        assertEquals("x3", ((board.getChildAt(1) as ViewGroup).getChildAt(0) as TextView).text.toString())

        // 10 on the x3 car: the light runs to the car drawn, the centre shows what the bet won.
        board.getChildAt(1).performClick()
        // Waits until the bet has changed the balance.
        waitFor("the bet") { server.diamonds(viewer.id) != 40L }
        val won = server.diamonds(viewer.id) - 30
        // A 10 bet leaves 30; a win at x3 pays 30 more, so won is 0 on a loss and 30 on a win.
        assertEquals(if (won > 0) 30L else 0L, won)
        runUntil("the result") { ((board.getChildAt(4) as ViewGroup).getChildAt(0) as TextView).text.isNotEmpty() }
        // The centre shows +0 or +30.
        assertEquals("+$won", ((board.getChildAt(4) as ViewGroup).getChildAt(0) as TextView).text.toString())

        // Too few diamonds for the next bet: quick payment opens.
        server.setDiamonds(viewer.id, 5)
        board.getChildAt(1).performClick()
        // 5 diamonds are less than the bet, so quick payment opens.
        waitFor("quick payment") { shown.any { it is QuickPaymentDialogFragment } }
    }

    @Test
    fun viewerJoinsTheHostsFansClub() {
        val badge = server.addGiftItem("Badge", 1, 0, false)
        // The club costs 100 to join and gives one badge.
        server.addBrandDef(30, 100, badge)
        val host = member("Gil")
        server.openFansClub(host.id, "Gil's fans")
        // Ola is the only fan in the club's rank.
        val fan = addMember("Ola").also { server.addFansBrand(it, host.roomNo, "Gil's fans", 3, 250) }
        val (viewer, page) = watch(host, "Hu")
        server.setDiamonds(viewer.id, 150)
        // Waits until the room info carries the club, since the fans button needs it.
        waitFor("the room's club") {
            ViewModelProviders.of(page).get(LiveRoomViewModel::class.java).roomInfo.value?.get(host.roomNo)?.liveItem?.fansClubDto != null
        }
        // The club's rank, from the dialog's arrow.
        page.findViewById<View>(R.id.fans).performClick()
        waitFor("the join dialog") { page.find<JoinFansClubDialogFragment>()?.view != null }
        page.find<JoinFansClubDialogFragment>()!!.requireView().tap(R.id.arrow_right)
        // The rank has loaded once its adapter holds one entry.
        waitFor("the rank") { page.find<FansRankDialogFragment>()?.view?.findViewById<RecyclerView>(R.id.rvRankList)
            ?.let { (it.adapter as BaseQuickAdapter<*, *>).data.size } == 1 }
        assertEquals(fan, (page.find<FansRankDialogFragment>()!!.requireView().findViewById<RecyclerView>(R.id.rvRankList)
            .adapter as BaseQuickAdapter<*, *>).data.map { (it as FansTopDto).memberId }.single())
        // A pull reloads the rank (one asked for while the rank's next page loads is dropped, so it pulls again).
        addMember("Pia").also { server.addFansBrand(it, host.roomNo, "Gil's fans", 2, 100) }
        val rank = page.find<FansRankDialogFragment>()!!.requireView()
        waitFor("the reloaded rank") {
            // The pull is asked for again on every check until a pull lands and the rank shows
            // both fans.
            rank.findViewById<SmartRefreshLayout>(R.id.smartRefreshLayout).autoRefresh()
            (rank.findViewById<RecyclerView>(R.id.rvRankList).adapter as BaseQuickAdapter<*, *>).data.size == 2
        }

        // The wait passes the throttle on the fans button.
        Thread.sleep(450)
        page.findViewById<View>(R.id.fans).performClick()
        waitFor("the join dialog") { page.find<JoinFansClubDialogFragment>()?.view?.text(R.id.tvPrice) == "100" }
        val join = page.find<JoinFansClubDialogFragment>()!!.requireView()
        // The introduction link opens FanClubIntroductionActivity.
        join.findViewById<View>(R.id.tv_disconnect1).performClick()
        assertEquals(FanClubIntroductionActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        join.tap(R.id.llJoin)
        waitFor("joined") { server.fansClubOf(viewer.id, host.roomNo) != null }
        // Joining costs 100 of the 150 and puts the badge in the bag.
        assertEquals(50, server.diamonds(viewer.id))
        assertEquals(1, server.bagCount(viewer.id, badge))
        waitFor("the upgrade dialog") { shown.any { it is UpgradeFansDialogFragment } }

        // A member's chat is the club's daily interaction task.
        page.findViewById<View>(R.id.menuChat).performClick()
        waitFor("the input") { page.find<LiveInputFragment2>()?.view != null }
        page.findViewById<EditText>(R.id.input).setText("hi")
        page.findViewById<View>(R.id.send).performClick()
        // Sending a chat in the room counts as the daily task and raises the viewer's intimacy to
        // 10.
        waitFor("the task done") { server.fansIntimacy(viewer.id, host.roomNo) == 10 }
    }

    @Test
    fun viewerWatchesTheTreasureBoxCountDownAndGetsTheAward() {
        server.addPlayEntry(2, "treasureBox")
        val host = member("Ida")
        val (viewer, page) = watch(host, "Jon")
        // 1230 in gifts to the host fill the current box.
        server.addGift(viewer.id, host.id, 1230)
        entry(page, "treasureBox").performClick()
        // The box info is asked for with the viewer signed in, so it has the same numbers as the
        // dialog.
        val box = apiService().getLuckBoxInfo().map(ApiResultDataMapper<TreasureLuckBoxInfo>()).blockingFirst()
        // The counter shows one child per digit of the current value, so its child count tells
        // that the value has been drawn.
        waitFor("the box") { page.find<LiveTreasureBoxDialogFragment>()?.view?.findViewById<ViewGroup>(R.id.ll_current_count)?.childCount == "${box.current}".length }
        val dialog = page.find<LiveTreasureBoxDialogFragment>()!!.requireView()
        // A tenth of the 1230 in gifts is 123.
        assertTrue(box.current >= 123)
        // The timer reads minutes:seconds; 09:30 gives 570 seconds.
        val left = dialog.text(R.id.tv_timer).split(":").let { it[0].toInt() * 60 + it[1].toInt() }
        // The time left is at most ten minutes and never past the box's end time, plus a second
        // for rounding.
        assertTrue(left in 1..600 && left <= (box.boxEndTime - System.currentTimeMillis()) / 1000 + 1)

        dialog.tap(R.id.btn_get_treasure)
        // Getting the treasure opens the backpack dialog.
        waitFor("the backpack") { page.find<LiveBackpackDialogFragment>() != null }

        // A round whose only giver is Jon ends: Jon wins its box, a tenth of the gifts, and the room shows the award.
        server.setBoxRound(2_000)
        try {
            val rose = server.addGiftItem("Rose", 100, 1, false)
            server.setDiamonds(viewer.id, 100)
            val room = server.liveRoomOf(host.id)
            // The viewer spends all 100 diamonds on one rose.
            apiService().sendGift(ApiParams.getInstance().requestGift("1", "$rose", "${host.id}", "${room.roomNo}", "${room.roomId}"))
                .blockingFirst()
            val award = { (ShadowDialog.getLatestDialog() as? LiveTreasureBoxAwardDialog)?.findViewById<TextView>(R.id.tv_count)?.text?.toString() }
            waitFor("the award") { award() != null }
            assertTrue(server.diamonds(viewer.id) >= 10)
            // The award dialog shows X and the whole balance: 100 - 100 + a tenth of 100 = 10.
            assertEquals("X${server.diamonds(viewer.id)}", award())
        } finally {
            server.setBoxRound(0)
        }
    }

    @Test
    fun aFullScreenGiftQueuesItsAnimationInTheRoom() {
        // The last argument marks the car as a full-screen gift.
        val car = server.addGiftItem("Sports car", 30, 0, false, 1)
        val host = member("Kai")
        val hostPage = goLive()
        waitFor("room created") { server.liveRoomOf(host.id) != null }
        val (viewer, _) = watch(host, "Lea")
        server.setDiamonds(viewer.id, 30)
        val room = server.liveRoomOf(host.id)
        val queue = ViewModelProviders.of(hostPage).get(LiveAnimationViewModel::class.java).animFullScreenEffect
        var queued = false
        // observeForever sees every value posted, so a gift that is queued and leaves quickly
        // still sets queued.
        queue.observeForever { if (it?.get(room.roomNo)?.any { gift -> gift.id == car } == true) queued = true }
        apiService().sendGift(ApiParams.getInstance().requestGift("1", "$car", "${host.id}", "${room.roomNo}", "${room.roomId}"))
            .blockingFirst()
        // The gift is sent through the API as the viewer, so it reaches the host's page only by
        // way of the room.
        waitFor("the full-screen effect queued in A's room") { queued }
        // Its animation file (a relative address) fails to load, so it leaves the queue for the gifts after it.
        waitFor("the failed effect gone from the queue") { queue.value?.get(room.roomNo)?.none { it.id == car } != false }
        // Once the failed effect is gone, the gift still shows as a float gift in the host's room.
        waitFor("the float gift") { hostPage.findViewById<RecyclerView>(R.id.floatGifts)?.adapter?.itemCount ?: 0 > 0 }
    }

    @Test
    fun guidesShowOnceEachAsTheFlagsDecide() {
        // Replaces the computation scheduler below, so the guides' timers only move when the test
        // moves this clock.
        val clock = TestScheduler()
        try {
            server.addGiftItem("Kiss", 2, 0, false)
            // The signed account config closes the follow guide.
            DBAccountConfigHelper.instance.saveConfig(AccountConfigBean(configList = listOf(ConfigListBean("GUIDED_FOLLOW", "0"))))
            val host = member("Max")
            apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${host.roomNo}", "Gifts", "", 0, -1)).blockingFirst()
            // The guided gift's price is read now so the balance can be checked after it is sent.
            val guided = apiService().getGuidedGiftInfo().map(ApiResultDataMapper<GiftListBean>()).blockingFirst()
            // The viewer starts with 10 diamonds.
            val (viewer, page) = watch(host, "Nia", 10)
            // From here the guides' timers run on a clock the test moves (the first may already run on the real one).
            RxJavaPlugins.setComputationSchedulerHandler { clock }
            // Each check moves the clock one second before testing done, within the limit of 15
            // passed to waitFor.
            val later = { what: String, done: () -> Boolean -> waitFor(what, 15) { clock.advanceTimeBy(1, TimeUnit.SECONDS); done() } }

            // 10 s in: the daily recharge offer with its two rewards.
            later("the recharge guide") { shown.filterIsInstance<LiveGuideRechargeDialogFragment>().any { it.view != null } }
            // single fails if the recharge guide was attached twice.
            val recharge = shown.filterIsInstance<LiveGuideRechargeDialogFragment>().single()
            // Its rewards have loaded once the first reward name ends in *1.
            waitFor("its rewards") { recharge.requireView().text(R.id.tv_reward_name_1).endsWith("*1") }
            // Its recharge button closes it and opens quick payment, which stays.
            recharge.requireView().findViewById<View>(R.id.btn_recharge).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            // The guide's view is gone and quick payment is showing.
            assertTrue(recharge.view == null && page.find<QuickPaymentDialogFragment>()?.dialog?.isShowing == true)
            // Quick payment is closed so the next guide can show.
            page.find<QuickPaymentDialogFragment>()!!.dismiss()

            // Two minutes later: the gift guide; its gift goes to the host.
            later("the gift guide") { shown.filterIsInstance<LiveGuideGiftDialogFragment>().any { it.view != null } }
            page.find<LiveGuideGiftDialogFragment>()!!.requireView().findViewById<View>(R.id.txt_liveguidegift_send).performClick()
            // The balance falls by the guided gift's price; a null price counts as 0.
            waitFor("the guided gift sent") { server.diamonds(viewer.id) == 10L - (guided.giftPrice ?: 0) }

            // The follow guide is closed by the flag: nothing more shows.
            repeat(300) { clock.advanceTimeBy(1, TimeUnit.SECONDS) }
            shadowOf(Looper.getMainLooper()).idle()
            // Each guide showed exactly once.
            assertEquals(listOf(1, 1), listOf(shown.count { it is LiveGuideRechargeDialogFragment }, shown.count { it is LiveGuideGiftDialogFragment }))
            assertTrue(shown.none { it is LiveGuideFollowDialogFragment })
        } finally {
            // Gives back the default computation scheduler so later tests use real timers.
            RxJavaPlugins.setComputationSchedulerHandler(null)
        }
    }

    @Test
    fun hostOpensAFansClub() {
        val host = member("Pam")
        val page = goLive()
        // The room bar's fans button exists once the server has the room.
        waitFor("the room bar") { server.liveRoomOf(host.id) != null && page.findViewById<View>(R.id.layFans) != null }
        // The wait passes the click throttle before the first tap.
        Thread.sleep(450)
        page.findViewById<View>(R.id.layFans).performClick()
        waitFor("the open dialog") { page.find<OpenFansClubDialogFragment>()?.view != null }
        page.find<OpenFansClubDialogFragment>()!!.requireView().tap(R.id.open_fans)
        waitFor("the name dialog") { page.find<PostFansDialogFragment>()?.view != null }
        val post = page.find<PostFansDialogFragment>()!!.requireView()
        post.findViewById<EditText>(R.id.etName).setText("Pals")
        post.tap(R.id.tvSave)
        // Saving the name opens the club on the server under that name.
        waitFor("the club") { server.fansClubName(host.roomNo) == "Pals" }
        waitFor("the success dialog") { page.find<OpenSuccessDialogFragment>() != null }

        // The open-failed dialog's reset opens the club's dialog, which stays once the failed one is gone.
        FansClubDialogs.showOpenFailedDialog(host.roomNo, 1, page.supportFragmentManager)
        waitFor("the failed dialog") { page.find<OpenFailedDialogFragment>()?.view != null }
        page.find<OpenFailedDialogFragment>()!!.requireView().tap(R.id.tvReset)
        // The failed dialog has been removed and the club's own dialog is still showing.
        waitFor("the club's dialog") { page.find<OpenFailedDialogFragment>() == null && page.find<MyFansDialogFragment>()?.dialog?.isShowing == true }
    }
}
