package com.velmenia.live

import android.content.ContextWrapper
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.live.ApiResultDataMapper
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.CheckInEvent
import app.live.DayTaskFragment
import app.live.NoviceTaskFragment
import app.live.SharedPrefsUtil
import com.android.billingclient.api.PlayStore
import com.google.android.material.tabs.TabLayout
import com.velmenia.live.business.home.sign.SignInDialogFragment
import com.velmenia.live.business.task.user.UserTaskActivity
import com.velmenia.live.business.task.user.outliveroom.checkin.CheckInFragment
import com.velmenia.live.business.task.user.widgets.ReceiveGiftDialogFragment
import com.velmenia.live.business.wallet.coins.withdraw.WithDrawNumActivity
import com.velmenia.live.business.wallet.coins.withdraw.WithDrawProcessActivity
import com.velmenia.live.business.wallet.coins.withdraw.bindbank.WithDrawBindBankActivity
import com.velmenia.live.business.wallet.main.WalletActivity
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.ui.activity.VipActivity
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.SignInfoBean
import com.velmenia.live.data.been.UserBean
import live.ApiParams
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** P1 task center; N3 quick recharge, N5 bank info and status pages, N8 withdrawal progress and appeal. */
@RunWith(RobolectricTestRunner::class)
class WalletTaskTest {
    private val server = TestServer.server
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextProvider.init(app)
        SharedPrefsUtil.instance = null
        EventBus.getDefault().removeAllStickyEvents()
    }

    /** Signs a new member in and keeps its data as the Me tab does. */
    private fun signIn(name: String): Int = signInNewMember(name).also { refreshMember() }

    private fun refreshMember() = AppConfig.getInstance().saveUserBean(apiService()
        .getPersonalDetail(ApiParams.getInstance().requestBaseAlt()).map(ApiResultDataMapper<UserBean>()).blockingFirst())

    private fun openTasks() = Robolectric.buildActivity(UserTaskActivity::class.java, Intent(app, UserTaskActivity::class.java)).setup().get()

    /** Taps the receive button of the row that shows this title. */
    private fun RecyclerView.receive(title: String) {
        fun row() = (0 until childCount).map { getChildAt(it) }.firstOrNull { r ->
            listOf(R.id.tv_sign_title, R.id.tv_task_title).any { r.findViewById<TextView?>(it)?.text?.startsWith(title) == true } &&
                r.findViewById<View>(R.id.tv_daily_task_receive).visibility == View.VISIBLE
        }
        waitFor("$title to receive") { row() != null }
        row()!!.findViewById<View>(R.id.tv_daily_task_receive).performClick()
    }

    @Test
    fun theTaskCenterChecksInAndGivesMissionRewards() {
        val id = signIn("Tasker")
        val star = addMember("Star")
        val first = openTasks()
        assertEquals(3, first.findViewById<TabLayout>(R.id.tabLayout).tabCount)

        // The home's check-in dialog checks in; the check-in page shows the day and takes the dialog's event.
        val info = apiService().querySignInfo().map(ApiResultDataMapper<SignInfoBean>()).blockingFirst()
        SignInDialogFragment.newInstance(info, ArrayList()).show(first.supportFragmentManager)
        waitFor("the dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.got_it) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.got_it).performClick()
        waitFor("the check-in") { server.gold(id) == 10L && EventBus.getDefault().getStickyEvent(CheckInEvent::class.java) != null }
        first.finish()

        server.follow(id, star)
        val second = openTasks()
        val pages = second.supportFragmentManager.fragments
        pages.filterIsInstance<DayTaskFragment>().single().requireView().let { it as RecyclerView }.receive("Check in")
        waitFor("the reward shown") { second.supportFragmentManager.fragments.any { it is ReceiveGiftDialogFragment } }
        assertEquals(30L, server.gold(id))
        pages.filterIsInstance<NoviceTaskFragment>().single().requireView().let { it as RecyclerView }.receive("Follow a member")
        waitFor("the newbie reward") { server.gold(id) == 80L }

        second.findViewById<ViewPager>(R.id.viewpager).currentItem = 0
        val checkIn = pages.filterIsInstance<CheckInFragment>().single().requireView()
        waitFor("the page checked in") { checkIn.findViewById<TextView>(R.id.got_it).text == app.getString(R.string.checked_in) }
        assertNull(EventBus.getDefault().getStickyEvent(CheckInEvent::class.java))
        second.finish()

        refreshMember()
        assertEquals(2, openTasks().findViewById<TabLayout>(R.id.tabLayout).tabCount)
    }

    @Test
    fun quickPaymentBuysTheChosenDiamondsOnlyOnceTheStoreSellsThemAndMoreOpensTheWallet() {
        val id = signIn("Payer")
        server.addProduct("diamonds_q_60", 60, "0.99")
        server.addProduct("diamonds_q_300", 300, "4.99")
        val vip = Robolectric.buildActivity(VipActivity::class.java, Intent(app, VipActivity::class.java)).setup().get()
        val popup = QuickPaymentDialogFragment.newInstance(0).also { it.show(vip.supportFragmentManager, "quick") }
        val tiles = listOf(R.id.diamonds_payment_1, R.id.diamonds_payment_2, R.id.diamonds_payment_3, R.id.diamonds_payment_4)
        fun tile() = tiles.indexOfFirst { popup.view?.findViewById<TextView>(it)?.text == "300" }
        waitFor("the products") { tile() >= 0 }
        val items = listOf(R.id.item_payment_1, R.id.item_payment_2, R.id.item_payment_3, R.id.item_payment_4)
        popup.requireView().findViewById<View>(items[tile()]).performClick()
        assertEquals("$4.99", popup.requireView().findViewById<TextView>(R.id.tv_confirm_value).text.toString())
        popup.requireView().findViewById<View>(R.id.btn_go_pay).performClick()
        waitFor("the purchase flow") { PlayStore.openFlows().any { it.sku == "diamonds_q_300" } }
        assertEquals(0L, server.diamonds(id))

        PlayStore.buy("diamonds_q_300")
        waitFor("the diamonds credited") { server.diamonds(id) == 300L }
        popup.requireView().findViewById<View>(R.id.btn_more).performClick()
        assertEquals(WalletActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aWithdrawalWithoutAPhoneAsksForBankInfoWhichTheConfirmationThenShows() {
        val id = signIn("Banker")
        server.setGold(id, 8000)
        var start: Intent? = null
        WithDrawNumActivity.start(object : ContextWrapper(app) {
            override fun startActivity(i: Intent) { start = i }
        }, "8000", "80", "0", "5000", null, null, null)
        val amount = Robolectric.buildActivity(WithDrawNumActivity::class.java, start).setup().get()
        amount.findViewById<EditText>(R.id.with_draw_money_edit).setText("5000")
        amount.findViewById<View>(R.id.with_draw_num_confirm).performClick()
        val bank = Robolectric.buildActivity(WithDrawBindBankActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(server.user(id).phone, bank.findViewById<EditText>(R.id.et_phone).text.toString())
        bank.findViewById<EditText>(R.id.edit_bank).setText("Bank 42, account 9")
        bank.findViewById<View>(R.id.btn_submit).performClick()
        waitFor("the bank info saved") { server.bankInfo(id) == "Bank 42, account 9" && bank.isFinishing }

        amount.findViewById<View>(R.id.with_draw_num_confirm).performClick()
        val confirm = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(confirm, confirm.contains(server.user(id).phone) && confirm.contains("Bank 42, account 9"))
    }

    @Test
    fun aPaidWithdrawalShowsItsProgressAndIsConfirmedAsReceived() {
        val id = signIn("Receiver")
        val withdrawal = server.addWithdrawal(id, 5000, "5", System.currentTimeMillis())
        fun open() = Robolectric.buildActivity(WithDrawProcessActivity::class.java,
            Intent(app, WithDrawProcessActivity::class.java).putExtra("withDrawId", withdrawal)).setup().get()
        fun WithDrawProcessActivity.shows(status: Int) = findViewById<TextView>(R.id.details_statu_tv).text == app.getString(status)
        val page = open()
        waitFor("the paid step") { page.shows(R.string.paid) }
        page.findViewById<View>(R.id.confirm).performClick()
        waitFor("the receipt confirmed") { page.shows(R.string.exchange_reward_successfully) }
        assertEquals(View.GONE, page.findViewById<View>(R.id.confirm).visibility)
        page.finish()
        val again = open()
        waitFor("the confirmed withdrawal") { again.shows(R.string.exchange_reward_successfully) }
    }
}
