/*
 * Searches members by keyword as the user types and shows the results in a paged, pull-to-refresh
 * list. Each text change from the toolbar cancels the previous pending SearchTask and posts a new
 * one after searchDelay. When the task fires, it sends a message back to handler, which stores the
 * keyword and calls search. search sends keyword, page and pageSize to searchMember, and
 * SearchObserver either replaces or appends the returned rows. Row callbacks open a profile, enter
 * a live room, or follow and unfollow, updating the row's follow flag in place.
 */
package com.velmenia.live.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.R;
import com.velmenia.live.business.live.ULiveAudienceActivity;
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.LiveListPageBean;
import com.velmenia.live.data.been.SearchBean;
import com.velmenia.live.data.been.SearchItemBean;
import com.velmenia.live.ui.BaseListActivity;
import com.velmenia.live.ui.adapter.SearchAdapter;
import com.velmenia.live.ui.widget.MyToolBar;
import com.youth.banner.WeakHandler;

import java.util.ArrayList;

import app.live.ApiManager;
import app.live.ApiObserver;
import live.ApiParams;
import app.live.DialogHelper;
import app.live.AppLogger;
import app.live.RxTransformers;
import app.live.Analytics;
import app.live.ToastUtil;
import app.live.ClickGuard;

/**
 * Receives row taps from SearchAdapter through ItemActionListener; the adapter comes from
 * createAdapter and initView registers this activity as its listener.
 */
public class SearchActivity extends BaseListActivity<SearchAdapter> implements SearchAdapter.ItemActionListener{

    @BindView(R.id.title)
    public MyToolBar title;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;
    @BindView(R.id.no_match_text)
    public TextView noMatchText;
    @BindView(R.id.no_match_linear)
    public LinearLayout noMatchLInear;

    //首次 onResume 不重复搜索
    public boolean skipResume = true;

    /**
     * Debounce window in milliseconds given to postDelayed: a search runs only when no further
     * text change arrives within it. Example: typing a and then b 200 later removes the task for
     * a, and ab is searched 500 after the b.
     */
    public int searchDelay = 500; //搜索延迟
    /**
     * Only what == 1, which SearchTask sends, triggers work: the text carried in obj becomes the
     * current keyword, and a search starts with show set to true and loadMore set to false.
     */
    public WeakHandler handler = new WeakHandler(message -> {
        if (message.what == 1){
            hideLoading();
            keyword = (String) message.obj;
            search(true, false);
        }
        return false;
    });

    /**
     * The most recently posted SearchTask, kept so that the next keystroke and onDestroy can
     * remove it before it fires.
     */
    public Runnable pendingSearch;

    /**
     * Current search term; SearchObserver checks each reply against it, and a blank value makes
     * search clear the list instead of sending a request.
     */
    public String keyword = "";
    /**
     * Rows requested per page; it is sent as a string together with page.
     */
    public int pageSize = 10;

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public void loadMore() {
        search(false, true);
    }

    @Override
    public void refresh() {
        // Pull-to-refresh with a blank keyword clears the list and shows the no-match view here.
        // search then meets the same blank keyword and returns before any request; otherwise it
        // reloads without appending.
        if (TextUtils.isEmpty(keyword.trim())) {
            keyword = "";
            adapter.setNewData(new ArrayList<>());
            Analytics.logEvent("SearchNodata");
            MobclickAgent.onEvent(activity, "SearchNodata");
            noMatchLInear.setVisibility(View.VISIBLE);
            refreshLayout.finishRefresh();
        }

        search(false, false);
    }


    @Override
    public View getStateView() {
        return recyclerView;
    }

    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void initView() {
        super.initView();
        // ADJUST_PAN pans the content instead of resizing the window when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        adapter.disableLoadMoreIfNotFullPage();
        adapter.setListener(this);
        title.setOnEditTextListener(new MyToolBar.OnEditTextChangedListener() {
            @Override
            public void onTextChanged2(CharSequence s) {
                String name = s.toString();
                // Blank input clears the results at once instead of waiting for the delay. The
                // task is still posted, and its search call then returns early on the blank
                // keyword.
                if (TextUtils.isEmpty(name.trim())) {
                    keyword = "";
                    adapter.setNewData(new ArrayList<>());
                    noMatchLInear.setVisibility(View.VISIBLE);
                    refreshLayout.finishRefresh();
                }
                // Every change restarts at the first page, so that the next reply replaces the
                // list rather than adding to it.
                page = 1;
                // Removing the old task before posting the new one keeps at most one pending
                // search at a time.
                if (null != pendingSearch) handler.removeCallbacks(pendingSearch);
                pendingSearch = new SearchTask(name);
                handler.postDelayed(pendingSearch, searchDelay);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Removes a still-pending task so that it cannot send its message and start a request
        // after the activity is destroyed.
        if (null != pendingSearch) handler.removeCallbacks(pendingSearch);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    /**
     * Holds the text captured at the keystroke. run hands it to handler as a what-1 message, so
     * the keyword update and the request both happen in the handler callback.
     */
    public class SearchTask implements Runnable{

        public String keyword;

        public SearchTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = keyword;
            handler.sendMessage(message);
        }
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes, such as after returning from a profile, reload the first page and replace
        // the list. The first resume is skipped.
        if (!skipResume) {
            page = 1;
            search(false, false);
        }
        else skipResume = false;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public SearchAdapter createAdapter() {
        return new SearchAdapter();
    }

    @Override
    public void onItemClick(int position, SearchItemBean bean) {
        // Opens the member's profile by id; coming back to this screen later triggers the reload
        // in onResume.
        UnicoPersonalInfoActivity.Companion.start(activity, bean.getId());
    }

    @Override
    public void onLiveClick(int position, SearchItemBean bean) {
        // Ignores the tap while ClickGuard.isFastClick(3000) reports a fast click, and ignores
        // rows without room info. Otherwise it logs the event and opens the room as an audience
        // member.
        if (ClickGuard.isFastClick(3000)) {
            return;
        }
        LiveListPageBean.LiveItemPageBean liveInfo = bean.getRoomInfo();
        if (liveInfo == null) return;
        Analytics.logEventFull("OtherPageLiveBtn", "SearchListClick", "", "");
        MobclickAgent.onEvent(activity, "OtherPageLiveBtn", "SearchListClick");
        ULiveAudienceActivity.Companion.startLiveWithRefer(this, liveInfo, 1, null, -1, false);
    }

    @Override
    public void onFollowClick(int position, SearchItemBean bean) {
        // Branches on the row's follow flag: 0 sends a follow request, 1 asks for confirmation
        // before unfollowing, and any other value does nothing.
        switch (bean.getIsFollowMember()) {
            case 0:
                // Sends the member id and the room number as strings along with -1; bindLifecycle
                // ties the request to this activity.
                ApiManager.getInstance()
                        .getApiService()
                        .follow(ApiParams.getInstance().requestOwnerRoom(bean.getId() + "",
                                Integer.valueOf(-1), bean.getRoomNo() + ""))
                        .compose(RxTransformers.bindLifecycle(this))
                        .subscribe(new ApiObserver<ApiResult>(activity) {
                            @Override
                            public void onSuccess(ApiResult apiResult) {
                                // Only errcode 0 sets the flag to 1 and redraws that row, with the
                                // bean as the change payload; other codes show and log the server
                                // message.
                                if (apiResult.errcode == 0) {
                                    bean.setIsFollowMember(1);
                                    adapter.notifyItemChanged(position, bean);
                                    Analytics.logEvent("SearchFollow");
                                    MobclickAgent.onEvent(activity, "SearchFollow");
                                } else {
                                    ToastUtil.show(apiResult.msg);
                                    AppLogger.log(apiResult.msg);
                                }
                            }
                        });
                break;
            case 1:
                unfollow(bean, position);
                break;
        }
    }

    /**
     * 取关提示
     */
    public final void unfollow(SearchItemBean bean, int position) {
        // Logs the attempt and then shows a confirmation built from unfollow_confirm and the
        // member's nick name. Nothing is sent until the positive button is pressed.
        Analytics.logEvent("SearchUnfollow");
        MobclickAgent.onEvent(activity, "SearchUnfollow");
        DialogHelper.confirm(
                this,
                new UnfollowDialogListener(this, bean, position),
                "",
                String.format(getString(R.string.unfollow_confirm), bean.getNickName()),
                getString(R.string.dialog_unfollow),
                getString(R.string.cancel)
        ).show();
    }

    /**
     * 取消关注观察者
     */
    public class UnfollowObserver extends ApiObserver<ApiResult> {

        public final UnfollowDialogListener listener;

        public UnfollowObserver(UnfollowDialogListener listener, Context context) {
            super(context);
            this.listener = listener;
        }

        @Override
        public void onSuccess(ApiResult apiResult) {
            // On errcode 0, sets the flag back to 0 and redraws the row, using the adapter and
            // position captured by the dialog listener; other codes show and log the server
            // message.
            if (apiResult.errcode == 0) {
                Analytics.logEvent("SearchUnfollowSuc");
                MobclickAgent.onEvent(listener.activity.activity, "SearchUnfollowSuc");
                listener.bean.setIsFollowMember(0);
                SearchAdapter adapter = listener.activity.adapter;
                adapter.notifyItemChanged(listener.position, listener.bean);
            } else {
                ToastUtil.show(apiResult.msg);
                AppLogger.log(apiResult.msg);
            }
        }
    }

    /**
     * Captures the activity, bean and position when the dialog opens, so that the reply updates
     * that same row.
     */
    public class UnfollowDialogListener implements DialogHelper.ConfirmListener {

        public final SearchActivity activity;
        public final SearchItemBean bean;
        public final int position;

        public UnfollowDialogListener(SearchActivity activity, SearchItemBean bean, int position) {
            this.activity = activity;
            this.bean = bean;
            this.position = position;
        }

        @Override
        public void onPositive(DialogInterface dialog) {
            // Closes the dialog, then sends cancelFollow with the same parameters as the follow
            // request; UnfollowObserver handles the reply.
            dialog.cancel();
            ApiManager.getInstance()
                    .getApiService()
                    .cancelFollow(ApiParams.getInstance().requestOwnerRoom(bean.getId() + "",
                            Integer.valueOf(-1), bean.getRoomNo() + ""))
                    .compose(RxTransformers.bindLifecycle(activity))
                    .subscribe(new UnfollowObserver(this, activity.activity));
        }

        @Override
        public void onNegative(DialogInterface dialog) {
            dialog.cancel();
        }
    }

    /**
     * Handles a searchMember reply; loadMore decides whether the rows replace the list or are
     * appended to it.
     */
    public class SearchObserver extends ListObserver<ApiResult<SearchBean>> {

        public final boolean loadMore;

        public SearchObserver(boolean loadMore) {
            this.loadMore = loadMore;
        }

        @Override
        public void onSuccess(ApiResult<SearchBean> bean) {
            AppLogger.log("search\uff1a" + bean.msg + ", " + bean.errcode);
            if (bean.errcode == 0) {
                // Drops a reply whose non-empty msg, once trimmed, differs from the trimmed
                // current keyword. It also drops any reply that arrives after the keyword went
                // blank. Example: a reply with msg ab is dropped while keyword is abc.
                if (!TextUtils.isEmpty(bean.msg) && !bean.msg.trim().equals(keyword.trim())) return;
                if (TextUtils.isEmpty(keyword.trim())) return;
                // A fresh or refresh reply replaces the rows. A load-more reply appends its rows,
                // and if it brought none it ends paging.
                if (!loadMore) {
                    adapter.setNewData(bean.data.getContent());
                } else {
                    adapter.addData(bean.data.getContent());
                    if (bean.data.getContent().size() <= 0) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                    }
                }

                // The no-match view appears only when the list is empty on page 1; an empty
                // load-more page leaves the existing rows showing.
                if (adapter.getData().size() == 0 && page == 1) {
                    showEmptyState();
                    Analytics.logEvent("SearchNodata");
                    MobclickAgent.onEvent(activity, "SearchNodata");
                    noMatchLInear.setVisibility(View.VISIBLE);
                } else {
                    noMatchLInear.setVisibility(View.GONE);
                    hideLoading();
                }
            }
        }
    }

    /**
     * show is passed on to bindLifecycleWithLoading, and loadMore to SearchObserver. Typing passes
     * show true, refresh and resume pass false, and only loadMore() passes loadMore true. A blank
     * keyword is reset to "" and clears the list without a request.
     */
    public final void search(boolean show, boolean loadMore) {
        if (TextUtils.isEmpty(keyword.trim())) {
            keyword = "";
            adapter.setNewData(new ArrayList<>());
            Analytics.logEvent("SearchNodata");
            MobclickAgent.onEvent(activity, "SearchNodata");
            noMatchLInear.setVisibility(View.VISIBLE);
            refreshLayout.finishRefresh();
            return;
        } else {
            noMatchLInear.setVisibility(View.GONE);
        }
        //搜索点击
        Analytics.logEvent("SearchUsername");
        MobclickAgent.onEvent(activity, "SearchUsername");
        Analytics.logEvent("SearchID");
        MobclickAgent.onEvent(activity, "SearchID");

        // keyword, page and pageSize go as strings through requestFeedback; the request is bound
        // to this activity's lifecycle.
        ApiManager.getInstance()
                .getApiService()
                .searchMember(ApiParams.getInstance().requestFeedback(keyword, String.valueOf(page), String.valueOf(pageSize)))
                .compose(RxTransformers.bindLifecycleWithLoading(this, show, true))
                .subscribe(new SearchObserver(loadMore));
    }

    /**
     * Starts the screen with no extras, so the list stays empty until the user types.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }
}
