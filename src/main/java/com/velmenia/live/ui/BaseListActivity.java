/*
 * Deprecated base for paged lists. A subclass supplies the refresh layout, RecyclerView, adapter
 * and state view, and beforeInitView copies them into shared fields before initView wires
 * pull-to-refresh and the adapter's load-more. Pull-to-refresh resets page to 1 and calls
 * refresh(), while reaching the list end increments page and calls loadMore(). The refreshing and
 * loadingMore flags keep the two from overlapping. The inner ListObserver reads those flags to
 * clear them, close the header, roll back the page or show the loading and error states.
 */
package com.velmenia.live.ui;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.velmenia.live.ui.widget.UnicoCommenRefreshHeader;

import dotc.common.BaseActivity;

import app.live.ApiObserver;
import app.live.ChatViewListener;
import io.reactivex.disposables.Disposable;
import app.live.CustomLoadMoreView;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import app.live.StateLayout;

@Deprecated
public abstract class BaseListActivity<T extends BaseQuickAdapter> extends BaseActivity implements ChatViewListener {

    /**
     * Page the next request asks for; it starts at 1, a refresh resets it to 1, and it is
     * incremented before each loadMore call.
     */
    public int page = 1;
    /**
     * Page saved when a refresh starts; onRefreshError restores it so that a failed refresh keeps
     * the previous position.
     */
    public int lastPage;
    public T adapter;
    public StateLayout stateManager;
    public SmartRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    /**
     * True from a pull-to-refresh until its response ends; while it is set, load-more triggers are
     * ignored.
     */
    public boolean refreshing;
    /**
     * True from a load-more trigger until its response ends; while it is set, a pull-to-refresh is
     * closed at once.
     */
    public boolean loadingMore;
    public boolean loadMoreEnabled;
    public abstract SmartRefreshLayout getRefreshLayout();
    public abstract RecyclerView getRecyclerView();
    public abstract T createAdapter();
    public abstract void loadMore();
    public abstract void refresh();
    public abstract boolean isLoadMoreEnabled();
    public abstract View getStateView();

    /**
     * Undoes the increment made when load-more fired; e.g. page 3 was requested and failed or came
     * back empty, so page returns to 2.
     */
    public void rollbackPage() {
        loadingMore = false;
        page--;
    }

    public void finishLoadMore() {
        loadingMore = false;
    }

    /**
     * Example: on page 4 a refresh sets lastPage to 4 and page to 1; if that refresh fails, page
     * goes back to 4.
     */
    public void onRefreshError() {
        page = lastPage;
        refreshing = false;
        refreshLayout.finishRefresh();
    }

    public void finishRefresh() {
        refreshing = false;
        refreshLayout.finishRefresh();
    }

    @Override
    public void showLoading() {
        stateManager.showLoading();
    }

    @Override
    public void showContent() {
        stateManager.showContent();
    }

    @Override
    public void showError() {
        stateManager.showError();
    }

    public void showEmptyState() {
        stateManager.showEmpty();
    }

    /** Ends the loading state by showing the content. */
    public void hideLoading() {
        stateManager.showContent();
    }

    @Override
    public void loadData() {

    }

    @Override
    public void beforeInitView() {
        // The subclass getters run here, so their views must already exist; initView relies on
        // every field set below.
        stateManager = StateLayout.create(this, getStateView());
        refreshLayout = getRefreshLayout();
        recyclerView = getRecyclerView();
        adapter = createAdapter();
        loadMoreEnabled = isLoadMoreEnabled();
        if (adapter != null) {
            adapter.setEnableLoadMore(loadMoreEnabled);
        }
    }

    @Override
    public void initView() {
        if (createLayoutManager() != null) {
            recyclerView.setLayoutManager(createLayoutManager());
        }
        recyclerView.setAdapter(adapter);
        if (adapter != null) {
            adapter.setLoadMoreView(new CustomLoadMoreView());
        }

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh started during load-more is dropped: the header closes immediately and
                // page is left unchanged.
                if (loadingMore) {
                    refreshLayout.finishRefresh();
                } else {
                    // 保存旧的页码
                    lastPage = page;
                    page = 1;
                    refreshing = true;
                    refresh();
                }
            }
        });

        // Installs the app's header unless the layout already uses one.
        if (refreshLayout.getRefreshHeader() == null || !(refreshLayout.getRefreshHeader() instanceof UnicoCommenRefreshHeader)) {
            refreshLayout.setRefreshHeader(new UnicoCommenRefreshHeader(activity));
        }
        // The layout's own load-more footer stays off, so paging comes only from the adapter's
        // load-more listener below.
        refreshLayout.setEnableLoadMore(false);

        if (adapter.isLoadMoreEnable()) {
            adapter.setOnLoadMoreListener(() -> {
                // Ignored during a refresh, so page is not advanced against a list that is about
                // to be replaced.
                if (!refreshing) {
                    loadingMore = true;
                    page++;
                    loadMore();
                }
            }, recyclerView);
        }

        // Turns off the adapter's load-more when the first rows do not fill the list, so a short
        // list does not ask for another page.
        adapter.disableLoadMoreIfNotFullPage(recyclerView);
    }

    public RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    /**
     * A non-static inner class, so its callbacks read and change the enclosing activity's flags
     * and page.
     */
    public abstract class ListObserver<T> extends ApiObserver<T> {

        @Override
        public void onSubscribe(Disposable disposable) {
            super.onSubscribe(disposable);
            // The full-screen loading state appears only for a plain load, since refresh and
            // load-more have their own indicators.
            if (!loadingMore && !refreshing) {
                showLoading();
            }
        }

        @Override
        public void onNext(T list) {
            super.onNext(list);
            if (refreshing) {
                finishRefresh();
            } else if (loadingMore) {
                finishLoadMore();
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // A failed refresh restores the old page, a failed load-more undoes its increment, and
            // only a failed plain load switches to the error state.
            if (refreshing) {
                onRefreshError();
            } else if (loadingMore) {
                rollbackPage();
            } else {
                showError();
            }
        }

        @Override
        public void onComplete() {
            super.onComplete();
            if (refreshing) {
                refreshing = false;
                refreshLayout.finishRefresh();
            } else if (loadingMore) {
                loadingMore = false;
            }
        }
    }
}
