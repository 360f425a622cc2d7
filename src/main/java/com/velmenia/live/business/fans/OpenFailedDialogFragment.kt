/*
 * Shows a fans badge card and lets the user open the fans club introduction, close the dialog, or
 * go back to the fans club dialog for the same room. The name, room number and role come from the
 * argument bundle written by newInstance and are read lazily on first use. While the view exists,
 * the room info map from the activity-scoped LiveRoomViewModel is observed, and the entry for this
 * room number is cached. The reset button hands that cached entry's fans club data to
 * FansClubDialogs before this dialog closes.
 */
package com.velmenia.live.business.fans

import android.content.Intent
import android.os.Bundle
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.FansClubDialogs
import app.live.RoomMemberInfo
import app.live.Spanny
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.im.IMChatHelper
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import app.live.DebugLogger
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.ui.PureBaseDialogFragment
import kotlinx.android.synthetic.main.dialog_open_failed.*

class OpenFailedDialogFragment : PureBaseDialogFragment() {
    private val logger by lazy { DebugLogger(javaClass.simpleName) }
    // Both !! calls throw if the fragment was created without newInstance or without a name in its
    // arguments.
    private val name by lazy { arguments!!.getString(E_NAME)!! }
    private val selfRole by lazy { arguments!!.getInt(E_SELF_ROOM_ROLE) }
    // Scoped to the activity, so this dialog reads the same LiveRoomViewModel instance as other
    // fragments in that activity.
    private val roomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java) }
    private val roomNo by lazy { arguments!!.getInt("extra_room_no") }

    companion object {
        private const val E_NAME = "fans_name"
        private const val E_SELF_ROOM_ROLE = "self_role"

        fun newInstance(name: String, roomNo: Int, selfRoomRole: Int) = OpenFailedDialogFragment().apply {
            arguments = Bundle().apply {
                putString(E_NAME, name)
                putInt(E_SELF_ROOM_ROLE, selfRoomRole)
                putInt("extra_room_no", roomNo)
            }
        }
    }

    // Stays null until the room info map contains this room number, and keeps the last value it
    // was given.
    private var fansItem: RoomMemberInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_open_failed, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaches the click lambdas, which capture this fragment, from the views.
        ivBack.setOnClickListener(null)
        tvReset.setOnClickListener(null)
        question.setOnClickListener(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")
        initialViews()
        // Keep the latest entry for this room; it is passed on when reopening the fans club dialog
        roomViewModel.roomInfo.observe(this, Observer<Map<Int, RoomMemberInfo>?> {
            // A null map or one with no entry for roomNo leaves the previous fansItem in place.
            if (it != null && it[roomNo] != null) {
                fansItem = it[roomNo]
            }
        })

        // Show the fans badge image inline in the card text
        val builder = Spanny()
        val bitmap = IMChatHelper.makeFansBitmap(1, name, true)
        // With no bitmap, nothing is appended and fansCardView gets empty text.
        if (bitmap != null) {
            // For the name "Star" the key is "fans[1_Star]". The ImageSpan covers that text, so
            // the badge image is drawn in its place.
            val key = "fans[1_${name}]"
            builder.append(key, ImageSpan(fansCardView.context, bitmap))
        }
        fansCardView.text = builder
    }

    fun initialViews() {
        question.setThrottleClickListener {
            startActivity(Intent(it.context, FanClubIntroductionActivity::class.java))
        }

        ivBack.setThrottleClickListener {
            dismissAllowingStateLoss()
        }
        tvReset.setThrottleClickListener {
            // If no room entry has arrived yet, a null fansClubDto is passed. The new dialog is
            // shown before this one is dismissed.
            FansClubDialogs.showFansClubDialog(roomNo, fansItem?.liveItem?.fansClubDto, selfRole, parentFragmentManager)
            dismissAllowingStateLoss()
        }
    }

}
