/*
 * Robolectric tests drive the wallet, recharge, VIP and withdraw screens against a test server and
 * a fake Play store, and check both what the screens show and the balances the server ends up
 * with. Each test first registers and logs in a phone number through signIn. The real API service
 * stores the session and profile before any screen starts. Screens are built from the intent their
 * own start method produces, captured by launched, so they read the extras that production code
 * sets. Asynchronous work is awaited with waitFor conditions, idling of the main looper, and a few
 * short sleeps.
 */
package com.velmenia.live

import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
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
import app.live.ChargeRuleStore
import app.live.DateUtils
import app.live.WalletDiamondsFragment
import app.live.PasswordEncoder
import app.live.SessionManager
import app.live.SharedPrefsUtil
import app.live.VipBadgeHelper
import com.android.billingclient.api.PlayStore
import com.velmenia.live.business.wallet.coins.WalletCoinsFragment
import com.velmenia.live.business.wallet.coins.withdraw.WithDrawNumActivity
import com.velmenia.live.business.wallet.coins.withdraw.WithDrawStatuActivity
import com.velmenia.live.business.wallet.diamonds.product.ProductListActivity
import com.velmenia.live.business.wallet.main.ChargeDiamondAdapter
import com.velmenia.live.business.wallet.main.WalletActivity
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.ReqVipListBean
import com.velmenia.live.ui.activity.UnicoWithDrawPassWordActiv
import com.velmenia.live.ui.activity.VipActivity
import com.velmenia.live.ui.fragment.vip.VipFragment
import com.velmenia.live.ui.fragment.vip.VipSuccessActivity
import com.velmenia.live.ui.widget.WithdrawPasswordConfirmDialogFragment
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.data.been.UserBean
import com.velmenia.live.data.been.account.AccountConfigBean
import com.velmenia.live.db.helper.DBAccountConfigHelper
import com.velmenia.live.data.been.account.ConfigListBean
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

/** N1 wallet, N2 recharge, N5 withdraw, O1 VIP (and the Play Billing flow behind them). */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    private val server = TestServer.server
    /**
     * A getter rather than a stored value, so each access returns the application Robolectric set
     * up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextProvider.init(app)
        // Along with the lines around it, this resets singletons: the shared prefs holder is
        // cleared, AppConfig is replaced and sticky EventBus events are dropped, so state an
        // earlier test left in them does not carry over.
        SharedPrefsUtil.instance = null
        AppConfig.InstanceHolder.setInstance(AppConfig())
        EventBus.getDefault().removeAllStickyEvents()
    }

    /**
     * The signedIn callback runs after login but before the profile is fetched, so server changes
     * made there, such as buying VIP, are already in the UserBean that gets saved.
     */
    private fun signIn(phone: String, signedIn: (Int) -> Unit = {}): Int {
        // The password is stored encoded with PasswordEncoder, while login below sends the plain
        // "pw1234".
        val id = server.addUser(phone, "86", PasswordEncoder.encode("pw1234"), "Me")
        // blockingFirst makes the login synchronous, so the session is saved before the profile
        // request is made.
        SessionManager.saveLogin(apiService().login(ApiParams.getInstance().requestLogin(phone, "pw1234"))
            .map(ApiResultDataMapper<LoginBean>()).blockingFirst())
        signedIn(id)
        AppConfig.getInstance().saveUserBean(apiService().getPersonalDetail(ApiParams.getInstance().requestBaseAlt())
            .map(ApiResultDataMapper<UserBean>()).blockingFirst())
        // Returns the id read back from the saved profile, which is what screens will use.
        return AppConfig.getInstance().userBean.id
    }

    /** The intent a screen's own start method builds. */
    private fun launched(start: (Context) -> Unit): Intent {
        var intent: Intent? = null
        // Only startActivity(Intent) is overridden, so the start method's intent is recorded
        // instead of launched.
        start(object : ContextWrapper(app) {
            override fun startActivity(i: Intent) { intent = i }
        })
        // The !! fails the test if the start method never called startActivity on the given
        // context.
        return intent!!
    }

    /** Clicks the price of the row that offers this many diamonds. */
    private fun RecyclerView.buy(diamonds: Int) {
        // Only attached children are searched, so a row counts only once it is laid out, and its
        // tv_count text must equal the number exactly, e.g. "120".
        fun row() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it.findViewById<TextView?>(R.id.tv_count)?.text == "$diamonds" }
        waitFor("the $diamonds row") { row() != null }
        // The price view, not the row, is what starts the purchase.
        row()!!.findViewById<View>(R.id.tv_price).performClick()
    }

    @Test
    fun aProductIsCreditedOnlyOnceTheStoreSellsIt() {
        val id = signIn("13915000010")
        server.addProduct("diamonds_w_120", 120, "1.99")
        // The activity is built from the intent ProductListActivity.start made, with its argument
        // 2 passed through as it stands.
        val screen = Robolectric.buildActivity(ProductListActivity::class.java, launched { ProductListActivity.start(it, 2) }).setup().get()
        screen.findViewById<RecyclerView>(R.id.recyclerView).buy(120)
        // Opening the store flow alone must not credit anything, which the next lines check.
        waitFor("the purchase flow") { PlayStore.openFlows().any { it.sku == "diamonds_w_120" } }
        val flow = PlayStore.openFlows().last { it.sku == "diamonds_w_120" }
        // The account id handed to the store must be all digits.
        assertTrue(flow.accountId.matches(Regex("\\d+")))
        // addProduct's return value is compared with the changeId parameter, so exactly one
        // getOrderNo request must have named this product.
        assertEquals(1, server.requests("charge/getOrderNo/v2").count { it.param("changeId") == server.addProduct("diamonds_w_120", 120, "1.99").toString() })
        assertEquals(0L, server.diamonds(id))

        // buy completes the open flow and returns the purchase; the !! fails if there was none to
        // complete.
        val purchase = PlayStore.buy("diamonds_w_120")!!
        waitFor("the diamonds credited") { server.diamonds(id) == 120L }
        // The purchase token must also be consumed after crediting.
        waitFor("the purchase consumed") { PlayStore.isConsumed(purchase.purchaseToken) }

        // A second order left open: a report under an order id the store never sold credits nothing.
        screen.findViewById<RecyclerView>(R.id.recyclerView).buy(120)
        waitFor("the second purchase flow") { PlayStore.openFlows().any { it.sku == "diamonds_w_120" } }
        // A nonzero errcode means the server rejected the report.
        assertTrue(apiService().googlePayCallBack2(app.packageName, "0", purchase.orderId + "-2", "diamonds_w_120", "").blockingFirst().errcode != 0)
        // The balance is unchanged at 120, so nothing was credited twice.
        assertEquals(120L, server.diamonds(id))
        screen.finish()
    }

    /** The VIP page of a tier, made current. */
    private fun vipPage(screen: VipActivity, tier: String): VipFragment {
        val pager = screen.findViewById<ViewPager>(R.id.viewpage)
        // Tier pages come from the server, so the pager is polled until a page titled with the
        // tier exists.
        waitFor("the VIP tiers") { (0 until (pager.adapter?.count ?: 0)).any { pager.adapter!!.getPageTitle(it) == tier } }
        pager.currentItem = (0 until pager.adapter!!.count).first { pager.adapter!!.getPageTitle(it) == tier }
        // Idling the looper lets the pager attach the page's fragment before the fragments are
        // searched.
        shadowOf(Looper.getMainLooper()).idle()
        // Several VipFragments can be attached at once, so the right one is picked by the tier
        // name in its "param2" argument.
        val page = screen.supportFragmentManager.fragments.filterIsInstance<VipFragment>()
            .first { it.requireArguments().getParcelable<ReqVipListBean>("param2")!!.vipName == tier }
        // The page is ready once its renewal fee is shown and the balance has been requested from
        // charge/getChargeData/v2.
        waitFor("the tier's detail and the balance") {
            page.view?.findViewById<TextView>(R.id.tv_renewal_fee)?.text?.isNotEmpty() == true &&
                server.requests("charge/getChargeData/v2").isNotEmpty()
        }
        // The sleep and idle let a response that arrives after the request has been logged reach
        // the views.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        return page
    }

    @Test
    fun vipIsBoughtWithDiamondsAndTooFewOpenQuickPayment() {
        val id = signIn("13915000011")
        // 10 diamonds is less than the tier's first price of 60, which is checked next.
        server.setDiamonds(id, 10)
        server.addVipTier("Gold15", 2, 60, 50, null)
        val screen = Robolectric.buildActivity(VipActivity::class.java, launched { VipActivity.start(it) }).setup().get()
        val page = vipPage(screen, "Gold15")
        assertEquals("60", page.requireView().findViewById<TextView>(R.id.tv_first_recharge).text.toString())

        page.requireView().findViewById<View>(R.id.tv_buy).performClick()
        // Quick payment opens instead of a purchase, and the balance stays 10.
        waitFor("quick payment") { page.childFragmentManager.fragments.any { it is QuickPaymentDialogFragment } }
        assertEquals(10L, server.diamonds(id))

        server.setDiamonds(id, 100)
        page.requireView().findViewById<View>(R.id.tv_buy).performClick()
        // peek leaves the intent queued, so nextStartedActivity can take it on the next line.
        waitFor("the success screen") { shadowOf(app).peekNextStartedActivity()?.component?.className == VipSuccessActivity::class.java.name }
        val success = Robolectric.buildActivity(VipSuccessActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(app.getString(R.string.success_to_open, "Gold15"), success.tv_text.text.toString())
        // The header icon must be the resource VipBadgeHelper gives for level 2.
        assertEquals(VipBadgeHelper.getVipIconRes(2), shadowOf(success.im_vip_header.drawable).createdFromResId)
        // 100 - 60 = 40 diamonds left after the first purchase.
        assertEquals(40L, server.diamonds(id))
        assertEquals(2, server.user(id).vipLevel)
    }

    @Test
    fun theRenewDialogShowsTheExpiryAndTheUpgradeDialogTheDateTheUpgradeGives() {
        val silver = server.addVipTier("Silver16", 1, 30, 20, null)
        server.addVipTier("Gold16", 2, 60, 50, null)
        val id = signIn("13915000013") { // bought and renewed: 60 days left
            server.setDiamonds(it, 200)
            repeat(2) { apiService().buyVip(ApiParams.getInstance().requestVipId(silver)).blockingFirst() }
        }
        // Read after both Silver purchases, so it is the expiry the renew dialog must start from.
        val expiry = server.user(id).vipExpireTime
        val screen = Robolectric.buildActivity(VipActivity::class.java, launched { VipActivity.start(it) }).setup().get()
        // Tapping buy on a tier opens a dialog fragment tagged "dialog"; it is returned once it
        // has a view.
        fun dialog(page: VipFragment): View {
            page.requireView().findViewById<View>(R.id.tv_buy).performClick()
            waitFor("the dialog") { screen.supportFragmentManager.findFragmentByTag("dialog")?.view != null }
            return screen.supportFragmentManager.findFragmentByTag("dialog")!!.requireView()
        }
        val renew = dialog(vipPage(screen, "Silver16"))
        // The screen shows the current expiry as yyyy.MM.dd.
        assertEquals(DateUtils.formatDate(expiry, "yyyy.MM.dd"), screen.findViewById<TextView>(R.id.tv_time).text.toString())
        // The renew dialog promises the expiry plus 30 days, formatted yyyy-MM-dd.
        assertTrue(renew.findViewById<TextView>(R.id.tvContent).text.contains(DateUtils.formatDateOffset(expiry, 30, "yyyy-MM-dd")))
        // Closing with the negative button leaves the VIP unchanged before the upgrade step.
        renew.findViewById<View>(R.id.tvNegative).performClick()

        val upgrade = dialog(vipPage(screen, "Gold16"))
        // The text is captured before confirming, so it holds what the dialog promised, not what
        // it shows afterwards.
        val promised = upgrade.findViewById<TextView>(R.id.tvContent).text.toString()
        upgrade.findViewById<View>(R.id.tvPositive).performClick()
        waitFor("the upgrade") { server.user(id).vipLevel == 2 }
        // The promised date must match the expiry the server actually set on upgrade.
        assertTrue(promised.endsWith(DateUtils.formatDate(server.user(id).vipExpireTime, "yyyy-MM-dd")))
        screen.finish()
    }

    @Test
    fun aVipSubscriptionStaysUnpaidUntilTheStoreSellsIt() {
        val id = signIn("13915000012")
        // The last argument gives the tier a store product id, which leads to the subscription
        // button used below.
        server.addVipTier("Sub15", 1, 5, 5, "vip_sub_15")
        val screen = Robolectric.buildActivity(VipActivity::class.java, launched { VipActivity.start(it) }).setup().get()
        vipPage(screen, "Sub15").requireView().findViewById<View>(R.id.tv_buy).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_subscrip).performClick()
        // The flow must be for the subscription product type, "subs".
        waitFor("the subscription flow") { PlayStore.openFlows().any { it.sku == "vip_sub_15" && it.skuType == "subs" } }
        // A callback with a token the store never sold is rejected and gives no VIP level.
        assertTrue(apiService().vipSubscriptionCallback("token-unsold", "vip_sub_15").blockingFirst().errcode != 0)
        assertEquals(0, server.user(id).vipLevel)

        // Only a real store sale raises the level to 1.
        PlayStore.buy("vip_sub_15")
        waitFor("the VIP given") { server.user(id).vipLevel == 1 }
        screen.finish()
    }

    @Test
    fun theWalletTabsShowBothBalancesAndAnExchangeMovesCoinsToDiamonds() {
        val id = signIn("13915000013")
        server.setGold(id, 900)
        server.setDiamonds(id, 5)
        // The outcome below shows this rule trades 500 coins for 2 diamonds.
        server.addExchangeRule(500, 2)
        // Cached rules are cleared so the coins tab loads the rule just added on the server.
        ChargeRuleStore.getInstance().clearChargeRule()
        val screen = Robolectric.buildActivity(WalletActivity::class.java, launched { WalletActivity.start(it, 0) }).setup().get()
        val diamonds = screen.supportFragmentManager.fragments.filterIsInstance<WalletDiamondsFragment>().single().requireView()
        waitFor("the diamond balance") { diamonds.findViewById<TextView>(R.id.tv_all_diamond).text == "5" }
        // The coins tab is index 1, and both tabs reuse tv_all_diamond for their balance.
        screen.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        val coins = screen.supportFragmentManager.fragments.filterIsInstance<WalletCoinsFragment>().single().requireView()
        waitFor("the coin balance") { coins.findViewById<TextView>(R.id.tv_all_diamond).text == "900" }

        val exchanges = coins.findViewById<RecyclerView>(R.id.recycle).adapter as ChargeDiamondAdapter
        waitFor("the exchange") { exchanges.data.any { it.buyAmount == 2 } }
        // The exchange is called on the fragment directly with the matching rule.
        screen.supportFragmentManager.fragments.filterIsInstance<WalletCoinsFragment>().single()
            .exchangeDiamonds(exchanges.data.first { it.buyAmount == 2 })
        // 900 - 500 = 400 coins and 5 + 2 = 7 diamonds, each shown on its own tab.
        waitFor("both balances") {
            coins.findViewById<TextView>(R.id.tv_all_diamond).text == "400" && diamonds.findViewById<TextView>(R.id.tv_all_diamond).text == "7"
        }
        assertEquals(7L, server.diamonds(id))
    }

    /** Opens the wallet's coins tab once its balance and withdraw checks are in, and taps withdraw. */
    private fun tapWithdraw(id: Int) {
        // The local account config is set to enable withdrawal before the screen reads it.
        DBAccountConfigHelper.instance.saveConfig(AccountConfigBean(configList = listOf(ConfigListBean("WITHDRAW_ENABLE", "1"))))
        // The earlier count is kept so the wait below needs a fresh check made by this screen.
        val checks = server.requests("charge/goldWithdrawCheck").size
        val screen = Robolectric.buildActivity(WalletActivity::class.java, launched { WalletActivity.start(it, 0) }).setup().get()
        screen.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        val coins = screen.supportFragmentManager.fragments.filterIsInstance<WalletCoinsFragment>().single()
        waitFor("the coins and the checks") {
            coins.view?.findViewById<TextView>(R.id.tv_all_diamond)?.text == "${server.gold(id)}" &&
                server.requests("charge/goldWithdrawCheck").size > checks && server.requests("charge/queryGoldWithdrawRule").isNotEmpty()
        }
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // The withdraw button must be visible before it is tapped.
        assertEquals(View.VISIBLE, coins.requireView().findViewById<View>(R.id.wallet_coins_with_draw).visibility)
        coins.requireView().findViewById<View>(R.id.wallet_coins_with_draw).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun withdrawChecksTheBalanceThenThePasswordBeforeTheAmountPage() {
        val id = signIn("13915000014")
        server.setGold(id, 6000)
        tapWithdraw(id)
        // At 6000 coins a dialog shows and no screen starts.
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        // nextStartedActivity also removes what it returns, so the later checks see only newer
        // intents.
        assertEquals(null, shadowOf(app).nextStartedActivity)

        server.setGold(id, 8000)
        tapWithdraw(id)
        val prompt = ShadowDialog.getLatestDialog()
        // With 8000 coins but no pay password, the prompt asks to set one first.
        assertEquals(app.getString(R.string.before_withdraw), prompt.findViewById<TextView>(R.id.confirm_content).text.toString())
        prompt.findViewById<View>(R.id.confirm_ok).performClick()
        val setPassword = shadowOf(app).nextStartedActivity
        assertEquals(UnicoWithDrawPassWordActiv::class.java.name, setPassword.component!!.className)
        // The password page receives the coin balance as a string extra.
        assertEquals("8000", setPassword.getStringExtra("goldNum"))

        server.setPayPassword(id, "135790")
        tapWithdraw(id)
        val amount = shadowOf(app).nextStartedActivity
        // With a password set, withdraw goes straight to the amount page.
        assertEquals(WithDrawNumActivity::class.java.name, amount.component!!.className)
        // The amount page gets the balance, the minimum from the withdraw rule, and the signed-in
        // phone.
        assertEquals(listOf("8000", "5000", "13915000014"), listOf(amount.getStringExtra("goldNum"),
            amount.getStringExtra("minWithdrawGoldAmount"), amount.getStringExtra("phone")))
    }

    @Test
    fun aWithdrawalTakesTheRightPasswordAndOpensTheStatusPage() {
        val id = signIn("13915000015")
        server.setGold(id, 8000)
        server.setPayPassword(id, "135790")
        tapWithdraw(id)
        val screen = Robolectric.buildActivity(WithDrawNumActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        screen.findViewById<EditText>(R.id.with_draw_money_edit).setText("5000")
        // Confirming the amount opens an AlertDialog whose positive button leads to the password
        // step.
        screen.findViewById<View>(R.id.with_draw_num_confirm).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val password = screen.supportFragmentManager.fragments.filterIsInstance<WithdrawPasswordConfirmDialogFragment>().single()
        // Entering the text alone triggers the check; no button is pressed.
        password.dialog!!.findViewById<EditText>(R.id.pass_word_view).setText("111111")
        waitFor("the wrong password told") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.confirm_content)?.text == app.getString(R.string.pay_pass_word_error) }
        // A wrong password leaves the coins untouched.
        assertEquals(8000L, server.gold(id))

        // The error dialog is dismissed before retrying.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.confirm_ok).performClick()
        password.dialog!!.findViewById<EditText>(R.id.pass_word_view).setText("135790")
        waitFor("the status page") { shadowOf(app).peekNextStartedActivity()?.component?.className == WithDrawStatuActivity::class.java.name }
        // The status page gets statu 1.
        assertEquals(1, shadowOf(app).nextStartedActivity.getIntExtra("statu", 0))
        // 8000 - 5000 = 3000 coins after the withdrawal.
        assertEquals(3000L, server.gold(id))
    }
}
