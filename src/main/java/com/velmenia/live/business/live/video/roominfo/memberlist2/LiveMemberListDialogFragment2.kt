/*
 * Shows a live room's members in a two-page dialog, with viewers on page 0 and VIP members on page
 * 1 of a ViewPager. newInstance stores the room number, room id and owner id in the arguments, and
 * the lazy properties read them back. Three activity-scoped view models publish maps keyed by room
 * number. The observers turn those maps into tab labels, the visibility of the private-invite
 * button, and a one-time jump to the VIP page. While the user swipes, pageChangeListener passes
 * the scroll progress to applyPageOffset, which cross-fades the indicators, the background and the
 * tab colours. The EventBus subscription is held between onResume and onPause, so a
 * DismissDialogEvent closes the dialog only while it is resumed.
 */
package com.velmenia.live.business.live.video.roominfo.memberlist2

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import app.live.DelayedLoadFragment
import app.live.DismissDialogEvent
import com.velmenia.live.R
import com.velmenia.live.business.live.video.invite.LiveInviteDialogFragment
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.core.utils.Injection
import app.live.DebugLogger
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.core.utils.getScaledDrawable
import com.velmenia.live.core.utils.getScreenWidth
import com.velmenia.live.core.utils.getUser
import com.velmenia.live.ui.PureBaseDialogFragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveMemberListDialogFragment2 : PureBaseDialogFragment() {

    private val logger by lazy {
        DebugLogger(javaClass.simpleName)
    }

    /**
     * Each view model is taken from the activity's ViewModelProvider, so the same instances are
     * shared with anything else that asks the same activity.
     */
    private val roomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMemberListViewModel2::class.java)
    }

    private val vipViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveMemberListVipViewModel2::class.java)
    }

    /**
     * The !! throws if the fragment has no arguments bundle, so it must be built through
     * newInstance.
     */
    private val roomNo by lazy {
        arguments?.getInt(EXTRA_ROOM_NO)!!
    }

    private val roomId by lazy {
        arguments?.getInt(EXTRA_ROOM_ID)!!
    }

    private val roomOwnerId by lazy {
        arguments?.getInt(EXTRA_ROOM_OWNER_ID)!!
    }

    /**
     * This is how far the indicators travel between the two tabs. On a 1080 px wide screen it is
     * 540, so a half-finished swipe (offset 0.5) moves them 270 px.
     */
    private val indicatorTransX by lazy {
        getScreenWidth() / 2
    }

    /**
     * applyPageOffset tints these on every scroll step. If either is null, its ImageView keeps
     * whatever image it already has.
     */
    private val leftVipDrawable: Drawable? = getScaledDrawable(R.mipmap.live_tab_member_vip_left)
    private val rightVipDrawable: Drawable? = getScaledDrawable(R.mipmap.live_tab_member_vip_right)

    // Set once the first VIP count arrives, so the VIP tab is auto-selected only one time.
    private var vipTabAutoSwitched = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_member_list_dialog2, container, false)
    }

    /**
     * Takes off the listeners that initViews attached. It still uses requireView(), which works
     * here because the view is cleared only after this callback returns.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<ViewPager>(R.id.viewPager).removeOnPageChangeListener(pageChangeListener)
        requireView().findViewById<TextView>(R.id.tab1).setOnClickListener(null)
        requireView().findViewById<ConstraintLayout>(R.id.layTab2).setOnClickListener(null)
        requireView().findViewById<ImageView>(R.id.privateInvite).setOnClickListener(null)
    }

    /**
     * Runs only between onResume and onPause, because registration is tied to those callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: DismissDialogEvent) {
        dismissAllowingStateLoss()
    }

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
        initViews()

        // roomInfo maps room numbers to room data. If this room has no entry, the invite button
        // keeps its current visibility.
        roomViewModel.roomInfo.observe(this,
            Observer { roomInfos ->
                if (roomInfos != null) {
                    val roomInfo = roomInfos[roomNo]
                    if (roomInfo != null) {
                        // The invite button is visible only when the room has isCovert == 1 and
                        // the logged-in user is that room's owner.
                        requireView().findViewById<ImageView>(R.id.privateInvite).visibility = if (roomInfo.liveItem.isCovert == 1 && getUser().id == roomInfo.liveItem.roomOwnerId) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                    }
                }
            }

        )
        // The label gets the count appended in parentheses. For example, a count of 12 gives the
        // viewers string followed by "(12)".
        viewModel.totalCount.observe(this,
            Observer { counts ->
                if (counts != null) {
                    val totalCount = counts[roomNo]
                    if (totalCount != null) {
                        requireView().findViewById<TextView>(R.id.tab1).text = "${getString(R.string.viewers) + "($totalCount)"}"
                    }
                }
            }
        )
        vipViewModel.totalCount.observe(this,
            Observer { counts ->
                if (counts != null) {
                    val totalCount = counts[roomNo]
                    if (totalCount != null) {
                        requireView().findViewById<TextView>(R.id.tab2).text = "${getString(R.string.vip) + "($totalCount)"}"
                        // Only the first non-null count for this room is acted on. If that first
                        // count is 0, the pager stays on viewers, and later counts update only the
                        // label.
                        if (!vipTabAutoSwitched) {
                            vipTabAutoSwitched = true
                            if (totalCount > 0) {
                                requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
                            }
                        }
                    }
                }
            }
        )
    }

    private fun initViews() {
        // The invite dialog is shown on the activity's fragment manager, not the child manager,
        // and this dialog then closes. With no activity attached, it only dismisses.
        requireView().findViewById<ImageView>(R.id.privateInvite).setThrottleClickListener {
            activity?.supportFragmentManager?.let { fragmentManager ->
                LiveInviteDialogFragment.newInstance(roomNo).show(fragmentManager)
            }
            dismissAllowingStateLoss()
        }
        requireView().findViewById<TextView>(R.id.tab1).setThrottleClickListener {
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 0
        }
        requireView().findViewById<ConstraintLayout>(R.id.layTab2).setThrottleClickListener {
            requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        }

        requireView().findViewById<ViewPager>(R.id.viewPager).let { viewPager ->
            viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment {
                    return when (position) {
                        0 -> LiveMemberListFragment2.create(roomId, roomNo)
                        1 -> LiveMemberListVipFragment2.newInstance(roomId, roomNo, roomOwnerId)
                        else -> DelayedLoadFragment()
                    }
                }

                override fun getCount(): Int = 2
            }
            viewPager.addOnPageChangeListener(pageChangeListener)
        }
    }

    /**
     * positionOffset is overall progress from the viewers page (0) to the VIP page (1). At 0.25,
     * vipBackground has alpha 0.25, and indicator1 moves by a quarter of indicatorTransX with
     * alpha 0.75, while indicatorVip moves the same distance with alpha 0.25.
     */
    private fun applyPageOffset(positionOffset: Float) {
        requireView().findViewById<View>(R.id.vipBackground).alpha = positionOffset
        requireView().findViewById<View>(R.id.indicator1).translationX = indicatorTransX * positionOffset
        requireView().findViewById<View>(R.id.indicator1).alpha = 1 - positionOffset
        requireView().findViewById<View>(R.id.indicatorVip).translationX = indicatorTransX * positionOffset
        requireView().findViewById<View>(R.id.indicatorVip).alpha = positionOffset

        // Both tab colours are linearly interpolated between their two ARGB endpoints. At 0 each
        // tab shows its first colour, and at 1 its second.
        val leftColor = Injection.argbEvaluator.evaluate(positionOffset, 0xFF39393F.toInt(), 0xFFB5B8BD.toInt()) as Int
        requireView().findViewById<TextView>(R.id.tab1).setTextColor(leftColor)
        val rightColor = Injection.argbEvaluator.evaluate(positionOffset, 0xFFB5B8BD.toInt(), 0xFFFEDF93.toInt()) as Int
        requireView().findViewById<TextView>(R.id.tab2).setTextColor(rightColor)
        // Both VIP icons use tab2's interpolated colour, so they fade together with its text.
        if (leftVipDrawable != null) {
            requireView().findViewById<ImageView>(R.id.tabVipLeft)
                .setImageDrawable(leftVipDrawable.tintDrawable(ColorStateList.valueOf(rightColor)))
        }
        if (rightVipDrawable != null) {
            requireView().findViewById<ImageView>(R.id.tabVipRight)
                .setImageDrawable(rightVipDrawable.tintDrawable(ColorStateList.valueOf(rightColor)))
        }
    }

    /**
     * DrawableCompat.wrap is applied before setTintList so the tint also works on older platform
     * versions. The wrapped drawable, not the receiver, must be used afterwards.
     */
    fun Drawable.tintDrawable(tint: ColorStateList): Drawable {
        val wrappedDrawable = DrawableCompat.wrap(this)
        DrawableCompat.setTintList(wrappedDrawable, tint)
        return wrappedDrawable
    }

    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            logger.v("onPageScrolled $position $positionOffset $positionOffsetPixels")
            // position + positionOffset gives overall progress, clamped to [0, 1]. For example,
            // position 0 with offset 0.4 gives 0.4, and position 1 with offset 0 gives 1.
            applyPageOffset(0f.coerceAtLeast(1f.coerceAtMost(position + positionOffset)))
        }

        // This only logs. Page-dependent visuals are driven entirely by onPageScrolled.
        override fun onPageSelected(position: Int) {
            logger.v("onPageSelected $position")
        }
    }

    companion object Factory {
        private const val EXTRA_ROOM_NO = "extra_room_no"
        private const val EXTRA_ROOM_ID = "extra_room_id"
        private const val EXTRA_ROOM_OWNER_ID = "extra_room_owner_id"

        /**
         * This is the only place the arguments read by roomNo, roomId and roomOwnerId are set. The
         * keys must match the constants above.
         */
        fun newInstance(roomNo: Int, roomId: Int, roomOwnerId: Int): LiveMemberListDialogFragment2 {
            return LiveMemberListDialogFragment2().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_ROOM_NO, roomNo)
                    putInt(EXTRA_ROOM_ID, roomId)
                    putInt(EXTRA_ROOM_OWNER_ID, roomOwnerId)
                }
            }
        }
    }

}
