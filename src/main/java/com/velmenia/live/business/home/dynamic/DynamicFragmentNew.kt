/*
 * Shows a tab strip over a three-page pager of follow, all and nearby feeds. The pager and its
 * adapter are built in onDelayed rather than in onViewCreated. A page-change listener then posts a
 * delayed NearbySelectedEvent whenever the nearby tab is chosen. The fragment is on the EventBus
 * only between onResume and onPause, and during that time a sticky NearbyTabEvent jumps to the
 * nearby page. A result for request 102 passes its "Path" list on to EditDynamicActivity.
 */
package com.velmenia.live.business.home.dynamic

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import app.live.DelayedLoadFragment
import app.live.NearbySelectedEvent
import app.live.NearbyTabEvent
import app.live.ViewHelper
import com.google.android.material.tabs.TabLayout
import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.dy.dyall.DynamicAllFragment
import com.velmenia.live.business.home.dynamic.dy.dyfollow.DynamicFollowFragment
import com.velmenia.live.business.home.dynamic.dy.dynearby.NearByFragment
import com.velmenia.live.core.utils.postDelayEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DynamicFragmentNew : DelayedLoadFragment() {
    /**
     * The order sets both the tab order and the fragment type at each position; the nearby tab
     * must stay at index 2 for onEvent.
     */
    private val res: List<Int> by lazy {
        ArrayList<Int>().apply {
            add(R.string.follow)
            add(R.string.all)
            add(R.string.nearby)
        }
    }

    override fun onDelayed() {
        setupViewPager()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102 && data != null) {
            // May be null if the extra is missing.
            val paths = data.getStringArrayListExtra("Path")
            context?.let {
                EditDynamicActivity.startWithPaths(it, paths)
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_dynamic_new, container, false)
    }

    override fun onDestroyView() {
        // Runs before super so the view still exists.
        requireView().findViewById<ViewPager>(R.id.viewPager).removeOnPageChangeListener(pageChangeListener)
        super.onDestroyView()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: NearbyTabEvent) {
        // Removing the sticky event stops it from being delivered again at the next registration
        // in onResume.
        EventBus.getDefault().removeStickyEvent(event)
        requireView().findViewById<ViewPager>(R.id.viewPager)
            .setCurrentItem(2)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ViewHelper.setUpView(view)

    }


    fun setupViewPager() {
        // The tabs are filled from getPageTitle once the adapter below is attached.
        requireView().findViewById<TabLayout>(R.id.tab).setupWithViewPager(requireView().findViewById(R.id.viewPager))
        // Behavior value 1 resumes only the current page's fragment; the others stay started.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = object : FragmentPagerAdapter(childFragmentManager, 1) {
            override fun getItem(position: Int): Fragment {
                // Guards against a position past the list; with getCount equal to res.size the
                // pager does not request one.
                if (position >= res.size) return DelayedLoadFragment()
                return when (res[position]) {
                    R.string.nearby -> {
                        NearByFragment()
                    }
                    R.string.follow -> {
                        DynamicFollowFragment()
                    }
                    R.string.all -> {
                        DynamicAllFragment()
                    }
                    else -> DelayedLoadFragment()
                }
            }

            override fun getCount(): Int {
                return res.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                if (position >= res.size) return ""
                return getString(res[position])
            }

        }
        requireView().findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(pageChangeListener)
    }

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            // Only the nearby page has an action, and its event is posted 500 ms after selection.
            when (res[position]) {
                R.string.follow -> {
                }
                R.string.all -> {
                }
                R.string.nearby -> {
                    postDelayEvent(NearbySelectedEvent(), 500)
                }
            }
        }

    }
}
