/*
 * Robolectric tests that seed a fake backend through the inherited server, drive real room pages
 * by clicks, and then use waitFor until the server's figures or the text on screen match. The gift
 * test builds an audio room step by step. hostAudioRoom opens the owner's room from the centre
 * menu, then listen and takeSeat open more audience pages against it in the same process, so
 * earlier pages stay open while later ones join. The fan-club tests instead create the room
 * through the API and seed club membership directly. They then open the page as a list would and
 * check its view models and dialogs.
 */
package com.velmenia.live

import android.os.Looper
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.live.AppConfig
import app.live.SessionManager
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.home.widgets.CenterMenuLayout
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.live.ULiveBroadcasterActivity
import com.velmenia.live.business.live.animations.gifts.LiveAnimationFloatGiftFragment
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.business.fans.FanClubIntroductionActivity
import com.velmenia.live.business.fans.FansTaskDialogFragment
import com.velmenia.live.business.fans.FindFansDialogFragment
import com.velmenia.live.business.fans.UpgradeFansDialogFragment
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.im.LiveFansViewModel
import com.velmenia.live.business.fans.MyFansDialogFragment
import com.velmenia.live.business.home.HomeLiveFragment
import com.velmenia.live.data.been.FansTopDto
import com.chad.library.adapter.base.BaseQuickAdapter
import android.widget.EditText
import com.velmenia.live.business.live.multiaudio.LiveMultiAudioFragment
import com.velmenia.live.business.live.multiaudio.backpack.LiveAudioBackpackDialogFragment
import com.velmenia.live.business.live.multiaudio.backpack.LiveGiftViewModel
import com.velmenia.live.business.live.multiaudio.pannel.LiveMultiAudioPanelFragment
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomInfoFragment
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.data.been.GiftListBean
import com.velmenia.live.data.been.LiveListPageBean
import live.ApiParams
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** I2 and the rest of I3-I5: gifts to an audio room's seats and the fans club's remaining paths. */
@RunWith(RobolectricTestRunner::class)
class AudioGiftFansTest : RoomScreens() {
    @Before
    fun setUp() {
        // Zeroes the fee for action 2 before every test; AudioRoomTest's paid test raises it to 30
        // and sees 30 leave the opener's diamonds, so here opening an audio room costs nothing.
        server.setActionFee(2, 0)
        IMManager.release() // as a room page's finish does: earlier tests' pages, destroyed unfinished, leave their IM listeners
    }

    /**
     * Returns null when no such fragment is attached, so it can be polled inside waitFor with ?.
     * until the fragment appears.
     */
    private inline fun <reified F : Fragment> FragmentActivity.find(): F? = supportFragmentManager.all().filterIsInstance<F>().firstOrNull()

    /** A tap on a view whose clicks are throttled. */
    private fun View.tap(id: Int) {
        // Sleeps in real time rather than idling the looper, so that two taps in a row are spaced
        // out and the second is not swallowed by the click throttle.
        Thread.sleep(450)
        findViewById<View>(id).performClick()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** The signed-in member opens its audio room from the centre menu. */
    private fun hostAudioRoom(): ULiveBroadcasterActivity {
        val index = open(IndexActivity::class.java)
        // The centre menu's audio item needs the member's voice room number, which only arrives
        // after the index page has loaded the user.
        waitFor("the member's voice room number") { getUser().voiceRoomNo != 0 }
        val menu = index.findViewById<CenterMenuLayout>(R.id.layCenterMenu)
        menu.findViewById<View>(R.id.live).performClick()
        // Gives the centre menu half a second to open before its audio item is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        menu.findViewById<View>(R.id.menuLiveAudio).performClick()
        // Attaches to the broadcaster page that the menu click started, rather than launching a
        // fresh one.
        val host = open(ULiveBroadcasterActivity::class.java, startedOf(ULiveBroadcasterActivity::class.java))
        // The room counts as open once the server lists a room for this member under the member's
        // own voice room number.
        waitFor("the audio room open") { server.liveRoomOf(getUser().id)?.roomNo == getUser().voiceRoomNo }
        return host
    }

    /** The signed-in member opens the host's audio room as the Party list does. */
    private fun listen(hostId: Int): ULiveAudienceActivity {
        val room = server.liveRoomOf(hostId)
        ULiveAudienceActivity.startLive(open(IndexActivity::class.java),
            LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo, hostId, "", "", "", roomType = 1))
        val page = open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
        // Joining is judged at the server: the signed-in member must appear among the room's
        // viewers.
        waitFor("joined") { server.viewers(room.roomId, false).contains(getUser().id) }
        return page
    }

    /**
     * Null until the seat fragment has a view and its grid has a child at index; the text is the
     * seated member's name, or index + 1 when the seat is empty (seat 3 reads "3").
     */
    private fun seat(activity: FragmentActivity, index: Int): String? =
        ((activity.find<LiveMultiAudioFragment>()?.view as GridLayout?)?.getChildAt(index) as TextView?)?.text?.toString()

    /** A new member opens the host's audio room and takes the free seat at [index]. */
    private fun takeSeat(hostId: Int, name: String, index: Int): LoginBean {
        val member = member(name)
        val seated = listen(hostId)
        // Both the seat grid and the room info must be loaded before the click, otherwise the seat
        // tap has no room to act on.
        waitFor("the seats") { seat(seated, index) != null }
        waitFor("the room") { ViewModelProviders.of(seated).get(LiveMultiAudioRoomViewModel::class.java).roomInfo.value.orEmpty().isNotEmpty() }
        (seated.find<LiveMultiAudioFragment>()!!.requireView() as GridLayout).getChildAt(index).performClick()
        // Idles the main looper so the seat's action dialog is shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0) // "link", a free seat's one action
        // The seat shows the name only after the server has linked this member, so this also
        // proves the link went through.
        waitFor("$name on seat ${index + 1}") { seat(seated, index) == name }
        return member
    }

    @Test
    fun listenerSendsGiftsToTheOwnerAndToAllSeats() {
        // Rose costs 10 diamonds, as the drop from 75 to 65 below shows.
        val rose = server.addGiftItem("Rose", 10, 1, false)
        val a = member("Ada")
        val host = hostAudioRoom()
        // B and D take seats 2 and 3 (indexes 1 and 2), each from a page of its own that stays
        // open in this process.
        val b = takeSeat(a.id, "Ben", 1)
        val d = takeSeat(a.id, "Dee", 2)
        val c = member("Cy")
        // 75 covers 10 for the owner plus two rounds of 30 for all three receivers, leaving
        // exactly 5.
        server.setDiamonds(c.id, 75)
        val page = listen(a.id)
        // C's page must see B seated before sending, or "All" would not include B.
        waitFor("B's seat seen by C") { seat(page, 1) == "Ben" }

        val panel = page.find<LiveMultiAudioPanelFragment>()!!.requireView()
        waitFor("the gift button") { panel.findViewById<View>(R.id.gift).isEnabled }
        panel.tap(R.id.gift)
        // The coins field reading 75 shows that the panel has loaded C's balance.
        waitFor("the gift panel") { page.find<LiveAudioBackpackDialogFragment>()?.view?.text(R.id.coins) == "75" }
        val dialog = page.find<LiveAudioBackpackDialogFragment>()!!.requireView()
        val gifts = ViewModelProviders.of(page).get(LiveGiftViewModel::class.java).gifts
        waitFor("the gifts") { gifts.value?.any { it.id == rose } == true }
        // Gift pages hold 8 gifts, so the page is index / 8 and the slot is index % 8; for
        // example, index 11 is page 1, slot 3.
        val at = gifts.value!!.indexOfFirst { it.id == rose }
        dialog.findViewById<ViewPager>(R.id.giftViewPager).apply {
            currentItem = at / 8
            // Without a measure and layout the pages' RecyclerViews create no view holders, and
            // findViewHolderForAdapterPosition would return null.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 900)
            (0 until childCount).map { (getChildAt(it) as ViewGroup).getChildAt(0) as RecyclerView }.first { rv ->
                rv.adapter!!.javaClass.getDeclaredField("items").apply { isAccessible = true }
                    .get(rv.adapter).let { items -> (items as List<*>).any { (it as GiftListBean).id == rose } }
            }.findViewHolderForAdapterPosition(at % 8)!!.itemView.performClick()
        }

        // The owner is picked first: C pays 10, A gets 10 and A's room shows it.
        dialog.tap(R.id.menuSend)
        // 75 − 10 = 65: one Rose to the owner.
        waitFor("sent to the owner") { server.diamonds(c.id) == 65L }
        // The owner is credited gold equal to the diamonds spent.
        assertEquals(10, server.gold(a.id))
        waitFor("A's room shows the gold") { host.find<LiveMultiAudioRoomInfoFragment>()!!.requireView().text(R.id.coins) == "10" }
        waitFor("the gift line with the gift's icon") {
            // The gift line must carry both the formatted sent text and at least one ImageSpan,
            // the gift's icon.
            audioChat(host).any { it is Spanned && it.contains(app.getString(R.string.aaa_sent_to_bbb_mmm, "Cy", "Ada", "Rose")) && it.getSpans(0, it.length, ImageSpan::class.java).isNotEmpty() }
        }

        // "All", twice: the owner, B and D get 10 each time; A's room shows a row for each receiver, B's and D's counting two
        // for each time the room's messages reach it: four here, as each of this test's four room pages in this one process
        // added its own IM listener (a device has one).
        dialog.tap(R.id.all)
        // Each send to all three costs 3 × 10 = 30, so C goes 65 → 35 → 5.
        dialog.tap(R.id.menuSend)
        waitFor("sent to all") { server.diamonds(c.id) == 35L }
        dialog.tap(R.id.menuSend)
        waitFor("sent to all again") { server.diamonds(c.id) == 5L }
        // A has 10 + 10 + 10 = 30, while B and D have 10 + 10 = 20 each.
        assertEquals(listOf(30L, 20L, 20L), listOf(server.gold(a.id), server.gold(b.id), server.gold(d.id)))
        val screen = app.resources.displayMetrics
        waitFor("three rows") {
            // Lays the float-gift view out at screen size so that its RecyclerView creates its
            // rows.
            val floats = host.find<LiveAnimationFloatGiftFragment>()!!.requireView().apply {
                measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY))
                layout(0, 0, screen.widthPixels, screen.heightPixels)
            }.findViewById<RecyclerView>(R.id.floatGifts)
            // Maps each row's "name gift" text to its count; rows with the same text collapse into
            // one key.
            val rows = (0 until floats.childCount).associate { floats.getChildAt(it).run { text(R.id.info) to text(R.id.count) } }
            // x8 is two sends, each counted four times.
            rows.keys == setOf("Ada Rose", "Ben Rose", "Dee Rose") && rows["Ben Rose"] == "x8" && rows["Dee Rose"] == "x8"
        }
        // The room bar's coins follow the owner's gold: 10, then 30.
        waitFor("A's room shows it") { host.find<LiveMultiAudioRoomInfoFragment>()!!.requireView().text(R.id.coins) == "30" }
    }

    /** A member of the host's club opens the room (as the Popular list does) and buys a brand bag from the upgrade dialog. */
    @Test
    fun clubMemberSeesItsLevelAndBuysABrandBag() {
        // Heart is the gift that each brand bag holds, so buying a bag is seen as one Heart in the
        // fan's bag.
        val heart = server.addGiftItem("Heart", 1, 0, false)
        // Added out of level order; the checks below expect slot one to hold the first bag (30.0)
        // and slot three the third (level 3, 40.0), not an order sorted by level.
        listOf(2 to 30, 4 to 60, 3 to 40).forEach { (level, price) -> server.addBrandBag(level, price, heart, 1) } // one a slot
        val host = member("Dan")
        server.openFansClub(host.id, "Dan's fans")
        // Creates the host's room directly through the API instead of through the broadcaster
        // page.
        apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${host.roomNo}", "Club", "", 0, -1)).blockingFirst()
        val room = server.liveRoomOf(host.id)
        val fan = member("Eve")
        // Level 3 with 250 experience, which the dialog shows as "Lv.3" and "250/300".
        server.addFansBrand(fan.id, host.roomNo, "Dan's fans", 3, 250)
        // 100 diamonds; the level-one bag at 30 leaves 70.
        server.setDiamonds(fan.id, 100)
        ULiveAudienceActivity.startLiveWithRefer(open(IndexActivity::class.java),
            LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo, host.id, host.nickName, "", "", "Club"), 1)
        val page = open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
        waitFor("the room's club and its button") {
            // fbStatus 1 is an active brand in this club (the lost-brand test waits for 2, then 1
            // again); the fans button must also be on screen before it is clicked.
            ViewModelProviders.of(page).get(LiveRoomViewModel::class.java).roomInfo.value?.get(host.roomNo)?.liveItem?.fansClubDto?.fbStatus == 1 &&
                page.findViewById<View>(R.id.fans) != null
        }
        page.findViewById<View>(R.id.fans).performClick()
        // Prices are shown as decimals, so 30 is displayed as "30.0".
        waitFor("the upgrade dialog") { page.find<UpgradeFansDialogFragment>()?.view?.text(R.id.txt_layout_upgradeFans_price_value_one) == "30.0" }
        val dialog = page.find<UpgradeFansDialogFragment>()!!.requireView()
        waitFor("the level") { dialog.text(R.id.txt_upgrade_fans_exp) == "250/300" }
        assertEquals(listOf("3", "40.0"), listOf(dialog.text(R.id.txt_layout_upgradeFans_level_three), dialog.text(R.id.txt_layout_upgradeFans_price_value_three)))
        assertEquals("Lv.3", dialog.text(R.id.txt_upgrade_fans_level))
        dialog.findViewById<View>(R.id.tv_disconnect1).performClick()
        // The link opens the club's introduction page, checked through the next activity started.
        assertEquals(FanClubIntroductionActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // A throttled tap, since the link click was made just before.
        dialog.tap(R.id.txt_layout_upgradeFans_buy_one)
        waitFor("the bag bought") { server.bagCount(fan.id, heart) == 1 }
        assertEquals(70, server.diamonds(fan.id))
    }

    /** A fan whose brand was lost finds it back from the find-back prompt, paying the configured price. */
    @Test
    fun fanRetrievesALostBrand() {
        val host = member("Gil")
        server.openFansClub(host.id, "Gil's fans")
        apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${host.roomNo}", "Club", "", 0, -1)).blockingFirst()
        val room = server.liveRoomOf(host.id)
        val fan = member("Ida")
        // addFansBrand returns the brand's id, which loseFansBrand uses to mark that brand as
        // lost.
        server.loseFansBrand(fan.id, server.addFansBrand(fan.id, host.roomNo, "Gil's fans", 2, 120))
        // The fan's diamonds after the find-back must be 10 minus the configured price.
        server.setDiamonds(fan.id, 10)
        ULiveAudienceActivity.startLiveWithRefer(open(IndexActivity::class.java),
            LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo, host.id, host.nickName, "", "", "Club"), 1)
        val page = open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
        val club = { ViewModelProviders.of(page).get(LiveRoomViewModel::class.java).roomInfo.value?.get(host.roomNo)?.liveItem?.fansClubDto }
        // fbStatus 2 means the brand is lost; the page must have loaded it before the prompt is
        // used.
        waitFor("the lost brand") { club()?.fbStatus == 2 }

        // The watch timer's tick shows the find-back prompt; its button opens the task dialog.
        FindFansDialogFragment.newInstance(host.roomNo).show(page.supportFragmentManager)
        // The dialog's view exists only after the fragment transaction has run.
        waitFor("the prompt") { page.find<FindFansDialogFragment>()?.view != null }
        page.find<FindFansDialogFragment>()!!.requireView().tap(R.id.tvFind)
        // The find row must be visible before its button is tapped.
        waitFor("the find row") { page.find<FansTaskDialogFragment>()?.view?.findViewById<View>(R.id.rlFind)?.visibility == View.VISIBLE }
        page.find<FansTaskDialogFragment>()!!.requireView().tap(R.id.llFind)
        // Back to status 1, as for a fan whose brand is active.
        waitFor("the brand back") { club()?.fbStatus == 1 }
        // The price is read from the app config at assertion time, so the check follows whatever
        // the config holds.
        assertEquals(10 - AppConfig.getInstance().getConfigValue("FANSBRAND_ADDCLUB_PRICE").toLong(), server.diamonds(fan.id))
    }

    /** The host of a club goes live from the Live tab; its fans button shows who joined and the top fans (flushFansClub). */
    @Test
    fun hostSeesItsClubsNewFans() {
        val host = member("Fox")
        server.openFansClub(host.id, "Fox fans")
        // addMember returns the new member's id, used both for the brand and to compare with the
        // fans list.
        val fan = addMember("Gus").also { server.addFansBrand(it, host.roomNo, "Fox fans", 1, 40) }
        // Signs the host back in, so the Live tab opens the host's own room.
        SessionManager.saveLogin(host)
        open(IndexActivity::class.java).find<HomeLiveFragment>()!!.requireView().findViewById<View>(R.id.menuLiveVideo).performClick()
        val page = open(ULiveBroadcasterActivity::class.java, startedOf(ULiveBroadcasterActivity::class.java))
        waitFor("prepare screen") { page.findViewById<View>(R.id.start) != null }
        page.findViewById<EditText>(R.id.liveTitle).setText("Fans")
        page.findViewById<View>(R.id.start).performClick()
        // Waits for both the server room and the page's fans bar, since the bar is only built
        // after the live start.
        waitFor("the room bar") { server.liveRoomOf(host.id) != null && page.findViewById<View>(R.id.layFans) != null }
        waitFor("the room's club") {
            // The club info must be in the room view model before the fans bar is tapped.
            ViewModelProviders.of(page).get(LiveRoomViewModel::class.java).roomInfo.value?.get(host.roomNo)?.liveItem?.fansClubDto != null
        }
        // Uses the decor view so the throttled tap can find layFans anywhere in the window.
        page.window.decorView.tap(R.id.layFans)
        // "1" is the one fan added to the club today, Gus.
        waitFor("the club's fans") { page.find<MyFansDialogFragment>()?.view?.text(R.id.tv_add_daily) == "1" }
        val rows = page.find<MyFansDialogFragment>()!!.requireView().findViewById<RecyclerView>(R.id.rv_my_fans).adapter as BaseQuickAdapter<*, *>
        // The top-fans list holds exactly Gus, compared by member id.
        assertEquals(listOf(fan), rows.data.map { (it as FansTopDto).memberId })
    }

    /** A member's chat input lists its brands (getFansBrandList): this room's club first, then the others. */
    @Test
    fun memberSeesItsBrandsInTheChatInput() {
        val a = member("Hal")
        server.openFansClub(a.id, "Hal fans")
        val b = member("Ivy")
        server.openFansClub(b.id, "Ivy fans")
        val fan = member("Jo")
        // The fan's brand in Hal's club, the room about to be opened.
        val here = server.addFansBrand(fan.id, a.roomNo, "Hal fans", 2, 150)
        // A brand in another club; the list must hold it too.
        val other = server.addFansBrand(fan.id, b.roomNo, "Ivy fans", 1, 10)
        // The room is created as Hal; the sign-in switches to Jo before the audience page opens.
        SessionManager.saveLogin(a)
        apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${a.roomNo}", "Club", "", 0, -1)).blockingFirst()
        val room = server.liveRoomOf(a.id)
        SessionManager.saveLogin(fan)
        ULiveAudienceActivity.startLiveWithRefer(open(IndexActivity::class.java),
            LiveListPageBean.LiveItemPageBean(room.roomId, room.roomNo, a.id, a.nickName, "", "", "Club"), 1)
        val page = open(ULiveAudienceActivity::class.java, startedOf(ULiveAudienceActivity::class.java))
        waitFor("chat button") { page.findViewById<View>(R.id.menuChat) != null }
        page.findViewById<View>(R.id.menuChat).performClick()
        val fans = ViewModelProviders.of(page).get(LiveFansViewModel::class.java)
        // Waits until the brand list for this room also holds the other club's brand, so the whole
        // list has loaded.
        waitFor("the brands") { fans.fansBrandStates[a.roomNo]?.data?.containsKey(other) == true }
        // The first brand is this room's club, ahead of the others.
        assertEquals(here, fans.fansBrandStates[a.roomNo]!!.first.fbUuid)
    }
}
