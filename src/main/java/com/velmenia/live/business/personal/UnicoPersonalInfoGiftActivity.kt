/*
 * Shows a room's gift contribution list on three pages (daily, weekly, total), with tappable tabs
 * kept in step with a ViewPager. launch passes the room number as an intent extra, initView reads
 * it back and hands it to the pager adapter, and the adapter gives each page a
 * LiveContributeFragment with mode 1, 2 or 3. Tab taps move the pager, and the page-change
 * listener restyles the tabs, so tapping and swiping end with the same tab highlighted. The
 * toolbar's right button shows or hides a tips panel.
 */
package com.velmenia.live.business.personal

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.live.BaseRxFragment
import com.velmenia.live.R
import com.velmenia.live.ui.widget.MyToolBar
import dotc.common.BaseActivity2
import kotlinx.android.synthetic.main.activity_unico_personal_info_gift.*

class UnicoPersonalInfoGiftActivity : BaseActivity2() {

    // Tracks whether tips_cl is visible. It starts false, so the first right-button click shows
    // the panel.
    private var tipsShown = false
    // Stays -1 if the activity was started without the room extra, and is then passed on unchanged
    // to every page.
    private var giftRoomNo = -1

    override fun getLayoutId() = R.layout.activity_unico_personal_info_gift

    override fun initView() {
        // The key must match the one written in launch. Otherwise the -1 default is used.
        giftRoomNo = intent.getIntExtra("gift_room_no", -1)
        personal_info_gift_vp.adapter = GiftPagerAdapter(this, supportFragmentManager, giftRoomNo)
    }

    override fun loadData() {
        // Each tab handler darkens its own label, greys the other two, shows only its own
        // indicator and then moves the pager. onPageSelected below applies the same styling when
        // the user swipes.
        daily_cl.setOnClickListener {
            daily_text.setTextColor(resources.getColor(R.color.text_1A181B))
            weekly_text.setTextColor(resources.getColor(R.color.gray_666666))
            total_text.setTextColor(resources.getColor(R.color.gray_666666))
            daily_indic.visibility = View.VISIBLE
            weekly_indic.visibility = View.GONE
            total_indic.visibility = View.GONE
            personal_info_gift_vp.setCurrentItem(0)
        }
        weekly_cl.setOnClickListener {
            daily_text.setTextColor(resources.getColor(R.color.gray_666666))
            weekly_text.setTextColor(resources.getColor(R.color.text_1A181B))
            total_text.setTextColor(resources.getColor(R.color.gray_666666))
            daily_indic.visibility = View.GONE
            weekly_indic.visibility = View.VISIBLE
            total_indic.visibility = View.GONE
            personal_info_gift_vp.setCurrentItem(1)
        }
        total_cl.setOnClickListener {
            daily_text.setTextColor(resources.getColor(R.color.gray_666666))
            weekly_text.setTextColor(resources.getColor(R.color.gray_666666))
            total_text.setTextColor(resources.getColor(R.color.text_1A181B))
            daily_indic.visibility = View.GONE
            weekly_indic.visibility = View.GONE
            total_indic.visibility = View.VISIBLE

            personal_info_gift_vp.setCurrentItem(2)
        }

        personal_info_gift_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            // Positions map 0 to daily, 1 to weekly and 2 to total, matching the click handlers
            // and the adapter's page order. Any other position leaves the tabs unchanged.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        daily_text.setTextColor(resources.getColor(R.color.text_1A181B))
                        weekly_text.setTextColor(resources.getColor(R.color.gray_666666))
                        total_text.setTextColor(resources.getColor(R.color.gray_666666))
                        daily_indic.visibility = View.VISIBLE
                        weekly_indic.visibility = View.GONE
                        total_indic.visibility = View.GONE
                    }
                    1 -> {
                        daily_text.setTextColor(resources.getColor(R.color.gray_666666))
                        weekly_text.setTextColor(resources.getColor(R.color.text_1A181B))
                        total_text.setTextColor(resources.getColor(R.color.gray_666666))
                        daily_indic.visibility = View.GONE
                        weekly_indic.visibility = View.VISIBLE
                        total_indic.visibility = View.GONE
                    }
                    2 -> {
                        daily_text.setTextColor(resources.getColor(R.color.gray_666666))
                        weekly_text.setTextColor(resources.getColor(R.color.gray_666666))
                        total_text.setTextColor(resources.getColor(R.color.text_1A181B))
                        daily_indic.visibility = View.GONE
                        weekly_indic.visibility = View.GONE
                        total_indic.visibility = View.VISIBLE
                    }
                }
            }

        })

        personal_info_toolbar.setOnRightClickListener(object : MyToolBar.OnRightClickListener {
            override fun onRightClick(v: View) {
                // Flips the panel's visibility and the flag together, so each click reverses the
                // previous one.
                if (!tipsShown) {
                    tips_cl.visibility = View.VISIBLE
                    tipsShown = true
                } else {
                    tips_cl.visibility = View.GONE
                    tipsShown = false
                }
            }

        })
    }

    // Detaches the tab and toolbar listeners before the base class finishes teardown.
    override fun onDestroy() {
        daily_cl.setOnClickListener(null)
        weekly_cl.setOnClickListener(null)
        total_cl.setOnClickListener(null)
        personal_info_toolbar.setOnRightClickListener(null)
        super.onDestroy()
    }

    // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is moved to the resumed
    // state. Neighbouring pages stay merely started.
    private class GiftPagerAdapter(context: Context, fm: FragmentManager, private val roomNo: Int) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Holds two titles while getCount reports three pages.
         */
        private val titles = arrayOf(context.getString(R.string.top_fans_today), context.getString(R.string.top_fans))

        override fun getItem(position: Int): Fragment {
            val fragment : BaseRxFragment
            // The page index picks the fragment's first argument, which is the index plus one. For
            // example, page 1 (weekly) builds newInstance(2, roomNo). An index outside 0..2 would
            // fall back to DelayedLoadFragment.
            when (position) {
                0 -> fragment = app.live.LiveContributeFragment.newInstance(1, roomNo)
                1 -> fragment = app.live.LiveContributeFragment.newInstance(2, roomNo)
                2 -> fragment = app.live.LiveContributeFragment.newInstance(3, roomNo)
                else -> fragment = app.live.DelayedLoadFragment()
            }
            return fragment
        }

        override fun getCount(): Int {
            return 3
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Guards the title lookup by array size. For example, position 2 returns an empty
            // string because titles holds only two entries.
            return if (titles.size > position) titles[position] else ""
        }
    }

    companion object Launcher {

        /**
         * Entry point for opening this screen. It stores roomNo under the key that initView reads.
         */
        fun launch(context: Context, roomNo: Int) {
            val intent = Intent(context, UnicoPersonalInfoGiftActivity::class.java)
            intent.putExtra("gift_room_no", roomNo)
            context.startActivity(intent)
        }
    }
}
