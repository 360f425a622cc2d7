/*
 * Shows a centered dialog for a live room's daily host task, with a star level, an experience
 * progress bar and three treasure boxes. When the view is created, it wires the close, rules and
 * send-gifts buttons and draws every box closed. It then observes the activity-scoped
 * LiveRoomViewModel's room info for this room number, so task progress can reach bindTaskDto, and
 * starts a server fetch. The fetch result redraws the boxes through refreshBoxList and hands the
 * task info to the view model. Only the room owner can open a box; other users are sent to the
 * backpack to send gifts instead.
 */
package com.velmenia.live.business.live.tasktreasure

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import app.live.ApiResultDataMapper
import app.live.DebugLogger
import app.live.LiveOpenBoxEvent
import app.live.LiveToOpenBackpackEvent
import app.live.SimpleSubscriber
import app.live.TreasureBoxHelper
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.R
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.dp2px
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.core.utils.postEvent
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.widgets.LifecycleLottieAnimationView
import com.velmenia.live.data.been.AwardBox
import com.velmenia.live.data.been.HostTaskExpDto
import com.velmenia.live.data.been.JoinRoomBean
import com.velmenia.live.data.been.RespTaskInfo
import com.velmenia.live.ui.PureBaseDialogFragment
import com.velmenia.live.ui.activity.WebJSActivity

class LiveTaskDailyDialogFragment : PureBaseDialogFragment() {

    companion object {
        /**
         * Stores the room number, room id and owner id under the same keys the lazy properties
         * below read; a fragment created without these arguments throws on the first access to any
         * of them, because they use arguments!!.
         */
        fun newInstance(roomNo: Int, roomId: Int, roomOwnerId: Int): LiveTaskDailyDialogFragment {
            val fragment = LiveTaskDailyDialogFragment()
            val bundle = Bundle()
            bundle.putInt("extra_room_no", roomNo)
            bundle.putInt("extra_room_id", roomId)
            bundle.putInt("extra_room_owner_id", roomOwnerId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val logger by lazy { DebugLogger(javaClass.simpleName) }

    val roomNo by lazy { arguments!!.getInt("extra_room_no") }

    val roomId by lazy { arguments!!.getInt("extra_room_id") }

    val roomOwnerId by lazy { arguments!!.getInt("extra_room_owner_id") }

    /**
     * Scoped to the host activity rather than this fragment, so the dialog reads the same
     * LiveRoomViewModel instance the activity and its other fragments use.
     */
    val roomViewModel by lazy {
        ViewModelProviders.of(requireActivity())
            .get(LiveRoomViewModel::class.java)
    }

    /**
     * True only when the logged-in user's id equals the room owner id; because it is lazy, the
     * value is fixed at first read.
     */
    val selfBroadcaster by lazy { getUser().id == roomOwnerId }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_task_daily_dialog, container, false)
    }

    /**
     * Stops the three box animations and clears every click listener set in onViewCreated and
     * refreshBoxList, so the lambdas capturing this fragment and its AwardBox items are dropped
     * with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        logger.info("onDestroyView")
        requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level1).cancelAnimation()
        requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level1).setOnClickListener(null)
        requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level2).cancelAnimation()
        requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level2).setOnClickListener(null)
        requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level3).cancelAnimation()
        requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level3).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.tv_more).setOnClickListener(null)
        requireView().findViewById<TextView>(R.id.btn_send_gifts).setOnClickListener(null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logger.info("onViewCreated")
        requireView().findViewById<ImageView>(R.id.iv_close)
            .setThrottleClickListener { dismissAllowingStateLoss() }
        // Opens the task rules page in the in-app web activity, titled with a localized string.
        requireView().findViewById<TextView>(R.id.tv_more).setThrottleClickListener {
            val title = it.context.getString(R.string.task_detail_rules)
            WebJSActivity.start(it.context, "http://activity.app.example/#/liverTask", title)
        }
        // The button only acts for users who are not the owner: it posts
        // LiveToOpenBackpackEvent(0) and closes the dialog. For the owner a tap does nothing, and
        // the next statement dims the button to 0.3 alpha.
        requireView().findViewById<TextView>(R.id.btn_send_gifts).setThrottleClickListener {
            if (!selfBroadcaster) {
                postEvent(LiveToOpenBackpackEvent(0))
                dismissAllowingStateLoss()
            }
        }
        requireView().findViewById<TextView>(R.id.btn_send_gifts).alpha = if (selfBroadcaster) {
            0.3f
        } else {
            1f
        }
        // Every box starts as a closed image; refreshBoxList replaces these only for levels
        // present in the server's list.
        requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level1)
            .setImageResource(R.mipmap.treasure_box_level1_close)
        requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level2)
            .setImageResource(R.mipmap.treasure_box_level2_close)
        requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level3)
            .setImageResource(R.mipmap.treasure_box_level3_close)

        // Runs on every room info change. It returns early, leaving the views unchanged, when the
        // map, the entry for roomNo, its joinRoomBean or its taskDto is null.
        roomViewModel.roomInfo.observe(this, Observer {
            val member: JoinRoomBean =
                it?.get(roomNo)?.joinRoomBean ?: return@Observer
            val dto = member.taskDto ?: return@Observer
            bindTaskDto(dto)
        })

        // The observer is registered before the fetch starts.
        loadTaskInfo()
    }

    /**
     * Pads the window 34dp left and right and makes it full width with wrapped height, so the
     * dialog spans the screen minus that margin and sits centered.
     */
    override fun applyWindowStyle(win: Window) {

        win.decorView.setPadding(34.dp2px(), 0, 34.dp2px(), 0)

        val attr = win.attributes
        attr.width = WindowManager.LayoutParams.MATCH_PARENT
        attr.height = WindowManager.LayoutParams.WRAP_CONTENT
        win.attributes = attr
        win.setGravity(Gravity.CENTER)
    }

    @SuppressLint("SetTextI18n")
    fun bindTaskDto(dto: HostTaskExpDto) {
        // Maps the current level to a star image and to the box level whose award hint is shown:
        // levels 0, 1 and 2 point at boxes 1, 2 and 3; level 3 also uses box 3, since there is no
        // fourth box. Any other value falls back to the level-0 star and box 1.
        val awardBoxLevel: Int = when (dto.curLevel) {
            0 -> {
                requireView().findViewById<ImageView>(R.id.iv_star).setImageResource(R.mipmap.star_level0)
                1
            }
            1 -> {
                requireView().findViewById<ImageView>(R.id.iv_star).setImageResource(R.mipmap.star_level1)
                2
            }
            2 -> {
                requireView().findViewById<ImageView>(R.id.iv_star).setImageResource(R.mipmap.star_level2)
                3
            }
            3 -> {
                requireView().findViewById<ImageView>(R.id.iv_star).setImageResource(R.mipmap.star_level3)
                3
            }
            else -> {
                requireView().findViewById<ImageView>(R.id.iv_star).setImageResource(R.mipmap.star_level0)
                1
            }
        }
        requireView().findViewById<TextView>(R.id.tv_hint2).text = TreasureBoxHelper.getAwardHint(
            context, awardBoxLevel
        )

        // Shows the raw numbers, e.g. "40/100", even when curExp exceeds nextLevelExp.
        requireView().findViewById<TextView>(R.id.tv_progress).text = "${dto.curExp}/${dto.nextLevelExp}"
        requireView().findViewById<TextView>(R.id.tv_star).text = TreasureBoxHelper.getStarText(
            context, dto.curLevel
        )
        // A nextLevelExp of 0 skips the bar update entirely, which avoids dividing by zero; the
        // bar keeps whatever state it last had.
        if (dto.nextLevelExp != 0) {
            // For example, curExp 40 and nextLevelExp 100 give p = 0.4.
            val p: Float = dto.curExp * 1.0f / dto.nextLevelExp
            // At or past the target, the remaining-part placeholder is hidden so the filled view
            // takes the row. Its layout params are not touched in this branch.
            if (p >= 1) {
                requireView().findViewById<View>(R.id.v_place_holder).visibility = View.GONE
            } else {
                requireView().findViewById<View>(R.id.v_place_holder).visibility = View.VISIBLE
                // weight of the filled part relative to the remaining part of the bar
                val params = LinearLayout.LayoutParams(0, 10.dp2px())
                // For p = 0.4 the weight is 0.4 / 0.6 ≈ 0.667. Beside a weight-1 sibling, the
                // filled part then takes 0.667 / 1.667 = 40% of the row, which matches p.
                params.weight = p / (1 - p)
                requireView().findViewById<View>(R.id.v_bg_gold_yellow).layoutParams = params
            }
        }

    }

    /**
     * Levels 1 to 3 each select their own box view, and any other level is ignored. An entry with
     * openFlag 1 shows the static open image. Any other flag loads the to-open Lottie animation
     * from a URL, with a failure listener that stays silent on errors, plays it, and makes the box
     * clickable. If the list holds two entries for one level, the later one wins.
     */
    fun refreshBoxList(list: List<AwardBox>) {
        for (box in list) {
            if (box.level == 1) {
                if (box.openFlag == 1) {
                    requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level1)
                        .setImageResource(R.mipmap.treasure_box_level1_open)
                } else {
                    requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level1)
                        .setFailureListener(Injection.silentlyLottieFailureListener)
                    requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level1)
                        .setAnimationFromUrl(TreasureBoxHelper.getBoxToOpenPath(box.level))
                    requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level1)
                        .playAnimation()
                    requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level1)
                        .setThrottleClickListener {
                            openBox(box)
                        }
                }
            } else if (box.level == 2) {
                if (box.openFlag == 1) {
                    requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level2)
                        .setImageResource(R.mipmap.treasure_box_level2_open)
                } else {
                    requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level2)
                        .setFailureListener(Injection.silentlyLottieFailureListener)
                    requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level2)
                        .setAnimationFromUrl(TreasureBoxHelper.getBoxToOpenPath(box.level))
                    requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level2)
                        .playAnimation()
                    requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level2)
                        .setThrottleClickListener {
                            openBox(box)
                        }
                }
            } else if (box.level == 3) {
                if (box.openFlag == 1) {
                    requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level3)
                        .setImageResource(R.mipmap.treasure_box_level3_open)
                } else {
                    requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level3)
                        .setFailureListener(Injection.silentlyLottieFailureListener)
                    requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level3)
                        .setAnimationFromUrl(TreasureBoxHelper.getBoxToOpenPath(box.level))
                    requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level3)
                        .playAnimation()
                    requireView().findViewById<LifecycleLottieAnimationView>(R.id.iv_box_level3)
                        .setThrottleClickListener {
                            openBox(box)
                        }
                }
            }

        }
    }

    /**
     * Non-owner taps are only logged. An owner's tap posts LiveOpenBoxEvent with the box id and
     * closes the dialog, so opening the box is left to whoever handles that event.
     */
    fun openBox(box: AwardBox) {
        logger.info("openBox $selfBroadcaster $box")
        if (!selfBroadcaster) {
            return
        }
        postEvent(LiveOpenBoxEvent(box.boxId))
        dismissAllowingStateLoss()
    }

    fun loadTaskInfo() {
        // Requests task info for roomId on the IO scheduler, unwraps it through
        // ApiResultDataMapper, and delivers it on the main thread so onNext can touch views.
        val observable = apiService().getHostTaskInfo(roomId)
            .map(ApiResultDataMapper<RespTaskInfo>())
            .subscribeOnIO()
            .observeOnMain()
        val subscriber = object : SimpleSubscriber<RespTaskInfo>() {
            // Boxes are redrawn first, then the task info is passed to the view model under
            // roomNo. Only onNext is overridden, so failures fall to SimpleSubscriber's own
            // handling.
            override fun onNext(data: RespTaskInfo) {
                refreshBoxList(data.boxList)
                roomViewModel.updateTaskByIM(roomNo, data.taskInfo)
            }
        }
        // attachLifecycle is called before subscribe, so the subscriber is tied to this fragment
        // before any result can arrive.
        subscriber.attachLifecycle(this)
        observable.subscribe(subscriber)
    }

}
