/*
 * Dialog with three invite tabs (gift rank, friends, fans) in a pager, plus an invite button.
 * Selected users are counted in RongCloudUserRegistry, whose count LiveData drives the button's
 * label and background. The room's live item comes from the activity-scoped LiveRoomViewModel by
 * roomNo. Pressing the button with a nonzero count dismisses the dialog and queues private-letter
 * invites for the registry's users; destroying the view clears the registry.
 */
package com.velmenia.live.business.live.video.invite

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.velmenia.live.R
import com.velmenia.live.business.letter.PrivateLetterHelper
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.ui.PureBaseDialogFragment

import app.live.DelayedLoadFragment
import androidx.lifecycle.Observer
import androidx.fragment.app.FragmentPagerAdapter as PagerFragmentAdapter
import app.live.RongCloudUserRegistry
import app.live.RoomMemberInfo
import androidx.lifecycle.ViewModelProviders

class LiveInviteDialogFragment : PureBaseDialogFragment() {

    companion object Factory {
        /**
         * Only this factory stores extra_room_no, and roomNo reads it with !!, so building the
         * fragment any other way crashes on first use of roomNo.
         */
        fun newInstance(roomNo: Int) = LiveInviteDialogFragment().apply {
            arguments = Bundle().apply {
                putInt("extra_room_no", roomNo)
            }
        }
    }

    private val roomNo: Int by lazy {
        arguments?.getInt("extra_room_no")!!
    }

    private val roomViewModel: LiveRoomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    /**
     * selectedItem stays null until roomInfo has an entry for roomNo; inviteCount mirrors the
     * registry count.
     */
    private var selectedItem: RoomMemberInfo? = null
    private var inviteCount:Int = 0
    private fun initViews() {
        requireView().findViewById<TextView>(R.id.privateInvite).setThrottleClickListener {
            // With a count of zero the click does nothing. If selectedItem or its liveItem is
            // still null, the dialog closes but no invites are queued.
            if (inviteCount > 0) {
                dismissAllowingStateLoss()
                selectedItem?.liveItem?.let { live ->
                    PrivateLetterHelper.queueInvites(live, RongCloudUserRegistry.getUserIds())
                }
            }
        }

        requireView().findViewById<TabLayout>(R.id.tab).setupWithViewPager(requireView().findViewById(R.id.viewPager))

        // getCount is 3, so the else branches in getItem and getPageTitle are never reached.
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = object : PagerFragmentAdapter(childFragmentManager, 1) {
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    0 -> LiveInviteRankListFragment.newInstance(roomNo)
                    1 -> LiveInviteFriendListFragment()
                    2 -> LiveInviteFansListFragment()
                    else -> DelayedLoadFragment()
                }
            }

            override fun getPageTitle(position: Int): CharSequence {
                return when (position) {
                    0 -> getString(R.string.gift_rank)
                    1 -> getString(R.string.friends)
                    2 -> getString(R.string.fans)
                    else -> ""
                }
            }

            override fun getCount(): Int = 3
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_invite_dialog, container, false)
    }



    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<TextView>(R.id.privateInvite).setOnClickListener(null)
        // Clearing here drops every selection, so reopening the dialog starts from a count of
        // zero.
        RongCloudUserRegistry.clearUsers()
    }


    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()

        // roomInfo is looked up by roomNo. A null map or a missing room returns from the observer
        // and leaves the previous selectedItem as it was.
        roomViewModel.roomInfo.observe(this, Observer {
            it?.let {
                this.selectedItem = it[roomNo] ?: return@Observer
            }
        })

        RongCloudUserRegistry.countLiveData.observe(this, Observer {
            // A null count is treated as 0. A count of 2 gives the invite string followed by "(2)"
            // and the 32cefe background, while 0 gives the bebebe one.
            inviteCount = it ?: 0
            requireView().findViewById<TextView>(R.id.privateInvite).text = getString(R.string.invite) + "($inviteCount)"
            requireView().findViewById<TextView>(R.id.privateInvite).setBackgroundResource(if (inviteCount > 0) R.drawable.shape_rounded_20_32cefe else R.drawable.shape_rounded_20_bebebe)
        })
    }
}
