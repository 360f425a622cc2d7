/*
 * Feeds a state-saving pager from the given list of tiers and builds each tier's VipFragment when
 * the pager asks for it. Only the current page is resumed.
 */
package app.live

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.velmenia.live.data.been.ReqVipListBean
import com.velmenia.live.ui.fragment.vip.VipFragment

/**
 * One page per VIP tier, titled with the tier's name.
 */
class VipPagerAdapter(fm: FragmentManager, private val list: List<ReqVipListBean>) :
    FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = list.size

    override fun getItem(position: Int): Fragment = VipFragment.newInstance(list[position])

    /**
     * A tier without a name gets an empty tab title.
     */
    override fun getPageTitle(position: Int): CharSequence = list[position].vipName ?: ""
}
