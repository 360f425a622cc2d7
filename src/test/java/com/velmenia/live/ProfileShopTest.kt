package com.velmenia.live

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.live.ApiResultDataMapper
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.PasswordEncoder
import app.live.SessionManager
import app.live.SharedPrefsUtil
import app.live.ShoppingFragment
import app.live.MallBottomView
import com.velmenia.live.business.wallet.widget.QuickPaymentDialogFragment
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LoginBean
import com.velmenia.live.data.been.UserBean
import com.velmenia.live.ui.activity.ShoppingActivity
import live.ApiParams
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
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
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContextProvider.init(app)
        SharedPrefsUtil.instance = null
        AppConfig.InstanceHolder.setInstance(AppConfig())
        EventBus.getDefault().removeAllStickyEvents()
    }

    private fun signIn(phone: String, name: String = "Me"): Int {
        server.addUser(phone, "86", PasswordEncoder.encode("pw1234"), name)
        SessionManager.saveLogin(apiService().login(ApiParams.getInstance().requestLogin(phone, "pw1234"))
            .map(ApiResultDataMapper<LoginBean>()).blockingFirst())
        AppConfig.getInstance().saveUserBean(apiService().getPersonalDetail(ApiParams.getInstance().requestBaseAlt())
            .map(ApiResultDataMapper<UserBean>()).blockingFirst())
        return AppConfig.getInstance().userBean.id
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun started(): Intent = generateSequence { shadowOf(app).nextStartedActivity }.last()

    private fun rows(list: RecyclerView): List<View> {
        list.measure(0, 0); list.layout(0, 0, 1000, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.tree(): List<View> =
        listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).tree() } else emptyList()

    @Test
    fun aBuyTakesTheDiamondsAndWithTooFewTheNextOpensQuickPayment() {
        val id = signIn("13924000001")
        server.setDiamonds(id, 100)
        val item = server.addShopItem(1, "Gold frame", 1)
        server.addShopPeriod(item, 7, 60)
        val shop = open(ShoppingActivity::class.java)
        val page = shop.supportFragmentManager.fragments.filterIsInstance<ShoppingFragment>().first { it.type == 1 }
        waitFor("the shop list") { page.adapter.data.isNotEmpty() }
        assertEquals("Gold frame", rows(page.recyclerView)[0].findViewById<TextView>(R.id.tv_avatar_name).text.toString())

        fun buy() {
            rows(page.recyclerView)[0].findViewById<View>(R.id.tv_shop_buy).performClick()
            val sheet = shop.window.decorView.tree().filterIsInstance<MallBottomView>().last()
            waitFor("the periods and the balance") { sheet.selectedPeriod != null && sheet.userChargeData != null }
            assertEquals("60", sheet.priceText.text.toString())
            sheet.buyButton.performClick()
        }
        buy()
        waitFor("the purchase") { server.diamonds(id) == 40L }
        assertEquals(listOf("$item:true"), server.equipmentOf(id))
        shop.window.decorView.tree().filterIsInstance<android.widget.Button>().single { it.id == com.lxj.xpopup.R.id.snackbar_action }.performClick()
        waitFor("auto-use cancelled") { server.equipmentOf(id) == listOf("$item:false") }

        buy()
        val tip = ShadowDialog.getLatestDialog()
        tip.findViewById<View>(R.id.confirm_ok).performClick()
        waitFor("quick payment") { page.childFragmentManager.fragments.any { it is QuickPaymentDialogFragment } }
        assertEquals(40L, server.diamonds(id))
    }
}
