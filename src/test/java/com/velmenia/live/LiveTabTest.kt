/*
 * Robolectric tests drive the home screen's Live tab and the screens it opens against a local test
 * server. Each test seeds the server with rooms, banners, labels, gifts, fees or sign rewards,
 * then opens a tab page and waits for the list rows to appear. It clicks those rows and checks
 * either the extras of the intent the click started or the state the server recorded. The
 * inherited helpers (page, list, rows, waitFor, startedOf, roomOf, config, liveTab) reach tab
 * pages, their RecyclerView rows and the started intents. The home list store is process-wide, so
 * one test first ends any load an earlier test left running.
 */
package com.velmenia.live

import androidx.appcompat.app.AlertDialog
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.live.ApiResultDataMapper
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.CheckSignEvent
import app.live.PasswordEncoder
import app.live.SessionManager
import app.live.SharedPrefsUtil
import com.velmenia.live.ui.activity.AllCountryListActivity
import app.live.ExploreLabelViewHolder
import app.live.ExploreMoreViewHolder
import app.live.LiveLabelViewHolder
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
import app.live.PopularErrorAction
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.business.home.popular.PopularFragment
import com.velmenia.live.business.home.popular.PopularViewHolder
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.widgets.RefreshLayout
import com.velmenia.live.data.been.account.AccountConfigBean
import com.velmenia.live.data.been.account.ConfigListBean
import com.velmenia.live.db.helper.DBAccountConfigHelper
import com.velmenia.live.business.home.IndexActivity
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.ui.activity.VipActivity
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.data.been.MemberSignProfitDetail
import live.ApiParams
import app.live.GiftRankFragment
import com.velmenia.live.ui.adapter.ExploreLabelAdapter
import com.velmenia.live.ui.adapter.LiveLabelAdapter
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
import com.velmenia.live.stubserver.StubServer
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

/** C1, C3-C7, D1, D2, D4 (C2 in LiveTabFollowTest): the Live tab's lists, toolbar and entries against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class LiveTabTest : LiveTabScreens() {
    /**
     * Two rooms and a banner are seeded. Clicking the second room row must open the audience
     * screen for Room B with refer 1, and clicking the banner's first page must open
     * TopicDynamicActivity with TOPIC_ID 12. That id is the value the banner was stored with.
     */
    @Test
    fun popularShowsTheCreatedRoomsAndBannersAndTapsOpenThem() {
        server.createRoom(member("Host A"), "Room A", 0, 0, "en", "")
        // Only Room B is kept. Both rooms have no viewers, and the click on the second row must
        // carry Room B's roomNo, so the rooms must be listed in the order they were created.
        val second = server.createRoom(member("Host B"), "Room B", 0, 0, "en", "")
        server.addBanner(1, "JUMP_TO_NEWBIE_TOPIC", "12")
        val popular = page<PopularFragment>(liveTab(), 0)
        val list = list(popular)
        // The banners stored at start-up are shown from the next refresh (the launcher's, or a pull).
        waitFor("start-up banners") { app.getSharedPreferences("initargs", 0).getString("adv1", "")!!.contains("NEWBIE") }
        // The refresh starts only after the adv1 preference already holds the NEWBIE banner, so
        // this refresh picks it up. Refreshing earlier could leave out the banner row, and the
        // wait below would then time out.
        popular.requireView().findViewById<RefreshLayout>(R.id.refreshLayout).autoRefresh()
        waitFor("popular rooms and banner") {
            rows(list).count { it is PopularViewHolder } == 2 && rows(list).any { it is PopularBannerViewHolder }
        }
        // Index 1 among the room rows is Room B. The click must carry its roomNo and a refer extra
        // of 1.
        rows(list).filterIsInstance<PopularViewHolder>()[1].itemView.performClick()
        val room = startedOf(ULiveAudienceActivity::class.java)
        assertEquals(listOf(second.roomNo, 1), listOf(roomOf(room).roomNo, room!!.getIntExtra("refer", 0)))

        // The banner row holds a ViewPager whose first child is the page for the one stored
        // banner. Clicking it follows the banner's target into the topic screen.
        val banner = rows(list).first { it is PopularBannerViewHolder }.itemView.findViewById<ViewPager>(R.id.banner)
        banner.getChildAt(0).performClick()
        assertEquals(12, startedOf(TopicDynamicActivity::class.java)!!.getIntExtra("TOPIC_ID", 0))
    }

    /**
     * The order comes from viewer counts. Busy gets two viewers and Quiet none, so the expected
     * rows are Busy showing 2, then Quiet showing 0.
     */
    @Test
    fun popularShowsEachRoomsViewersTheMostWatchedFirst() {
        // The list store is process-wide and drops a refresh while a load runs; the last test's answer, if still on its way,
        // went with that test's main looper, so its load is ended as failed.
        HomeStore.dispatch(PopularErrorAction(true))
        server.createRoom(member("Quiet"), "Quiet", 0, 0, "en", "")
        val busy = server.createRoom(member("Busy"), "Busy", 0, 0, "en", "")
        // Each pass signs in a new member and joins Busy with the invite request the app builds.
        // blockingFirst waits for each join to finish, so both are counted before the Popular list
        // loads.
        repeat(2) {
            signInNewMember("Fan $it")
            apiService().initRoom(ApiParams.getInstance().requestInvite("${busy.roomId}", "${busy.roomNo}", 0)).blockingFirst()
        }
        val list = list(page<PopularFragment>(liveTab(), 0))
        val shown = { rows(list).filterIsInstance<PopularViewHolder>().map {
            it.itemView.findViewById<TextView>(R.id.roomTitle).text.toString() to it.itemView.findViewById<TextView>(R.id.memberCount).text.toString() } }
        // The wait checks only the titles, and the assertion then checks titles with counts. A
        // wrong order or count therefore fails the assertion with the actual values instead of
        // timing out.
        waitFor("both rooms") { shown().map { it.first }.toSet() == setOf("Busy", "Quiet") }
        assertEquals(listOf("Busy" to "2", "Quiet" to "0"), shown())
    }

    /**
     * With PK_ENABLE alone, the tab still has only Popular, Follow and Explore. Once
     * CONNECT_ROOM_ENABLE_NEW is also set, it has five tabs: the PK page at index 3 and the
     * guest-live page at index 4, each opening its rooms.
     */
    @Test
    fun pkAndGuestLiveTabsFollowTheirConfigRowsAndOpenRooms() {
        // signInNewMember switches the session to Left and then Right. The original login is kept
        // here so it can be restored before the tabs load their lists.
        val viewer = AppConfig.getInstance().loginBean
        // Left waits for a PK, Alone goes live, Right matches Left and their PK starts.
        server.createRoom(signInNewMember("Left"), "Left", 0, 0, "en", "")
        apiService().pkMatch().blockingFirst()
        server.createRoom(member("Alone"), "Alone", 0, 0, "en", "")
        val right = server.createRoom(signInNewMember("Right"), "Right", 0, 0, "en", "")
        // Alone never calls pkMatch, so the only pair is Left and Right. Clicking the PK row's
        // right cover must therefore open Right's room.
        apiService().pkMatch().blockingFirst()
        apiService().pkStart().blockingFirst()
        // The viewer's session is restored, so the tab lists are fetched as the test's own member
        // and not as Right.
        SessionManager.saveLogin(viewer)
        // The room is created with 3 as its third argument. The guest-live page lists it, and
        // clicking it must carry a refer extra of 3.
        val guest = server.createRoom(member("Guest host"), "Guests", 3, 0, "en", "")
        config("PK_ENABLE" to "1")
        assertEquals(listOf("Popular", "Follow", "Explore"), tabTitles(liveTab()))

        // A new Live tab is built after each config change, and that new tab's titles are the ones
        // checked.
        config("CONNECT_ROOM_ENABLE_NEW" to "1")
        val live = liveTab()
        assertEquals(5, tabTitles(live).size)
        val pk = list(page<PKFragment>(live, 3))
        waitFor("a PK pair") { rows(pk).any { it is PKViewHolder } }
        rows(pk).first { it is PKViewHolder }.itemView.findViewById<View>(R.id.coverRight).performClick()
        assertEquals(right.roomNo, roomOf(startedOf(ULiveAudienceActivity::class.java)).roomNo)

        val line = list(page<LineFragment>(live, 4))
        waitFor("the guest-live room") { rows(line).any { it is PopularViewHolder } }
        rows(line).first { it is PopularViewHolder }.itemView.performClick()
        val room = startedOf(ULiveAudienceActivity::class.java)
        assertEquals(listOf(guest.roomNo, 3), listOf(roomOf(room).roomNo, room!!.getIntExtra("refer", 0)))
    }

    @Test
    fun partyShowsAudioRoomsAndBannersResetsACoverAndOpensTheAudioRoom() {
        // The member is made a super member. The test then waits until the start-up has stored
        // superMember == 1 before the Party page is opened.
        server.setSuperMember(userId)
        val audio = server.createRoom(member("Singer"), "Songs", 1, 0, "en", "Kenya")
        server.createRoom(member("Video"), "Video", 0, 0, "en", "")
        server.addBanner(2, "Party night", "https://example.com/party")
        config("VOICE_ROOM_ENABLE_NEW" to "1")
        val live = liveTab()
        waitFor("the member's start-up state") { AppConfig.getInstance().userBean.superMember == 1 }
        // The Party tab's index is looked up by its title because its position depends on which
        // config rows are switched on.
        val party = page<PartyFragment>(live, tabTitles(live).indexOf("Party"))
        val list = list(party)
        // Banners that answer after the rooms show from the next pull.
        pullUntil("the audio room and the banner", party) {
            rows(list).any { it is PartyViewHolder } && rows(list).any { it is PopularBannerViewHolder }
        }
        // Only the audio room may show. The video room, created with type 0, must stay off the
        // Party list.
        assertEquals(1, rows(list).count { it is PartyViewHolder })
        val row = rows(list).first { it is PartyViewHolder }.itemView
        // The flag is matched by the colour of its first pixel against the colour the server draws
        // for that image path. A match shows that the row loaded the image for the room's country.
        waitFor("Kenya's flag as the server serves it") {
            (row.findViewById<ImageView>(R.id.countryImage).drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) == StubServer.imageColour("country/Kenya.png")
        }
        // Tapping ban and confirming the alert's positive button asks the server to reset the
        // room's cover, which is checked below as an empty roomImage.
        row.findViewById<View>(R.id.ban).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor("the cover reset") { server.roomImage(audio.roomNo) == "" }

        // The same row view is clicked after the reset. The room must open with its roomNo and
        // roomType 1.
        row.performClick()
        val room = roomOf(startedOf(ULiveAudienceActivity::class.java))
        assertEquals(listOf(audio.roomNo, 1), listOf(room.roomNo, room.roomType))
    }

    @Test
    fun exploreShowsLabelsCountriesAndRoomsAndOpensEach() {
        // The label is created for "ar", and the room carries that label, Egypt and "ar". This one
        // room therefore feeds the label strip, the country tile and the room rows.
        val label = server.addLabel("Music", "ar")
        val room = server.createRoom(member("Cairo"), "Nile", 0, label, "ar", "Egypt")
        val live = liveTab()
        val explore = page<ExploreFragment>(live, 2)
        val list = list(explore)
        // Room rows are found through the LiveItemPageBean in the item view's tag, not by
        // position, because the list mixes label, country and more rows with the rooms.
        val roomRow = { rows(list).firstOrNull { (it.itemView.tag as? LiveListPageBean.LiveItemPageBean)?.roomNo == room.roomNo } }
        waitFor("labels, countries and the room") {
            rows(list).any { it is ExploreLabelViewHolder } && rows(list).any { it is ExploreCountryViewHolder } && roomRow() != null
        }
        // The labels are fetched once a run (other tests may have loaded them first).
        val strips = { rows(list).filterIsInstance<ExploreLabelViewHolder>().map { it.itemView.findViewById<RecyclerView>(R.id.rc_tags) } }
        // The first non-empty strip is used, and its first tile is clicked. Its adapter item 0 is
        // read, so the started LiveByLabelActivity's ID is matched to whichever label shows first.
        waitFor("the label strip") { strips().any { rows(it).isNotEmpty() } }
        val labels = strips().first { rows(it).isNotEmpty() }
        rows(labels).first().itemView.findViewById<View>(R.id.iv).performClick()
        val shown = (labels.adapter as ExploreLabelAdapter).getItem(0)!!
        // The label tile's image is rounded, drawn blank here: a bitmap instead of the tile's shape is the served image.
        waitFor("the label's image as the server serves it") { rows(labels).first().itemView.findViewById<ImageView>(R.id.iv).drawable is BitmapDrawable }
        assertEquals(shown.id, startedOf(LiveByLabelActivity::class.java)!!.getIntExtra("ID", 0))
        // The country row's first tile must show Egypt's image, the only country with a room here.
        val countries = rows(list).first { it is ExploreCountryViewHolder }.itemView
        waitFor("Egypt's image as the server serves it") {
            (countries.findViewById<ImageView>(R.id.country1).drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) == StubServer.imageColour("country/Egypt.png")
        }
        // The first open loads twice (at its start and at the tab's tip), yet the strip and the countries show once.
        assertEquals(listOf(1, 1), listOf(rows(list).count { it is ExploreLabelViewHolder }, rows(list).count { it is ExploreCountryViewHolder }))
        // The first country tile opens the language screen with Egypt as the country name and "ar"
        // as the language.
        countries.findViewById<View>(R.id.layCountry1).performClick()
        val country = startedOf(ExploreByLanguageActivity::class.java)!!
        assertEquals(listOf("Egypt", "ar"), listOf(country.getStringExtra("extra_country_name"), country.getStringExtra("extra_language")))
        // The more row's button opens the full country list.
        rows(list).first { it is ExploreMoreViewHolder }.itemView.findViewById<View>(R.id.more).performClick()
        assertTrue(startedOf(AllCountryListActivity::class.java) != null)
        roomRow()!!.itemView.performClick()
        assertEquals(room.roomNo, roomOf(startedOf(ULiveAudienceActivity::class.java)).roomNo)
    }

    /**
     * 21 rooms share one label. With 20 rooms a page, all 21 show only after the second page
     * loads.
     */
    @Test
    fun labelAndLanguageListsShowOnlyTheirRoomsAndOpenThem() {
        val label = server.addLabel("Dance", "")
        val labelled = (1..21).map { server.createRoom(member("Dancer $it"), "Steps", 0, label, "en", "") }
        // This room uses a different label id, so it must never join the labelled rooms, which
        // keeps the count at 21.
        server.createRoom(member("Other"), "Talk", 0, label + 100, "en", "")
        val byLabel = open(LiveByLabelActivity::class.java, Intent().putExtra("ID", label).putExtra("NAME", "Dance"))
        val labelList = byLabel.findViewById<RecyclerView>(R.id.recycler_view)
        // 20 a page: the second page follows the first.
        waitFor("both pages of labelled rooms") { rows(labelList).count { it is PopularViewHolder } == 21 }
        // The first room row is the first room created, labelled[0].
        rows(labelList).first { it is PopularViewHolder }.itemView.performClick()
        assertEquals(labelled[0].roomNo, roomOf(startedOf(ULiveAudienceActivity::class.java)).roomNo)

        // The Arabic room is the only one with language "ar". The language screen must show
        // exactly one room row, title the screen Egypt, and pass "ar" in the audience intent.
        val arabic = server.createRoom(member("Cairo"), "Nile", 0, 0, "ar", "Egypt")
        val byLanguage = open(ExploreByLanguageActivity::class.java,
            Intent().putExtra("extra_country_name", "Egypt").putExtra("extra_language", "ar"))
        val languageList = byLanguage.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the Arabic room") { rows(languageList).any { it is PopularViewHolder } }
        assertEquals("Egypt", byLanguage.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(1, rows(languageList).count { it is PopularViewHolder })
        rows(languageList).first { it is PopularViewHolder }.itemView.performClick()
        val room = startedOf(ULiveAudienceActivity::class.java)
        assertEquals(listOf(arabic.roomNo.toString(), "ar"), listOf(roomOf(room).roomNo.toString(), room!!.getStringExtra("language")))

        // A label without rooms shows the hint and other labels to try.
        val empty = open(LiveByLabelActivity::class.java, Intent().putExtra("ID", server.addLabel("Quiet", "")).putExtra("NAME", "Quiet"))
        val hintRow = { rows(empty.findViewById(R.id.recycler_view)).firstOrNull { it is LiveLabelViewHolder }?.itemView }
        waitFor("the empty label's hint") { hintRow()?.findViewById<View>(R.id.ll_recommend_hint)?.visibility == View.VISIBLE }
        // The hint holder's first child must be the text view with the label_no_live_hint string.
        assertTrue(hintRow()!!.findViewById<ViewGroup>(R.id.ll_recommend_hint).getChildAt(0).let { it is TextView && it.text == app.getString(R.string.label_no_live_hint) })
        val others = hintRow()!!.findViewById<RecyclerView>(R.id.rc_recommend)
        // Clicking the first recommended label opens another LiveByLabelActivity carrying that
        // label's id from the recommend adapter's item 0.
        rows(others).first().itemView.findViewById<View>(R.id.iv).performClick()
        assertEquals((others.adapter as LiveLabelAdapter).getItem(0)!!.id, startedOf(LiveByLabelActivity::class.java)!!.getIntExtra("ID", 0))
    }

    /**
     * Egypt is set to continent 1 and Brazil to continent 2. That gives four rows, each country
     * under its header: "1", Egypt, "2", Brazil. Brazil was created first yet comes last, so the
     * headers order the list.
     */
    @Test
    fun allCountriesOpenTheCountrysRoomsWhichRefreshOnTheHomeListSignal() {
        server.createRoom(member("Rio"), "Samba", 0, 0, "pt", "Brazil")
        server.createRoom(member("Cairo 1"), "Nile", 0, 0, "ar", "Egypt")
        server.createRoom(member("Cairo 2"), "Delta", 0, 0, "ar", "Egypt")
        server.setContinent("Egypt", 1)
        server.setContinent("Brazil", 2)
        val all = open(AllCountryListActivity::class.java, Intent())
        val countries = all.findViewById<ViewGroup>(R.id.fl__allcountry_list).getChildAt(0) as RecyclerView
        waitFor("the countries") { rows(countries).size == 4 }
        // Each under its continent's header.
        assertEquals(listOf("1", "Egypt", "2", "Brazil"), rows(countries).map {
            (it.itemView.findViewById<TextView>(R.id.tv_continent) ?: it.itemView.findViewById(R.id.tv_country)).text.toString() })
        val egypt = rows(countries)[1].itemView
        egypt.performClick()

        // Robolectric only records started intents, so the recorded CountryOnlineDetailActivity
        // intent is opened here by hand.
        val detail = open(CountryOnlineDetailActivity::class.java, startedOf(CountryOnlineDetailActivity::class.java)!!)
        val rooms = detail.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("Egypt's rooms") { rows(rooms).size == 2 }
        // Only page requests with country "ar" are counted. The count taken before the event tells
        // whether the RefreshEvent caused a new fetch.
        val asked = server.requests("room/page/v3").count { it.param("country") == "ar" }
        // The event's name is refresh_home_list, and the detail screen's rooms must reload on it.
        EventBus.getDefault().post(RefreshEvent("refresh_home_list"))
        waitFor("a reload") { server.requests("room/page/v3").count { it.param("country") == "ar" } > asked }
    }

    /** The Popular page up, the member comes back to the app: the start-up state brings the popup. */
    private fun signPopup(): FragmentActivity {
        val activity = page<PopularFragment>(liveTab(), 0).requireActivity()
        // pause() and resume() on the last opened controller run the resume callbacks again
        // without rebuilding the activity.
        opened.last().pause().resume()
        waitFor("the sign-in popup") { activity.supportFragmentManager.fragments.any { it is SignInDialogFragment } }
        return activity
    }

    /**
     * Day 1's reward is set to 10 coins, VIP level 2 for 7 days and a room. Signing in from the
     * popup must grant all three, and on the next start the popup must not show.
     */
    @Test
    fun dailySignInPopupSignsInAndShowsTheSuccessDialog() {
        val room = server.createRoom(member("Rewarder"), "Reward", 0, 0, "en", "")
        server.setSignReward(1, 10, 2, 7, room.roomNo)
        // signStates counts CheckSignEvent posts until stop is called. The count is compared with
        // the start-up requests below.
        val signStates = Posted(CheckSignEvent::class.java)
        val activity = signPopup()
        // Both start-ups' sign state (the first start's and the return's) has reached the Popular page.
        waitFor("both start-ups") {
            // Start-up requests are counted by the id header equal to userId. The wait needs at
            // least two of them and exactly as many sign events, so the entry is read only after
            // the last event has landed.
            server.requests("version/startInitUser").count { it.headers["id"] == "$userId" }.let { it >= 2 && signStates.count.get() == it }
        }
        signStates.stop()
        // The sign entry lives in the Popular page, which is a child of HomeLiveFragment, so it is
        // reached through the child fragment manager.
        val entry = activity.supportFragmentManager.fragments.first { it is HomeLiveFragment }.childFragmentManager.fragments
            .first { it is PopularFragment }.requireView().findViewById<View>(R.id.sign)
        assertEquals(View.VISIBLE, entry.visibility)
        val popup = activity.supportFragmentManager.fragments.first { it is SignInDialogFragment }.requireView()
        assertEquals(app.getString(R.string.check_in), popup.findViewById<TextView>(R.id.got_it).text.toString())
        // The week shows day 1's VIP badge for its 7 days, and the day's image as the server serves it.
        val week = activity.supportFragmentManager.fragments.first { it is SignInDialogFragment }.requireArguments()
            .getParcelableArrayList<MemberSignProfitDetail>("member_sign_detail")!!
        // Day 1's row must have giftType 4 and giftCount 7, matching the 7-day reward set above.
        assertTrue(week.any { it.signDay == 1 && it.giftType == 4 && it.giftCount == 7 })
        // The server's base URL is stripped from each day 1 gift image to get the path the server
        // coloured. Any of those colours counts.
        waitFor("day 1's image") {
            (popup.findViewById<ImageView>(R.id.iv_day_1_gift).drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) in
                week.filter { it.signDay == 1 }.map { StubServer.imageColour(it.giftImg.removePrefix(server.baseUrl())) }
        }
        // Checking in from the popup must open the success dialog and hide the Popular page's sign
        // entry.
        popup.findViewById<View>(R.id.got_it).performClick()
        waitFor("the success dialog") { activity.supportFragmentManager.fragments.any { it is SignInSuccessDialogFragmentNew } }
        assertEquals(View.GONE, entry.visibility) // the Popular tab's sign entry is gone
        // Day 1 gives coins, a VIP badge (its button opens the VIP page) and a room that opens as the dialog closes.
        val success = activity.supportFragmentManager.fragments.first { it is SignInSuccessDialogFragmentNew }.requireView()
        assertEquals(View.VISIBLE, success.findViewById<View>(R.id.got_it).visibility)
        // The success dialog's got_it button opens VipActivity.
        success.findViewById<View>(R.id.got_it).performClick()
        assertTrue(startedOf(VipActivity::class.java) != null)
        // Clicking clContent closes the dialog. Idling the main looper lets the room launch that
        // follows the close run before the intent is checked.
        success.findViewById<View>(R.id.clContent).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(room.roomNo, roomOf(startedOf(ULiveAudienceActivity::class.java)).roomNo)
        assertEquals(2, server.user(userId).vipLevel)
        val expiry = server.user(userId).vipExpireTime
        // The VIP expiry must fall between 6 and 7 days from now.
        assertTrue(expiry in System.currentTimeMillis() + Duration.ofDays(6).toMillis()..System.currentTimeMillis() + Duration.ofDays(7).toMillis()) // kept for the reward's 7 days
        assertEquals(10L, server.gold(userId))
        server.setSignReward(1, 10, 0, 0, 0)

        // Signed today: the next start shows no popup.
        closeScreens()
        opened.clear()
        val again = page<PopularFragment>(liveTab(), 0)
        // The new start-up request must go out. The looper is then idled so its answer is handled
        // before the test checks that no popup opened.
        waitFor("the next start-up") { server.requests("version/startInitUser").size >= 2 }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(again.requireActivity().supportFragmentManager.fragments.any { it is SignInDialogFragment })
    }

    /**
     * The sign-in made through the API first succeeds with errcode 0. The popup's sign-in is then
     * the second request of the day: no success dialog may show, and the popup stays.
     */
    @Test
    fun aSecondSignInOnTheSameDayIsRefusedAndNoSuccessIsShown() {
        val activity = signPopup()
        // The member signs in on another device meanwhile.
        assertEquals(0, apiService().signIn().blockingFirst().errcode)
        activity.supportFragmentManager.fragments.first { it is SignInDialogFragment }.requireView()
            .findViewById<View>(R.id.got_it).performClick()
        // Two commonSignInV2 requests means both the direct call and the popup's call have reached
        // the server.
        waitFor("the refusal") { server.requests("sign/commonSignInV2").size == 2 }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.supportFragmentManager.fragments.any { it is SignInSuccessDialogFragmentNew })
        assertTrue(activity.supportFragmentManager.fragments.any { it is SignInDialogFragment })
    }

    /**
     * Giver sends 400, 300, 200 and 100 to the four hosts, so the received rank's header shows
     * First, Second and Third, and Fourth is the next row. The sent rank must then put Giver
     * first.
     */
    @Test
    fun giftRankShowsTopThreeAndTheRestFollowsAndOpensProfilesAndRooms() {
        val hosts = listOf("First", "Second", "Third", "Fourth").map { member(it) }
        val giver = member("Giver")
        hosts.forEachIndexed { i, host -> server.addGift(giver, host, 400L - 100 * i) }
        // The member's 50 brings Fourth to 150, still below Third's 200, so Fourth stays fourth.
        server.addGift(userId, hosts[3], 50)
        val room = server.createRoom(hosts[0], "Top", 0, 0, "en", "")
        liveTab().requireView().findViewById<View>(R.id.rank).performClick()
        val rank = open(GiftRankActivity::class.java, startedOf(GiftRankActivity::class.java)!!)
        val received = rank.supportFragmentManager.fragments.filterIsInstance<GiftRankFragment>().first { it.sendOrGet == 0 }
        val list = received.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // The header row is ready once row 0 has tv_name1. At least two rows are needed because
        // Fourth's row is checked as well.
        waitFor("the received rank") { rows(list).size >= 2 && rows(list)[0].itemView.findViewById<View>(R.id.tv_name1) != null }
        val header = rows(list)[0].itemView
        assertEquals(listOf("First", "Second", "Third"),
            listOf(R.id.tv_name1, R.id.tv_name2, R.id.tv_name3).map { header.findViewById<TextView>(it).text.toString() })
        assertEquals("Fourth", rows(list)[1].itemView.findViewById<TextView>(R.id.tv_name).text.toString())

        // The first tap follows First on the server. The second tap asks for confirmation, and
        // confirm_ok unfollows.
        header.findViewById<View>(R.id.iv_follow1).performClick()
        waitFor("the follow") { server.follows(userId, hosts[0]) }
        header.findViewById<View>(R.id.iv_follow1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_ok).performClick()
        waitFor("the unfollow") { !server.follows(userId, hosts[0]) }

        // Only First has a live room, so only the first live badge shows, and clicking it opens
        // that room.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(R.id.ll_live_status1, R.id.ll_live_status2)
            .map { header.findViewById<View>(it).visibility })
        header.findViewById<View>(R.id.ll_live_status1).performClick()
        assertEquals(room.roomNo, roomOf(startedOf(ULiveAudienceActivity::class.java)).roomNo)
        rows(list)[1].itemView.performClick()
        // Clicking Fourth's row opens that host's profile with their id.
        assertEquals(hosts[3], startedOf(UnicoPersonalInfoActivity::class.java)!!.getIntExtra("extra_member_id", 0))

        val sent = rank.supportFragmentManager.fragments.filterIsInstance<GiftRankFragment>().first { it.sendOrGet == 1 }
        val sentList = sent.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the sent rank") { rows(sentList).firstOrNull()?.itemView?.findViewById<View>(R.id.tv_name1) != null }
        assertEquals("Giver", rows(sentList)[0].itemView.findViewById<TextView>(R.id.tv_name1).text.toString())
    }

    /**
     * The video button starts the broadcaster with liveType 0. For audio, the fee is 100: with 50
     * diamonds, confirming the cost dialog opens the quick payment sheet, and with 100 diamonds it
     * starts the broadcaster with liveType 1.
     */
    @Test
    fun goLiveOpensTheBroadcasterAndAnAudioRoomAsksToPayItsCost() {
        val live = liveTab()
        val activity = live.requireActivity()
        live.requireView().findViewById<View>(R.id.menuLiveVideo).performClick()
        assertEquals(0, startedOf(ULiveBroadcasterActivity::class.java)!!.getIntExtra("liveType", -1))

        server.setActionFee(2, 100)
        server.setDiamonds(userId, 50)
        val menu = activity.findViewById<CenterMenuLayout>(R.id.layCenterMenu)
        // Each run opens the centre menu, advances the main looper 500 ms and taps audio. It
        // expects an alert whose message holds "100" and confirms it.
        fun audio() {
            menu.findViewById<View>(R.id.live).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            menu.findViewById<View>(R.id.menuLiveAudio).performClick()
            waitFor("the cost dialog") { ShadowDialog.getShownDialogs().any { it is AlertDialog && it.isShowing } }
            val cost = ShadowDialog.getShownDialogs().last { it is AlertDialog && it.isShowing } as AlertDialog
            assertTrue(cost.findViewById<TextView>(android.R.id.message)!!.text.contains("100"))
            cost.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        audio()
        // 50 diamonds is short of the 100 fee, so the confirmation opens
        // QuickPaymentDialogFragment.
        assertTrue(activity.supportFragmentManager.fragments.any { it is QuickPaymentDialogFragment })

        server.setDiamonds(userId, 100)
        Thread.sleep(450) // the menu's buttons take one tap per 400 ms
        audio()
        assertEquals(1, startedOf(ULiveBroadcasterActivity::class.java)!!.getIntExtra("liveType", -1))
    }
}
