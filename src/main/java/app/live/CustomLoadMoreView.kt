package app.live

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.velmenia.live.R

/**
 * The app's load-more row for BaseQuickAdapter lists: a spinner while loading, a failure text and
 * an end-of-list text.
 */
class CustomLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.view_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}
