/*
 * Shows a paged list of withdrawal records that can be filtered by status and by month, chosen
 * from a status popup and a month wheel picker. Each filter change sets pageIndex to 1, clears the
 * adapter and calls loadData. loadData sends the page, a size of 10, selectedStatus and the month
 * filter to goldWithdrawListV2. WithDrawHistoryObserver then replaces or appends the list, or
 * shows the empty view. initData builds the month list and sets currentMonth before its first
 * loadData, and updateMonthLabel relies on that value.
 */
package app.live

import live.ApiParams

import android.view.View
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aigestudio.wheelpicker.WheelPicker
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.velmenia.live.R
import com.velmenia.live.business.wallet.coins.withdraw.WithDrawProcessActivity
import com.velmenia.live.data.been.ApiResult
import com.velmenia.live.data.been.WalletWithDrawHistoryBean
import com.velmenia.live.data.been.WalletWithDrawHistoryDataBean
import com.velmenia.live.ui.adapter.WalletWithDrawHistoryAdapter
import kotlinx.android.synthetic.main.activity_wallet_with_draw_history.*
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class WalletWithDrawHistoryFragment : BaseListFragment<WalletWithDrawHistoryAdapter>() {

    /**
     * Label of the current month, set once in initData; updateMonthLabel compares selectedMonth
     * against it.
     */
    private var currentMonth: String? = null
    /**
     * A wheel label such as "2021-2", or the All label; it stays null until initData fills the
     * month list.
     */
    private var selectedMonth: String? = null
    /**
     * Status code sent with every request; the popup handler maps codes 0 to 5 to labels, with 0
     * shown as all.
     */
    private var selectedStatus: String = "0"
    /**
     * Stays true until the picker first opens, so the initial scroll to the newest month happens
     * only once.
     */
    private var pendingWheelScroll: Boolean = true
    private var statusPopup: WithDrawStatusPopup? = null
    /**
     * First wheel entry; monthFilter turns it into an empty month.
     */
    private val allLabel: String = "All"

    companion object {
        /**
         * For dates in the same year, returns the absolute month difference. Otherwise it counts
         * the months left after the from-month, plus the months up to and including the to-month,
         * plus 12 for each full year in between. Example: May 2019 (MONTH 4) to Feb 2021 (MONTH 1)
         * gives 12-5=7, plus 2 makes 9, plus 1*12 makes 21.
         */
        fun monthsBetween(fromDate:Date, toDate:Date):Int {
            var m:Int
            val fromCalendar = Calendar.getInstance()
            val toCalendar = Calendar.getInstance()
            fromCalendar.time = fromDate
            toCalendar.time = toDate
            val fromYear = fromCalendar.get(Calendar.YEAR)
            val toYear = toCalendar.get(Calendar.YEAR)

            if (fromYear == toYear) {
                m = Math.abs(fromCalendar.get(Calendar.MONTH) - toCalendar.get(Calendar.MONTH))
            } else {
                m = 12 - (fromCalendar.get(Calendar.MONTH) + 1)
                m += toCalendar.get(Calendar.MONTH) + 1
                m += Math.abs(toYear - fromYear - 1) * 12
            }
            return m
        }
    }

    override fun provideRefreshLayout(): SmartRefreshLayout {
        return smartRefreshLayout
    }

    override fun provideRecyclerView(): RecyclerView {
        return recycle
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_wallet_with_draw_history
    }

    /**
     * The empty view handed to the base class is the list itself; the separate emptyHistory view
     * is switched by setEmptyVisible.
     */
    override fun provideEmptyView(): View {
        return recycle
    }

    /**
     * Clears the list before reloading with the current filters; pageIndex is left as it is.
     */
    override fun onRetry() {
        adapter.setNewData(ArrayList())
        loadData()
    }

    /**
     * Reloads without clearing; the observer replaces the list when refreshing is set.
     */
    override fun onRefresh() {
        loadData()
    }

    override fun initData() {
        super.initData()

        // The popup's dismiss listener, set in initViews, turns the arrow back to 0.
        withdraw_history_status_cl.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                statusPopup?.showAsDropDown(withdraw_history_status_cl)
                statusArrow.rotation = 180F
            }
        })

        withdraw_history_month_cl.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                toggleMonthPicker(true)
                statusArrow_month.rotation = 180F

                withdraw_history_month_cl.isPressed = true
            }
        })
        // Tapping the mask closes the picker without applying the wheel's current item.
        v_mask.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                toggleMonthPicker(false)
                statusArrow_month.rotation = 0F
            }
        })
        // Gives the cover a listener that does nothing, so taps on it are consumed by the cover.
        real_history_wheel_cover.setOnClickListener(EmptyClickListener)

        // Only mirrors the highlighted item into the time text; the filter changes only when done
        // is pressed.
        wallet_history_wheel.setOnItemSelectedListener(WheelPicker.OnItemSelectedListener { picker, data, position ->
            wallet_history_wheel_time.text = data.toString()
        })
        val data = ArrayList<String>()
        // 现在默认All
        data.add(allLabel)
        // The done handler reads months from this same local list by wheel position, so their
        // order must match.
        wallet_history_wheel.data = data

        // Date(119, 4, 1) uses a 1900-based year and a 0-based month, so it is 1 May 2019. month
        // therefore counts the months from then until now.
        val month = monthsBetween(Date(119,4,1), Date(System.currentTimeMillis()))
        // Index 1 is January 2019, so each index is the year and month it stands for, newest first
        // after All. Each pass overwrites selectedMonth, so the last label, this month, becomes
        // currentMonth, shown as "this month".
        for (index in 4 until month + 6){
            // Index 4 gives 2019-4, the oldest entry, and the last index, month+5, gives the
            // current month. For example, month 21 gives index 26, and (26-1)/12=2 and
            // (26-1)%12+1=2 give "2021-2". Months are not zero-padded.
            selectedMonth = "" + (2019 + (index - 1) / 12) + "-" + ((index - 1) % 12 + 1)
            data.add(1, selectedMonth!!)
        }

        currentMonth = selectedMonth
        // selectedMonth equals currentMonth here, so the label reads this month and the first
        // request filters by the current month, not All.
        updateMonthLabel()

        wallet_history_wheel_done.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Position 0 is All, which monthFilter sends as an empty month.
                if (wallet_history_wheel.currentItemPosition >=0){
                    selectedMonth = data[wallet_history_wheel.currentItemPosition]
                    // Restarts paging so the new month loads from its first page.
                    pageIndex = 1
                    wallet_history_wheel_time.text = selectedMonth
                    updateMonthLabel()
                    adapter?.setNewData(ArrayList())
                    loadData()
                }
                // The picker closes whether or not a month was applied.
                toggleMonthPicker(false)
                statusArrow_month.rotation = 0F
            }

        })
        wallet_history_wheel_cancel.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                toggleMonthPicker(false)
                statusArrow_month.rotation = 0F
            }

        })
        loadData()

        adapter.setOnItemClickListener(object :BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // The cast requires every adapter item to be a WalletWithDrawHistoryBean; its id
                // opens WithDrawProcessActivity.
                val item  = adapter.getItem(position) as WalletWithDrawHistoryBean

                item.run {
                    WithDrawProcessActivity.start(activity, id)
                }

            }
        })

    }

    override fun initViews() {
        super.initViews()

        showLoading(true)

        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.setHasFixedSize(true)
        // requireActivity throws if the fragment is not attached, so the popup must be built while
        // it is.
        statusPopup = WithDrawStatusPopup(requireActivity())
        statusPopup?.setOnStatusSelectedListener(object : WithDrawStatusPopup.OnStatusSelectedListener{
            override fun onStatusSelected(state: String?) {
                // A null state throws here; any other string is stored and sent as the filter.
                selectedStatus = state!!
                pageIndex = 1
                adapter.setNewData(ArrayList())
                loadData()
                // Codes outside 0 to 5 still go to the server but show the generic status label.
                when(state) {
                    "0" -> status.setText(R.string.all)
                    "1" -> status.setText(R.string.auditing)
                    "2" -> status.setText(R.string.paying)
                    "3" -> status.setText(R.string.paid)
                    "4" -> status.setText(R.string.exchange_reward_successfully)

                    "5" -> status.setText(R.string.rejected)
                    else -> status.setText(R.string.status)
                }
            }
        })
        statusPopup?.setOnDismissListener(object : PopupWindow.OnDismissListener{
            override fun onDismiss() {
                statusArrow.rotation = 0F
            }
        })

    }

    override fun createAdapter(): WalletWithDrawHistoryAdapter {
        return WalletWithDrawHistoryAdapter()
    }

    // "All" is sent as an empty month, i.e. no month filter
    private fun monthFilter(): String? {
        return if (allLabel == selectedMonth) "" else selectedMonth
    }

    private fun loadData() {

        // Page number and page size are sent as strings; the size is fixed at 10.
        val fullRequestParams = ApiParams.getInstance().requestMonthlyWithdraw("" + pageIndex, "10",  selectedStatus, monthFilter())
        // Every request reports to the one withDrawObserver instance, bound to this fragment's
        // lifecycle.
        ApiManager.getInstance().apiService.goldWithdrawListV2(fullRequestParams)
            .compose(RxTransformers.bindLifecycle(this))
            .subscribe(withDrawObserver)

    }

    //withdraw history
    private val withDrawObserver = WithDrawHistoryObserver()

    /**
     * An inner class, so it reads and updates the fragment's adapter, views and paging flags
     * directly.
     */
    inner class WithDrawHistoryObserver : ApiSubscriber<ApiResult<WalletWithDrawHistoryDataBean>>() {
        override fun onError(e: Throwable) {
            super.onError(e)
        }

        override fun onNext(listApiResult: ApiResult<WalletWithDrawHistoryDataBean>) {
            // Only errcode 0 with non-null data reaches the list handling. Any other result falls
            // through to the empty view at the end.
            if (listApiResult != null && listApiResult.errcode == 0) {
                listApiResult.data?.run {
                    if(totalMemberWithdraw != null){
                        // The total is shown as a Double, so 12 appears as "12.0".
                        with_draw_num_tv.text = "" + totalMemberWithdraw?.toDouble()
                    }
                    //=0证明全部加载完毕
                    if (memberWithdrawList.content.size == 0) {
                        // 空
                        if (adapter.data.size == 0) {
                            // An empty first page with no items already shown ends the refresh and
                            // shows the empty view.
                            finishRefreshing()
                            setEmptyVisible(true)
                            return
                        }
                    }

                    // 有记录的情况，但是没有数据的情况
                    if (memberWithdrawList.content.size == 0) {
                        // 滚动到最底部
                        if (adapter.data.size != 0) {
                            // An empty page after earlier pages means there is no more data, so
                            // the list stays and load-more is marked as ended.
                            finishLoading()
                            setEmptyVisible(false)
                            adapter.loadMoreEnd()
                            return
                        }
                    }

                    // 正常情况
                    finishLoading()
                    setEmptyVisible(false)
                    // refreshing replaces the list, loadMore appends and completes load-more, and
                    // any other case replaces the list inside a try that only prints failures.
                    if (refreshing) {
                        // 重新加载全部
                        adapter.setNewData(memberWithdrawList.content)
                    } else {
                        if (loadMore) {
                            // 加载更多
                            adapter.addData(memberWithdrawList.content)
                            adapter.loadMoreComplete()
                        } else {
                            try {
                                adapter.setNewData(memberWithdrawList.content)
                            }catch ( e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // Returns before the fallback below, which would otherwise show the empty
                    // view.
                    return
                }
            }
            // Reached when the result is null, errcode is not 0, or data is null.
            finishRefreshing()
            setEmptyVisible(true)
        }
    }

    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // 不处理
        }
    }

    private fun setEmptyVisible(visible: Boolean) {
        emptyHistory.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun updateMonthLabel() {
        // Picking the current month again shows this month; All and any other month show their raw
        // label.
        if (selectedMonth == currentMonth) {
            withdraw_history_month_tv.setText(R.string.this_month)
        } else {
            withdraw_history_month_tv.text = selectedMonth
        }
    }

    /**
     * Showing makes the mask, cover and panel visible. Hiding makes the mask and cover INVISIBLE
     * but sets the panel to GONE.
     */
    private fun toggleMonthPicker(visible: Boolean) {
        if (visible) {
            v_mask.visibility = View.VISIBLE
            real_history_wheel_cover.visibility = View.VISIBLE
            wallet_history_wheel_panel.visibility = View.VISIBLE
            if (pendingWheelScroll) {
                pendingWheelScroll = false
                // Only on the first opening, the wheel is moved to position 1, the newest month,
                // 20 ms later through the cover view; later openings keep the wheel where the user
                // left it.
                real_history_wheel_cover.postDelayed({
                    wallet_history_wheel.setSelectedItemPosition(1, false)
                }, 20)
            }
        } else {
            v_mask.visibility = View.INVISIBLE
            real_history_wheel_cover.visibility = View.INVISIBLE
            wallet_history_wheel_panel.visibility = View.GONE
        }
    }
}
