/*
 * Wires the wallet pager to a diamonds page and a coins page through one shared lazy instance.
 * setupWithFragmentManager reuses page fragments that the fragment manager still holds and hands
 * both to the activity. It then sets an adapter over them and selects a page. setup only titles
 * the toolbar and links the tabs.
 */
package app.live

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velmenia.live.R
import com.velmenia.live.business.wallet.coins.WalletCoinsFragment
import com.velmenia.live.business.wallet.main.WalletActivity
import com.velmenia.live.ui.widget.MyToolBar

/**
 * Builds the wallet screen's tabs: diamonds first, then coins. setup() titles the toolbar and ties
 * the tab strip to the pager; setupWithFragmentManager() fills the pager and opens tab pos.
 */
class WalletTabsHelper private constructor() {

    companion object {
        @JvmStatic
        val instance: WalletTabsHelper by lazy { WalletTabsHelper() }
    }

    fun setup(activity: WalletActivity, toolbar: MyToolBar, tabLayout: TabLayout, viewPager: ViewPager) {
        toolbar.setTitle(R.string.pay_wallet)
        tabLayout.setupWithViewPager(viewPager)
    }

    fun setupWithFragmentManager(
        activity: WalletActivity,
        fragmentManager: FragmentManager,
        toolbar: MyToolBar,
        tabLayout: TabLayout,
        viewPager: ViewPager,
        pos: Int
    ) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". After
        // recreation, the restored pages are found by that tag and reused rather than duplicated.
        val diamondsFragment = fragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:0") as? WalletDiamondsFragment
            ?: WalletDiamondsFragment()
        // The activity is set as presenter on the coins page, whether the page was found or newly
        // made.
        val coinsFragment = ((fragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:1") as? WalletCoinsFragment)
            ?: WalletCoinsFragment()).setPresenter(activity)
        activity.handleDiamondsFragment(diamondsFragment)
        activity.handleCoinsFragment(coinsFragment)
        val pages = listOf<Fragment>(diamondsFragment, coinsFragment)
        val titles = listOf(activity.getString(R.string.diamonds), activity.getString(R.string.coins))
        viewPager.adapter = object : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = pages.size
            override fun getItem(position: Int): Fragment = pages[position]
            override fun getPageTitle(position: Int): CharSequence = titles[position]
        }
        // Linking is skipped when tabs already exist, for example after setup has linked them.
        if (tabLayout.tabCount == 0) {
            tabLayout.setupWithViewPager(viewPager)
        }
        // A pos outside 0..1 opens diamonds, so pos 5 gives 0.
        viewPager.currentItem = if (pos in pages.indices) pos else 0
    }
}
