package com.velmenia.live.business.live

import live.ApiParams
import app.live.ApiResultDataMapper
import app.live.BaseViewModel
import app.live.ChatLayoutState
import app.live.DisplayValue
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LifecycleOwner
import androidx.transition.ChangeBounds
import androidx.transition.Transition
import androidx.viewpager2.widget.ViewPager2
import app.live.LiveDataHolder
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.business.live.guide.LiveGuideManager
import com.velmenia.live.core.redux.LoadStatus
import app.live.DebugLogger
import com.velmenia.live.core.utils.dp2px
import app.live.ApiManager
import com.velmenia.live.data.been.LiveListPageBean
import com.velmenia.live.data.been.RoomNeighborBean
import kotlin.math.max

class LiveViewModel : BaseViewModel() {
    /**
     * Every assignment is forwarded to LiveGuideManager, even when the value is unchanged.
     */
    var x = 0.0f
        set(value) {
            field = value
            LiveGuideManager.setBlockingValue(x)
        }
    private val logger: DebugLogger by lazy { DebugLogger(javaClass.simpleName) }
    val slideIndex = LiveDataHolder<Int>()
    val panelState = LiveDataHolder<PanelState>()
    val displayValue = LiveDataHolder<DisplayValue>()
    private var loadStatus = LoadStatus.IDLE
    val currentRoomId = LiveDataHolder<Int>()
    val screenMode = LiveDataHolder<Int>()
    val publicScreenEnabled = LiveDataHolder<Boolean>()
    val publicScreenHeight = LiveDataHolder<Int>()
    val publicScreenMarginEnd = LiveDataHolder<Int>()
    /** publicScreenEnabled and publicScreenMarginEnd together, for the chat area. */
    val chatLayout = LiveDataHolder<ChatLayoutState>()

    /**
     * Position of the page that is live now (the page the user settled on; -1 for the
     * broadcaster's single page). Every page compares it with its own position.
     */
    val currentPosition = LiveDataHolder<Int>()
    /**
     * Set to ERR_OK (0) each time a page is made current, after currentPosition, so the current
     * page joins its channel.
     */
    val joinStatus = LiveDataHolder<Int>()
    /** True while page sliding must stay locked (e.g. while linked on mic). */
    val pagerLocked = LiveDataHolder<Boolean>()
    val insets = LiveDataHolder<WindowInsetsCompat>()
    /** Horizontal offset of the panel layer in px (0 = normal, negative = slid away). */
    val horizontalOffset = LiveDataHolder<Int>()
    /** Bottom system inset in px that overlays keep clear of. */
    val bottomMargin = LiveDataHolder<Int>()
    /**
     * A transition that the page layers begin (TransitionManager.beginDelayedTransition) when the
     * layout values held here change.
     */
    val layoutTransition = LiveDataHolder<Transition>()

    private var selectedPage: Int? = null
    private var scrollState = ViewPager2.SCROLL_STATE_IDLE

    /**
     * Failures are ignored because AudioHeartbeatObserver's onError is empty.
     */
    fun sendAudioHeartbeat(roomNo: Int) {
        ApiManager.getInstance().apiService.sendVoiceRoomHeart(roomNo)
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(AudioHeartbeatObserver())
    }

    /**
     * Setters here write only on change, which avoids redundant observer notifications.
     */
    fun setCurrentRoomId(id: Int) {
        if (currentRoomId.getValue() != id)
            currentRoomId.value = id
    }

    fun updatePublicScreenHeight(height: Int) {
        // Height is floored at 100dp. A 60dp request becomes 100dp.
        val result = max(100.dp2px(), height)
        logger.info("updatePublicScreenHeight result $result value $height")
        if (publicScreenHeight.value != result) {
            publicScreenHeight.value = result
        }
    }

    fun slidePanel(index: Int) {
        logger.info("slidePanel $index")
        if (slideIndex.value != index) {
            slideIndex.value = index
        }
        // Index 0 maps to NORMAL, and every other index maps to LEFT.
        val targetState = if (index == 0) PanelState.NORMAL else PanelState.LEFT
        if (panelState.value != targetState) {
            panelState.value = targetState
        }
    }

    fun updatePublicScreenMarginEnd(width:Int) {
        // Margin is floored at 80dp. A 40dp request becomes 80dp.
        val result = max(80.dp2px(), width)
        logger.info("updatePublicScreenMarginEnd result $result value $width")
        if (publicScreenMarginEnd.value != result) {
            publicScreenMarginEnd.value = result
            updateChatLayout()
        }
    }

    fun setPublicScreenEnabled(enabled: Boolean) {
        if (publicScreenEnabled.value != enabled) {
            publicScreenEnabled.value = enabled
            updateChatLayout()
        }
    }

    private fun updateChatLayout() {
        val state = ChatLayoutState(publicScreenEnabled.value ?: true, publicScreenMarginEnd.value ?: 80.dp2px())
        if (chatLayout.value != state) {
            chatLayout.value = state
        }
    }

    /**
     * Failures are ignored because HeartbeatObserver's onError is empty.
     */
    fun sendHeartbeat(roomId: Int) {
        ApiManager.getInstance().apiService.updateRoomHeartTime(
                ApiParams.getInstance().requestRoomIdOnly(roomId.toString()))
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(HeartbeatObserver())
    }

    fun setScreenMode(mode: Int) {
        if (screenMode.value != mode)
            screenMode.value = mode
    }

    fun setDisplayValue(value: DisplayValue) {
        if (displayValue.value != value)
            displayValue.value = value
    }

    fun loadNeighborRooms(owner: LifecycleOwner, roomId: Int,
                          roomNo: Int,
                          roomType: String,
                          language: String,
                          roomLabelId: Int, callback: (MutableList<LiveListPageBean.LiveItemPageBean>) -> Unit) {
        // Only one neighbor request runs at a time. LOADING is set on subscribe, and doFinally
        // resets it on success, error or disposal.
        if (loadStatus == LoadStatus.LOADING) return
        val observable = ApiManager.getInstance().apiService.getRoomNeighbor(
                ApiParams.getInstance().requestRoomInfo(roomId.toString(),
                        roomNo.toString(), roomType, language, roomLabelId))
                .map(ApiResultDataMapper<RoomNeighborBean>())
                .subscribeOnIO()
                .observeOnMain()
                .doOnSubscribe {
                    loadStatus = LoadStatus.LOADING
                }.doFinally {
                    loadStatus = LoadStatus.IDLE
                }
        val observer = NeighborRoomObserver(callback)
        // The observer is bound to the owner's lifecycle before subscribing.
        observer.attachLifecycle(owner)
        observable.subscribe(observer)
    }

    /**
     * Makes the page at [position] the live one: currentPosition changes only when it differs,
     * and joinStatus reports ERR_OK so the page joins.
     */
    fun selectPage(position: Int) {
        logger.info("selectPage $position")
        if (currentPosition.value != position) {
            currentPosition.value = position
        }
        joinStatus.value = 0
    }

    fun onPageSelected(position: Int) {
        selectedPage = position
        // A selection while the pager already rests (e.g. set programmatically) is live at once.
        if (scrollState == ViewPager2.SCROLL_STATE_IDLE) {
            selectPage(position)
        }
    }

    fun onPageScrolled(positionOffset: Float) {
        // A scroll that has come to rest exactly on a page while idle settles that page.
        if (positionOffset == 0f && scrollState == ViewPager2.SCROLL_STATE_IDLE) {
            selectedPage?.let { if (currentPosition.value != it) selectPage(it) }
        }
    }

    /**
     * The selected page becomes live when scrolling comes to rest.
     */
    fun onPageScrollStateChanged(state: Int) {
        scrollState = state
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            selectedPage?.let { if (currentPosition.value != it) selectPage(it) }
        }
    }

    fun onPanelOffsetChanged(offset: Int) {
        x = offset.toFloat()
        if (horizontalOffset.value != offset) {
            horizontalOffset.value = offset
        }
    }

    fun updatePanelOffset(offset: Int) = onPanelOffsetChanged(offset)

    fun updateSlideLocked(locked: Boolean) {
        if (pagerLocked.value != locked) {
            pagerLocked.value = locked
        }
    }

    fun updateWindowInsets(windowInsets: WindowInsetsCompat) {
        val changed = insets.value != windowInsets
        insets.value = windowInsets
        val bottom = windowInsets.systemWindowInsetBottom
        if (bottomMargin.value != bottom) {
            bottomMargin.value = bottom
        }
        // The layers animate to the layout the new insets give them.
        if (changed) {
            layoutTransition.value = ChangeBounds()
        }
    }
}
