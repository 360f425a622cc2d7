/*
 * Receives the result of one loadPage call, keeping that call's page size and load mode. A result
 * with errcode 0 goes to applyPageResult, and other codes show result.msg. Errors are reported,
 * and a ConnectException also switches the fragment's StateLayout to its error view.
 */
package app.live;

import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.LiveListPageBean;
import com.velmenia.live.ui.adapter.OnlineDetailAdapter;

import java.net.ConnectException;

public class PageLoadObserver extends BaseListFragment<OnlineDetailAdapter>.ApiSubscriber<ApiResult<LiveListPageBean>> {
    public final OnlineDetailFragment fragment;
    public final int pageSize;
    public final boolean loadMore;

    public PageLoadObserver(OnlineDetailFragment fragment, int pageSize, boolean loadMore) {
        // Qualified super call that binds this inner-class subscriber to the fragment as its
        // enclosing instance.
        fragment.super();
        this.fragment = fragment;
        this.pageSize = pageSize;
        this.loadMore = loadMore;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        ErrorReporter.report(e);
        if (e instanceof ConnectException) {
            OnlineDetailFragment.getLoader(fragment).showError();
        }
    }

    @Override
    public void onSuccess(ApiResult<LiveListPageBean> result) {
        if (result.errcode == 0) {
            OnlineDetailFragment.applyPageResult(fragment, pageSize, loadMore, result.data);
        } else {
            ToastUtil.show(result.msg);
        }
    }
}
