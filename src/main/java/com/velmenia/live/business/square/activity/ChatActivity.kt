/*
 * Screen showing two tabbed pages in a view pager linked to a tab layout, built by
 * FragmentProvider at indices 0 and 1. initView sets the tab margin, builds the pager through
 * setupViewPager and makes the left icon go back. loadData does nothing.
 */
package com.velmenia.live.business.square.activity

import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import com.velmenia.live.R
import dotc.common.BaseActivity2
import kotlinx.android.synthetic.main.activity_chat.*
import androidx.fragment.app.FragmentPagerAdapter
import app.live.TabLayoutUtil
import com.velmenia.live.core.utils.dp2px
import l.FragmentProvider

class ChatActivity : BaseActivity2() {

    private val fragmentList = ArrayList<Fragment>()
    private var pagerAdapter: FragmentPagerAdapter? = null

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, ChatActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_chat

    override fun initView() {
        TabLayoutUtil.setTabMargin(tabLayout, dp2px(10))
        setupViewPager()
        iv_left.setOnClickListener { onBackPressed() }
    }

    fun setupViewPager() {

        fragmentList.add(FragmentProvider.instance.createFragment(0))
        fragmentList.add(FragmentProvider.instance.createFragment(1))

        // A limit of 3 is more than the two pages, so both stay alive once created instead of
        // being dropped when off screen.
        viewpager.offscreenPageLimit = 3

        pagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(i: Int): Fragment {
                // The modulo keeps the index inside fragmentList; with two fragments and a count
                // of 2, positions 0 and 1 map to themselves.
                return fragmentList[i % fragmentList.size]
            }

            override fun getCount(): Int = 2

            override fun getPageTitle(position: Int): CharSequence? {
                // Positions other than 0 and 1 get an empty title, though getCount never yields
                // them.
                return when (position) {
                    0 -> resources.getString(R.string.friends)
                    1 -> resources.getString(R.string.follows)
                    else -> ""
                }
            }

        }
        viewpager.adapter = pagerAdapter

        // Runs after the adapter is attached, so the tabs are filled from getCount and
        // getPageTitle: two tabs, friends then follows.
        tabLayout.setupWithViewPager(viewpager)

        viewpager.currentItem = 0
    }

    override fun loadData() {
    }
}
