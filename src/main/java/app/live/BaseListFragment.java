package app.live;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * A fragment showing one paged list in a SmartRefreshLayout. initViews creates the adapter and
 * wires the pull (refreshing, page 1, onRefresh) and the adapter's load-more (loadMore, next
 * page, onLoadMore); a pull is ignored while a load-more runs and the other way round. While
 * loading, the content view is hidden. Requests report back through an ApiSubscriber, which
 * clears the two flags when its request ends.
 */
public abstract class BaseListFragment<A extends BaseQuickAdapter<?, ?>> extends BaseRxFragment {

    public A adapter;
    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;

    /** The page the next request asks for, from 1. */
    public int pageIndex = 1;
    public boolean refreshing = false;
    public boolean loadMore = false;
    /** The page saved when a pull began; a failed refresh puts it back. */
    public int lastPage = 1;
    /** True once a list request has brought a result. */
    public boolean isLoaded = false;
    /** The loading, empty and error pages laid over the content view; made in initViews. */
    public StateLayout stateView;

    public abstract SmartRefreshLayout provideRefreshLayout();

    public abstract RecyclerView provideRecyclerView();

    /** The content view, hidden while the first page loads. */
    public abstract View provideEmptyView();

    public abstract A createAdapter();

    /** Loads the page in pageIndex again. */
    public void onRefresh() {
    }

    /** Loads the page in pageIndex after the last one; by default the same request as a refresh. */
    public void onLoadMore() {
        onRefresh();
    }

    /** Starts over after an error. */
    public void onRetry() {
        pageIndex = 1;
        onRefresh();
    }

    @Override
    public void initViews() {
        adapter = createAdapter();
        recyclerView = provideRecyclerView();
        refreshLayout = provideRefreshLayout();
        recyclerView.setAdapter(adapter);
        stateView = StateLayout.create(getActivity(), provideEmptyView());
        refreshLayout.setOnRefreshListener(layout -> {
            if (loadMore) {
                layout.finishRefresh();
            } else {
                refreshing = true;
                lastPage = pageIndex;
                pageIndex = 1;
                onRefresh();
            }
        });
        adapter.setOnLoadMoreListener(() -> {
            if (refreshing) {
                adapter.loadMoreComplete();
            } else {
                loadMore = true;
                pageIndex++;
                onLoadMore();
            }
        }, recyclerView);
        if (!isLoadMoreEnabled()) {
            adapter.setEnableLoadMore(false);
        }
    }

    /** Whether the list pages on with load-more; read once in initViews. */
    public boolean isLoadMoreEnabled() {
        return true;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        if (adapter != null) {
            adapter.setEnableLoadMore(enabled);
        }
    }

    /** Shows the loading page over the content view. */
    public void showLoading() {
        if (stateView != null) {
            stateView.showLoading();
        }
    }

    /** Ends the loading page by showing the content. */
    public void hideLoading() {
        if (stateView != null) {
            stateView.showContent();
        }
    }

    /** Shows the empty page in place of the content. */
    public void showEmpty() {
        if (stateView != null) {
            stateView.showEmpty();
        }
    }

    /** Shows the error page, whose button the subclass wires to a reload. */
    public void showErrorView() {
        if (stateView != null) {
            stateView.showError();
        }
    }

    /** Called after a list request failed and the flags were cleared. */
    public void onLoadError() {
    }

    public void showLoading(boolean loading) {
        provideEmptyView().setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
    }

    /** Ends the pull animation and the loading state; used when a request brought no rows. */
    public void finishRefreshing() {
        refreshLayout.finishRefresh();
        showLoading(false);
    }

    /** Ends the loading state before rows are shown; the flags stay set until the request ends. */
    public void finishLoading() {
        if (refreshing) {
            refreshLayout.finishRefresh();
        }
        showLoading(false);
    }

    /**
     * Observer of one list request: onNext hands the result to onSuccess; an error or the end of
     * the request clears refreshing and loadMore, and an error also ends the pull and the
     * load-more.
     */
    public class ApiSubscriber<T> implements Observer<T> {

        @Override
        public void onSubscribe(Disposable d) {
        }

        @Override
        public void onNext(T t) {
            isLoaded = true;
            onSuccess(t);
        }

        public void onSuccess(T t) {
        }

        @Override
        public void onError(Throwable e) {
            e.printStackTrace();
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            if (loadMore && adapter != null) {
                // The failed page is asked for again by the next load-more.
                pageIndex--;
                adapter.loadMoreComplete();
            }
            if (refreshing) {
                // A failed pull keeps the pages already shown, so paging goes on from them.
                pageIndex = lastPage;
            }
            refreshing = false;
            loadMore = false;
            showLoading(false);
            onLoadError();
        }

        @Override
        public void onComplete() {
            refreshing = false;
            loadMore = false;
        }
    }
}
