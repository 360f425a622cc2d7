/*
 * Shows a dialog whose tab strip and view pager hold two ranking lists for one room, both built
 * from the room number given to newInstance. The fragment subscribes to EventBus only while
 * resumed, and it dismisses itself on the main thread when a DismissRankDialogEvent arrives. Tabs
 * are set up in onViewCreated because setupTabs finds its views through requireView, which throws
 * before the view exists.
 */
package com.velmenia.live.business.live.multiaudio.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.live.DelayedLoadFragment
import app.live.DismissRankDialogEvent
import com.google.android.material.tabs.TabLayout
import com.velmenia.live.R
import com.velmenia.live.ui.PureBaseDialogFragment
import androidx.fragment.app.FragmentPagerAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 直播间贡献用户列表弹框
 */
class LiveMultiAudioRank2DialogFragment : PureBaseDialogFragment() {

    /**
     * Read lazily on first use. It throws if the fragment has no arguments bundle, and it yields 0
     * if the bundle lacks the key.
     */
    private val roomNo: Int by lazy {
        arguments?.getInt(ARG_ROOM_NO)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_multi_audio_rank_dialog, container, false)
    }

    /**
     * Registered only while resumed, so DismissRankDialogEvents posted while paused never dismiss this
     * dialog. Pairing with onResume keeps register and unregister calls balanced.
     */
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
        setupTabs()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DismissRankDialogEvent) {
        // dismissAllowingStateLoss still dismisses after the state has been saved, where dismiss
        // would throw.
        dismissAllowingStateLoss()
    }

    private fun setupTabs() {
        requireView().findViewById<TabLayout>(R.id.tab).apply {
            // The tabs are bound before the pager gets its adapter. TabLayout picks up the adapter
            // once it is set and takes the tab titles from getPageTitle.
            setupWithViewPager(requireView().findViewById(R.id.viewPager))
        }
        requireView().findViewById<ViewPager>(R.id.viewPager).apply {
            // Flag 1 is the FragmentPagerAdapter behaviour that moves only the current page to the
            // resumed state. Pages live in childFragmentManager, so they are tied to this dialog.
            adapter = object : FragmentPagerAdapter(
                childFragmentManager,
                1
            ) {
                override fun getCount(): Int {
                    return 2
                }

                // getItem runs only when a page is first created. The order here must match
                // getPageTitle: position 0 is the charm list and position 1 is the contribution
                // list.
                override fun getItem(position: Int): Fragment {
                    return when (position) {
                        0 -> LiveMultiAudioRank2List1Fragment.newInstance(roomNo)
                        1 -> LiveMultiAudioRank2List2Fragment.newInstance(roomNo)
                        else -> DelayedLoadFragment()
                    }
                }

                override fun getPageTitle(position: Int): CharSequence {
                    return when (position) {
                        0 -> getString(R.string.charm_list)
                        1 -> getString(R.string.contribution_list)
                        else -> ""
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The same key is written by newInstance and read by roomNo.
         */
        private const val ARG_ROOM_NO = "extra_room_no"

        /**
         * A fragment that the system recreates keeps these arguments, so roomNo still resolves
         * afterwards.
         */
        fun newInstance(roomNo: Int): LiveMultiAudioRank2DialogFragment {
            return LiveMultiAudioRank2DialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_ROOM_NO, roomNo)
                }
            }
        }
    }
}
