/*
 * Shows a paged fan-club ranking for the club identified by fcUuid, with a separate panel for the
 * viewer's own entry. onViewCreated sets up the views, watches the activity-scoped
 * LiveRoomViewModel for this room's member info, and requests the first page. Pull-to-refresh and
 * the adapter's load-more both go through fetchRank, which advances the page counter and sends
 * each response to refreshAvatars. refreshAvatars either rebuilds or extends the shared tops list
 * behind the adapter. The loading flag is set before subscribing and cleared in onNext and
 * onError, so a second fetch started while one is pending is dropped.
 */
package com.velmenia.live.business.fans

import live.ApiParams

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.im.IMChatHelper
import com.velmenia.live.business.live.video.roominfo.LiveRoomViewModel
import com.velmenia.live.business.live.video.roominfo.member.LiveMemberDetailDialogFragment
import com.velmenia.live.core.utils.dp2px
import app.live.ApiManager
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.core.utils.extensions.setThrottleClickListener
import com.velmenia.live.data.been.FansTopDto
import com.velmenia.live.data.been.FansTopsDto
import com.velmenia.live.ui.PureBaseDialogFragment
import com.velmenia.live.ui.widget.UnicoCommenRefreshHeader
import app.live.ApiResultDataMapper
import app.live.CustomLoadMoreView
import app.live.ImageUtils
import app.live.RoomMemberInfo
import app.live.Spanny
import app.live.SimpleSubscriber
import app.live.VipBadgeHelper
import app.live.attachLifecycle
import app.live.observeOnMain
import app.live.subscribeOnIO
import kotlinx.android.synthetic.main.dialog_rank_fans.*

class FansRankDialogFragment : PureBaseDialogFragment() {

    companion object Companion {

        /**
         * The three values are stored under the same keys that the lazy properties below read
         * back.
         */
        fun newInstance(roomNo: Int, fcUuid: String, fansCount: Int): FansRankDialogFragment {
            return FansRankDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("extra_room_no", roomNo)
                    putString("fcUuid", fcUuid)
                    putInt("fansCount", fansCount)
                }
            }
        }

    }

    private val roomViewModel: LiveRoomViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(LiveRoomViewModel::class.java)
    }

    // This throws if the arguments or the fcUuid key are missing, so the fragment has to be
    // created through newInstance.
    private val fcUuid: String by lazy {
        arguments!!.getString("fcUuid")!!
    }

    private val fansCount: Int by lazy {
        arguments!!.getInt("fansCount")
    }

    private val roomNo: Int by lazy {
        arguments!!.getInt("extra_room_no")
    }

    // Holds the last page requested. Because it starts at 0 and fetchRank increments it before the
    // request, the first request asks for page 1.
    private var page: Int = 0
    private var loading = false
    // The adapter is built on this same list instance, and refreshAvatars changes it in place
    // rather than replacing it.
    private val tops = mutableListOf<FansTopDto>()
    private val avatarAdapter by lazy {
        FansRankAdapter(tops)
    }
    // Holds the latest member info for roomNo from the view model. An item click opens the detail
    // dialog only once this is set.
    private var selectedItem: RoomMemberInfo? = null

    private fun initialViews() {
        val ctx = activity ?: return
        iv_left.setThrottleClickListener {
            dismiss()
        }
        smartRefreshLayout.setOnRefreshListener {
            fetchRank(fcUuid, true)
        }
        smartRefreshLayout.setRefreshHeader(UnicoCommenRefreshHeader(ctx))
        smartRefreshLayout.setEnableLoadMore(false)
        val headerView = LayoutInflater.from(ctx).inflate(R.layout.layout_fans_rank_header, null) as TextView
        val string = getString(R.string.fan_club_members, fansCount.toString())
        val span = SpannableString(string)
        // Finds where the count's digits sit in the formatted string so only they are colored; for
        // a count of 12, the first "12" found is colored.
        val startIndex = string.indexOf(fansCount.toString())
        span.setSpan(ForegroundColorSpan(Color.parseColor("#FF5F7A")), startIndex, startIndex + fansCount.toString().length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        headerView.text = span
        avatarAdapter.setHeaderView(headerView)
        avatarAdapter.setLoadMoreView(CustomLoadMoreView())
        // Skips the request while one is pending; fetchRank also checks the same flag.
        avatarAdapter.setOnLoadMoreListener({
            if (!loading) {
                fetchRank(fcUuid, false)
            }
        }, rvRankList)
        // The detail dialog is shown through the activity's fragment manager, so it does not
        // depend on this dialog, which has just been dismissed.
        avatarAdapter.setOnItemClickListener { _, _, position ->
            dismissAllowingStateLoss()
            selectedItem?.liveItem?.let { bean ->
                LiveMemberDetailDialogFragment.create(roomNo, bean.identity, tops[position].memberId).show(ctx.supportFragmentManager)
            }
        }
        rvRankList.layoutManager = LinearLayoutManager(ctx)
        rvRankList.adapter = avatarAdapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_rank_fans, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        iv_left.setOnClickListener(null)
        smartRefreshLayout.setOnClickListener(null)
        avatarAdapter.setOnLoadMoreListener(null, rvRankList)
        avatarAdapter.onItemClickListener = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViews()
        // Only non-null entries for roomNo replace selectedItem, so an update that lacks this room
        // keeps the previous value.
        roomViewModel.roomInfo.observe(this, Observer {
            if (it != null) {
                val memberInfo = it[roomNo]
                if (memberInfo != null) {
                    selectedItem = memberInfo
                }
            }
        })
        fetchRank(fcUuid, true)
    }

    private fun fetchRank(fcUuid: String, refresh: Boolean) {
        // A refresh that is dropped must still stop the pull-to-refresh animation, or the header
        // would keep spinning.
        if (loading) {
            if (refresh) {
                smartRefreshLayout.finishRefresh()
            }
            return
        }
        loading = true
        // A refresh resets the counter to 0 so that the increment below requests page 1; load-more
        // requests the page after the last one.
        if (refresh) {
            page = 0
        }
        ++page
        val observable = ApiManager.getInstance().apiService.getFansTop(ApiParams.getInstance().requestFcUuidPage(fcUuid, page.toString()))
            .map(ApiResultDataMapper<FansTopsDto>())
            .subscribeOnIO()
            .observeOnMain()
        val observer = object : SimpleSubscriber<FansTopsDto>() {
            override fun onNext(t: FansTopsDto) {
                loading = false
                refreshAvatars(refresh, t)
            }

            // If a refresh fails, only the spinner stops and the current list stays. If a
            // load-more fails, the counter is rolled back; for example, a failed page 3 leaves
            // page at 2, so the retry asks for page 3 again.
            override fun onError(e: Throwable) {
                super.onError(e)
                loading = false
                if (refresh) {
                    smartRefreshLayout.finishRefresh()
                } else {
                    --page
                    avatarAdapter.loadMoreFail()
                }
            }

        }
        observer.attachLifecycle(this)
        observable.subscribe(observer)
    }

    // Here the parameter page is the response DTO and hides the page counter field. A refresh
    // clears the rows and rebinds the adapter before the new rows are appended. For load-more, a
    // null or empty page ends paging; otherwise the load-more state is completed.
    private fun refreshAvatars(refresh: Boolean, page: FansTopsDto) {
        if (refresh) {
            tops.clear()
            smartRefreshLayout.finishRefresh()
            avatarAdapter.setNewData(tops)
        } else {
            if (page.tops.isNullOrEmpty()) {
                avatarAdapter.loadMoreEnd()
            } else {
                avatarAdapter.loadMoreComplete()
            }
        }
        // A null tops list adds nothing, but the adapter is still notified.
        page.tops?.run {
            tops.addAll(this)
        }
        avatarAdapter.notifyDataSetChanged()
        // The own-rank panel is filled only when the response includes the viewer's entry;
        // otherwise it keeps whatever it already showed.
        val selfTopDto = page.selfTopDto
        if (selfTopDto != null) {
            myRank.visibility = View.VISIBLE
            name.text = selfTopDto.nickName
            name.setTextColor(Color.parseColor(VipBadgeHelper.getVipColorHex(selfTopDto.vipLevel, true, "#333333")))
            avatar.loadImage(ImageUtils.buildImageUrl(selfTopDto.profilePicture, dp2px(40)))
            if (!selfTopDto.headframeUrl.isNullOrEmpty()) {
                headframe.visibility = View.VISIBLE
                headframe.loadImage(
                    ImageUtils.buildImageUrl(
                        selfTopDto.headframeUrl,
                        dp2px(43),
                        quality = 10
                    )
                )
            } else {
                // INVISIBLE rather than GONE, so the frame's space is still kept.
                headframe.visibility = View.INVISIBLE
            }
            level.text = selfTopDto.memberLevel.toString()
            level.setBackgroundResource(VipBadgeHelper.getLevelBackgroundRes(selfTopDto.memberLevel))
            // Gender code 1 picks the boy icon and 2 the girl icon; any other value shows the
            // secret icon.
            when (selfTopDto.gender) {
                1 -> gender.setImageResource(R.mipmap.popup_biref_icon_boy)
                2 -> gender.setImageResource(R.mipmap.popup_biref_icon_girl)
                else -> gender.setImageResource(R.mipmap.popup_biref_icon_secret)
            }
            // A rank of -1 means the member is outside the listed range
            rank.text = if (selfTopDto.rank == -1) "500+" else "${selfTopDto.rank}"
            VipBadgeHelper.setNameplate(selfTopDto.vipLevel, tv_nameplate)
            val builder = Spanny()
            // The third argument is true only when fbStatus is 2.
            val fansBmp = IMChatHelper.makeFansBitmap(selfTopDto.fansBrandDto.fbLevel, selfTopDto.fansBrandDto.fbName, selfTopDto.fansBrandDto.fbStatus == 2)
            if (fansBmp != null) {
                // This label is the text that the image span covers; level 5 with the name "Star"
                // gives "fans[5_Star]".
                val label = "fans[" + selfTopDto.fansBrandDto.fbLevel + "_" + selfTopDto.fansBrandDto.fbName + "]"
                builder.append(label, ImageSpan(fansCardView.context, fansBmp))
            }
            // If no bitmap was made, the builder is empty, so any earlier badge text is cleared.
            fansCardView.text = builder
        }
    }
}
