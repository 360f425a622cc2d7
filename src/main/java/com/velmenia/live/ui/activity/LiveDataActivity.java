/*
 * Lists live-room history pages with pull-to-refresh and load-more on top of BaseListActivity.
 * loadData, refresh and loadMore all call loadData3, which requests the base class's current page.
 * The response then updates the adapter and switches between the empty and content states, and the
 * page counter decides whether a result replaces or extends the list.
 */
package com.velmenia.live.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velmenia.live.R;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.LiveDataBean;
import com.velmenia.live.ui.BaseListActivity;
import com.velmenia.live.ui.adapter.LiveDataAdapter;

import java.util.List;

import app.live.ApiManager;
import live.ApiParams;
import app.live.RxTransformers;

public class LiveDataActivity extends BaseListActivity<LiveDataAdapter> {

    @BindView(R.id.refersh)
    public SmartRefreshLayout refreshLayout;
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    public List<LiveDataBean.ContentBean> dataList;

    /**
     * -1 means no successful response has arrived yet; afterwards it holds the server's total
     * element count.
     */
    public int totalCount = -1;
    public int pageSize = 20;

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
        return R.layout.activity_live_data;
    }

    @Override
    public LiveDataAdapter createAdapter() {
        return new LiveDataAdapter(this);
    }

    @Override
    public void loadMore() {
        loadData3();
    }

    @Override
    public void refresh() {
        loadData3();
    }

    public void loadData3() {

        ApiManager.getInstance().getApiService().getRoomHistory(ApiParams.getInstance().requestPagination(page, pageSize))
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ListObserver<ApiResult<LiveDataBean>>() {
                    @Override
                    public void onSuccess(ApiResult<LiveDataBean> result) {
                        // A response with a non-zero errcode changes neither the list nor the
                        // state view.
                        if (result.errcode == 0) {
                            totalCount = result.data.getTotalElements();
                            dataList = result.data.getContent();
                            if (totalCount == 0) {
                                stateManager.showEmpty();
                            } else {
                                stateManager.showContent();
                            }

                            // Page 1 replaces the list; on later pages an empty result ends
                            // load-more and anything else is appended. For example, page 3
                            // returning 20 items appends them, and a following page 4 returning
                            // none calls loadMoreEnd.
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

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // The error view appears only when the last successful response reported
                        // zero items; while totalCount is still -1 this check does not pass.
                        if (totalCount == 0) {
                            showError();
                        }
                    }
                });
    }

    @Override
    public View getStateView() {
        return recyclerView;
    }

    @Override
    public void loadData() {
        loadData3();
    }

    @Override
    public void initView() {
        // Runs the base setup before stateManager is configured below.
        super.initView();

        stateManager.setEmptyDesc(getString(R.string.home_list_empty_tip));
        // ARGB literal: the 0x66 alpha gives about 40% opacity over a dark gray.
        stateManager.setEmptyDescColor(Color.parseColor("#66333333"));
    }

    public static void start(Context c){
        Intent intent = new Intent(c,LiveDataActivity.class);
        c.startActivity(intent);
    }
}
