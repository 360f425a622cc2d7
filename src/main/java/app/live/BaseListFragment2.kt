package app.live

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * A fragment showing one paged list in a SmartRefreshLayout. A pull calls onRefresh (ignored while
 * a load-more runs); the adapter's load-more advances page and calls loadMore (ignored while a
 * refresh runs). The subclass's requests read page and report back through refreshing and
 * loadingMore. initData runs once the view is created and the subclass has read its arguments.
 * Requests can be bound to the fragment's lifecycle through RxTransformers.bindLifecycle(this).
 */
abstract class BaseListFragment2<A : BaseQuickAdapter<*, *>> : Fragment(), LifecycleProvider {

    private val lifecycleSubject = BehaviorSubject.create<FragmentEvent>()

    lateinit var mContext: Context
    lateinit var adapter: A
    lateinit var mRefreshLayout: SmartRefreshLayout

    /** The page the next request asks for, from 1. */
    var page = 1
    var refreshing = false
    var loadingMore = false

    abstract fun getLayoutId(): Int
    abstract fun getRecyclerView(): RecyclerView
    abstract fun getRefreshLayout(): SmartRefreshLayout

    /** The view that the refresh layout pulls down. */
    abstract fun getRefreshTarget(): View
    abstract fun createAdapter(): A
    abstract fun initData()
    abstract fun onRefresh()
    abstract fun loadMore()

    /** Lets the user pull to refresh, or stops that. */
    fun setRefreshEnabled(enabled: Boolean) {
        mRefreshLayout.isEnabled = enabled
        getRefreshTarget().isNestedScrollingEnabled = enabled
    }

    override fun lifecycle(): Observable<FragmentEvent> = lifecycleSubject

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        lifecycleSubject.onNext(FragmentEvent.ATTACH)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleSubject.onNext(FragmentEvent.CREATE)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW)
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = createAdapter()
        mRefreshLayout = getRefreshLayout()
        val recyclerView = getRecyclerView()
        recyclerView.adapter = adapter
        mRefreshLayout.setOnRefreshListener { layout ->
            if (loadingMore) {
                layout.finishRefresh()
            } else {
                onRefresh()
            }
        }
        adapter.setOnLoadMoreListener({
            if (!refreshing) {
                loadingMore = true
                page++
                loadMore()
            }
        }, recyclerView)
    }

    @Suppress("DEPRECATION")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after the subclass's onViewCreated, so the arguments it reads there are set.
        initData()
    }

    override fun onStart() {
        super.onStart()
        lifecycleSubject.onNext(FragmentEvent.START)
    }

    override fun onResume() {
        super.onResume()
        lifecycleSubject.onNext(FragmentEvent.RESUME)
    }

    override fun onPause() {
        lifecycleSubject.onNext(FragmentEvent.PAUSE)
        super.onPause()
    }

    override fun onStop() {
        lifecycleSubject.onNext(FragmentEvent.STOP)
        super.onStop()
    }

    override fun onDestroyView() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW)
        super.onDestroyView()
    }

    override fun onDestroy() {
        lifecycleSubject.onNext(FragmentEvent.DESTROY)
        super.onDestroy()
    }

    override fun onDetach() {
        lifecycleSubject.onNext(FragmentEvent.DETACH)
        super.onDetach()
    }
}
