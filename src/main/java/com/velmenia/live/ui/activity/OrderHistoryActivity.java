/*
 * Shows a paged list of order history entries with refresh and load-more. refresh, loadMore and
 * loadData all go through loadData4, which fetches the base class's current page from
 * getDiamondLog. Page 1 replaces the adapter data, later pages are appended, and a later page that
 * comes back empty ends load-more. initView rebuilds stateManager around refreshLayout and sets
 * the status bar.
 */
package com.velmenia.live.ui.activity;

import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velmenia.live.R;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.OrderHistoryPageBean;
import com.velmenia.live.ui.BaseListActivity;
import com.velmenia.live.ui.adapter.OrderHistoryAdapter;

import java.util.List;

import app.live.ActivityLifecycleSource;
import app.live.ApiManager;
import live.ApiParams;
import app.live.RxTransformers;
import app.live.StateLayout;
import app.live.StatusBarUtil;

public class OrderHistoryActivity extends BaseListActivity<OrderHistoryAdapter> {

    @BindView(R.id.refersh)
    public SmartRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    public List<OrderHistoryPageBean.OrderHistory> dataList;

    public int pageSize = 20;
    /**
     * -1 until the first successful response sets it to the server's total count; a value of 0
     * then switches to the empty view.
     */
    public int totalCount = -1;

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_history;
    }

    @Override
    public OrderHistoryAdapter createAdapter() {
        return new OrderHistoryAdapter();
    }

    @Override
    public void loadMore() {
        loadData4();
    }

    @Override
    public void refresh() {
        loadData4();
    }

    public final void loadData4() {

        // Page number and size are passed as strings; for example, page 2 with size 20 becomes "2"
        // and "20".
        ApiManager.getInstance().getApiService().getDiamondLog(ApiParams.getInstance().requestLoginPage(page + "", pageSize + ""))
                .compose(RxTransformers.bindLifecycle((ActivityLifecycleSource) this))
                .subscribe(new ListObserver<ApiResult<OrderHistoryPageBean>>() {
                    @Override
                    public void onSuccess(ApiResult<OrderHistoryPageBean> result) {
                        // Only errcode 0 updates the list and the state view; failures are left to
                        // ListObserver's default onError.
                        if (result.errcode == 0) {
                            totalCount = result.data.getTotalElements();
                            dataList = result.data.getContent();
                            if (totalCount == 0) {
                                stateManager.showEmpty();
                            } else {
                                stateManager.showContent();
                            }

                            // Page 1 replaces any earlier data rather than appending to it.
                            if (page == 1) {
                                adapter.setNewData(dataList);
                            } else if (dataList.isEmpty()) {
                                adapter.loadMoreEnd();
                            } else {
                                adapter.addData(dataList);
                                adapter.loadMoreComplete();
                            }
                        }
                    }
                });
    }

    @Override
    public View getStateView() {
        return refreshLayout;
    }

    @Override
    public void loadData() {
        loadData4();
    }

    @Override
    public void initView() {
        super.initView();

        stateManager.setEmptyDesc(getString(R.string.home_list_empty_tip));

        // Stops any running refresh animation before the state layout is rebuilt.
        refreshLayout.finishRefresh();
        // From here on, stateManager wraps refreshLayout, the same view that getStateView returns.
        stateManager = StateLayout.create(activity, refreshLayout);

        stateManager.setEmptyDescColor(Color.parseColor("#66333333"));

        StatusBarUtil.setStatusBarColor(this, R.color.white);
        StatusBarUtil.setLightMode(true, this);
    }
}
