/*
 * Lists the member's diamond history in pages of ten, using the refresh layout and list that the
 * base class drives. initData loads the first page, and each load calls onRefresh. The reply
 * either replaces the adapter's rows or appends them, depending on the inherited loadMore flag,
 * and the reply also decides whether the empty notice is shown.
 */
package live

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.live.ApiManager
import app.live.BaseListFragment
import app.live.RxTransformers
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.velmenia.live.R
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.WalletWithDrawHistoryDiamondDataBean
import com.velmenia.live.ui.adapter.WalletWithDrawHistoryDiamondAdapter
import kotlinx.android.synthetic.main.fragment_wallet_diamond_history.*

/** The diamond page of the wallet history: the member's coin-to-diamond exchanges, 10 a page. */
class WalletDiamondHistoryFragment : BaseListFragment<WalletWithDrawHistoryDiamondAdapter>() {

    override fun getLayoutId(): Int = R.layout.fragment_wallet_diamond_history

    override fun provideRefreshLayout(): SmartRefreshLayout = diamond_history_refresh

    override fun provideRecyclerView(): RecyclerView = diamond_history_list

    override fun provideEmptyView(): View = diamond_history_list

    override fun createAdapter() = WalletWithDrawHistoryDiamondAdapter()

    override fun initViews() {
        super.initViews()
        // The list needs a layout manager before any rows arrive, and initData's first load
        // follows this step.
        recyclerView.layoutManager = LinearLayoutManager(activity)
    }

    override fun initData() {
        super.initData()
        // The first page is fetched at once, with no user pull.
        onRefresh()
    }

    override fun onRefresh() {
        // pageIndex and loadMore are inherited, and the page size is fixed at "10". bindLifecycle
        // ties the request to this fragment's lifecycle.
        ApiManager.getInstance().apiService.diamondListV2(ApiParams.getInstance().requestPageNoFirst("" + pageIndex, "10"))
            .compose(RxTransformers.bindLifecycle(this))
            .subscribe(object : ApiSubscriber<ApiResult<WalletWithDrawHistoryDiamondDataBean>>() {
                override fun onNext(result: ApiResult<WalletWithDrawHistoryDiamondDataBean>) {
                    // A reply with no data or no content counts as zero rows.
                    val rows = result.data?.content.orEmpty()
                    // Ends the spinner of a refresh or a load-more before the rows are applied.
                    finishLoading()
                    // The empty notice shows when a refresh brings nothing, or when a load-more
                    // brings nothing onto an empty list. A load-more that returns nothing after
                    // existing rows hides it.
                    diamond_history_empty.visibility = if (rows.isEmpty() && (!loadMore || adapter.data.isEmpty())) View.VISIBLE else View.GONE
                    when {
                        // An empty load-more marks the end, so no further page is asked for.
                        loadMore && rows.isEmpty() -> adapter.loadMoreEnd()
                        loadMore -> { adapter.addData(rows); adapter.loadMoreComplete() }
                        else -> adapter.setNewData(rows)
                    }
                }
            })
    }
}
