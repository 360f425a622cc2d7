/*
 * Shows a paged, pull-to-refresh list of contacts fetched from one of two endpoints, and lets the
 * user chat with a contact or view their profile. The TYPE argument set by newInstance chooses the
 * endpoint in loadContacts. Each result goes through handleContactResult, which shows the empty
 * view, appends a page on load-more, or replaces the list on refresh. All of these paths share the
 * isLoading flag, and every exit must clear it or no later load can start. Child clicks on a row
 * open a RongIM private chat or the personal info screen.
 */
package app.live

import live.ApiParams

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.velmenia.live.R
import com.velmenia.live.business.letter.chat.ChatAdapter
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.ContactListBean
import com.velmenia.live.data.been.charge.ContactBean
import io.rong.imkit.RongIM
import io.rong.imlib.model.Conversation
import kotlinx.android.synthetic.main.fragment_chat.*

class ContactListFragment : BaseListFragment2<ChatAdapter>() {
    //用来标识
    private var fragmentType = 0
    // This is set before each request and cleared on success or error. While it is true,
    // loadContacts returns at once, so refresh and load-more requests made through it do not
    // overlap.
    private var isLoading = false
    // 当前点击的联系人
    private var currentContact: ContactBean? = null

    // 用于缓存请求的数据和列表
    private var pageContacts: List<ContactBean>? = java.util.ArrayList()
    // This list grows across pages until onRefresh clears it. The adapter is fed page by page, not
    // from this list.
    private val allContacts: MutableList<ContactBean> = java.util.ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.fragment_chat;
    }

    override fun getRecyclerView(): RecyclerView {
        return recycle
    }

    // Starts the first load. A call made while another load is in flight is dropped by the
    // isLoading guard.
    override fun initData() {
        loadContacts();
    }

    private fun loadContacts() {
        if (isLoading) {
            return
        }
        isLoading = true
        // Type 0 calls getFriendList. It is also the value kept when no arguments are set. Any
        // other value calls getFollowMemberList1.
        if (fragmentType == 0) {
            requestAllBroadcaster()
        } else {
            requestContact()
        }
    }

    override fun getRefreshTarget(): View {
        return recycle
    }


    // Resets to page 1 and empties the cache before loading. The adapter keeps its rows until the
    // result replaces them.
    override fun onRefresh() {
        page = 1
        refreshing = true
        allContacts.clear()
        loadContacts()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);
        val bundle = arguments;
        if (bundle != null) {
            // If arguments exist but lack TYPE, this gives -1, which loadContacts treats like any
            // other nonzero type.
            fragmentType = bundle.getInt("TYPE", -1);
        }
        setRefreshEnabled(true);
        recycle.layoutManager = LinearLayoutManager(
            activity
        )


        // The clicked row is stored in currentContact before branching, so both branches read the
        // same contact.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            currentContact = adapter.getItem(position) as ContactBean
            when (view.id) {
                // Starts a RongIM private conversation with the contact's rongCloudUserId as the
                // target and the nickname as the title. The memberId and headImg are passed as
                // extras.
                R.id.btnChat -> {
                    val bundle =
                        Bundle()
                    bundle.putString("memberId", currentContact?.memberId.toString())
                    bundle.putString("headImg", currentContact?.profilePicture)
                    val bean = currentContact!!
                    val rongTargetMemberId =
                        bean.rongCloudUserId
                    RongIM.getInstance().startConversation(
                        mContext,
                        Conversation.ConversationType.PRIVATE,
                        rongTargetMemberId,
                        currentContact?.nickName,
                        bundle
                    );

                }

                else -> {
                    // Any other child view opens the personal info screen for the contact's
                    // memberId, but only while the fragment has a context.
                    context?.let {
                        UnicoPersonalInfoActivity.start(
                            it,
                            currentContact!!.memberId
                        );
                    }
                }
            }
        }
        // Starts the refresh layout's refresh as soon as the view is set up.
        smartRefreshLayout.autoRefresh();
        // Tapping the question icon swaps it for the answer text. setEmptyViewVisible does not
        // touch tv_answer.
        iv_question.setOnClickListener {
            iv_question.visibility = View.GONE
            tv_answer.visibility = View.VISIBLE
        }
    }

    //请求联系人列表
    private fun requestContact() {
        // Fetches the current page with a page size of 20. On success the result goes to
        // handleContactResult, which clears isLoading; on error isLoading is cleared here.
        val request =
            ApiManager.getInstance().apiService.getFollowMemberList1(
                ApiParams.getInstance().requestMemberPage(0, page, 20)
            )
        request.compose(RxTransformers.bindLifecycle(this))
            .subscribe(object : ApiObserver<ApiResult<ContactListBean>>(activity,false) {
                override fun onSuccess(contactListBeanApiResult: ApiResult<ContactListBean>) {
                    handleContactResult(contactListBeanApiResult)
                }

                override fun onError(e: Throwable) {
                    super.onError(e);
                    isLoading = false
                }
            })
    }

    // Uses the same paging and result handling as requestContact, but calls getFriendList.
    private fun requestAllBroadcaster() {
        ApiManager.getInstance().apiService.getFriendList(
            ApiParams.getInstance().requestMemberPage(0, page, 20)
        ).compose(RxTransformers.bindLifecycle(this))
            .subscribe(object : ApiObserver<ApiResult<ContactListBean>>(activity,false) {
                override fun onSuccess(contactListBeanApiResult: ApiResult<ContactListBean>) {
                    handleContactResult(contactListBeanApiResult)
                }

                override fun onError(e: Throwable) {
                    super.onError(e);
                    isLoading = false
                }
            })
    }

    // Shows or hides the empty text, question icon, question title and empty icon together.
    private fun setEmptyViewVisible(visible: Boolean) {
        if (visible) {
            emptyText.visibility = View.VISIBLE
            iv_question.visibility = View.VISIBLE
            tv_question_title.visibility = View.VISIBLE
            emptyIcon.visibility = View.VISIBLE
        } else {
            emptyText.visibility = View.GONE
            iv_question.visibility = View.GONE
            tv_question_title.visibility = View.GONE
            emptyIcon.visibility = View.GONE
        }
    }

    override fun getRefreshLayout(): SmartRefreshLayout {
        return smartRefreshLayout
    }

    // Load-more reuses loadContacts, so it is dropped while a refresh is still loading.
    override fun loadMore() {
        loadContacts()
    }

    override fun createAdapter(): ChatAdapter {
        return ChatAdapter(activity )
    }

    // Only errcode 0 is processed. Any other code skips straight to clearing isLoading and leaves
    // the list and refresh state unchanged.
    private fun handleContactResult(result: ApiResult<ContactListBean>) {
        if (result.errcode == 0) {
            val contactListBean: ContactListBean = result.data
            // The empty view appears only when the server reports zero items, this is not a
            // load-more, and the adapter has no rows. If rows remain, the code falls through and
            // setNewData replaces them with the empty page.
            if (contactListBean.totalElements == 0 && !loadingMore) {
                if (adapter.data.isEmpty()) {
                    refreshing = false
                    this.setEmptyViewVisible(true)
                    mRefreshLayout.finishRefresh()
                    isLoading = false
                    return
                }
            }
            setEmptyViewVisible(false)
            this.pageContacts = contactListBean.content
            // Every non-empty page is appended to allContacts, whichever branch follows.
            if (ListUtils.isNotEmpty(pageContacts)) {
                allContacts.addAll(pageContacts!!)
            }
            //数据加载状态处理
            //如果是加载更多
            if (loadingMore) {
                loadingMore = false
                // Example: a load-more that returns 20 contacts appends them and calls
                // loadMoreComplete. One that returns a null or empty list calls loadMoreEnd.
                if (pageContacts != null && pageContacts!!.size != 0) {
                    adapter.addData(pageContacts!!)
                    adapter.loadMoreComplete()
                } else {
                    adapter.loadMoreEnd()
                }
            } else {
                // On a first load or refresh, the page replaces all adapter rows and then the
                // refresh header is closed.
                adapter.setNewData(pageContacts)
                mRefreshLayout.finishRefresh()
                refreshing = false
            }
        }
        // This is reached on success and on a nonzero errcode, so the next load can start.
        isLoading = false
    }

    companion object {
        /**
         * Stores the type under TYPE, the key that onViewCreated reads.
         */
        fun newInstance(type: Int): ContactListFragment {
            val args =
                Bundle()
            args.putInt("TYPE", type)
            val fragment =
                ContactListFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
