/*
 * Builds its views in code and ties IM membership to the activity-scoped LiveViewModel. The
 * currentPosition observer joins when the value equals this fragment's position and calls leave()
 * for any other value, and inRoom keeps each join paired with one leave. imHandler is registered
 * only while inRoom. Its callbacks act on the view or on LiveRoomViewModel only through
 * runOnUiThread or the main handler, and the member events act only when the event's user id
 * equals getUser().id. onDestroyView leaves the channel before it drops the view references, so a
 * message posted late finds no list and is ignored.
 */
package com.velmenia.live.business.live.video.im

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.DelayedLoadFragment
import app.live.ImTransAdapter
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.R
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.runOnUiThread
import com.velmenia.live.data.been.IMTransInfo

/**
 * Public chat of a video room. While this page (position) is the current one it joins the IM
 * channel of roomNo and shows each chat message as "nickname: text"; when another page becomes
 * current it leaves the channel. mode is the room's layout mode (1 host, 2 viewer), passed to the
 * channel join and to the input it opens. The room messages about this member (muted, kicked) and
 * the room's end reach the room's state here, as in the audio room's chat.
 */
class LiveChatFragment : DelayedLoadFragment() {

    /**
     * Stores the four ints under the keys that the lazy properties read back. A key changed on one
     * side only makes Bundle.getInt return 0 on the other.
     */
    companion object {
        fun newInstance(position: Int, roomNo: Int, roomOwnerId: Int, mode: Int): LiveChatFragment {
            return LiveChatFragment().apply {
                arguments = Bundle().apply {
                    putInt("position", position)
                    putInt("extra_room_no", roomNo)
                    putInt("extra_room_owner_id", roomOwnerId)
                    putInt("extra_mode", mode)
                }
            }
        }
    }

    /**
     * These are read lazily, so the arguments must be set before first use. The !! throws if the
     * fragment was made without arguments.
     */
    private val selfPosition by lazy { arguments!!.getInt("position") }
    private val roomNo by lazy { arguments!!.getInt("extra_room_no") }
    private val mode by lazy { arguments!!.getInt("extra_mode") }

    /**
     * Both view models belong to the activity, so every page fragment in it sees the same
     * currentPosition and the same room state.
     */
    private val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java) }
    private val roomViewModel by lazy { ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java) }
    private val roomOwnerId by lazy { arguments!!.getInt("extra_room_owner_id") }

    private var messages: LinearLayout? = null
    private var scroll: ScrollView? = null
    /**
     * True from a join until the matching leave. It stops repeated emissions of the same position
     * from joining twice, and it stops a leave for a channel that was never joined.
     */
    private var inRoom = false

    private val imHandler = object : ImTransAdapter() {
        override fun onChat(data: IMTransInfo) {
            runOnUiThread {
                val name = data.user?.nickName.orEmpty()
                // With an empty nickname only the content shows. For example, content "hi" with
                // nickname "A" gives "A: hi", and with no nickname it gives "hi".
                addMessage(if (name.isEmpty()) data.content.orEmpty() else "$name: ${data.content.orEmpty()}")
            }
        }

        // Danmu messages are added to the list exactly like chat lines.
        override fun onSendDanMu(data: IMTransInfo) = onChat(data)

        override fun onShutup(data: IMTransInfo) {
            if (data.user?.id == getUser().id) runOnUiThread { roomViewModel.setRoomShutUpState(roomNo, true) }
        }

        override fun onKickOutRoom(data: IMTransInfo) {
            // Posted: finishing releases the IM listeners that are being walked now.
            if (data.user?.id == getUser().id) Injection.mainHandler.post { activity?.finish() }
        }

        override fun onSetAdmin(data: IMTransInfo) {
            if (data.user?.id == getUser().id) runOnUiThread { roomViewModel.setIdentityByIM(roomNo, true) }
        }

        override fun onCancelAdmin(data: IMTransInfo) {
            if (data.user?.id == getUser().id) runOnUiThread { roomViewModel.setIdentityByIM(roomNo, false) }
        }

        // A normal stop and a forced end both feed the same end state, keyed by roomNo. An event
        // without liveEndInfo is ignored.
        override fun onStopRoom(data: IMTransInfo) {
            data.liveEndInfo?.let { runOnUiThread { roomViewModel.updateLiveEndState(roomNo, it) } }
        }

        override fun onForceUnderLive(data: IMTransInfo) {
            data.liveEndInfo?.let { runOnUiThread { roomViewModel.updateLiveEndState(roomNo, it) } }
        }
    }

    /**
     * The root is vertical. The ScrollView has height 0 and weight 1, above a 32dp entry. messages
     * and scroll keep the list and the scroller for addMessage.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val list = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        messages = list
        val menuChat = TextView(inflater.context).apply {
            id = R.id.menuChat
            setText(R.string.live_multi_audio_menu_chat)
            setTextColor(Color.WHITE)
            setBackgroundColor(0x66000000)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(dp2px(12), 0, dp2px(12), 0)
            // The input opens over the whole page, not over this column.
            setOnClickListener { LiveInputFragment2.create(requireActivity(), requireActivity().window.decorView as ViewGroup, roomNo, roomOwnerId, mode, null) }
        }
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            // The chat takes what the entry below it leaves.
            addView(ScrollView(inflater.context).apply {
                addView(list)
                scroll = this
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(menuChat, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp2px(32)))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only an explicit false hides the whole column. Null or true shows it.
        viewModel.publicScreenEnabled.observe(viewLifecycleOwner, Observer {
            view.visibility = if (it == false) View.GONE else View.VISIBLE
        })
        // Runs on each emission. A null position or a different position calls leave(), which
        // returns at once when not in the room.
        viewModel.currentPosition.observe(viewLifecycleOwner, Observer {
            if (it != null && it == selfPosition) {
                if (!inRoom) {
                    inRoom = true
                    // Lines from an earlier visit are cleared, so each join starts with an empty
                    // list.
                    messages?.removeAllViews()
                    IMManager.addListener(imHandler)
                    IMManager.joinChannel(roomNo.toString(), mode)
                }
            } else {
                leave()
            }
        })
    }

    /**
     * Undoes a join by removing the listener and leaving the channel. Because of the inRoom check,
     * calls from both the observer and onDestroyView act only once.
     */
    private fun leave() {
        if (!inRoom) return
        inRoom = false
        IMManager.removeListener(imHandler)
        IMManager.leaveChannel(roomNo.toString())
    }

    /**
     * Returns silently once the view is gone. The scroll is posted so it runs after the new line
     * is laid out. scroll is read again inside because onDestroyView may have cleared it by then.
     */
    private fun addMessage(text: String) {
        val list = messages ?: return
        list.addView(TextView(list.context).apply {
            setTextColor(Color.WHITE)
            this.text = text
        })
        scroll?.post { scroll?.fullScroll(View.FOCUS_DOWN) }
    }

    /**
     * Leaves first, so no IM listener outlives the view. Clearing the fields then makes any
     * pending addMessage a no-op.
     */
    override fun onDestroyView() {
        leave()
        messages = null
        scroll = null
        super.onDestroyView()
    }
}
