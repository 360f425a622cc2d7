/*
 * Lists either the user's fans or the members the user follows, chosen by the listType read from
 * the intent's type extra. Each row can be followed, unfollowed, or opened as a profile or a live
 * room. Paging, the adapter and the refreshing and loadingMore flags come from BaseListActivity.
 * refresh and loadMore both just call loadData, which picks the endpoint by listType and sends
 * every response to the one shared responseCallback. Following goes straight to the API.
 * Unfollowing first shows a confirmation dialog whose UnfollowDialogCallback sends the request and
 * whose UnfollowRequestCallback updates the row.
 */
package com.velmenia.live.ui.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lxj.xpopup.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.business.live.ULiveAudienceActivity;
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.FollowMemberListBean;
import com.velmenia.live.data.been.LiveListPageBean;
import com.velmenia.live.ui.BaseListActivity;
import com.velmenia.live.ui.adapter.FansAdapter;
import com.velmenia.live.ui.widget.MyToolBar;

import java.util.Collections;
import java.util.List;

import app.live.ApiManager;
import app.live.ApiObserver;
import live.ApiParams;
import app.live.ConfirmDialog;
import app.live.AppLogger;
import app.live.RxTransformers;
import app.live.Analytics;
import app.live.ToastUtil;
import app.live.ClickGuard;

/**
 * 关注和粉丝列表页面
 */

public class FansActivity extends BaseListActivity<FansAdapter> {


    @BindView(com.velmenia.live.R.id.toolbar)
    public MyToolBar toolbar;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;
    @BindView(com.velmenia.live.R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;
    // 0: fans list, 1: following list
    public int listType;
    public FollowMemberListBean memberList;
    /**
     * Shared by both endpoints and every page request, so it tells first load, refresh and
     * load-more apart only through the inherited refreshing and loadingMore flags. A non-zero
     * errcode leaves the list unchanged.
     */
    public ListObserver<ApiResult<FollowMemberListBean>> responseCallback = new ListObserver<ApiResult<FollowMemberListBean>>() {
        @Override
        public void onSuccess(ApiResult<FollowMemberListBean> result) {
            if (result.errcode == 0) {
                memberList = result.data;
                // A totalElements of 0 means there is nothing to show: an empty adapter gets the
                // empty state, while a list that already has rows is told there are no more pages.
                if (memberList.getTotalElements() == 0 && adapter.getData().size() == 0) {
                    showEmptyState();
                } else if (memberList.getTotalElements() == 0 && adapter.getData().size() != 0) {
                    hideLoading();
                    adapter.loadMoreEnd();
                } else {
                    hideLoading();
                    List<FollowMemberListBean.ContentBean> content = memberList.getContent();
                    Log.d("xone", content.toString());
                    // Drops null entries from the page before they reach the adapter.
                    content.removeAll(Collections.singleton(null));
                    // Everyone on the following list is followed by the user, so the flag is set
                    // to 1 locally. onFollowClick then treats each of them as followed and offers
                    // to unfollow.
                    if (listType == 1) {
                        for (FollowMemberListBean.ContentBean contentBean : content) {
                            contentBean.setIsFollowMember(1);
                        }
                    }
                    if (refreshing) {
                        adapter.setNewData(content);
                    } else if (loadingMore) {
                        // Appends only while the adapter holds fewer rows than the server total.
                        // For example, with a total of 25, 20 rows shown and a page of 5, 20 < 25
                        // so the page is added; a later page arriving when 25 rows are shown is
                        // dropped. loadMoreComplete runs either way.
                        if (result.data.getContent().size() != 0 && adapter.getData().size() < result.data.getTotalElements()) {
                            adapter.addData(result.data.getContent());
                        }
                        adapter.loadMoreComplete();
                    } else {
                        // With neither flag set this is the initial load, which replaces the data
                        // just like a refresh.
                        adapter.setNewData(content);
                    }
                }
            }
        }
    };

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public void loadMore() {
        loadData();
    }

    @Override
    public void refresh() {
        loadData();
    }

    @Override
    public View getStateView() {
        return recyclerView;
    }

    @Override
    public int getLayoutId() {
        return com.velmenia.live.R.layout.activity_fans;
    }

    @Override
    public void initView() {
        super.initView();
        // Reads listType, so parseIntent must already have run; 0 titles the page as fans, and any
        // other value as following.
        toolbar.setTitle(getString(listType == 0 ? com.velmenia.live.R.string.fans : com.velmenia.live.R.string.following));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Each clickable child of a row leads to a different action; position indexes the
                // adapter's current data.
                if (view.getId() == com.velmenia.live.R.id.iv_followed) {
                    onFollowClick(position);
                } else if (view.getId() == com.velmenia.live.R.id.iv_avatar) {
                    // A tap that ClickGuard reports as too fast is dropped, so quick repeated taps
                    // don't start the live room more than once.
                    if (ClickGuard.isFastClick(3000)) {
                        return;
                    }
                    openLiveRoom(((FollowMemberListBean.ContentBean) adapter.getData().get(position)).getRoomInfo());
                } else if (view.getId() == com.velmenia.live.R.id.iv_head) {
                    UnicoPersonalInfoActivity.Companion.start(FansActivity.this, FansActivity.this.adapter.getData().get(position).getMemberId());
                } else if (view.getId() == com.velmenia.live.R.id.iv_anchor_hint) {
                    if (ClickGuard.isFastClick(3000)) {
                        return;
                    }
                    LiveListPageBean.LiveItemPageBean roomInfo = FansActivity.this.adapter.getData().get(position).getRoomInfo();
                    // A member without room info has nothing to open, so the tap ends here.
                    if (roomInfo == null) return;
                    // The analytics label records which list the tap came from: following when
                    // listType is 1, fans otherwise.
                    if (listType == 1) {
                        Analytics.logEventFull("OtherPageLiveBtn", "FollowListClick", "", "");
                        MobclickAgent.onEvent(activity, "OtherPageLiveBtn", "FollowListClick");
                    } else {
                        Analytics.logEventFull("OtherPageLiveBtn", "FansListClick", "", "");
                        MobclickAgent.onEvent(activity, "OtherPageLiveBtn", "FansListClick");
                    }
                    ULiveAudienceActivity.Companion.startLiveWithRefer(FansActivity.this, roomInfo, 1, null, -1, false);
                }
            }
        });
        // A tap elsewhere on the row opens the member's profile, the same as tapping the head
        // image.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                UnicoPersonalInfoActivity.Companion.start(FansActivity.this, FansActivity.this.adapter.getData().get(position).getMemberId());
            }
        });
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }


    @Override
    public void loadData() {
        // listType 1 pages through followed members and any other value through fans. The
        // inherited page number is sent as a string, and both calls are bound to this activity's
        // lifecycle.
        if (listType == 1) {
            ApiManager.getInstance().getApiService().getFollowMemberList(ApiParams.getInstance().requestPageNo(String.valueOf(page)))
                    .compose(RxTransformers.bindToLifecycle(this))
                    .subscribe(responseCallback);
        } else {
            ApiManager.getInstance().getApiService().getRoomFanMemberList(ApiParams.getInstance().requestPageNo(String.valueOf(page)))
                    .compose(RxTransformers.bindToLifecycle(this))
                    .subscribe(responseCallback);
        }
    }

    @Override
    public void parseIntent(Intent intent) {
        super.parseIntent(intent);
        // A missing extra defaults to 0, the fans list.
        listType = intent.getIntExtra("type", 0);
    }

    @Override
    public FansAdapter createAdapter() {
        return new FansAdapter();
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }



    /**
     * Starts the audience screen for the given room with the same arguments the anchor-hint tap
     * uses.
     */
    public final void openLiveRoom(LiveListPageBean.LiveItemPageBean item) {
        ULiveAudienceActivity.Companion.startLiveWithRefer(this, item, 1, null, -1, false);

    }

    /**
     * bean and position are captured now and used again when the request returns. Followed members
     * (flag 1) go through a confirmation dialog, and anyone else is followed at once. On errcode 0
     * the flag becomes 1 and only that row is redrawn; a failure shows the server's message.
     */
    public final void onFollowClick(final int position) {
        final FollowMemberListBean.ContentBean bean = adapter.getData().get(position);
        if (bean.getIsFollowMember() == 1) {
            confirmUnfollow(bean, position);
        } else {
            ApiManager.getInstance().getApiService().follow(ApiParams.getInstance().requestOwnerRoom(String.valueOf(bean.getMemberId()), -1, ""))
                    .compose(RxTransformers.bindToLifecycle(this))
                    .subscribe(new ApiObserver<ApiResult>(activity) {
                        @Override
                        public void onSuccess(ApiResult result) {
                            if (result.errcode == 0) {
                                // The two analytics calls write the condition in opposite orders
                                // but pick the same name: Follow when listType is 1, Fans
                                // otherwise.
                                Analytics.logEvent(listType == 1 ? "FollowPageFollowSuc" : "FansPageFollowSuc");
                                MobclickAgent.onEvent(activity, listType != 1 ? "FansPageFollowSuc" : "FollowPageFollowSuc");
                                bean.setIsFollowMember(1);
                                AppLogger.info("关注成功");
                                adapter.notifyItemChanged(position);
                            } else {
                                AppLogger.info(result.msg);
                                ToastUtil.show(result.msg);
                            }
                        }
                    });
        }
    }

    /**
     * The dialog has an empty title and a message built from the member's nickname.
     * UnfollowDialogCallback receives bean and position so the row can be updated after the
     * request.
     */
    public final void confirmUnfollow(FollowMemberListBean.ContentBean bean, int position) {
        ConfirmDialog.create(this,
                new UnfollowDialogCallback(this, bean, position),
                "",
                getString(com.velmenia.live.R.string.unfollow_confirm, bean.getNickName()),
                getString(com.velmenia.live.R.string.dialog_unfollow), getString(com.velmenia.live.R.string.cancel))
                .show();
    }
}
