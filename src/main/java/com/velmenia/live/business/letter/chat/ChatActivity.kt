/*
 * Shows a two-tab screen in which a tab layout and a view pager hold ContactListFragment instances
 * for indexes 0 and 1, titled with the friends and follows strings. initView sets the tab margins,
 * builds the pager and makes the back arrow behave like the back button.
 */
package com.velmenia.live.business.letter.chat

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.velmenia.live.R
import app.live.ContactListFragment
import app.live.TabLayoutUtil
import androidx.fragment.app.FragmentPagerAdapter
import dotc.common.BaseActivity2
import kotlinx.android.synthetic.main.activity_chat.*
import com.velmenia.live.core.utils.dp2px

class ChatActivity : BaseActivity2() {


    companion object Starter {
        fun start(context: Context) {
            context.startActivity(Intent(context, ChatActivity::class.java))
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }

    override fun initView() {
        TabLayoutUtil.setTabMargin(tabLayout, dp2px(10))
        setupViewPager()

        iv_left.setOnClickListener {
            onBackPressed()
        }
    }

    private val fragments: ArrayList<Fragment> = arrayListOf()

    private var pagerAdapter: FragmentPagerAdapter? = null

    private fun setupViewPager() {
        fragments.add(ContactListFragment.newInstance(0))
        fragments.add(ContactListFragment.newInstance(1))
        // There are only two pages, so a limit of 3 keeps both fragments alive once they have been
        // created.
        viewpager.offscreenPageLimit = 3
        pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // The modulo maps any position into the list. Because getCount is 2, positions are
            // only 0 and 1, so this picks index 0 or 1 directly.
            override fun getItem(position: Int): Fragment = fragments[position % fragments.size]

            override fun getPageTitle(position: Int): CharSequence? {
                return when (position) {
                    0 -> resources.getString(R.string.friends)
                    1 -> resources.getString(R.string.follows)
                    else -> ""
                }
            }

            override fun getCount() = 2

        }
        // setupWithViewPager builds the tabs from the adapter's count and titles, so the adapter
        // must be attached first.
        viewpager.adapter = pagerAdapter
        tabLayout.setupWithViewPager(viewpager)
        viewpager.currentItem = 0
    }


    override fun loadData() {


    }
}
