/*
 * Shows the linked-mic users of one live room page: up to two other users in link1 and link2, and
 * the local user in selfLink. When LiveViewModel.currentPosition equals this page's position, the
 * fragment registers its IM and RTC listeners and loads the linking list; otherwise it unregisters
 * them. IM callbacks turn messages into LinkingBean or waiting-item beans and pass them to
 * LiveLinkMicViewModel, which publishes linkingList. The fragment compares that list with
 * lastLinkList and binds or resets the three slots, using each view's tag (the bound joinMemberId)
 * to find it again.
 */
package com.velmenia.live.business.live.video.mic

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.DebugLogger
import app.live.DelayedLoadFragment
import app.live.ImTransAdapter
import app.live.RtcEngineFacade
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.runOnUiThread
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.data.been.IMTransInfo
import com.velmenia.live.data.been.LinkingBean
import com.velmenia.live.data.been.MicWaitingListBeen
import io.agora.rtc.IRtcEngineEventHandler
import kotlinx.android.synthetic.main.fragment_live_link_mic.*
import kotlin.math.min

/**
 * One instance per room page; it reacts to IM, RTC and LiveData updates only while linkMicActive
 * is true.
 */
class LiveLinkMicFragment : DelayedLoadFragment() {

    private val logger by lazy {
        DebugLogger(this::class.java.simpleName)
    }

    /**
     * Both view models are scoped to the activity, so every room page shares them; that is why
     * their LiveData pairs carry roomNo first and the observers filter on it.
     */
    private val viewModel: LiveViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java)
    }
    private val linkMicViewModel: LiveLinkMicViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveLinkMicViewModel::class.java)
    }
    /**
     * These lazy reads need the arguments Bundle written by newInstance; without it the !! throws
     * on first access.
     */
    private val roomNo: Int by lazy { arguments!!.getInt("extra_room_no") }
    private val roomId: Int by lazy { arguments!!.getInt("extra_room_id") }
    private val roomOwnerId: Int by lazy { arguments!!.getInt("extra_room_owner_id") }
    private val selfRole: Int by lazy { arguments!!.getInt("self_role") }
    private val selfPosition: Int by lazy { arguments!!.getInt("position") }

    /**
     * The getter builds a new array on every read from the synthetic view references, so it is
     * only usable while the view exists; the order link1, link2, selfLink is the search order when
     * matching tags.
     */
    private val linkingViews: Array<LiveLinkMicView>
        get() = arrayOf<LiveLinkMicView>(
            link1,
            link2,
            selfLink
        )

    private val imHandler = object : ImTransAdapter() {
        // A kicked user is removed by joinMemberId and connectRoomId; if it is the local user, the
        // RTC role is first switched to 2, with a toast only when the kicking admin has identity
        // 3.
        override fun onLinkMicKick(data: IMTransInfo) {
            val user = data.user ?: return
            val bean = LinkingBean().apply {
                joinMemberId = user.id
                id = user.connectRoomId
            }
            if (data.user?.id == getUser().id) {
                RtcEngineFacade.setClientRole(roomNo.toString(), 2)
                if (data.adminUser?.identity == 3) {
                    showToast(R.string.guest_kictet_off)
                }
            }
            linkMicViewModel.removeLinkingByIm(roomNo, bean)
        }

        // Apply and cancel build the same waiting-item bean, so add and remove on the applying
        // list match on the same id and applyId.
        override fun onLinkMicApply(data: IMTransInfo) {
            val user = data.user ?: return
            val bean = MicWaitingListBeen.MicWaitingItemBean().apply {
                id = user.id
                nickName = user.nickName
                profilePicture = user.profilePicture
                applyId = user.applyId
            }
            linkMicViewModel.dealAddApplyingInfo(roomNo, bean)
        }

        override fun onLinkMicCancel(data: IMTransInfo) {
            val user = data.user ?: return
            val bean = MicWaitingListBeen.MicWaitingItemBean().apply {
                id = user.id
                nickName = user.nickName
                profilePicture = user.profilePicture
                applyId = user.applyId
            }
            linkMicViewModel.dealRemoveApplyingInfo(roomNo, bean)
        }

        // The local pause flag is updated for quick feedback, then the full list is reloaded to
        // resync.
        override fun onLinkPause(data: IMTransInfo) {
            val user = data.user ?: return
            val memberId = user.memberId
            linkMicViewModel.imDealUpdateLinkingInfo(roomNo, memberId, true)
            linkMicViewModel.loadLinkingList(roomId, roomNo)
        }

        override fun onLinkBack(data: IMTransInfo) {
            val user = data.user ?: return
            val memberId = user.memberId
            linkMicViewModel.imDealUpdateLinkingInfo(roomNo, memberId, false)
            linkMicViewModel.loadLinkingList(roomId, roomNo)
        }

        override fun onAgreeLinkMic(data: IMTransInfo) {
            // A selfRole of 1 ignores agree messages entirely.
            if (selfRole == 1) {
                return
            }
            val user = data.user ?: return
            val bean = LinkingBean().also {
                // connectRoomId is copied only into the local user's own entry, and only that
                // entry switches the RTC role to 1 and reports the analytics event on the UI
                // thread.
                if (data.user?.id == getUser().id) {
                    it.id = user.connectRoomId
                }
                it.joinMemberId = user.id
                it.joinMemberNickName = user.nickName
                it.joinMemberProfilePicture = user.profilePicture
                if (data.user?.id == getUser().id) {
                    runOnUiThread {
                        analyticsReport("ConnectSucceedNum")
                        RtcEngineFacade.setClientRole(roomNo.toString(), 1)
                    }
                }
            }
            // Once a user is linked, the matching entry is removed from the applying list using
            // the same applyId and id.
            linkMicViewModel.addLinkingByIm(roomNo, bean)
            val linkedUser = data.user ?: return
            val info = MicWaitingListBeen.MicWaitingItemBean().apply {
                applyId = linkedUser.applyId
                id = linkedUser.id
            }
            linkMicViewModel.dealRemoveApplyingInfo(roomNo, info)
        }
    }
    /**
     * Remote video start and user offline events only trigger a reload, so the list stays the
     * single source for slot binding.
     */
    private val rtcHandler: IRtcEngineEventHandler = object : IRtcEngineEventHandler() {
        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            linkMicViewModel.loadLinkingList(roomId, roomNo)
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            linkMicViewModel.loadLinkingList(roomId, roomNo)
        }
    }

    /**
     * True only while this page is the current one; set before listeners are added so observers
     * that fire during loading are not dropped.
     */
    private var linkMicActive = false
    /**
     * Null means the next setLinkMicList does a full bind instead of a diff; cleared in
     * onDestroyView so a recreated view starts fresh.
     */
    private var lastLinkList: List<LinkingBean>? = null

    companion object {
        fun newInstance(
            position: Int,
            roomNo: Int,
            roomId: Int,
            roomOwnerId: Int,
            selfRole: Int
        ): LiveLinkMicFragment {
            val fragment = LiveLinkMicFragment()
            val bundle = Bundle()
            bundle.putInt("position", position)
            bundle.putInt("self_role", selfRole)
            bundle.putInt("extra_room_no", roomNo)
            bundle.putInt("extra_room_id", roomId)
            bundle.putInt("extra_room_owner_id", roomOwnerId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_link_mic, container, false)
    }

    /**
     * Slots are released and listeners removed before super so no callback touches views after
     * they are gone.
     */
    override fun onDestroyView() {
        linkingViews.forEach { it.release() }
        lastLinkList = null
        logger.info("$this onDestroyView")
        RtcEngineFacade.removeEventListener(rtcHandler)
        IMManager.removeListener(imHandler)
        super.onDestroyView()
    }

    /**
     * Only the local user's slot is paused and resumed with the fragment's lifecycle.
     */
    override fun onPause() {
        super.onPause()
        logger.info("$this onPause")
        selfLink.pauseSelfLinker()
    }

    override fun onResume() {
        super.onResume()
        logger.info("$this onResume")
        selfLink.resumeSelfLinker()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("$this onViewCreated")
        // A null position counts as inactive, which takes the else branch and unregisters both
        // listeners.
        viewModel.currentPosition.observe(viewLifecycleOwner, Observer {
            linkMicActive = it != null && it == selfPosition
            if (it != null && it == selfPosition) {
                RtcEngineFacade.addEventListener(rtcHandler)
                IMManager.addListener(imHandler)
                renderLinkMicDecor.visibility = View.VISIBLE

                linkMicViewModel.loadLinkingList(roomId, roomNo)
            } else {
                IMManager.removeListener(imHandler)
                RtcEngineFacade.removeEventListener(rtcHandler)
                renderLinkMicDecor.visibility = View.GONE
            }
        })
        linkMicViewModel.linkingList.observe(viewLifecycleOwner, Observer {
            if (it.first == roomNo && linkMicActive) {
                setLinkMicList(it.second)
            }
        })
        // The second value of the pair is passed straight to updateSlideLocked, so page sliding
        // follows the local user's linking state.
        linkMicViewModel.selfLinkingState.observe(viewLifecycleOwner, Observer {
            if (it.first == roomNo && linkMicActive) {
                logger.info("$this updateSlideLocked ${it.second}")
                viewModel.updateSlideLocked(it.second)
            }
        })
    }

    private fun setLinkMicList(list: List<LinkingBean>) {
        // The public screen's end margin is 80dp with no linked users and 131dp otherwise,
        // computed from the untrimmed list.
        viewModel.updatePublicScreenMarginEnd(dp2px(if (list.isEmpty()) 80 else 131))
        // At most two linked users are shown
        val safeList = list.subList(0, min(list.size, 2))
        logger.info("$this $roomNo setLinkMicList item $list lastList $lastLinkList")
        val lastList = lastLinkList
        // First render: for [A, self], link1 gets A, link2 is reset because sub is the local user,
        // and selfLink gets self; for [self, B], link1 is reset, link2 gets B and selfLink gets
        // self.
        if (lastList == null) {
            val main = safeList.firstOrNull()
            val sub = if (safeList.size > 1) safeList[1] else null
            val selfLinking = if (main?.joinMemberId == getUser().id) {
                main
            } else {
                if (sub?.joinMemberId == getUser().id) {
                    sub
                } else null
            }
            if (main != null && main.joinMemberId != getUser().id) {
                bindLink(link1, main)
            } else {
                resetLink(link1)
            }
            if (sub != null && sub.joinMemberId != getUser().id) {
                bindLink(link2, sub)
            } else {
                resetLink(link2)
            }
            if (selfLinking != null) {
                bindLink(selfLink, selfLinking)
            } else {
                resetLink(selfLink)
            }
        } else {
            // Reset views of users that left, refresh the ones still linked
            lastList.forEach {
                if (!safeList.any { item -> item.joinMemberId == it.joinMemberId }) {
                    linkingViews.firstOrNull { item -> item.tag == it.joinMemberId }
                        ?.also { item ->
                            resetLink(item)
                        }
                } else {
                    val view = linkingViews.firstOrNull { item -> item.tag == it.joinMemberId }
                    val linking =
                        safeList.firstOrNull { item -> item.joinMemberId == it.joinMemberId }
                    if (linking != null && view != null) {
                        view.updateJoinType(linking)
                    }
                }
            }
            // Bind newly linked users to a free view
            safeList.forEach {
                if (!lastList.any { item -> item.joinMemberId == it.joinMemberId }) {
                    if (it.joinMemberId != getUser().id) {
                        if (link1.tag == null) {
                            bindLink(link1, it)
                        } else {
                            if (link2.tag == null) {
                                bindLink(link2, it)
                            }
                        }
                    } else {
                        bindLink(selfLink, it)
                    }
                }
            }
        }
        // The trimmed list is stored, so the next diff compares only users that were actually
        // shown.
        lastLinkList = safeList
    }

    /**
     * Setting tag to joinMemberId is what marks the slot as occupied for the diff in
     * setLinkMicList.
     */
    private fun bindLink(view: LiveLinkMicView, bean: LinkingBean) {
        logger.info("$this setLink $bean $view")
        view.bindViewModel(linkMicViewModel, roomNo, roomId, roomOwnerId)
        view.set(bean)
        view.tag = bean.joinMemberId
        view.visibility = View.VISIBLE
    }

    /**
     * Clearing the tag frees the slot for the next new user; release and GONE hide it.
     */
    private fun resetLink(view: LiveLinkMicView) {
        logger.info("$this resetLink $view")
        view.tag = null
        view.release()
        view.visibility = View.GONE
    }
}
