/*
 * Blocked-members list built on BaseListActivity. Refresh and load-more both call loadData, which
 * requests the page number the base class has just set and passes the response to
 * BlackListResultObserver. Row taps open a member's profile and child taps go to
 * ItemChildClickListener. After the activity has been stopped, the next resume triggers a
 * pull-to-refresh.
 */
package com.velmenia.live.ui.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velmenia.live.R;
import com.velmenia.live.business.personal.UnicoPersonalInfoActivity;
import com.velmenia.live.ui.BaseListActivity;
import com.velmenia.live.ui.adapter.BlackListAdapter;
import com.velmenia.live.ui.widget.MyToolBar;

import app.live.ApiManager;
import live.ApiParams;
import app.live.RxTransformers;

public class BlackListActivity extends BaseListActivity<BlackListAdapter> {

    @BindView(R.id.toolbar)
    public MyToolBar toolbar;

    /**
     * These views are bound here and handed to the base class through getRefreshLayout and
     * getRecyclerView, which beforeInitView copies into the base class's own fields.
     */
    @BindView(R.id.recyclerView)
    public RecyclerView recyclerView;

    @BindView(R.id.refreshLayout)
    public SmartRefreshLayout refreshLayout;

    @BindView(R.id.no_black_text)
    public TextView noBlackText;

    public boolean reloadOnResume;

    @Override
    public int getLayoutId() {
        return R.layout.activity_black_list;
    }

    @Override
    public void initView() {
        super.initView();
        stateManager.setEmptyImageRes(R.mipmap.default_img_nothing_block);
        toolbar.setTitle(R.string.blocked_list);
        // Replaces the layout manager that the base initView just set with another
        // LinearLayoutManager.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter.setOnItemChildClickListener(new ItemChildClickListener(this));

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // position indexes the adapter's current data list.
                UnicoPersonalInfoActivity.Companion.start(
                        BlackListActivity.this,
                        BlackListActivity.this.adapter.getData().get(position).getMemberId()
                );
            }
        });
    }

    /**
     * Refreshes from the first page once after a stop. The flag starts false, so the first resume
     * does not reload.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            reloadOnResume = false;
            // autoRefresh goes through the base refresh listener, so page resets to 1 and
            // refreshing is set before loadData runs.
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        reloadOnResume = true;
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
    public BlackListAdapter createAdapter() {
        return new BlackListAdapter();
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
    public void loadData() {
        // The page is sent as text, e.g. page 2 becomes "2", and the request is tied to the
        // activity's lifecycle.
        ApiManager.getInstance()
                .getApiService()
                .getBlackList(ApiParams.getInstance().requestPageNo(String.valueOf(page)))
                .compose(RxTransformers.bindToLifecycle(this))
                .subscribe(new BlackListResultObserver(this));
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    public View getStateView() {
        // The state layout is built over the list view itself.
        return recyclerView;
    }
}
