/*
 * Shows one feed post with its paged comments, and lets the user follow the author, praise the
 * post, comment or reply, and delete, report or share it. DynamicDetailViewModel supplies the
 * comment list and the loading status, and the post itself reaches the screen through the
 * adapter's "ITEM_EVENT_USER_INFO" event, which calls setDynamicDetail. User actions go to
 * DynamicDetailPresenter. Its results come back through the DynamicDetailView callbacks, which
 * update local state or reload the comments. Intent extras must be read in loadData before
 * setupMoreMenu and the view model use them, and EventBus events arrive only between onResume and
 * onPause.
 */
package com.velmenia.live.business.home.dynamic

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velmenia.live.R
import com.velmenia.live.business.home.dynamic.redux.viewmodel.DynamicDetailViewModel
import com.velmenia.live.business.live.ULiveAudienceActivity
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.core.recyclerview.RecyclerAdapterDataObserver
import com.velmenia.live.core.redux.LoadStatus
import com.velmenia.live.core.utils.analyticsReport
import com.velmenia.live.core.utils.getUser as currentUser
import com.velmenia.live.data.been.dynamic.DynamicComment
import com.velmenia.live.data.been.dynamic.DynamicDetail
import com.velmenia.live.data.been.dynamic.DynamicImgItem
import com.velmenia.live.ui.widget.popupview.SharePopupWindow
import com.velmenia.live.widgets.slideview.RecyclerTouchListener

import dotc.common.BaseActivity2

import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation

import app.live.AppConfig
import app.live.ConfirmDialogFragment
import app.live.DeleteDynamicEvent
import app.live.DynamicDetailAdapter
import app.live.DynamicPresenter
import app.live.DynamicReportEvent
import app.live.EventMessage
import app.live.GenderAvatarResources
import app.live.GlideImageLoader
import app.live.ListHelper
import app.live.ListUtils
import app.live.DynamicDetailPresenter
import app.live.DynamicDetailView
import androidx.appcompat.app.AlertDialog.Builder as MessageDialogBuilder
import app.live.DynammicUWrapper
import com.lxj.xpopup.XPopup
import app.live.ReportDialog
import app.live.ReportDialogFragment
import app.live.ScrollUtils
import app.live.ShareReportEvent
import app.live.SharedPrefsUtil
import app.live.ToastUtil

import kotlinx.android.synthetic.main.activity_dynamic_detail.*

import kotlin.math.min

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.velmenia.live.core.utils.dp2px
import app.live.ClickGuard

class DynamicDetailActivity : BaseActivity2(), DynamicDetailView {

    /**
     * Created in loadData, so no click handler may use it before loadData has run.
     */
    lateinit var mPresenter: DynamicDetailPresenter
    /**
     * Id of the post's owner from the intent. bindDetailViews and setupMoreMenu compare it with
     * the current user to decide whether owner-only controls appear.
     */
    private var userId = 0
    private var dynamicId = 0
    /**
     * Set when an operationId extra is present. It stays set until the target comment appears in a
     * paged list or the user scrolls, so each later page is searched for it.
     */
    private var shouldScrollToComment = false
    /**
     * Comment id to scroll to. -1 means none, and matches the default used when reading the extra.
     */
    private var operationId = -1
    private val adapter by lazy { DynamicDetailAdapter() }
    private val inputManager by lazy { getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager }
    /**
     * Scroll distance in pixels over which the title bar changes style in the scroll listener.
     */
    private val headerItemHeight by lazy { dp2px(50) }
    private var viewModel: DynamicDetailViewModel? = null
    private var dynamicDetail: DynamicDetail? = null
    private val guideView by lazy { LayoutInflater.from(this@DynamicDetailActivity).inflate(R.layout.layout_dynamic_detail_guide, null) }
    /**
     * Only set true in bindDetailViews and flipped in onFollowChanged. The scroll listener swaps
     * the follow icon's light and dark variants only while it is true.
     */
    private var isFollowed = false
    /**
     * Registered in initView and dropped in bindDetailViews once the post has been bound, so it
     * only observes adapter changes made before the first bind.
     */
    private var adapterObserver: RecyclerAdapterDataObserver? = null
    /**
     * Comment chosen for deletion. The confirm dialog's listener reads it, and cancel clears it.
     */
    private var deleteComment: DynamicComment? = null
    /**
     * Comment being replied to. Its id is sent as the parent id when posting, and tapping the same
     * comment again clears it.
     */
    private var replyComment: DynamicComment? = null
    private var moreMenuDialog: ReportDialog? = null
    private var sharePopup: SharePopupWindow? = null
    private var deleteCommentDialog: ConfirmDialogFragment? = null
    private var reportDialog: ReportDialogFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_dynamic_detail
    }

    companion object Companion {
        /**
         * Opens the post without a target comment. operationId then reads back as -1.
         */
        fun start(context: Context, userId: Int, id: Int) {
            val starter = Intent(context, DynamicDetailActivity::class.java)
            starter.putExtra("UserId", userId)
            starter.putExtra("ID", id)
            context.startActivity(starter)
        }

        /**
         * Opens the post and scrolls to the comment whose id equals operationId once that comment
         * is loaded.
         */
        fun startWithOperation(context: Context, userId: Int, id: Int, operationId: Int) {
            val starter = Intent(context, DynamicDetailActivity::class.java)
            starter.putExtra("UserId", userId)
            starter.putExtra("ID", id)
            starter.putExtra("operationId", operationId)
            context.startActivity(starter)
        }
    }

    override fun loadData() {
        // The presenter must exist before setupMoreMenu and the click handlers can call it.
        mPresenter = DynamicPresenter(this, this)
        intent?.let {
            userId = it.getIntExtra("UserId", 0)
            dynamicId = it.getIntExtra("ID", 0)
            operationId = it.getIntExtra("operationId", -1)
            // Any value other than the -1 default enables the one-time scroll to that comment.
            if (operationId != -1) {
                shouldScrollToComment = true
            }
        }
        // Runs after the extras are read because it compares userId with the current user.
        setupMoreMenu()
        viewModel = DynamicDetailViewModel(dynamicId)
        findViewById<View>(R.id.v_loading).visibility = View.VISIBLE
        viewModel?.pagedList?.observe(this, Observer<PagedList<DynammicUWrapper>> {
            if (shouldScrollToComment) {
                // Item ids are strings, so the numeric operationId is compared as text. If no
                // loaded item matches, the flag stays on and the next page is searched.
                val targetItem = it.firstOrNull { item -> operationId.toString() == item.id }
                if (targetItem != null) {
                    val itemIndex = it.indexOf(targetItem)
                    // The scroll is requested before submitList. The flag is cleared only after a
                    // match, so the scroll happens at most once.
                    ScrollUtils.scrollTo(recycle_view, itemIndex)
                    shouldScrollToComment = false
                }
            }
            adapter.submitList(it)
        })
        viewModel?.loadStatus?.observe(this, Observer {
            when (it) {
                // Both outcomes end the wait, so the loading overlay is hidden on success and on
                // failure. Other statuses leave it as it is.
                LoadStatus.SUCCESS,
                LoadStatus.FAILURE -> findViewById<View>(R.id.v_loading).visibility = View.GONE
                else -> {
                }
            }
        })
        // Detail and first page of comments are requested together. true asks for the list from
        // its start, as the reloads after posting or deleting a comment do.
        viewModel?.requestDynamicDetail()
        viewModel?.requestCommentList(true)
    }

    override fun initView() {
        // Shows the guide overlay until it has been dismissed once. Dismissal stores the flag so
        // the overlay never shows again.
        if (!SharedPrefsUtil.getInstance().getBoolean("IS_FIRST_IN_DYNAMIC_DETAIL", false)) {
            val param = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
            cl_root.addView(guideView, param)
            guideView.setOnClickListener {
                // Clicks for which ClickGuard.isFastClick reports true are ignored, so a double
                // tap is treated as a single tap.
                if (ClickGuard.isFastClick()) {
                    return@setOnClickListener
                }
                cl_root.removeView(guideView)
                SharedPrefsUtil.getInstance().putBoolean("IS_FIRST_IN_DYNAMIC_DETAIL", true)
            }
        }
        iv_back.setOnClickListener {
            if (ClickGuard.isFastClick()) {
                return@setOnClickListener
            }
            finish()
        }
        recycle_view.adapter = adapter
        recycle_view.layoutManager = LinearLayoutManager(this)
        // With no item animator, list updates are applied without change animations.
        recycle_view.itemAnimator = null
        adapterObserver = RecyclerAdapterDataObserver(recycle_view)
        adapterObserver?.let {
            adapter.registerAdapterDataObserver(it)
        }

        // Fades the title bar from the light style to the dark style as the header scrolls away
        recycle_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Any real scroll movement cancels a pending scroll-to-comment, so a later page
                // load does not move the list away from where the user scrolled.
                if (shouldScrollToComment && (dx != 0 || dy != 0)) {
                    shouldScrollToComment = false
                }
                val totalHeight = recyclerView.computeVerticalScrollOffset()
                if (totalHeight < headerItemHeight / 2) {
                    // Divides by twice the header height, so alpha falls only from 1 to about 0.75
                    // in this range. Example with a 100 px header: at an offset of 30, current is
                    // 0.15 and alpha is 0.85.
                    val current = totalHeight.toFloat() / headerItemHeight / 2
                    val alphaValue = 1 - current
                    iv_back.setImageResource(R.mipmap.back_white)
                    iv_back.alpha = alphaValue
                    tv_nickname.setTextColor(resources.getColor(R.color.white))
                    tv_nickname.alpha = alphaValue
                    iv_more.setImageResource(R.mipmap.more_white)
                    iv_more.alpha = alphaValue
                    if (isFollowed) {
                        iv_follow.setImageResource(R.mipmap.dynamic_followed)
                        iv_follow.alpha = alphaValue
                    }
                    // Background opacity follows offset divided by header height in both partial
                    // ranges. Example: an offset of 30 on a 100 px header gives 0.3.
                    v_head_bg.alpha = totalHeight.toFloat() / headerItemHeight
                } else if (totalHeight <= headerItemHeight && totalHeight >= headerItemHeight / 2) {
                    val alphaValue = min(totalHeight.toFloat() / headerItemHeight, 1.0f)
                    iv_back.setImageResource(R.mipmap.back_black)
                    iv_back.alpha = alphaValue
                    tv_nickname.setTextColor(resources.getColor(R.color.black))
                    tv_nickname.alpha = alphaValue
                    iv_more.setImageResource(R.mipmap.more_black)
                    iv_more.alpha = alphaValue
                    if (isFollowed) {
                        iv_follow.setImageResource(R.mipmap.dynamic_followed2)
                        iv_follow.alpha = alphaValue
                    }
                    v_head_bg.alpha = totalHeight.toFloat() / headerItemHeight
                } else if (totalHeight > headerItemHeight) {
                    iv_back.setImageResource(R.mipmap.back_black)
                    tv_nickname.setTextColor(resources.getColor(R.color.black))
                    iv_more.setImageResource(R.mipmap.more_black)
                    if (isFollowed) {
                        iv_follow.setImageResource(R.mipmap.dynamic_followed2)
                    }
                    v_head_bg.alpha = 1f
                    iv_back.alpha = 1f
                    tv_nickname.alpha = 1f
                    iv_more.alpha = 1f
                    iv_follow.alpha = 1f
                }
            }
        })

        iv_follow.setOnClickListener {
            dynamicDetail?.let {
                val roomNo = it.roomInfo?.roomNo?.toString() ?: ""
                // The current follow state is passed as a boolean, together with -1 and the room
                // number, or an empty string when there is no room. The UI changes only later, in
                // onFollowChanged.
                mPresenter.changeFollow(it.dynamicId, it.isFollowMember != 0, it.memberId.toString(), -1, roomNo)
            }
        }
        iv_more.setOnClickListener {
            moreMenuDialog?.show(supportFragmentManager, ReportDialog::class.java.name)
        }
        iv_send.setOnClickListener {
            val trimmed = edt_commend.text.toString().trim()
            if (!TextUtils.isEmpty(trimmed)) {
                // Reads the post from the view model state rather than from dynamicDetail. Nothing
                // is sent until the view model holds a detail.
                viewModel?.state?.detail?.let {
                    // A reply carries the chosen comment's id. A top-level comment sends -1.
                    mPresenter.postComment(it.dynamicId, trimmed, replyComment?.id ?: -1)
                }
            }
        }

        val callback = RecyclerTouchListener(this, recycle_view)
        // Swiping on tv_time is ignored, while tv_delete and tv_time act as the option views
        // revealed on a swiped row.
        callback.setSwipeIgnoredIds(R.id.tv_time)
        callback.setOptionViews(R.id.tv_delete, R.id.tv_time, object : RecyclerTouchListener.ItemListener {
            // Row actions are ignored here. Comment deletion is started through the adapter's
            // delete event instead.
            override fun onRowAction(pos: Int, type: Int) {
            }
        })
        edt_commend.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val trimmed = edt_commend.text.toString().trim()
                if (trimmed.isNotEmpty()) {
                    // Caps the comment at 200 characters, for example 205 typed characters become
                    // the first 200. setText fires this watcher again, but the text is then within
                    // the limit, so the truncation does not repeat.
                    if (trimmed.length > 200) {
                        // The stored text is the trimmed version, so leading and trailing spaces
                        // are removed whenever the cap applies.
                        edt_commend.setText(trimmed.subSequence(0, 200))
                    }
                    // The send button is active and lit only while the trimmed text is non-empty.
                    iv_send.isClickable = true
                    iv_send.setImageResource(R.mipmap.send_text_light)
                } else {
                    iv_send.isClickable = false
                    iv_send.setImageResource(R.mipmap.send_text)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        iv_head.setOnClickListener {
            analyticsReport("BlogOwnerAvatarCli")
            dynamicDetail?.let {
                // Only opens a profile for a positive member id.
                if (it.memberId > 0) {
                    com.velmenia.live.business.personal.UnicoPersonalInfoActivity.start(this@DynamicDetailActivity, it.memberId)
                }
            }
        }
        tv_nickname.setOnClickListener {
            // Tapping the nickname does the same as tapping the avatar, including the analytics
            // report.
            iv_head.performClick()
        }
        recycle_view.addOnItemTouchListener(callback)
        callback.setOptionViewWidth(dp2px(80))
        callback.setHideCallback(object : RecyclerTouchListener.HideCallback {
            override fun onHide(item: Any, hide: Boolean) {
                (item as DynamicComment).isHide = !hide
            }
        })
        edt_commend.setOnTouchListener { v, event ->
            toggleInputPanel(false)
            // Returning false leaves the touch to the EditText, so it still places the cursor
            // after the panel opens.
            false
        }
        fl_input.setOnTouchListener { v, event ->
            toggleInputPanel(true)
            // The panel is hidden 50 ms later, so it is still visible here. A touch on a visible
            // panel is therefore consumed.
            fl_input.visibility == View.VISIBLE
        }
        adapter.setListener { type, tag ->
            when (type) {
                "ITEM_CLICK_PRAISE" -> {
                    val item = tag as DynamicDetail
                    if (item.dynamicId != 0) {
                        // 2 removes an existing praise and 1 adds one, chosen from the post's
                        // current isPraise.
                        mPresenter.praiseDynamic(if (item.isPraise != 0) 2 else 1, item.dynamicId)
                    }
                }

                "ITEM_CLICK_COMMENT_EMPTY" -> {
                    toggleInputPanel(true)
                }

                "ITEM_CLICK_DYNAMIC_CHAT" -> {
                    startPrivateChat(tag as DynamicDetail)
                }

                "ITEM_CLICK_DYNAMIC_COMMENT" -> {
                    val item = tag as DynamicDetail
                    if (item.dynamicId != 0) {
                        toggleInputPanel(false)
                    }
                }

                "ITME_CLICK_COMMENT_ITEM_DELETE" -> {
                    deleteComment = tag as DynamicComment
                    showDeleteCommentDialog()
                }

                "ITEM_EVENT_USER_INFO" -> {
                    tag?.let {
                        // This event delivers the loaded post to the activity. It binds the header
                        // and hides the loading overlay.
                        setDynamicDetail(tag as DynamicDetail)
                    }
                }

                "ITEM_CLICK_COMMENT_HEAD" -> {
                    val item = tag as DynamicComment
                    UnicoPersonalInfoActivity.start(this@DynamicDetailActivity, item.memberId)
                }

                "ITME_CLICK_COMMENT" -> {
                    val comment = tag as DynamicComment
                    // The user's own comments cannot be replied to, so tapping them does nothing.
                    if (comment.memberId == currentUser().id) {
                        return@setListener
                    }
                    // Tapping the comment already being answered cancels the reply and restores
                    // the default hint. Tapping another comment switches the reply target to it.
                    if (comment == replyComment) {
                        replyComment = null
                        edt_commend.hint = getString(R.string.write_comment_hint)
                    } else {
                        replyComment = comment
                        edt_commend.hint = getString(R.string.reply) + ": " + comment.commentMemberNickName
                    }
                    toggleInputPanel(false)
                }

                "ITEM_CLICK_OPEN_LIVE" -> {
                    val liveItem = (tag as DynamicDetail).roomInfo
                    if (liveItem != null) {
                        analyticsReport("BlogLiveEnterBtnCli")
                        ULiveAudienceActivity.startLiveWithRefer(this@DynamicDetailActivity, liveItem)
                    }
                }

                "ITEM_CLICK_SHOW_BIG_PHOTO" -> {
                    val picItem = tag as DynamicImgItem
                    // Builds the gallery from the view model's image list, skipping entries
                    // without a URL. It opens at the index of the tapped image's URL within that
                    // filtered list.
                    viewModel?.state?.detail?.imgList?.let { sourceList ->
                        val realList = ArrayList<String>()
                        sourceList.forEach { item ->
                            item.imgUrl?.let { url ->
                                realList.add(url)
                            }
                        }
                        if (ListUtils.isNotEmpty(realList)) {
                            PhotoGalleryActivity.start(this@DynamicDetailActivity, realList, ListHelper.indexOf(realList, picItem.imgUrl))
                        }
                    }
                }

                "ITEM_CLICK_TOPIC" -> {
                    val item = tag as DynamicDetail
                    analyticsReport("BlogTopicCli")
                    TopicDynamicActivity.start(this@DynamicDetailActivity, item.topicId)
                }

                "ITEM_CLICK_EXPAND_COMMENT" -> {
                }
            }
        }
    }

    override fun onBackPressed() {
        // While a reply is in progress, Back cancels it and closes the input panel instead of
        // leaving the screen.
        if (replyComment != null) {
            edt_commend.setText("")
            edt_commend.hint = getString(R.string.write_comment_hint)
            replyComment = null
            toggleInputPanel(true)
        } else {
            super.onBackPressed()
        }

    }

    /**
     * Removes the adapter observer and the listeners that reference this activity before the
     * superclass teardown.
     */
    override fun onDestroy() {
        adapterObserver?.let {
            adapter.unregisterAdapterDataObserver(it)
        }
        adapter.setListener(null)
        guideView.setOnClickListener(null)
        iv_back.setOnClickListener(null)
        iv_follow.setOnClickListener(null)
        iv_more.setOnClickListener(null)
        iv_send.setOnClickListener(null)
        iv_head.setOnClickListener(null)
        tv_nickname.setOnClickListener(null)
        edt_commend.setOnClickListener(null)
        fl_input.setOnClickListener(null)
        moreMenuDialog?.setItemSelectListener(null)
        super.onDestroy()
    }

    /**
     * Runs on the main thread, and only while the activity is resumed, because registration
     * happens in onResume and ends in onPause.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(dynamicReport: DynamicReportEvent) {
        mPresenter.reportDynamic(dynamicReport.key, dynamicReport.value)
    }

    override fun onPause() {
        // Unregistering in onPause means events posted while the screen is in the background are
        // not delivered here, apart from sticky ones re-delivered on the next register.
        EventBus.getDefault().unregister(this)
        super.onPause()
    }

    override fun onResume() {
        EventBus.getDefault().register(this)
        super.onResume()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        // The sticky copy is removed so the toast and finish do not repeat when the event is
        // delivered again.
        EventBus.getDefault().removeStickyEvent(event)
        ToastUtil.show(event.msg)
        finish()
    }

    // true hides the comment input and the keyboard, false shows them
    private fun toggleInputPanel(visible: Boolean) {
        // Focus is cleared and the keyboard hidden first. The panel is hidden 50 ms later, on a
        // posted delay.
        if (visible) {
            edt_commend.clearFocus()
            inputManager.hideSoftInputFromWindow(edt_commend.windowToken, 0)
            fl_input.postDelayed({
                fl_input.visibility = View.GONE
            }, 50)
        } else {
            // The panel is made visible before focus and the keyboard are requested, so the
            // EditText can take them.
            fl_input.visibility = View.VISIBLE
            edt_commend.requestFocus()
            inputManager.showSoftInput(edt_commend, 0)
        }
    }

    /**
     * Ignores failures and results for other posts. On success it flips the local follow flag and
     * icon without reloading the post.
     */
    override fun onFollowChanged(dynamicId: Int, success: Boolean) {
        if (!success) {
            return
        }
        dynamicDetail?.let {
            if (dynamicId == it.dynamicId) {
                if (it.isFollowMember == 0) {
                    it.isFollowMember = 1
                    isFollowed = true
                } else {
                    it.isFollowMember = 0
                    isFollowed = false
                }
                if (it.isFollowMember != 1) {
                    iv_follow.setImageResource(R.mipmap.dynamic_follow)
                } else {
                    iv_follow.setImageResource(R.mipmap.dynamic_followed)
                }
            }
        }
    }

    override fun onCommentPosted(replyCommentId: Int, success: Boolean) {
        if (success) {
            // Clears the reply target and the input, then reloads the comment list from its start
            // so the new comment appears.
            replyComment = null
            edt_commend.clearFocus()
            edt_commend.setText("")
            edt_commend.hint = getString(R.string.write_comment_hint)
            inputManager.hideSoftInputFromWindow(edt_commend.windowToken, 0)
            viewModel?.requestCommentList(true)
        }
    }

    override fun onPraised(dynamicId: Int, success: Boolean) {
        if (!success) {
            return
        }
        // The view model applies the praise change locally. The post is not requested again.
        viewModel?.updatePraise()
    }

    override fun onDynamicDeleted(success: Boolean) {
        if (success) {
            ToastUtil.show(R.string.deleted)
            // Posts a DeleteDynamicEvent before finishing, so subscribers elsewhere can react to
            // the deletion.
            EventBus.getDefault().post(DeleteDynamicEvent(true))
            finish()
        }
    }

    override fun onCommentDeleted(success: Boolean) {
        // The report and the comment list reload happen whether or not the deletion succeeded.
        analyticsReport("BlogDeleteComment")
        viewModel?.requestCommentList(true)
    }

    /**
     * Sticky, so a ShareReportEvent posted before this activity registered is delivered on the
     * next onResume.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: ShareReportEvent) {
        // Only events whose broadcasterTask is false are consumed here. Those are removed, and the
        // empty request is submitted once.
        if (!event.broadcasterTask) {
            EventBus.getDefault().removeStickyEvent(event)
            AppConfig.getInstance().submitEmptyRequest()
        }
    }

    /**
     * Entry point for the post loaded by the adapter. It hides the loading overlay that loadData
     * showed.
     */
    fun setDynamicDetail(item: DynamicDetail) {
        dynamicDetail = item
        findViewById<View>(R.id.v_loading).visibility = View.GONE
        bindDetailViews()
    }

    private fun bindDetailViews() {
        dynamicDetail?.let {
            GlideImageLoader.loadHead(it.profilePicture, iv_head)
            iv_gender.setImageResource(GenderAvatarResources.getIconRes(it.gender, false))
            it.nickName?.let {
                tv_nickname.text = it
            }
            // Compares userId from the intent, not the post's memberId, with the current user to
            // hide the follow button on one's own post.
            if (userId == currentUser().id) {
                iv_follow.visibility = View.GONE
            } else {
                if (it.isFollowMember != 1) {
                    iv_follow.setImageResource(R.mipmap.dynamic_follow)
                } else {
                    iv_follow.setImageResource(R.mipmap.dynamic_followed)
                    isFollowed = true
                }
            }
            // After the first bind the adapter observer is unregistered and cleared, so later
            // calls skip this step.
            adapterObserver?.let {
                adapter.unregisterAdapterDataObserver(it)
                adapterObserver = null
            }
        }
    }

    private fun setupMoreMenu() {
        // The menu items depend on whether the viewer owns the post and whether the viewer's
        // superMember is 1.
        moreMenuDialog = ReportDialog.newInstance(userId == currentUser().id, currentUser().superMember == 1)
        moreMenuDialog?.setItemSelectListener(object : ReportDialog.ItemSelectListener {
            override fun onItemSelected(type: Int) {
                // Menu item type 3 deletes, 2 reports and 1 shares. Other types do nothing.
                when (type) {
                    3 -> showDeleteDialog()
                    2 -> showReportDialog()
                    1 -> {
                        analyticsReport("BlogShareCli")
                        showSharePopup()
                    }
                }
            }

        })
    }

    private fun showDeleteCommentDialog() {
        // Built once and reused. The listener reads deleteComment at confirm time, so the same
        // dialog serves whichever comment was chosen last.
        if (null == deleteCommentDialog) {
            val hint = getString(R.string.delete_comment_hint)
            deleteCommentDialog = ConfirmDialogFragment.newInstance(2, hint)
            deleteCommentDialog?.setConfirmListener(object : ConfirmDialogFragment.ConfirmListener {
                override fun onConfirm() {
                    deleteComment?.let {
                        mPresenter.deleteComment(it.id)
                    }
                }

                override fun cancel() {
                    // Only cancel clears the selection. After a confirm, deleteComment keeps the
                    // last comment.
                    deleteComment = null
                }

            })
        }
        deleteCommentDialog?.show(supportFragmentManager, ConfirmDialogFragment::class.java.name)
    }

    private fun showDeleteDialog() {
        val builder = MessageDialogBuilder(this@DynamicDetailActivity)
        builder.setTitle(getString(R.string.delete))
        builder.setMessage(getString(R.string.delete_moment_hint))
        builder.setPositiveButton(getString(R.string.confirm), DialogInterface.OnClickListener { dialog, which ->
            dynamicDetail?.let {
                // Deletion goes through the presenter. The screen closes only when
                // onDynamicDeleted reports success.
                mPresenter.deleteDynamic(it.dynamicId)
            }
        })
        builder.setNegativeButton(getString(R.string.give_up), DialogInterface.OnClickListener { _, _ -> })
        builder.show()
    }

    private fun showReportDialog() {
        dynamicDetail?.let {
            // Created on first use with the post id at that time and reused afterwards.
            if (reportDialog == null) {
                reportDialog = ReportDialogFragment.newInstance(it.dynamicId.toString(), 1)
            }
            reportDialog?.show(supportFragmentManager, ReportDialogFragment::class.java.name)
        }
    }

    private fun showSharePopup() {
        dynamicDetail?.let {
            // The popup is built once and wrapped by XPopup. Each show re-keys it with the current
            // post id.
            if (sharePopup == null) {
                sharePopup = SharePopupWindow(this, "", 105, false)
                val builder = XPopup.Builder(this)
                builder.asCustom(sharePopup)
            }
            sharePopup?.resetWithKey(it.dynamicId.toString())
            sharePopup?.show()
        }
    }

    private fun startPrivateChat(detail: DynamicDetail) {
        val bundle = Bundle()
        // The member id goes in the bundle as a string. The conversation targets the post author's
        // rongCloudId, titled with the nickname or an empty string when there is none.
        bundle.putString("memberId", detail.memberId.toString())
        RongIM.getInstance().startConversation(this@DynamicDetailActivity, Conversation.ConversationType.PRIVATE, detail.rongCloudId, detail.nickName
                ?: "", bundle)
    }
}
