/*
 * Shows an admin overlay for one page of a live room pager and offers a ban menu for that room.
 * The arguments set by newInstance supply the room number, the user's own role and the pager
 * position, and three activity-scoped view models feed the page. The current pager position
 * decides whether this page is active, and room info then triggers the overlay's fade-in. A shared
 * horizontal offset shifts the overlay sideways, and the observers coordinate through isAdmin and
 * decorShown.
 */
package com.velmenia.live.business.live.video.admin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import app.live.ItemListDialog
import app.live.AppConfig
import app.live.DelayedLoadFragment
import app.live.BanBroadcasterController as LiveAdminViewModel

import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import app.live.DebugLogger
import com.velmenia.live.core.utils.extensions.setThrottleClickListener

import kotlinx.android.synthetic.main.fragment_live_admin.*

class LiveAdminFragment : DelayedLoadFragment() {

    // The !! throws only when no arguments bundle is set. A missing key reads as 0.
    private val roomNo: Int by lazy {
        arguments?.getInt("extra_room_no")!!
    }

    private val selfRole: Int by lazy {
        arguments?.getInt("self_role")!!
    }

    private val selfPosition: Int by lazy {
        arguments?.getInt("position")!!
    }

    private val logger: DebugLogger by lazy {
        DebugLogger(javaClass.simpleName)
    }

    // Scoped to the activity, so every page fragment gets the same instance and sees the same
    // position and offset.
    private val viewModel: LiveViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java)
    }

    private val roomViewModel: LiveRoomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    private val adminViewModel: LiveAdminViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveAdminViewModel::class.java)
    }

    // True only while the current pager position equals selfPosition. It gates showAdminDecor.
    private var isAdmin = false
    // Makes the fade-in run at most once per visit to this page. It is reset when the page stops
    // being current.
    private var decorShown = false

    companion object {

        /**
         * These keys must match the ones read by the lazy properties above.
         */
        fun newInstance(position: Int, roomNo: Int, selfRole: Int) = LiveAdminFragment().apply {
            arguments = Bundle().apply {
                putInt("position", position)
                putInt("extra_room_no", roomNo)
                putInt("self_role", selfRole)
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_admin, container, false)
    }

    private fun initialViews() {
        // Each item passes roomNo and its own code to showBanDialog; for example, "1小时" sends 60.
        // The items appear in the order they are added here.
        ban.setThrottleClickListener {
            val builder = ItemListDialog.Builder(it.context)
            builder.addItem("永久", { _, _ ->
                adminViewModel.showBanDialog(this, it.context, roomNo, -1)
            })
            builder.addItem("一天", { _, _ ->
                adminViewModel.showBanDialog(this, it.context, roomNo, 1440)
            })
            builder.addItem("转私密", { _, _ ->
                adminViewModel.showBanDialog(this, it.context, roomNo, -3)
            })
            builder.addItem("1小时", { _, _ ->
                adminViewModel.showBanDialog(this, it.context, roomNo, 60)
            })
            builder.addItem("10分钟", { _, _ ->
                adminViewModel.showBanDialog(this, it.context, roomNo, 10)
            })
            builder.addItem("下播", { _, _ ->
                adminViewModel.showBanDialog(this, it.context, roomNo, -2)
            })

            builder.create().show()
        }

    }

    override fun onDestroyView() {
        logger.info("$this onDestroyView")
        // Cleared, together with the animation cancel, while ban and adminDecor are still
        // reachable, before super.onDestroyView.
        ban.setOnClickListener(null)
        adminDecor.animate().cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: android.os.Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()

        viewModel.currentPosition.observe(viewLifecycleOwner, Observer {
            // A null or different position means this page is not current. The overlay hides at
            // once and decorShown is reset, so coming back to the page can fade it in again.
            isAdmin = it != null && it == selfPosition
            if (it == null || it != selfPosition) {
                adminDecor.visibility = View.GONE
                decorShown = false
            }
        })


        viewModel.horizontalOffset.observe(viewLifecycleOwner, Observer {
            // Copies the shared offset into translationX, so the overlay shifts along with it.
            adminDecor.translationX = it.toFloat()
        })

        roomViewModel.roomInfo.observe(viewLifecycleOwner, Observer {
            // Shows the overlay only when this page is current and room info has an entry for
            // roomNo. If room info arrived before isAdmin became true, the overlay waits for the
            // next room info update.
            if (isAdmin && it != null && it[roomNo] != null) {
                showAdminDecor()
            }
        })
    }

    // Fades the admin controls in once, only for super members in role 2
    private fun showAdminDecor() {
        if (!decorShown) {
            // Set before the membership check, so a user who doesn't qualify is checked only once
            // per visit.
            decorShown = true
            if (AppConfig.getInstance().userBean.superMember == 1 && selfRole == 2) {
                adminDecor.visibility = View.VISIBLE
                // Starts fully transparent so the 300 ms animation fades the overlay from 0 to 1.
                adminDecor.alpha = 0F
                adminDecor.animate().alpha(1F).setDuration(300).start()
            }
        }
    }

}
