/*
 * Hosts the audience side of live rooms as a ViewPager2 of pages, seeded with the single room
 * passed in the launch intent. The adapter builds each page as a video or multi-audio fragment,
 * depending on the seed room's roomType. When a page near the end is created, it asks
 * LiveViewModel for neighbouring rooms and appends them. Swiping is gated in three ways: a 1400 ms
 * lock after each page selection, the pagerLocked LiveData, and the slide_locked extra. onCreate
 * and finish pair up the IM, RTC and keyboard setup and teardown.
 */
package com.velmenia.live.business.live

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager2.widget.ViewPager2
import app.live.ConversationListRefreshEvent
import app.live.RtcEngineFacade
import app.live.StatusBarUtil
import app.live.WatchTaskManager
import app.live.WatchTimeTipEvent
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.business.live.base.LivePageBehavior
import com.velmenia.live.business.live.base.MultiAudioLiveFragment
import com.velmenia.live.business.live.base.VideoLiveAudienceFragment
import com.velmenia.live.business.live.beauty.BeautyHelper
import com.velmenia.live.business.live.im.core.IMManager
import com.velmenia.live.business.live.multiaudio.im.IMChatHelper
import com.velmenia.live.business.live.multiaudio.roominfo.LiveMultiAudioRoomViewModel
import com.velmenia.live.business.live.utils.SoftKeyBoardHelper
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.RoomState
import app.live.DebugLogger
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.postStickyEvent
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.ui.PureBaseActivity
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Description : 观众端承载页：负责初始化房间集合列表、页面切换与用户输入锁等
 */
class ULiveAudienceActivity : PureBaseActivity() {

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    /**
     * Scoped to this activity, so every call here gets the same instance; the adapter writes each
     * page's room into the two room view models before building its fragment.
     */
    val viewModel by lazy { ViewModelProviders.of(this).get(LiveViewModel::class.java) }
    val videoRoomViewModel by lazy { ViewModelProviders.of(this).get(LiveRoomViewModel::class.java) }
    val audioRoomViewModel by lazy { ViewModelProviders.of(this).get(LiveMultiAudioRoomViewModel::class.java) }
    /**
     * The !! throws if the extra is missing; all three starters below put it. This room's roomType
     * decides the fragment kind for every page, not just the first.
     */
    val initialRoomInfo by lazy { intent.getParcelableExtra<LiveListPageBean.LiveItemPageBean>("liveInfo")!! }
    /**
     * Defaults to 0 when absent; startLiveById puts no refer, so its rooms load with "0".
     */
    val enterRefer by lazy { intent.getIntExtra("refer", 0).toString() }
    val roomLanguage by lazy { intent.getStringExtra("language") ?: "" }
    /**
     * A null label passed by a starter is not stored as an Int, so this falls back to -1.
     */
    val roomLabel by lazy { intent.getIntExtra("label", -1) }
    /**
     * Only startLiveById sets this to true; when true, the pager never re-enables swiping.
     */
    val slideInitLocked by lazy { intent.getBooleanExtra("slide_locked", false) }

    /**
     * Last selected position, clamped in isRoomActive before indexing the room list.
     */
    private var currentPage = 0

    /**
     * Timer from lockUserInputTemporarily; disposed on the next selection and in finish.
     */
    private var subscription: Disposable? = null
    /**
     * Ensures the synthetic idle-state call in scrollToFirstPageOnce happens at most once.
     */
    private var initialScrollDone = false

    private val pagerAdapter = object : FragmentStateAdapter(this) {
        private val items = mutableListOf<LiveListPageBean.LiveItemPageBean>()

        val currentItems: List<LiveListPageBean.LiveItemPageBean> get() = items

        override fun getItemCount(): Int = items.size

        override fun createFragment(position: Int): Fragment {
            logger.v("createFragment $position")
            // Near-end check: with 10 items, positions 8 and 9 trigger it; with 1 or 2 items,
            // every position does. Repeated triggers are tolerated because appendRooms drops a
            // page that starts with the current last room.
            if (position > items.size - 3 && items.isNotEmpty()) {
                loadMore()
            }
            // roomType 1 is multi-audio; anything else, including -99 from startLiveById, is a
            // video page, and -99 passes 1 as the last argument.
            if (initialRoomInfo.roomType != 1) {
                val liveInfo = items[position]
                // Registered under roomNo before the fragment exists, so the fragment can look the
                // room up.
                videoRoomViewModel.insertRoomInfo(liveInfo.roomNo, liveInfo)
                return VideoLiveAudienceFragment.newInstance(
                    position, liveInfo.roomNo, liveInfo.roomId, liveInfo.roomOwnerId,
                    liveInfo.roomOwnerProfilePicture?:"", if (initialRoomInfo.roomType == -99) 1 else 0, )
            } else {
                val liveInfo = items[position]
                audioRoomViewModel.putRoomFromListItem(liveInfo.roomNo, liveInfo)
                return MultiAudioLiveFragment.newInstance(
                    position, liveInfo.roomNo, liveInfo.roomId, liveInfo.roomOwnerId, 2, )
            }
        }

        // The last room's ids are the anchor for the neighbour request.
        private fun loadMore() {
            val last = items.lastOrNull()
            if (last != null) {
                requestMoreRoom(last.roomId, last.roomNo)
            }
        }

        // Only the first incoming room is compared; duplicates further into the list are still
        // added. With items empty and an empty list, both roomNos are null, so nothing happens.
        fun appendRooms(list: List<LiveListPageBean.LiveItemPageBean>) {
            // Skip a page whose first room repeats the last room already shown
            val lastRoomNo = items.lastOrNull()?.roomNo
            if (lastRoomNo == list.firstOrNull()?.roomNo) {
                return
            }
            val start = items.size
            items.addAll(list)
            // A range insert makes the pager create only the new pages, not rebind existing ones.
            notifyItemRangeInserted(start, list.size)
        }
    }

    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            logger.v("onPageSelected $position")
            currentPage = position
            viewModel.onPageSelected(position)
            // Runs on every selection, including programmatic ones, so swiping is blocked right
            // after any page change.
            lockUserInputTemporarily()
            if (position == 0) {
                // 0 is ViewPager2's idle state; it is forwarded once for the first page.
                scrollToFirstPageOnce()
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            logger.v("onPageScrolled $position $positionOffset $positionOffsetPixels")
            viewModel.onPageScrolled(positionOffset)
        }

        override fun onPageScrollStateChanged(state: Int) {
            logger.v("onPageScrollStateChanged $state")
            viewModel.onPageScrollStateChanged(state)
        }
    }

    /**
     * Insets go to LiveViewModel and are returned unchanged, so the pager's own inset handling
     * still sees them.
     */
    fun setupWindowInsets() {
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        ViewCompat.setOnApplyWindowInsetsListener(viewPager, object : OnApplyWindowInsetsListener {
            override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
                viewModel.updateWindowInsets(insets)
                return insets
            }
        })
    }

    fun scrollToFirstPageOnce() {
        if (initialScrollDone) {
            return
        }
        initialScrollDone = true
        pageChangeListener.onPageScrollStateChanged(0)
    }

    fun lockUserInputTemporarily() {
        logger.v("stableLockedUserInput isUserInputEnabled false")
        // Cancelling the old timer keeps an earlier selection from re-enabling input too soon.
        subscription?.dispose()
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        viewPager.isUserInputEnabled = false
        // Each page selection disposes the previous timer, so input comes back 1400 ms after the
        // latest selection, not the first. It is re-enabled only when neither slideInitLocked nor
        // pagerLocked holds the pager.
        subscription = Observable.timer(1400, TimeUnit.MILLISECONDS)
            .subscribeOnIO()
            .observeOnMain()
            .doOnNext {
                logger.v("stableLockedUserInput isUserInputEnabled true")
                findViewById<ViewPager2>(R.id.viewPager)?.isUserInputEnabled =
                    !slideInitLocked && viewModel.pagerLocked.value != true
            }
            .subscribe()
    }

    /**
     * When watch time is still needed, a tip event is posted and the activity stays open. Calling
     * super.onBackPressed directly avoids re-entering the overridden onBackPressed.
     */
    fun handleBackPress() {
        val roomActive = isRoomActive()
        if (WatchTaskManager.isWatchTimeNeeded(roomActive)) {
            postEvent(WatchTimeTipEvent())
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Undoes onCreate after finishing: the RTC engine released there is restarted, the IM
     * initialised there is released, and the keyboard listener is removed. The refresh event is
     * posted last, after teardown.
     */
    override fun finish() {
        super.finish()
        RtcEngineFacade.startEngine()
        IMManager.release()
        BeautyHelper.release()
        IMChatHelper.clearCaches()
        val viewPager = findViewById<ViewPager2>(R.id.viewPager)
        viewPager?.unregisterOnPageChangeCallback(pageChangeListener)
        SoftKeyBoardHelper.removeLayoutListener(this)
        subscription?.dispose()
        postStickyEvent(ConversationListRefreshEvent())
    }

    /**
     * Returns false only when the current room is known and in state NORMAL in the matching view
     * model. A room not yet in the map gives a null state and counts as active. The list always
     * holds at least the seed room after onCreate, so the clamped index is never negative.
     */
    fun isRoomActive(): Boolean {
        val pageIndex = minOf(currentPage, pagerAdapter.currentItems.size - 1)
        val roomNo = pagerAdapter.currentItems[pageIndex].roomNo
        if (initialRoomInfo.roomType != 1) {
            val state = videoRoomViewModel.roomInfo.value?.get(roomNo)?.state
            if (state == RoomState.NORMAL) {
                return false
            }
        } else {
            val state = audioRoomViewModel.roomInfo.value?.get(roomNo)?.state
            // The multi-audio view model uses its own RoomState type, so it is fully qualified
            // here.
            if (state == com.velmenia.live.business.live.multiaudio.roominfo.RoomState.NORMAL) {
                return false
            }
        }
        return true
    }

    override fun onBackPressed() {
        handleBackPress()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // IM is initialised and the RTC engine released before any page fragment exists.
        IMManager.initialize()
        RtcEngineFacade.release()
        setContentView(R.layout.activity_ulive_audience)
        SoftKeyBoardHelper.addLayoutListener(this)
        setupWindowInsets()
        // The panel's offset is forwarded only if the view has a LivePageBehavior attached.
        LivePageBehavior.from(findViewById<View>(R.id.panelController))?.also { behavior ->
            behavior.setOffsetListener(object : LivePageBehavior.OffsetListener {
                override fun onOffsetChanged(offset: Int) {
                    viewModel.onPanelOffsetChanged(offset)
                }
            })
        }
        findViewById<ViewPager2>(R.id.viewPager).also {
            // Keeps one neighbour on each side alive, so selecting a page also creates the next
            // one and can trigger loadMore.
            it.offscreenPageLimit = 1
            it.registerOnPageChangeCallback(pageChangeListener)
        }
        // The seed room is added before the adapter is attached, so the pager's first layout
        // already has one page.
        pagerAdapter.appendRooms(listOf(initialRoomInfo))
        findViewById<ViewPager2>(R.id.viewPager).adapter = pagerAdapter
        viewModel.pagerLocked.observe(this, object : Observer<Boolean> {
            override fun onChanged(locked: Boolean) {
                // With slideInitLocked set, pagerLocked changes are ignored and the pager stays
                // locked.
                if (!slideInitLocked) {
                    findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = !locked
                }
            }
        })
        if (slideInitLocked) {
            findViewById<ViewPager2>(R.id.viewPager).isUserInputEnabled = false
        }
    }

    override fun onPause() {
        super.onPause()
        // The local stream is muted while paused and unmuted again in onResume.
        RtcEngineFacade.setLocalMuted(true)
    }

    override fun onResume() {
        super.onResume()
        // The fourth argument is true for video rooms and false for multi-audio ones.
        StatusBarUtil.applyImmersiveMode(this, true, false, initialRoomInfo.roomType != 1, true)
        RtcEngineFacade.setLocalMuted(false)
    }

    fun requestMoreRoom(roomId: Int, roomNo: Int) {
        // Rooms opened by id never load neighbours, so the pager keeps a single page.
        if (initialRoomInfo.roomType == -99) {
            return
        }
        viewModel.loadNeighborRooms(
            this, roomId, roomNo,
            enterRefer,
            roomLanguage, roomLabel
        ) {
            pagerAdapter.appendRooms(it)
        }
    }

    companion object {
        /**
         * Rebuilds the item from its ids only, forces roomType 1 so every page is multi-audio, and
         * records refer 5.
         */
        fun startLive(context: FragmentActivity, liveInfo: LiveListPageBean.LiveItemPageBean, language: String? = null, label: Int? = -1, slide_locked: Boolean = false) {
            val intent = Intent(context, ULiveAudienceActivity::class.java).apply {
                val cleanInfo = LiveListPageBean.LiveItemPageBean(liveInfo.roomId, liveInfo.roomNo, liveInfo.roomOwnerId, null, null, "", roomType = 1)
                putExtra("liveInfo", cleanInfo)
                putExtra("refer", 5)
                putExtra("language", language)
                putExtra("label", label)
                putExtra("slide_locked", slide_locked)
            }
            context.startActivity(intent)
        }

        /**
         * Passes liveInfo unchanged, so the caller's roomType picks the fragment kind.
         */
        fun startLiveWithRefer(
            context: FragmentActivity,
            liveInfo: LiveListPageBean.LiveItemPageBean,
            enterRefer: Int? = null,
            language: String? = null,
            label: Int? = -1,
            slide_locked: Boolean = false
        ) {
            val intent = Intent(context, ULiveAudienceActivity::class.java)
            intent.putExtra("liveInfo", liveInfo)
            intent.putExtra("refer", enterRefer)
            intent.putExtra("language", language)
            intent.putExtra("label", label)
            intent.putExtra("slide_locked", slide_locked)
            context.startActivity(intent)
        }

        /**
         * Marks the room with roomType -99 and locks sliding; refer, language and label fall back
         * to 0, "" and -1.
         */
        fun startLiveById(
            context: FragmentActivity,
            roomId: Int,
            roomNo: Int,
            ownerId: Int
        ) {
            val intent = Intent(context, ULiveAudienceActivity::class.java).apply {
                val roomInfo = LiveListPageBean.LiveItemPageBean(
                    roomId,
                    roomNo,
                    ownerId,
                    null,
                    null,
                    "",
                    roomType = -99,
                )
                putExtra("liveInfo", roomInfo)
                putExtra("slide_locked", true)
            }
            context.startActivity(intent)
        }
    }
}
