/*
 * Robolectric tests cover the profile, profile editor, private photos, live data, mall and
 * decoration screens against the shared in-process test server. signIn creates a server member and
 * logs in through the API service with blocking calls. It saves the login and the member's details
 * before any screen opens. Its hook receives the new id before login, so server-side flags are
 * already in place when the details are fetched. Screens load on background threads, so tests poll
 * with waitFor, lay out RecyclerViews by hand to reach their rows, and take started intents from
 * Robolectric's queue to open the next screen. Server balances, equipment and photos are then
 * asserted directly.
 */
package com.velmenia.live

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.live.ApiResultDataMapper
import com.velmenia.live.stubserver.StubServer
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.ChargeRuleStore
import app.live.PasswordEncoder
import app.live.SessionManager
import app.live.SharedPrefsUtil
import app.live.ShoppingFragment
import app.live.MallBottomView
import app.live.EquipmentFragment
import app.live.LocaleManager
import app.live.PrivatePicAdapter
import androidx.appcompat.app.AlertDialog
import com.velmenia.live.business.home.secret.pic.MinePrivatePicListActivity
import com.velmenia.live.business.home.secret.pic.UploadPrivatePicSerivce
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.personal.EditPhotoAdapter
import com.velmenia.live.business.personal.UnicoEditUserActivity
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.business.personal.fragment.UserInfoFragment
import com.velmenia.live.business.personal.UnicoPersonalInfoGiftActivity
import com.velmenia.live.data.been.EquipmentListDataBean
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.secret.ImagesBean
import com.velmenia.live.ui.activity.EquipmentActivity
import com.velmenia.live.ui.activity.LiveDataActivity
import com.velmenia.live.ui.activity.SetBioActivity
import com.velmenia.live.ui.activity.SetNameActivity
import com.velmenia.live.ui.activity.SettingActivity
import com.velmenia.live.ui.activity.addtag.MineLabelsActivity
import com.velmenia.live.ui.widget.MyToolBar
import androidx.appcompat.widget.Toolbar
import app.live.ChatBlockDialog
import java.io.File
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.data.been.UserBean
import com.velmenia.live.ui.activity.ShoppingActivity
import live.ApiParams
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.velmenia.live.business.home.secret.PrivatePicNoVipDialog
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** M2 profile, M3 edit profile, M4 private photos, M8 live data, M9 mall, M10 decorations. */
@RunWith(RobolectricTestRunner::class)
class ProfileShopTest {
    private val server = TestServer.server
    /**
     * A getter, so each use reads the application of the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextProvider.init(app)
        // Both singletons are replaced rather than signed out. No prefs or session object from an
        // earlier test survives into this one.
        SharedPrefsUtil.instance = null
        AppConfig.InstanceHolder.setInstance(AppConfig())
        EventBus.getDefault().removeAllStickyEvents()
    }

    private fun signIn(phone: String, name: String = "Me", setUp: (Int) -> Unit = {}): Int {
        // The hook runs with the new member's id before the login request. Flags it sets, such as
        // free looks or the sign flag, are already on the server when login and the personal
        // detail read them.
        setUp(server.addUser(phone, "86", PasswordEncoder.encode("pw1234"), name))
        // blockingFirst blocks the test thread until the first item arrives, so the session is
        // saved before signIn returns. An error from either call is thrown here.
        SessionManager.saveLogin(apiService().login(ApiParams.getInstance().requestLogin(phone, "pw1234"))
            .map(ApiResultDataMapper<LoginBean>()).blockingFirst())
        AppConfig.getInstance().saveUserBean(apiService().getPersonalDetail(ApiParams.getInstance().requestBaseAlt())
            .map(ApiResultDataMapper<UserBean>()).blockingFirst())
        // The id comes from the user bean just saved, so it is the id the server returned for the
        // detail request.
        return AppConfig.getInstance().userBean.id
    }

    /**
     * The optional intent lets a test open an activity from an intent another screen started,
     * extras included.
     */
    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    /**
     * The sequence stops at the first null. last() keeps only the latest started intent and drops
     * any earlier ones. If nothing was started, last() throws.
     */
    private fun started(): Intent = generateSequence { shadowOf(app).nextStartedActivity }.last()

    private fun rows(list: RecyclerView): List<View> {
        // measure(0, 0) passes UNSPECIFIED in both directions, and the 1000 x 3000 layout makes
        // the adapter bind rows. Only children attached after this pass are returned, in screen
        // order.
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * The view and all of its descendants, depth-first, with each parent before its children.
     */
    private fun View.tree(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).tree() } else emptyList()

    @Test
    fun aBuyTakesTheDiamondsAndWithTooFewTheNextOpensQuickPayment() {
        val id = signIn("13924000001")
        // With 100 diamonds and a period priced 60, the first buy leaves 40. At 40 the second buy
        // is short of 60.
        server.setDiamonds(id, 100)
        val item = server.addShopItem(1, "Gold frame", 1)
        server.addShopPeriod(item, 7, 60)
        val shop = open(ShoppingActivity::class.java)
        // The shop holds several pages. Only the one of type 1 lists this item.
        val page = shop.supportFragmentManager.fragments.filterIsInstance<ShoppingFragment>().first { it.type == 1 }
        waitFor("the shop list") { page.adapter.data.isNotEmpty() }
        assertEquals("Gold frame", rows(page.recyclerView)[0].findViewById<TextView>(R.id.tv_avatar_name).text.toString())

        fun buy() {
            rows(page.recyclerView)[0].findViewById<View>(R.id.tv_shop_buy).performClick()
            // The bottom sheet is found in the window's view tree. last() takes the one the latest
            // click added.
            val sheet = shop.window.decorView.tree().filterIsInstance<MallBottomView>().last()
            // Buying before the periods and the balance arrive would leave no period to buy.
            waitFor("the periods and the balance") { sheet.selectedPeriod != null && sheet.userChargeData != null }
            assertEquals("60", sheet.priceText.text.toString())
            sheet.buyButton.performClick()
        }
        buy()
        waitFor("the purchase") { server.diamonds(id) == 40L }
        // The bought item is listed as in use (true) right after purchase.
        assertEquals(listOf("$item:true"), server.equipmentOf(id))
        // The snackbar's action switches the new item off again, which the server records as
        // false.
        shop.window.decorView.tree().filterIsInstance<android.widget.Button>().single { it.id == com.lxj.xpopup.R.id.snackbar_action }.performClick()
        waitFor("auto-use cancelled") { server.equipmentOf(id) == listOf("$item:false") }

        buy()
        // With 40 left and a price of 60, the buy shows the too-few dialog instead of buying.
        waitFor("the too-few tip") { ShadowDialog.getLatestDialog()?.let { it.isShowing && it.findViewById<View>(R.id.confirm_ok) != null } == true }
        // A quick payment of an earlier test may get its charge rules late and cache them here (as WalletTest clears).
        ChargeRuleStore.getInstance().clearChargeRule()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_ok).performClick()
        // Quick payment opens as a child fragment of the shop page. The balance stays at 40
        // because nothing was bought.
        waitFor("quick payment") { page.childFragmentManager.fragments.any { it is QuickPaymentDialogFragment } }
        assertEquals(40L, server.diamonds(id))
    }

    @Test
    fun myDecorationsAreUsedAndAnExpiredOneLeadsToTheMall() {
        val id = signIn("13924000002")
        val frame = server.addShopItem(1, "Silver frame", 2)
        val old = server.addShopItem(1, "Old frame", 2)
        // One frame ends 5 days from now (5 x 86,400,000 ms), and the other ended a second ago.
        server.giveEquipment(id, frame, System.currentTimeMillis() + 5 * 86_400_000L)
        server.giveEquipment(id, old, System.currentTimeMillis() - 1000)
        val mine = open(EquipmentActivity::class.java)
        val page = mine.supportFragmentManager.fragments.filterIsInstance<EquipmentFragment>().first { it.category == 1 }
        // The default page lists only the unexpired frame, so exactly one row is expected.
        waitFor("my decorations") { page.adapter.data.size == 1 }
        val row = rows(page.recyclerView)[0]
        assertEquals("Silver frame", row.findViewById<TextView>(R.id.tv_avatar_name).text.toString())
        row.findViewById<View>(R.id.tv_equi_use).performClick()
        waitFor("in use") { server.equipmentOf(id).contains("$frame:true") }

        // PAGE_TYPE 1 opens the list that shows the expired frame.
        val expired = open(EquipmentActivity::class.java, Intent(app, EquipmentActivity::class.java).putExtra("PAGE_TYPE", 1))
        val expiredPage = expired.supportFragmentManager.fragments.filterIsInstance<EquipmentFragment>().first { it.category == 1 }
        waitFor("the expired one") { expiredPage.adapter.data.size == 1 }
        // Using an expired decoration opens the mall instead. The mall is passed the decoration's
        // bean, whose equipmentId is the old frame's.
        rows(expiredPage.recyclerView)[0].findViewById<View>(R.id.tv_equi_use).performClick()
        val mall = started()
        assertEquals(ShoppingActivity::class.java.name, mall.component!!.className)
        assertEquals(old, mall.getParcelableExtra<EquipmentListDataBean.ContentBean>("bean_data")!!.equipmentId)
    }

    @Test
    fun photosNameBioAndLabelsAreSavedFromTheEditor() {
        val id = signIn("13924000003")
        uploadAccount()
        // The label is added in the app's current language, so the labels screen lists it.
        val label = server.addMemberLabel(1, "Calm", LocaleManager.getLanguage())
        val edit = open(UnicoEditUserActivity::class.java)
        // The editor has loaded once the name shows "Me", signIn's default name.
        waitFor("the member's data") { edit.findViewById<TextView>(R.id.edit_user_info_name_tv).text.toString() == "Me" }
        val grid = edit.findViewById<RecyclerView>(R.id.edit_pic_recycler)
        // Each of the two slots is clicked and given an image in turn. The collected count must
        // reach n + 1 before the next slot is used.
        for (n in 0..1) {
            rows(grid)[n].performClick()
            pickImage(edit, "photo$n.jpg")
            waitFor("photo $n uploaded") { (grid.adapter as EditPhotoAdapter).collectImages().size == n + 1 }
        }
        // The first slot shows the picture uploaded (as re-encoded before the upload: within a few levels a channel).
        val picked = StubServer.imageColour("photo0.jpg")
        waitFor("the uploaded photo in its slot") {
            val shown = (rows(grid)[0].findViewById<ImageView>(R.id.photo).drawable as? BitmapDrawable)?.bitmap?.getPixel(8, 8)
            // Shifts 0, 8 and 16 take the blue, green and red bytes of the ARGB pixel. Alpha is
            // not compared.
            shown != null && (0..16 step 8).all { Math.abs((shown shr it and 255) - (picked shr it and 255)) <= 8 }
        }
        // The two uploaded photos, in the server's order.
        val (first, second) = server.headImages(id)
        (grid.adapter as EditPhotoAdapter).onItemMove(0, 1)
        // Moving slot 0 to slot 1 must reorder the photos on the server too.
        waitFor("the photos sorted") { server.headImages(id) == listOf(second, first) }
        Thread.sleep(450)
        // Slot 1 now holds the first photo. Item 0 of its dialog deletes it.
        rows(grid)[1].performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0)
        waitFor("a photo deleted") { server.headImages(id) == listOf(second) }
        // The photo left becomes the member's profile picture.
        assertEquals(second, server.user(id).profilePicture)

        edit.findViewById<View>(R.id.edit_user_info_name_cl).performClick()
        // The name screen is opened from the intent the editor started, so it runs with the
        // editor's extras.
        val name = open(SetNameActivity::class.java, started())
        name.etName.setText("Mona")
        name.tvSave.performClick()
        // The name must reach the server and the screen must close before the test goes on to the
        // bio.
        waitFor("the name saved") { server.user(id).nickName == "Mona" && name.isFinishing }
        edit.findViewById<View>(R.id.edit_user_info_bio_cl).performClick()
        val bio = open(SetBioActivity::class.java, started())
        bio.etName.setText("Hello there")
        bio.tvSave.performClick()
        waitFor("the bio saved") { server.user(id).memberDescribe == "Hello there" }

        edit.findViewById<View>(R.id.edit_user_info_tags_cl).performClick()
        // The labels screen is started for a result, so its intent is taken from the for-result
        // queue, not from started().
        val labels = open(MineLabelsActivity::class.java, shadowOf(edit).nextStartedActivityForResult.intent)
        val personality = labels.findViewById<RecyclerView>(R.id.rc_personality)
        waitFor("the labels") { rows(personality).isNotEmpty() }
        Thread.sleep(350)
        // The first personality label is selected, and the toolbar's right text saves the
        // selection.
        rows(personality)[0].findViewById<View>(R.id.tv_name).performClick()
        labels.findViewById<MyToolBar>(R.id.toolbar).rightTextView.performClick()
        waitFor("the labels saved") { server.memberLabels(id) == listOf(label) }
    }

    @Test
    fun anotherMembersProfileFollowsOpensTheRoomAndTheChatAndLocksPrivatePhotos() {
        val host = addMember("Bea")
        // Fan's 50 gift to Bea is what puts Fan on the givers' board.
        server.addGift(addMember("Fan"), host, 50)
        server.addPrivatePhoto(host, "http://pics.local.example/private.jpg")
        val me = signIn("13924000004")
        // The controller is kept, not just the activity, so the test can pause and resume the page
        // later.
        val page = Robolectric.buildActivity(UnicoPersonalInfoActivity::class.java, Intent(app, UnicoPersonalInfoActivity::class.java)
            .putExtra("extra_member_id", host)).setup()
        val profile = page.get()
        val root = profile.window.decorView
        waitFor("the profile") { root.findViewById<TextView>(R.id.personal_info_name_tv).text.toString() == "Bea" }
        // Another member's profile shows the follow/message bar and hides the edit entry.
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.personal_info_other_bottom_ll).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.personal_info_self_edit_cl).visibility)
        // Another's toolbar offers the more menu, which holds blocking, not one's own share and edit.
        assertTrue(root.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.personal_info_other_opertion, 0))
        assertTrue(ShadowDialog.getLatestDialog().run { isShowing && this is ChatBlockDialog })
        ShadowDialog.getLatestDialog().dismiss()
        waitFor("the top givers") { server.requests("gift/contribution/top3").isNotEmpty() }
        root.findViewById<View>(R.id.personal_info_coins_cl).performClick()
        val givers = open(UnicoPersonalInfoGiftActivity::class.java, started()).window.decorView
        // Every RecyclerView in the givers' screen is laid out on each poll, so Fan's row exists
        // before it is searched for.
        waitFor("the givers' board") { givers.tree().onEach { if (it is RecyclerView) rows(it) }.any { it is TextView && it.text.toString() == "Fan" } }
        // Bea, never live until now, goes live; back on her profile it shows.
        val room = server.createRoom(host, "Bea live", 0, 0, "en", "US")
        // Pausing and resuming makes the profile load again, and the new room then appears.
        page.pause().resume()
        waitFor("the live entry") { root.findViewById<View>(R.id.ll_live_status).visibility == View.VISIBLE }
        Thread.sleep(350)

        root.findViewById<View>(R.id.personal_info_other_bottom_follow_cl).performClick()
        // The follow must reach the server, and the button must switch to the unfollow text.
        waitFor("followed") { server.follows(me, host) && root.findViewById<TextView>(R.id.personal_info_follow_tv).text.toString() == profile.getString(R.string.unfollow) }
        // the follow counts Bea's new fan
        assertEquals("1", root.findViewById<TextView>(R.id.personal_info_fans_num).text.toString())
        Thread.sleep(350)
        root.findViewById<View>(R.id.personal_info_other_bottom_follow_cl).performClick()
        // Unfollowing asks for confirmation first, and only confirm_ok sends it.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_ok).performClick()
        waitFor("unfollowed") { !server.follows(me, host) }

        Thread.sleep(350)
        root.findViewById<View>(R.id.ll_live_status).performClick()
        val watch = started()
        assertEquals(ULiveAudienceActivity::class.java.name, watch.component!!.className)
        // The audience screen receives the room as a parcelable whose roomNo matches the one
        // created.
        assertEquals(room.roomNo, watch.getParcelableExtra<LiveListPageBean.LiveItemPageBean>("liveInfo")!!.roomNo)
        Thread.sleep(350)
        root.findViewById<View>(R.id.personal_info_other_bottom_message_cl).performClick()
        // The message entry starts an intent whose data carries the host's id as targetId.
        assertEquals(host.toString(), started().data!!.getQueryParameter("targetId"))

        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.con_lock_pic).visibility)
        root.findViewById<View>(R.id.con_lock_pic).performClick()
        waitFor("the VIP tip") { ShadowDialog.getLatestDialog() is PrivatePicNoVipDialog }
        val tip = ShadowDialog.getLatestDialog().window!!.decorView.tree().filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(profile.getString(R.string.tip_private_pic_novip) in tip)
        // A viewer without VIP gets the tip, and no private-image request is sent for the host.
        assertTrue(server.requests("memberPrivateInfo/getMemberPrivateImage").none { it.param("memberId") == host.toString() })
        // Ends the room opened here, so it does not appear in later tests.
        server.endRooms()

        val own = open(UnicoPersonalInfoActivity::class.java, Intent(app, UnicoPersonalInfoActivity::class.java).putExtra("extra_member_id", me))
        // On one's own profile, the edit entry is shown.
        assertEquals(View.VISIBLE, own.findViewById<View>(R.id.personal_info_self_edit_cl).visibility)
        // One's own album, with no photo, says so.
        waitFor("the own empty album's word") {
            own.findViewById<TextView>(R.id.tv_empty).text.toString() == own.getString(R.string.private_pic_empty_self) &&
                own.findViewById<View>(R.id.con_empty).visibility == View.VISIBLE
        }
    }

    @Test
    fun anotherMembersBoundHandlesAndPrivatePhotosOpenOnceForDiamonds() {
        val host = signInNewMember("Cid")
        // Sent while Cid is signed in, so the facebook handle is bound to Cid.
        apiService().uploadSocialAccount("cid.fb", "", "+1 555").blockingFirst()
        server.addPrivatePhoto(host, "http://pics.local.example/cid.jpg")
        val me = signIn("13924000007")
        // The two unlocks together use all 30 diamonds, which leaves 0.
        server.setDiamonds(me, 30)
        fun visit() = open(UnicoPersonalInfoActivity::class.java, Intent(app, UnicoPersonalInfoActivity::class.java)
            .putExtra("extra_member_id", host)).window.decorView
        fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
        fun View.facebook() = findViewById<TextView>(R.id.tv_facebook_hidden_show).text.toString()
        val root = visit()
        // The name comes with the page's own answer, the handles and photos with the member's details.
        waitFor("the profile") { root.findViewById<TextView>(R.id.personal_info_name_tv).text.toString() == "Cid" &&
            root.findViewById<TextView>(R.id.personal_info_detail_hometown_text).text.isNotEmpty() }
        // The facebook row shows under its cover, and the handle itself is hidden.
        assertTrue(root.shown(R.id.con_social_facebook) && root.shown(R.id.con_hidden_facebook) && !root.shown(R.id.tv_facebook_hidden_show))
        // Each locked item is clicked and paid for with diamonds in its dialog.
        for (locked in listOf(R.id.con_social_facebook, R.id.con_lock_pic)) {
            root.findViewById<View>(locked).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_diamond_buy).performClick()
        }
        waitFor("both unlocked") { root.facebook() == "cid.fb" && !root.shown(R.id.con_hidden_facebook) && root.shown(R.id.con_three_pic) }
        assertEquals(0L, server.diamonds(me))

        // A second visit shows both the handle and the photos without charging again, so the
        // balance stays 0.
        val again = visit()
        waitFor("both open on the next visit") { again.facebook() == "cid.fb" && again.shown(R.id.con_three_pic) }
        assertEquals(0L, server.diamonds(me))
    }

    @Test
    fun aVipWithOneLookOfEachOpensTheHandlesAndPhotosFreeAndPaysAtTheNextMember() {
        val hosts = listOf("Dee", "Eve").map { name ->
            signInNewMember(name).also {
                apiService().uploadSocialAccount("$name.fb", "", "").blockingFirst()
                server.addPrivatePhoto(it, "http://pics.local.example/$name.jpg")
            }
        }
        val me = signIn("13924000009") {
            // Set in signIn's hook, before login, so the fetched details carry one free look of
            // each kind.
            server.setFreeSocialLooks(it, 1)
            server.setFreePhotoLooks(it, 1)
        }
        server.setDiamonds(me, 130)
        // Buying the tier takes 30 of the 130 diamonds, leaving the 100 expected after the first
        // host.
        apiService().buyVip(ApiParams.getInstance().requestVipId(server.addVipTier("Silver17", 1, 30, 20, null))).blockingFirst()
        // The details are fetched again so the app sees the VIP and the looks left.
        AppConfig.getInstance().saveUserBean(apiService().getPersonalDetail(ApiParams.getInstance().requestBaseAlt())
            .map(ApiResultDataMapper<UserBean>()).blockingFirst())
        // Dee is visited first and is opened with the free looks, so the balance stays 100. Eve is
        // paid for, which lowers it to 70.
        for ((host, left) in hosts.zip(listOf(100L, 70L))) {
            val root = open(UnicoPersonalInfoActivity::class.java, Intent(app, UnicoPersonalInfoActivity::class.java)
                .putExtra("extra_member_id", host)).window.decorView
            // The profile page binds the member's details, looks left included, once they come.
            waitFor("the profile") { root.findViewById<TextView>(R.id.personal_info_detail_hometown_text).text.isNotEmpty() }
            for (locked in listOf(R.id.con_social_facebook, R.id.con_lock_pic)) {
                root.findViewById<View>(locked).performClick()
                // With no look left, the run-out dialog offers to pay.
                if (left < 100) ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_diamond_buy).performClick()
            }
            waitFor("both open") {
                root.findViewById<TextView>(R.id.tv_facebook_hidden_show).text.isNotEmpty() &&
                    root.findViewById<View>(R.id.con_three_pic).visibility == View.VISIBLE
            }
            assertEquals(left, server.diamonds(me))
        }
    }

    @Test
    fun aViewerShortOfDiamondsAtThePrivatePhotosGetsQuickPayment() {
        val host = signInNewMember("Fay")
        server.addPrivatePhoto(host, "http://pics.local.example/fay.jpg")
        val me = signIn("13924000010")
        // 15 diamonds is too few for the photos, so buying leads to quick payment and the balance
        // stays 15.
        server.setDiamonds(me, 15)
        val profile = open(UnicoPersonalInfoActivity::class.java, Intent(app, UnicoPersonalInfoActivity::class.java)
            .putExtra("extra_member_id", host))
        // Quick payment is found among this fragment's children.
        val info = profile.supportFragmentManager.fragments.filterIsInstance<UserInfoFragment>().single()
        waitFor("the profile") { info.view?.findViewById<View>(R.id.con_lock_pic)?.visibility == View.VISIBLE }
        info.requireView().findViewById<View>(R.id.con_lock_pic).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_diamond_buy).performClick()
        waitFor("quick payment") { info.childFragmentManager.fragments.any { it is QuickPaymentDialogFragment } }
        assertEquals(15L, server.diamonds(me))
    }

    @Test
    fun uploadedPrivatePhotosShowInTheList() {
        val id = signIn("13924000005")
        uploadAccount()
        server.addPrivatePhoto(id, "http://pics.local.example/first.jpg")
        val list = open(MinePrivatePicListActivity::class.java, Intent(app, MinePrivatePicListActivity::class.java).putExtra("extra_member_id", id))
        // Only items carrying an ImagesBean are counted, so other entries in the list do not count
        // as photos. A null list counts 0.
        fun shown(screen: Activity) = (screen.findViewById<RecyclerView>(R.id.recyclerView).adapter as PrivatePicAdapter)
            .currentList.orEmpty().count { it.extra is ImagesBean }
        waitFor("the first photo") { shown(list) == 1 }

        // The picture selector's result opens the list with the picked paths, as DynamicPublishLauncher does.
        val image = File(app.cacheDir, "private.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        // Starting the list with a picked path opens a new list screen, and that screen is built
        // from the started intent.
        MinePrivatePicListActivity.start(list, arrayListOf(image.path), id)
        val uploading = Robolectric.buildActivity(MinePrivatePicListActivity::class.java, started()).setup()
        // The new list starts the upload service. Robolectric only records the service, so the
        // test creates and starts it by hand.
        val upload = shadowOf(app).nextStartedService
        Robolectric.buildService(UploadPrivatePicSerivce::class.java, upload).create().startCommand(0, 1)
        waitFor("the upload listed") { server.privatePhotos(id).size == 2 && shown(uploading.get()) == 2 }

        // Leaving the list and coming back, or turning the phone, uploads nothing new.
        uploading.pause().stop().restart().resume().recreate()
        // After the lifecycle round and the recreation, no further upload service was started.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun aSignedHostReachesLiveDataFromSettingsAndItPagesTheRoomsHosted() {
        // The sign flag is set before login. The live-data row in settings is expected to be
        // visible with this flag.
        val id = signIn("13924000006") { server.setSignFlag(it, 1) }
        // One broadcast on each of the 20 past days, 1 to 20 days ago.
        for (day in 1..20) server.addBroadcast(id, System.currentTimeMillis() - day * 86_400_000L, day)
        // Two broadcasts here, as going live makes them: both stay on record.
        for (title in listOf("Earlier", "Now")) {
            apiService().createRoom(ApiParams.getInstance().requestCreateRoom(false, "${server.user(id).roomNo}", title, "", 0, -1)).blockingFirst()
        }
        val row = open(SettingActivity::class.java).findViewById<View>(R.id.cl_live_data)
        assertEquals(View.VISIBLE, row.visibility)
        row.performClick()
        val data = open(LiveDataActivity::class.java, started())
        waitFor("the first page") { data.adapter.data.size == 20 }
        // 20 past broadcasts plus the 2 just created make a total of 22. The first page holds 20
        // of them.
        assertEquals(22, data.totalCount)
        // The first row shows 0 minutes.
        assertEquals("0" + data.getString(R.string.min), rows(data.recyclerView)[0].findViewById<TextView>(R.id.tv_duration).text.toString())
        // No scroll is performed, yet the list reaches all 22 rows, with the second page adding
        // the last 2.
        waitFor("the second page") { data.adapter.data.size == 22 }
        // Ends the rooms created here, so they do not carry into later tests.
        server.endRooms()
    }
}
