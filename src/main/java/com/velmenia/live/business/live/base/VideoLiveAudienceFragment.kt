/*
 * Hosts one audience page for a single live room, keyed by the room number and the position passed
 * in its arguments, and works only while the activity-scoped LiveViewModel reports its position as
 * current. When the page comes on stage and the join status is ERR_OK, it adds the child fragments
 * once, starts the guide, joins the RTC channel and asks the room view model to join the room. A
 * blurred cover hides the video until the first remote frame decodes. A loading view appears only
 * if that frame takes more than 2.5 seconds. When another position becomes current, the page drops
 * its listeners, restores the cover and resets the room status, so a later return starts over.
 */
package com.velmenia.live.business.live.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import app.live.DelayedLoadFragment
import app.live.DebugLogger
import app.live.GiftViewModel
import app.live.ImTransAdapter
import app.live.ImageUtils
import app.live.RoomMemberInfo
import app.live.RtcEngineFacade
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.subscribeOnIO

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velmenia.live.R
import com.velmenia.live.business.live.LiveViewModel
import com.velmenia.live.business.live.guide.LiveGuideManager
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.multiaudio.backpack.LiveGiftViewModel
import com.velmenia.live.business.live.task.LiveTaskFragment
import com.velmenia.live.business.live.video.admin.LiveAdminFragment
import com.velmenia.live.business.live.video.animations.LiveAnimationFragment
import com.velmenia.live.business.live.video.im.LiveChatFragment
import com.velmenia.live.business.live.video.liveend.LiveEndFragment
import com.velmenia.live.business.live.video.mic.LiveLinkMicFragment
import com.velmenia.live.business.live.video.panel.LiveAudiencePanelFragment
import com.velmenia.live.business.live.video.pk.LivePKFragment
import com.velmenia.live.business.live.video.roominfo.LiveRoomInfoFragment
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.RoomState
import com.velmenia.live.business.live.video.roominfo.StreamerState
import com.velmenia.live.business.live.video.simplerender.LiveSimpleFragment
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.runOnUiThread

import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.fragment_video_live_audience.*

class VideoLiveAudienceFragment : DelayedLoadFragment() {

	private val logger by lazy { DebugLogger(javaClass.simpleName) }

	// Activity-scoped, so every page in the same activity reads the same current position and join
	// status.
	private val viewModel by lazy { ViewModelProviders.of(requireActivity())[LiveViewModel::class.java] }

	private val roomViewModel by lazy {
		ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
	}

	// getInt returns 0 for a missing key, so these !! only throw when the arguments bundle itself
	// is null.
	private val roomNo: Int by lazy { arguments?.getInt("extra_room_no")!! }
	private val roomId: Int by lazy { arguments?.getInt("extra_room_id")!! }
	private val roomOwnerId: Int by lazy { arguments?.getInt("extra_room_owner_id")!! }
	// getString returns null for a missing key, so this throws without a picture. The URL is sized
	// to an eighth of the screen, and the cover then blurs and stretches it.
	private val roomCover: String? by lazy {
		ImageUtils.buildImageUrl(
			arguments?.getString("extra_room_profile_picture")!!,
			Injection.screenWidthDivide8, Injection.screenHeightDivide8, 1
		)
	}

	private val isInvited: Int by lazy { arguments?.getInt("is_invited")!! }

	private val selfPosition: Int by lazy { arguments?.getInt("position")!! }

	// Latest room info for this roomNo, kept while on stage and cleared to null when the page
	// leaves the stage.
	private var roomInfo: RoomMemberInfo? = null

	// Delayed-loading timer, disposed when the cover fades out, when the page leaves the stage and
	// in onDestroyView.
	private var subscription: Disposable? = null

	// Set once and never cleared, so the child fragment transaction is scheduled at most once per
	// fragment instance.
	private var renderScheduled = false

	// Passed unchanged to joinChannel and to every child fragment.
	private val mode = 2

	// Keeps the join sequence to one run per stay on stage, and is reset when the page leaves the
	// stage.
	private var guideStarted = false

	private var guideManager: LiveGuideManager? = null

	// Registered only while on stage. hideCover touches views, so the callback posts it to the UI
	// thread.
	private val rtcHandler = object : IRtcEngineEventHandler() {
		// 告之应用程序在远端（通信场景）或主播（直播场景）的视频第一次解码完成。
		override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
			runOnUiThread {
				hideCover()
			}
		}
	}

	// Turns host leave and return events into a StreamerState for this roomNo, which the
	// streamerState observer then shows.
	private val streamerListener = object : ImTransAdapter() {
		override fun onHostComeBack() {
			roomViewModel.updateStreamerState(roomNo, StreamerState.NORMAL)
		}

		override fun onHostLeave() {
			roomViewModel.updateStreamerState(roomNo, StreamerState.LEAVED)
		}
	}

	// Gates every observer, so pages that are not current ignore the shared room data.
	private var onStage = false

	companion object {
		/**
		 * The keys must match the lazy readers above.
		 */
		fun newInstance(
			position: Int,
			roomNo: Int,
			roomId: Int,
			roomOwnerId: Int,
			roomProfilePicture: String,
			isInvited: Int
		): VideoLiveAudienceFragment {
			val fragment = VideoLiveAudienceFragment()
			val arguments = Bundle()
			arguments.putInt("position", position)
			arguments.putInt("extra_room_no", roomNo)
			arguments.putInt("extra_room_id", roomId)
			arguments.putInt("extra_room_owner_id", roomOwnerId)
			arguments.putString("extra_room_profile_picture", roomProfilePicture)
			arguments.putInt("is_invited", isInvited)
			fragment.arguments = arguments
			return fragment
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_video_live_audience, container, false)
	}

	// Unregisters the same listeners as the leave-stage path, and cancels the view animations
	// while the views still exist.
	override fun onDestroyView() {
		logger.info("$this onDestroyView")
		RtcEngineFacade.removeEventListener(rtcHandler)
		IMManager.removeListener(streamerListener)
		roomViewModel.updateRoomStatus(roomId, roomNo)
		subscription?.dispose()
		initialLoading.animate().cancel()
		cover.animate().cancel()
		guideManager?.release()
		super.onDestroyView()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		logger.info("$this onViewCreated")
		// Load cover
		Glide.with(cover)
			.load(roomCover)
			.apply(
				RequestOptions.bitmapTransform(Injection.blur6)
			)
			.override(Injection.screenWidthDivide3, Injection.screenHeight)
			.into(cover)

		// The map is keyed by room number. NORMAL hides both loading and the render cover, LEAVED
		// shows the render cover, and any other state changes nothing.
		roomViewModel.streamerState.observe(viewLifecycleOwner, Observer {
			if (!onStage) return@Observer
			val state = it?.get(roomNo)
			if (state != null) {
				if (state == StreamerState.NORMAL) {
					initialLoading.isVisible = false
					renderCover.isVisible = false
				} else if (state == StreamerState.LEAVED) {
					renderCover.isVisible = true
				}
			}
		})

		// 刷新 房间状态
		roomViewModel.roomInfo.observe(viewLifecycleOwner, Observer {
			if (!onStage) return@Observer
			val info = it?.get(roomNo)
			if (info != null) {
				this.roomInfo = info

				guideManager?.run {

					// True only when isFollowMember is exactly 1.
					val muteText = info.liveItem.isFollowMember == 1

					// True when fcUuid is non-empty and fbUuid is null or empty. Both missing, or
					// both set, give false.
					val memberText = !info.liveItem.fansClubDto?.fcUuid.isNullOrEmpty()
							&&
							info.liveItem.fansClubDto?.fbUuid.isNullOrEmpty()

					this.setRoomStatus(muteText, memberText, info.state)
				}

				// guideManager stays assigned after this release, so later updates still reach it
				// through guideManager?.run.
				if (info.state == RoomState.LIVE_END) {
					guideManager?.release()
				}
			}
		})

		// This check uses the old onStage, so the reset runs only when this page was current and
		// has now lost the position. For example, with selfPosition 3, a move from 3 to 4 resets
		// the page, while a move from 4 to 3 skips the reset. A null position also counts as
		// leaving.
		viewModel.currentPosition.observe(viewLifecycleOwner, Observer { position ->
			if (position != selfPosition && onStage) {
				RtcEngineFacade.removeEventListener(rtcHandler)
				IMManager.removeListener(streamerListener)

				subscription?.dispose()
				// 需要显示封面
				cover.alpha = 1f
				cover.isVisible = true

				//  重置数据
				roomViewModel.updateRoomStatus(roomId, roomNo)

				guideManager?.release()
				roomInfo = null
				guideStarted = false
			}
			// Updated after the reset, and only an exact match puts the page on stage.
			onStage = position != null && position == selfPosition
		})

		// Acts only on ERR_OK while this page is current. addChildFragments guards itself and the
		// rest is guarded by guideStarted, so repeated deliveries do nothing more.
		viewModel.joinStatus.observe(viewLifecycleOwner, Observer {
			if (it == Constants.ERR_OK && onStage) {
				addChildFragments()

				if (!guideStarted) {
					guideStarted = true

					activity?.apply {
						guideManager = LiveGuideManager(this, roomNo)
						guideManager?.let {
							it.attach()
						}
					}

					// Started before the RTC join, so the 2.5 second delay is measured from the
					// join.
					showLoadingDelayed()

					IMManager.addListener(streamerListener)
					RtcEngineFacade.addEventListener(rtcHandler)
					// The listener is added just before joining, so the first-frame callback for
					// this channel is not missed.
					RtcEngineFacade.joinChannel(
						roomNo.toString(), Constants.MediaType.AUDIO_AND_VIDEO, mode
					)
					// 加入房间
					roomViewModel.requestJoinRoom(roomId, roomNo, isInvited)
				}
			}
		})

		// Runs on every view creation, whether or not the page is on stage. It asks two
		// activity-scoped gift view models to load their lists.
		resetGiftAndLinkState()
	}

	private fun resetGiftAndLinkState() {
		ViewModelProviders.of(requireActivity())[LiveGiftViewModel::class.java].requestGiftList()
		ViewModelProviders.of(requireActivity())[GiftViewModel::class.java].loadGiftList()
	}

	// Disposes any earlier timer so only one is pending. If the first frame decodes within 2500
	// ms, hideCover disposes this timer and the loading view never appears. Otherwise the view
	// fades in over 200 ms.
	private fun showLoadingDelayed() {
		subscription?.dispose()
		subscription = Observable.timer(2500, TimeUnit.MILLISECONDS)
			.subscribeOnIO()
			.observeOnMain()
			.doOnNext {
				initialLoading.alpha = 0f
				initialLoading.isVisible = true
				initialLoading.animate().alpha(1f).setDuration(200).start()
			}
			.subscribe()
	}

	// Fades the cover out over 300 ms. At the end of the fade it hides the cover and also ends the
	// loading state by disposing the timer and hiding the loading view.
	private fun hideCover() {
		cover?.let { coverView ->
			coverView.animate()
				.alpha(0f)
				.setStartDelay(0)
				.setDuration(300)
				.setListener(object : AnimatorListenerAdapter() {
					override fun onAnimationEnd(animation: Animator?) {
						coverView.isVisible = false
						subscription?.dispose()
						initialLoading.isVisible = false
					}

				})
				.start()
		}
	}

	// Defers the transaction by 50 ms and then runs it on the main thread. The flag is set before
	// the timer, so a second call made while the timer is pending also returns early.
	private fun addChildFragments() {
		if (renderScheduled) {
			return
		}
		renderScheduled = true
		Observable
			.timer(50, TimeUnit.MILLISECONDS)
			.subscribeOnIO()
			.observeOnMain()
			.doOnNext {
				// Every child receives the same selfPosition and roomNo, so each child can tell
				// which page it belongs to.
				val transaction = childFragmentManager.beginTransaction()
				transaction.replace(
					R.id.renderContainer,
					LiveSimpleFragment.newInstance(selfPosition, roomNo, roomOwnerId, mode)
				)
				transaction.replace(
					R.id.renderLinkMicContainer,
					LiveLinkMicFragment.newInstance(selfPosition, roomNo, roomId, roomOwnerId, mode)
				)
				transaction.replace(
					R.id.renderPKContainer, LivePKFragment.newInstance(selfPosition, roomNo, roomOwnerId, mode)
				)
				transaction.replace(
					R.id.panelDecorContainer,
					LiveAudiencePanelFragment.newInstance(selfPosition, roomNo, roomId, roomOwnerId)
				)
				transaction.replace(
					R.id.roomInfoDecorContainer,
					LiveRoomInfoFragment.newInstance(selfPosition, roomNo, roomId, roomOwnerId, mode)
				)
				transaction.replace(
					R.id.chatDecorContainer, LiveChatFragment.newInstance(selfPosition, roomNo, roomOwnerId, mode)
				)
				transaction.replace(R.id.adminDecorContainer, LiveAdminFragment.newInstance(selfPosition, roomNo, mode))
				transaction.replace(
					R.id.animationDecorContainer,
					LiveAnimationFragment.newInstance(selfPosition, roomNo, roomId, roomOwnerId)
				)
				transaction.replace(
					R.id.taskDecorContainer,
					LiveTaskFragment.newInstance(selfPosition, roomNo, roomId, roomOwnerId, mode)
				)
				// Last, so a room that ended before the page was added ends it with the others in place.
				transaction.replace(
					R.id.liveEndDecorContainer,
					LiveEndFragment.newInstance(selfPosition, roomNo)
				)

				// All ten replacements are committed in one transaction, so the children are added
				// together.
				transaction.commit()
			}
			.subscribe()
			.attachLifecycle(this)
	}
}
