/*
 * Robolectric tests for the task center, quick diamond payment and coin withdrawals, each driven
 * against the shared test server. Every test signs a new member in, then refreshes the member's
 * data into AppConfig. It builds screens from intents the previous screen recorded, then checks
 * both the screen text and the server's balances and request log. Screens started from the
 * application are taken with awaitStart, which passes over other recorded starts. tapWithdraw and
 * withdraw drive the wallet and the amount page through their dialogs for the longest test.
 */
package com.velmenia.live

import android.app.Activity
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.live.ApiResultDataMapper
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.DayTaskFragment
import app.live.NoviceTaskFragment
import app.live.SharedPrefsUtil
import butterknife.internal.DebouncingOnClickListener
import com.android.billingclient.api.PlayStore
import com.google.android.material.tabs.TabLayout
import com.velmenia.live.business.home.sign.SignInDialogFragment
import com.velmenia.live.business.task.user.UserTaskActivity
import com.velmenia.live.business.task.user.outliveroom.checkin.CheckInFragment
import com.velmenia.live.business.task.user.widgets.ReceiveGiftDialogFragment
import com.velmenia.live.business.wallet.coins.WalletCoinsFragment
import com.velmenia.live.business.wallet.coins.withdraw.WithDrawNumActivity
import com.velmenia.live.business.wallet.coins.withdraw.WithDrawProcessActivity
import com.velmenia.live.business.wallet.coins.withdraw.WithDrawReportActivity
import com.velmenia.live.business.wallet.coins.withdraw.WithDrawStatuActivity
import com.velmenia.live.business.wallet.coins.withdraw.WithdrawAppealDetailActivity
import com.velmenia.live.business.wallet.coins.withdraw.bindbank.WithDrawBindBankActivity
import com.velmenia.live.business.wallet.main.WalletActivity
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.ui.activity.ChooseCountryActivity
import com.velmenia.live.ui.activity.VipActivity
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.SignInfoBean
import com.velmenia.live.data.been.UserBean
import com.velmenia.live.data.been.account.ConfigListBean
import com.velmenia.live.data.been.account.AccountConfigBean
import com.velmenia.live.db.helper.DBAccountConfigHelper
import com.velmenia.live.ui.widget.WithdrawPasswordConfirmDialogFragment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import live.ApiParams
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** P1 task center; N3 quick recharge, N5 bank info and status pages, N8 withdrawal progress and appeal with evidence. */
@RunWith(RobolectricTestRunner::class)
class WalletTaskTest {
    private val server = TestServer.server
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextProvider.init(app)
        // Drops the held preferences helper, so this test does not reuse one left by an earlier
        // test.
        SharedPrefsUtil.instance = null
        // Sticky events left by an earlier test would otherwise be delivered to this test's
        // screens as soon as they register.
        EventBus.getDefault().removeAllStickyEvents()
        // ButterKnife's click debounce is process-wide; its re-enabling post is dropped when a test ends after a click.
        DebouncingOnClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
    }

    /** Signs a new member in and keeps its data as the Me tab does. */
    private fun signIn(name: String): Int = signInNewMember(name).also { refreshMember() }

    /**
     * Fetches the member's personal detail from the server and saves it in AppConfig. It is called
     * after sign-in and again before the final tab count in the task test.
     */
    private fun refreshMember() = AppConfig.getInstance().saveUserBean(apiService()
        .getPersonalDetail(ApiParams.getInstance().requestBaseAlt()).map(ApiResultDataMapper<UserBean>()).blockingFirst())

    private fun openTasks() = Robolectric.buildActivity(UserTaskActivity::class.java, Intent(app, UserTaskActivity::class.java)).setup().get()

    /** Taps the receive button of the row that shows this title. */
    private fun RecyclerView.receive(title: String) {
        // Only rows that are attached children are searched. A row matches when its sign or task
        // title starts with the given text and its receive button is visible.
        fun row() = (0 until childCount).map { getChildAt(it) }.firstOrNull { r ->
            listOf(R.id.tv_sign_title, R.id.tv_task_title).any { r.findViewById<TextView?>(it)?.text?.startsWith(title) == true } &&
                r.findViewById<View>(R.id.tv_daily_task_receive).visibility == View.VISIBLE
        }
        waitFor("$title to receive") { row() != null }
        row()!!.findViewById<View>(R.id.tv_daily_task_receive).performClick()
    }

    @Test
    fun theTaskCenterChecksInAndGivesMissionRewards() {
        // A second member is added, so the follow mission can be completed later.
        val id = signIn("Tasker")
        val star = addMember("Star")
        val first = openTasks()
        // A new member's task center has three tabs. After the missions and a refresh, it has two.
        assertEquals(3, first.findViewById<TabLayout>(R.id.tabLayout).tabCount)
        // A first visit to the check-in page shows no day done.
        val fresh = first.supportFragmentManager.fragments.filterIsInstance<CheckInFragment>().single().requireView()
        waitFor("the sign info") { fresh.findViewById<TextView>(R.id.sign_day).text == app.getString(R.string.no_checked) }
        // Checks 14 views: for days 1 to 7, the ids "foreground_N" and "iv_day_N_right" are looked
        // up by name. None of them may be visible.
        assertTrue((1..7).flatMap { listOf("foreground_$it", "iv_day_${it}_right") }
            .none { fresh.findViewById<View>(app.resources.getIdentifier(it, "id", app.packageName)).visibility == View.VISIBLE })

        // The home's check-in dialog checks in; the check-in page opened later shows the day without signing in again.
        val info = apiService().querySignInfo().map(ApiResultDataMapper<SignInfoBean>()).blockingFirst()
        SignInDialogFragment.newInstance(info, ArrayList()).show(first.supportFragmentManager)
        waitFor("the dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.got_it) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.got_it).performClick()
        // The check-in raises the balance to 10 coins.
        waitFor("the check-in") { server.gold(id) == 10L }
        first.finish()

        server.follow(id, star)
        val second = openTasks()
        val pages = second.supportFragmentManager.fragments
        // Receiving the check-in mission adds 20 coins, taking the balance from 10 to 30.
        pages.filterIsInstance<DayTaskFragment>().single().requireView().let { it as RecyclerView }.receive("Check in")
        waitFor("the reward shown") { second.supportFragmentManager.fragments.any { it is ReceiveGiftDialogFragment } }
        assertEquals(30L, server.gold(id))
        pages.filterIsInstance<NoviceTaskFragment>().single().requireView().let { it as RecyclerView }.receive("Follow a member")
        // The follow mission adds 50 coins, taking the balance from 30 to 80.
        waitFor("the newbie reward") { server.gold(id) == 80L }

        // Switching to page 0 shows the check-in page, which must read the day as done.
        second.findViewById<ViewPager>(R.id.viewpager).currentItem = 0
        val checkIn = pages.filterIsInstance<CheckInFragment>().single().requireView()
        waitFor("the page checked in") { checkIn.findViewById<TextView>(R.id.got_it).text == app.getString(R.string.checked_in) }
        // Exactly one sign-in request carries this member's id header. That request came from the
        // dialog, so the page showed the check-in without signing again.
        assertEquals(1, server.requests("sign/commonSignInV2").count { it.headers["id"] == id.toString() })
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
        // The index, among the four tiles, of the tile showing 300 diamonds, or -1 until the
        // products are loaded. The item list uses the same order, so the index picks the matching
        // item.
        fun tile() = tiles.indexOfFirst { popup.view?.findViewById<TextView>(it)?.text == "300" }
        waitFor("the products") { tile() >= 0 }
        val items = listOf(R.id.item_payment_1, R.id.item_payment_2, R.id.item_payment_3, R.id.item_payment_4)
        popup.requireView().findViewById<View>(items[tile()]).performClick()
        assertEquals("$4.99", popup.requireView().findViewById<TextView>(R.id.tv_confirm_value).text.toString())
        popup.requireView().findViewById<View>(R.id.btn_go_pay).performClick()
        // The store flow is opened for the chosen SKU, but the balance below is still 0: opening
        // the flow credits nothing.
        waitFor("the purchase flow") { PlayStore.openFlows().any { it.sku == "diamonds_q_300" } }
        assertEquals(0L, server.diamonds(id))

        // Completing the purchase lets the server verify it and credit the 300 diamonds.
        PlayStore.buy("diamonds_q_300")
        waitFor("the diamonds credited") { server.diamonds(id) == 300L }
        popup.requireView().findViewById<View>(R.id.btn_more).performClick()
        // The wallet start is recorded on the application.
        assertEquals(WalletActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aWithdrawalWithoutAPhoneAsksForBankInfoWhichTheConfirmationThenShows() {
        val id = signIn("Banker")
        // The member has 8000 coins, and 5000 of them are asked for below.
        server.setGold(id, 8000)
        var start: Intent? = null
        // The wrapper keeps the intent instead of starting anything. The last three arguments are
        // null here; the later test passes an area code, a phone and a bank in those positions.
        WithDrawNumActivity.start(object : ContextWrapper(app) {
            override fun startActivity(i: Intent) { start = i }
        }, "8000", "80", "0", "5000", null, null, null)
        val amount = Robolectric.buildActivity(WithDrawNumActivity::class.java, start).setup().get()
        amount.findViewById<EditText>(R.id.with_draw_money_edit).setText("5000")
        amount.findViewById<View>(R.id.with_draw_num_confirm).performClick()
        // Confirming without bank info starts the bank page, which is taken from the application's
        // recorded starts.
        val bank = Robolectric.buildActivity(WithDrawBindBankActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The bank page is prefilled with the member's phone from the server.
        assertEquals(server.user(id).phone, bank.findViewById<EditText>(R.id.et_phone).text.toString())
        // The country code's picker hands its pick back to the page and leaves the app's country as it was.
        val appCountry = AppConfig.getInstance().countryCode.areaCode
        val code = bank.findViewById<TextView>(R.id.tv_country_code)
        code.performClick()
        val asked = shadowOf(bank).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(ChooseCountryActivity::class.java, asked.intent).setup().get()
        // Measured and laid out, so the view holders exist for findViewHolderForAdapterPosition.
        picker.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        picker.recyclerView.layout(0, 0, 1080, 1920)
        // The first country whose code differs from the one shown, so the pick is sure to change
        // the label.
        val at = picker.countries.indexOfFirst { it.areaCodeWithAdd != code.text.toString() }
        picker.recyclerView.findViewHolderForAdapterPosition(at)!!.itemView.performClick()
        // The picker's own result code and intent are delivered to the bank page's pending
        // request.
        shadowOf(bank).receiveResult(asked.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals(picker.countries[at].areaCodeWithAdd, code.text.toString())
        assertEquals(appCountry, AppConfig.getInstance().countryCode.areaCode)
        bank.findViewById<EditText>(R.id.edit_bank).setText("Bank 42, account 9")
        bank.findViewById<View>(R.id.btn_submit).performClick()
        // The wait ends only when the server holds the entered bank text and the bank page is
        // finishing.
        waitFor("the bank info saved") { server.bankInfo(id) == "Bank 42, account 9" && bank.isFinishing }

        // The second confirm finds bank info, so it shows a confirmation dialog whose message must
        // contain the phone and the bank.
        amount.findViewById<View>(R.id.with_draw_num_confirm).performClick()
        val confirm = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        assertTrue(confirm, confirm.contains(server.user(id).phone) && confirm.contains("Bank 42, account 9"))
    }

    @Test
    fun aPaidWithdrawalShowsItsProgressAndIsConfirmedAsReceived() {
        val id = signIn("Receiver")
        // The bank is bound through the API before any withdrawal exists. The paid withdrawal
        // keeps this bank at the end of the test.
        apiService().bindWithdrawBankInfo("351", server.user(id).phone, "Millennium Braga 0033-61", null).blockingFirst()
        // A withdrawal of 5000 coins with status "5", which the page shows as the paid step.
        val withdrawal = server.addWithdrawal(id, 5000, "5", System.currentTimeMillis())
        // Each call builds a new progress page for the given withdrawal id. The id defaults to the
        // paid withdrawal.
        fun open(which: Long = withdrawal) = Robolectric.buildActivity(WithDrawProcessActivity::class.java,
            Intent(app, WithDrawProcessActivity::class.java).putExtra("withDrawId", which)).setup().get()
        // Compares the status label with the text of the given string resource.
        fun WithDrawProcessActivity.shows(status: Int) = findViewById<TextView>(R.id.details_statu_tv).text == app.getString(status)
        val page = open()
        waitFor("the paid step") { page.shows(R.string.paid) }
        page.findViewById<View>(R.id.confirm).performClick()
        waitFor("the receipt confirmed") { page.shows(R.string.exchange_reward_successfully) }
        // After the receipt is confirmed, the confirm button is gone.
        assertEquals(View.GONE, page.findViewById<View>(R.id.confirm).visibility)
        page.finish()
        // A page opened afresh still shows the confirmed state, so the server kept it.
        val again = open()
        waitFor("the confirmed withdrawal") { again.shows(R.string.exchange_reward_successfully) }
        again.finish()

        // A later withdrawal, still in review, is sent to another bank; the paid one keeps its own.
        val later = open(server.addWithdrawal(id, 5000, "1", System.currentTimeMillis()))
        waitFor("the later withdrawal's bank") { later.mBankTv.text == "Millennium Braga 0033-61" }
        later.bank_to_bind_cl.performClick()
        val bank = Robolectric.buildActivity(WithDrawBindBankActivity::class.java, awaitStart(WithDrawBindBankActivity::class.java)).setup().get()
        bank.findViewById<EditText>(R.id.edit_bank).setText("Al Rajhi Jeddah 2207-14")
        bank.findViewById<View>(R.id.btn_submit).performClick()
        waitFor("the bank changed") { server.bankInfo(id) == "Al Rajhi Jeddah 2207-14" && bank.isFinishing }
        later.finish()
        val paid = open()
        waitFor("the paid withdrawal") { paid.shows(R.string.exchange_reward_successfully) }
        // Changing the bank from the later withdrawal left the paid withdrawal showing the bank it
        // was sent to.
        assertEquals("Millennium Braga 0033-61", paid.mBankTv.text.toString())
    }

    /** The next started screen of this class, once it starts (other starts are passed over). */
    private fun awaitStart(cls: Class<*>): Intent {
        var found: Intent? = null
        waitFor(cls.simpleName) {
            found = found ?: generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            found != null
        }
        return found!!
    }

    @Test
    fun anAppealSendsItsUploadedEvidenceAndItsDetailShowsWhatWasSent() {
        val id = signIn("Appealer")
        // Stores the upload account, so the evidence upload goes to the test server.
        uploadAccount()
        val withdrawal = server.addWithdrawal(id, 5000, "5", System.currentTimeMillis())
        val progress = Robolectric.buildActivity(WithDrawProcessActivity::class.java,
            Intent(app, WithDrawProcessActivity::class.java).putExtra("withDrawId", withdrawal)).setup().get()
        val notReceived = progress.findViewById<TextView>(R.id.remittance_note_revceive)
        // The link must be both shown and carry the not-received text before it is tapped.
        waitFor("the paid step") { notReceived.isShown && notReceived.text == app.getString(R.string.not_receive_reward) }
        notReceived.performClick()
        val report = Robolectric.buildActivity(WithDrawReportActivity::class.java, awaitStart(WithDrawReportActivity::class.java)).setup().get()
        // A manual measure and a 1000 by 1000 layout give the evidence list its first child, whose
        // image slot is tapped.
        report.mEvidenceRecycler.run { measure(0, 0); layout(0, 0, 1000, 1000) }
        report.mEvidenceRecycler.getChildAt(0).findViewById<View>(R.id.report_image_image).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Takes the first recorded result request for images, passing over any others.
        val pick = generateSequence { shadowOf(report).nextStartedActivityForResult }.first { it.intent.type == "image/*" }
        val image = File(app.cacheDir, "evidence.jpg").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        shadowOf(report).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // The list grows to two entries once the upload is done. The first entry is the uploaded
        // picture's url.
        waitFor("the evidence uploaded") { report.adapter.data.size == 2 }
        val url = report.adapter.data[0]
        assertTrue(url, url.startsWith("http"))
        report.mProblemDescriptionEdit.setText("Nothing arrived")
        report.mEmailEdit.setText("me@mail.co.uk")
        report.mSubmit.performClick()

        val detail = Robolectric.buildActivity(WithdrawAppealDetailActivity::class.java, awaitStart(WithdrawAppealDetailActivity::class.java)).setup().get()
        // The server received exactly that one url with the appeal.
        assertEquals(listOf(url), server.appealImages(withdrawal))
        waitFor("the appeal's detail") { detail.findViewById<TextView>(R.id.problemDescription).text == "Nothing arrived" }
        assertEquals(listOf("me@mail.co.uk", app.getString(R.string.submitted_successfully)),
            listOf(R.id.contactEmail, R.id.statusText).map { detail.findViewById<TextView>(it).text.toString() })
        // With one picture sent, only the first picture slot is visible.
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE), listOf(R.id.picture1, R.id.picture2).map { detail.findViewById<View>(it).visibility })
    }

    /** Opens the wallet's coins tab once its balance and withdraw checks are in, and taps withdraw; returns the wallet. */
    private fun tapWithdraw(id: Int): WalletActivity {
        // Saves a config with WITHDRAW_ENABLE set to "1" before the wallet opens.
        DBAccountConfigHelper.instance.saveConfig(AccountConfigBean(configList = listOf(ConfigListBean("WITHDRAW_ENABLE", "1"))))
        // The count before opening, so the wait can require a new withdraw check rather than one
        // from an earlier page.
        val checks = server.requests("charge/goldWithdrawCheck").size
        val wallet = Robolectric.buildActivity(WalletActivity::class.java, Intent(app, WalletActivity::class.java)).setup().get()
        wallet.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        val coins = wallet.supportFragmentManager.fragments.filterIsInstance<WalletCoinsFragment>().single()
        waitFor("the coins and the checks") {
            // The coins tab must show the server's current balance, and a new check must have
            // reached the server.
            coins.view?.findViewById<TextView>(R.id.tv_all_diamond)?.text == "${server.gold(id)}" &&
                server.requests("charge/goldWithdrawCheck").size > checks
        }
        // The short sleep lets answers posted from IO threads after the check arrive, before the
        // looper is run again.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, coins.requireView().findViewById<View>(R.id.wallet_coins_with_draw).visibility)
        coins.requireView().findViewById<View>(R.id.wallet_coins_with_draw).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return wallet
    }

    /** A new amount page from this start: 5000 coins, confirmed, and the password entered. */
    private fun withdraw(start: Intent, password: String): WithDrawNumActivity {
        // Copies the intent, so each amount page gets its own and the shared one is left
        // unchanged.
        val page = Robolectric.buildActivity(WithDrawNumActivity::class.java, Intent(start)).setup().get()
        page.findViewById<EditText>(R.id.with_draw_money_edit).setText("5000")
        page.findViewById<View>(R.id.with_draw_num_confirm).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The password is entered at once, into the dialog the confirmation opened.
        return page.also { it.enter(password) }
    }

    /**
     * Writes into the single password dialog's field.
     */
    private fun WithDrawNumActivity.enter(password: String) = supportFragmentManager.fragments
        .filterIsInstance<WithdrawPasswordConfirmDialogFragment>().single().dialog!!.findViewById<EditText>(R.id.pass_word_view).setText(password)

    private fun statusPage() =
        Robolectric.buildActivity(WithDrawStatuActivity::class.java, awaitStart(WithDrawStatuActivity::class.java)).setup().get()

    /**
     * Reads the message of the dialog tagged "WithdrawTipDialog". It returns null when no such
     * dialog or message exists.
     */
    private fun tip(screen: androidx.fragment.app.FragmentActivity): String? = screen.supportFragmentManager.findFragmentByTag("WithdrawTipDialog")
        ?.let { (it as androidx.fragment.app.DialogFragment).dialog?.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    @Test
    fun theServersAnswersAndTheWalletsChecksLeadToTheFailedPaidOnceAWeekAndFrozenPages() {
        val id = signIn("Weekly")
        // Sets a balance of 12000 coins and a pay password. The start below carries the bank
        // details, and 5000 coins are asked for each time.
        server.setGold(id, 12000)
        server.setPayPassword(id, "135790")
        var start: Intent? = null
        WithDrawNumActivity.start(object : ContextWrapper(app) {
            override fun startActivity(i: Intent) { start = i }
        }, "12000", "48", "1000", "5000", "86", server.user(id).phone, "Bank 7")

        // The balance fell meanwhile: the server refuses the amount, and the failure page offers a report once.
        server.setGold(id, 5500)
        // The page was started with 12000 coins, but the server now holds 5500, so it refuses the
        // amount and the status page shows the failure.
        withdraw(start!!, "135790")
        val failed = statusPage()
        assertTrue(failed.mFailLinear.isShown && !failed.mSuccLinear.isShown)
        failed.mReportTv.performClick()
        // One tap on report hides it, so a report can be sent only once.
        assertEquals(View.GONE, failed.mReportTv.visibility)

        // Accepted: the success page shows the order and the dollars and opens that withdrawal's progress.
        server.setGold(id, 12000)
        // Copied before the accepted withdrawal. This intent later opens the two pages that find
        // the week's withdrawal already taken.
        val second = Intent(start)
        withdraw(start!!, "135790")
        val paid = statusPage()
        assertEquals("$ 20.0USD", paid.mMoneyTv.text.toString())
        paid.mStatuAllRela.performClick()
        val progress = Robolectric.buildActivity(WithDrawProcessActivity::class.java, awaitStart(WithDrawProcessActivity::class.java)).setup().get()
        // The progress page's order number ends with the order number shown on the success page,
        // so it is the same withdrawal.
        waitFor("the withdrawal's progress") { progress.mDetailOrderNum.text.endsWith(": " + paid.mWithDrawSuccNumTv.text) }
        assertEquals("5000≈", progress.mCoinsNumTv.text.toString())

        // An amount page still open: the server takes one withdrawal a week; the wallet's check tells when it was.
        val late = withdraw(second, "135790")
        waitFor("the once-a-week tip") { tip(late) == app.getString(R.string.withdraw_once_a_week, "") }
        // The wallet's tip is expected to carry today's date in year-month-day form.
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        val wallet = tapWithdraw(id)
        assertTrue(tip(wallet), tip(wallet)!!.startsWith(app.getString(R.string.withdraw_once_a_week, today)))

        // Five wrong passwords lock withdrawals for a day: the frozen page, where the wallet then goes at once.
        val locking = withdraw(second, "111111")
        repeat(4) {
            // The previous dialog is kept, so each wait needs a new error dialog, not the one
            // already confirmed.
            val last = ShadowDialog.getLatestDialog()
            waitFor("wrong password ${it + 1}") { ShadowDialog.getLatestDialog() !== last && ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.confirm_ok) != null }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_ok).performClick()
            locking.enter("111111")
        }
        // Right after the lock, the frozen page reads 24 hours and 0 minutes.
        assertEquals(app.getString(R.string.try_later, "24", "0"), statusPage().mFrozeTime.text.toString())
        tapWithdraw(id)
        // Opened later through the wallet, the frozen page reads 23 hours and 59 minutes.
        assertEquals(app.getString(R.string.try_later, "23", "59"), statusPage().mFrozeTime.text.toString())
        // Only the accepted withdrawal took coins: 12000 minus 5000 leaves 7000.
        assertEquals(7000L, server.gold(id))
    }
}
