/*
 * Shows a room's contribution ranking as a dialog with three tabs, daily, weekly and total. Each
 * tab is a LiveMultiAudioRank3ListFragment for the same room, with a second argument of 1, 2 or 3.
 * The room number is stored in the arguments set by newInstance and is read lazily when the pages
 * are built. While resumed, the dialog is registered on the default EventBus so that a
 * DismissRankDialogEvent can close it.
 */
package com.velmenia.live.business.live.multiaudio.rank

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

class LiveMultiAudioRank3DialogFragment : PureBaseDialogFragment() {

    companion object {
        fun newInstance(roomNo: Int) =
            LiveMultiAudioRank3DialogFragment().apply {
                arguments = Bundle().also {
                    it.putInt("extra_room_no", roomNo)
                }
            }
    }

    /**
     * Throws if the dialog has no arguments. If the key is missing, Bundle.getInt returns 0, so
     * create the dialog through newInstance.
     */
    private val roomNo by lazy { arguments?.getInt("extra_room_no")!! }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_live_multi_audio_rank_dialog, container, false)

    /**
     * Unregistering here, paired with registering in onResume, means the dialog gets events only
     * while resumed and is never registered twice.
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

    private fun setupTabs() {
        tab.setupWithViewPager(viewPager)
        // Behavior 1 resumes only the fragment of the visible page; the other pages are kept but
        // not resumed.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, 1) {
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> LiveMultiAudioRank3ListFragment.newInstance(roomNo, 1)
                    1 -> LiveMultiAudioRank3ListFragment.newInstance(roomNo, 2)
                    2 -> LiveMultiAudioRank3ListFragment.newInstance(roomNo, 3)
                    else -> DelayedLoadFragment()
                }
            }


            // Must match the three pages handled in getItem and getPageTitle. While this returns
            // 3, their else branches are never reached.
            override fun getCount(): Int = 3

            override fun getPageTitle(position: Int): CharSequence {
                return when (position) {
                    0 -> getString(R.string.daily_list)
                    1 -> getString(R.string.weekly_list)
                    2 -> getString(R.string.total_list)
                    else -> ""
                }
            }
        }
    }

    /**
     * Any DismissRankDialogEvent closes the dialog. Allowing state loss avoids an exception if state was
     * already saved.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DismissRankDialogEvent) { dismissAllowingStateLoss() }
}
