/*
 * Shows a room's rankings as a dialog with three tabbed pages, each a LiveRank3ListFragment for
 * the same room number and a type of 1, 2 or 3. While the dialog is resumed, it is subscribed on
 * the default EventBus. A DismissRankDialogEvent then closes it.
 */
package com.velmenia.live.business.live.video.rank

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.live.DelayedLoadFragment
import app.live.DismissRankDialogEvent
import com.velmenia.live.R
import com.velmenia.live.ui.PureBaseDialogFragment
import kotlinx.android.synthetic.main.fragment_live_multi_audio_rank_dialog.*
import androidx.fragment.app.FragmentPagerAdapter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveRank3DialogFragment : PureBaseDialogFragment() {


    companion object {

        /**
         * Puts roomNo in the arguments bundle so it is restored when the system recreates the
         * fragment.
         */
        fun newInstance(roomNo: Int): LiveRank3DialogFragment {
            LiveRank3DialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("extra_room_no", roomNo)
                }
            }.also {
                return it
            }
        }

    }

    /**
     * The value is read once, on first use. The !! throws only when no arguments were set; a
     * missing key gives 0.
     */
    private val roomNo by lazy {
        arguments?.getInt("extra_room_no")!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_multi_audio_rank_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabs()
    }

    private fun setupTabs() {
        tab.setupWithViewPager(viewPager)
        // Pages: daily, weekly and total ranking
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, 1) {
            override fun getPageTitle(position: Int): CharSequence {
                return when (position) {
                    0 -> getString(R.string.daily_list)
                    1 -> getString(R.string.weekly_list)
                    2 -> getString(R.string.total_list)
                    else -> ""
                }
            }

            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> LiveRank3ListFragment.newInstance(roomNo, 1)
                    1 -> LiveRank3ListFragment.newInstance(roomNo, 2)
                    2 -> LiveRank3ListFragment.newInstance(roomNo, 3)
                    else -> DelayedLoadFragment()
                }
            }

            // Keep this count in step with both when blocks. Their else branches are not reached
            // while the count is 3.
            override fun getCount(): Int {
                return 3
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(marker: DismissRankDialogEvent) {
        // Allowing state loss lets the dialog close even after its state has been saved.
        dismissAllowingStateLoss()
    }

    override fun onPause() {
        super.onPause()
        // The subscription spans only onResume to onPause, so an event posted while the dialog is
        // paused never reaches it.
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        EventBus.getDefault().register(this)
    }

}
