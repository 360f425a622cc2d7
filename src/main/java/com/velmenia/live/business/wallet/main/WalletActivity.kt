/*
 * Runs the wallet screen: it loads charge rules and user charge data through ChargeViewModel and
 * re-posts both as sticky EventBus events so the tab fragments can pick them up. loadData creates
 * the view model and attaches its observers, then calls refreshRule, which posts the cached rule
 * or asks the view model to load one. The tabs call refreshRule again once their views exist, and
 * a sticky "refresh_DIAMONDS" RefreshEvent does the same. When the screen closes, a Counter event
 * is posted for the room it was opened from, if any.
 */
package com.velmenia.live.business.wallet.main

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import app.live.ChargeRuleStore
import app.live.ChargeViewModel
import app.live.Counter
import app.live.RefreshEvent
import app.live.WalletDiamondsFragment
import app.live.WalletTabsHelper
import com.google.android.material.tabs.TabLayout
import com.velmenia.live.R
import com.velmenia.live.business.wallet.coins.WalletCoinsFragment
import com.velmenia.live.core.utils.postStickyEvent
import com.velmenia.live.data.been.charge.ChargeRule
import com.velmenia.live.data.been.charge.UserChargeData
import com.velmenia.live.ui.widget.MyToolBar
import dotc.common.BaseActivity2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WalletActivity : BaseActivity2() {

    /**
     * Falls back to 0 when the extra is missing or there is no intent; onDestroy posts nothing for
     * 0 or less.
     */
    val roomNo by lazy {
        intent?.getIntExtra("room_no", 0) ?: 0
    }

    /**
     * start() never puts "tab_pos", so a screen opened through it starts on tab 0.
     */
    val pos by lazy {
        intent!!.getIntExtra("tab_pos", 0)
    }

    private var viewModel: ChargeViewModel? = null

    companion object {
        fun start(context: Context, roomNo: Int? = 0) {
            val intent = Intent(context, WalletActivity::class.java)
            intent.putExtra("room_no", roomNo)
            context.startActivity(intent)
        }
    }

    override fun usesEventBus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int = R.layout.activity_wallet

    override fun loadData() {
        // Observers are bound to this activity's lifecycle, so they stop when it is destroyed.
        viewModel = ViewModelProviders.of(this).get(ChargeViewModel::class.java)
        viewModel?.chargeRules?.observe(this, this::handleChargeRules)
        viewModel?.userChargeData?.observe(this, StickyPoster)

        // Runs after both observers are attached, so the results of any load reach
        // handleChargeRules and StickyPoster.
        refreshRule()
    }

    fun refreshRule() {
        // A cached rule skips the load entirely; user charge data is reloaded on every call.
        val storedRule = ChargeRuleStore.getInstance().getChargeRule()
        if (storedRule != null) {
            EventBus.getDefault().postSticky(storedRule)
        } else {
            viewModel?.loadChargeRules()
        }
        viewModel?.loadUserCharge()
    }

    private fun handleChargeRules(rule: ChargeRule) {
        // The rule is cached before posting, so the next refreshRule reuses it instead of loading
        // again.
        ChargeRuleStore.getInstance().setChargeRule(rule)
        EventBus.getDefault().postSticky(rule)
    }


    override fun initView() {

        WalletTabsHelper.instance.setup(
            activity = this,
            toolbar = findViewById<MyToolBar>(R.id.toolbar),
            tabLayout = findViewById<TabLayout>(R.id.tabLayout),
            viewPager = findViewById<ViewPager>(R.id.viewpager)
        )
        // Same views as the call above, plus the fragment manager and the starting tab index.
        WalletTabsHelper.instance.setupWithFragmentManager(
            activity = this,
            fragmentManager = supportFragmentManager,
            toolbar = findViewById<MyToolBar>(R.id.toolbar),
            tabLayout = findViewById<TabLayout>(R.id.tabLayout),
            viewPager = findViewById<ViewPager>(R.id.viewpager),
            pos
        )


    }

    /**
     * The tabs subscribe as they are created, before their views exist, so the data that reached
     * them then is lost: it is posted again once each tab's view is there.
     */
    fun handleCoinsFragment(coinsFragment: WalletCoinsFragment) {
        coinsFragment.viewLifecycleOwnerLiveData.observe(this) { if (it != null) refreshRule() }
    }

    fun handleDiamondsFragment(walletDiamondsFragment: WalletDiamondsFragment) {
        // Same re-post as for the coins tab, once the diamonds tab's view exists.
        walletDiamondsFragment.viewLifecycleOwnerLiveData.observe(this) { if (it != null) refreshRule() }
    }

    override fun onDestroy() {
        // Posted before super.onDestroy; opened with the default room number 0, nothing is posted.
        if (roomNo > 0) {
            postStickyEvent(Counter(roomNo))
        }
        super.onDestroy()
    }

    /**
     * Because it is sticky, a RefreshEvent posted before this activity registered is still
     * delivered to it, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEventBus(eventBusMessage: RefreshEvent) {
        when (eventBusMessage.type) {
            "refresh_DIAMONDS" -> {
                refreshRule()
                // Removing the event keeps it from being delivered again on a later registration.
                // Other types are ignored and stay sticky.
                EventBus.getDefault().removeStickyEvent(eventBusMessage)
            }
        }
    }

    /**
     * A singleton holding no activity reference; it re-posts each value as a sticky event.
     */
    private object StickyPoster : Observer<UserChargeData> {
        override fun onChanged(userChargeData: UserChargeData) {
            EventBus.getDefault().postSticky(userChargeData)
        }
    }
}
