/*
 * Shows one language's live rooms in a two-column grid, fetched 50 per request. initViews finds
 * the views, styles the state layout and starts requestPage(false). loadPage sends the current
 * pageIndex and language, and PageLoadObserver hands a successful page back through
 * applyPageResult to showPageData, which drops the user's own room and then replaces or appends
 * the adapter data. Item taps go to joinRoom, which opens the audience screen or, on a non-zero
 * errcode, reloads the list. Each list state also logs the same event name to Analytics and
 * MobclickAgent.
 */
package app.live;

import live.ApiParams;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.velmenia.live.business.live.ULiveAudienceActivity;
import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.ApiResult;
import com.velmenia.live.data.been.LiveListPageBean;
import com.velmenia.live.ui.adapter.OnlineDetailAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import androidx.lifecycle.LifecycleOwner;

public class OnlineDetailFragment extends BaseListFragment<OnlineDetailAdapter> {
    /**
     * Holds the onResume timestamp until onStop overwrites it with the milliseconds elapsed since
     * then.
     */
    public long viewStartTime;
    /**
     * Read from the "language" argument in initViews, then sent with every list request and passed
     * on when a room is opened.
     */
    public String language;

    /**
     * Static accessor so PageLoadObserver, which is a separate class, can reach stateView.
     */
    public static StateLayout getLoader(OnlineDetailFragment fragment) {
        return fragment.stateView;
    }

    @Override
    public void showEmpty() {
        super.showEmpty();
        Analytics.logEvent("LivePageNodata");
        MobclickAgent.onEvent(context, "LivePageNodata");
    }

    public boolean shouldShowEmptyTip() {
        return false;
    }

    @Override
    public OnlineDetailAdapter createAdapter() {
        return new OnlineDetailAdapter();
    }

    @Override
    public void showLoading() {
        super.showLoading();
        Analytics.logEvent("LivePageLoading");
        MobclickAgent.onEvent(context, "LivePageLoading");
    }

    @Override
    public void onLoadError() {
        // Calls showErrorView after the base handling, so a load error also logs
        // LivePageNetworkError.
        super.onLoadError();
        showErrorView();
    }

    @Override
    public RecyclerView provideRecyclerView() {
        return recyclerView;
    }

    @Override
    public View provideEmptyView() {
        // Returns the list itself, so the base class gets the same view for both the list and the
        // empty state.
        return recyclerView;
    }

    @Override
    public void onLoadMore() {
        // Passes loadMore as true so that showPageData appends rather than replaces. The page sent
        // is whatever pageIndex holds, and nothing here advances it.
        requestPage(true);
    }

    @Override
    public void initViews() {
        // recyclerView and refreshLayout are assigned before super.initViews() runs, so both
        // fields are already set when it runs.
        recyclerView = getView().findViewById(R.id.recyclerView);
        refreshLayout = getView().findViewById(com.velmenia.live.R.id.smartRefreshLayout);
        // Two items per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        super.initViews();
        setLoadMoreEnabled(true);
        // Needs the arguments that newInstance sets; a missing key leaves language null.
        language = getArguments().getString("language");
        stateView.setEmptyDesc(getString(com.velmenia.live.R.string.home_list_empty_tip));
        stateView.setEmptyDescColor(Color.parseColor("#66333333"));
        stateView.setErrorButtonVisible(true);
        stateView.setErrorButtonText(getString(com.velmenia.live.R.string.refresh));
        stateView.setErrorButtonTextColor(getResources().getColor(com.velmenia.live.R.color.black_333333));
        // The 20dp radius shapes the ripple mask drawn below, while the stroked outline uses 19dp.
        int cornerRadius = StaticMethodKt.dp2px(20);
        int strokeWidth = StaticMethodKt.dp2px(1);
        GradientDrawable strokeShape = new GradientDrawable();
        strokeShape.setCornerRadius(StaticMethodKt.dp2px(19));
        strokeShape.setStroke(strokeWidth, getResources().getColor(com.velmenia.live.R.color.black_333333));
        // The ripple draws semi-transparent grey over the 1dp stroked outline. Its mask draws a
        // rounded rectangle the size of the shape with the 20dp radius, which keeps the ripple
        // inside rounded corners.
        RippleDrawable rippleDrawable = new RippleDrawable(ColorStateList.valueOf(Color.parseColor("#AAAAAAAA")), strokeShape, new ShapeDrawable(new RectShape() {
            @Override
            public void draw(Canvas canvas, Paint paint) {
                final RectF rectF = new RectF(0, 0, getWidth(), getHeight());
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            }
        }));
        stateView.setErrorBackground(rippleDrawable);
        // The error button logs the tap, marks the next load as a refresh and reloads through
        // onRefresh().
        stateView.setErrorButtonListener(v -> {
            Analytics.logEvent("RefreshBtnCli");
            MobclickAgent.onEvent(context, "RefreshBtnCli");
            refreshing = true;
            refreshLayout.finishRefresh();
            onRefresh();
        });
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // A tap that ClickGuard reports inside its 3 * 1000 = 3000 window returns early,
            // so a quick double tap sends one join request.
            if (ClickGuard.isFastClick(3 * 1000)) return;
            Analytics.logEvent("LiveCli");
            MobclickAgent.onEvent(context, "LiveCli");
            joinRoom(position);
        });
        // First load; later loads come from onResume, refresh events, the error button and
        // load-more.
        requestPage(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshEvent message) {
        // Delivered on the main thread. Only the type "refresh_home_list" reloads the list, and a
        // null type throws on equals.
        String signal = message.type;
        if (signal.equals("refresh_home_list")) {
            onRefresh();
        }
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start of the visible period that onStop measures.
        viewStartTime = System.currentTimeMillis();
        // On a resume before any load, the page is reset to 1, keeping the old value in lastPage,
        // and the list is reloaded. Later resumes only call refreshLayout.finishRefresh().
        if (!isLoaded) {
            lastPage = pageIndex;
            pageIndex = 1;
            refreshing = true;
            onRefresh();
            AppLogger.log("进入---0x01-----");
        } else {
            refreshLayout.finishRefresh();
            AppLogger.log("进入--0x02-----");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        viewStartTime = System.currentTimeMillis() - viewStartTime;
        // Sends the stay time in 10-minute buckets counted from 1, using 600000 ms per bucket with
        // integer division: 240000 ms gives 0 + 1 = 1, and 1500000 ms gives 2 + 1 = 3.
        Analytics.logEventFull("LivePageView", "", ((viewStartTime / (10 * 60 * 1000)) + 1) + "", "");
        Map<String, String> params = new HashMap<>();
        params.put("LiveTimeLong", "LIVE停留时长");
        // The same bucket, narrowed to int, is the MobclickAgent event value, sent with a fixed
        // LiveTimeLong label.
        MobclickAgent.onEventValue(context, "LivePageView", params, (int) ((viewStartTime / (10 * 60 * 1000) + 1)));
    }

    @Override
    public SmartRefreshLayout provideRefreshLayout() {
        return refreshLayout;
    }

    @Override
    public void showErrorView() {
        super.showErrorView();
        Analytics.logEvent("LivePageNetworkError");
        MobclickAgent.onEvent(context, "LivePageNetworkError");
    }

    public final void requestPage(boolean loadMore) {
        // Every request uses an empty user id and a page size of 50, which showPageData compares
        // against to stop paging.
        loadPage(loadMore, "", 50);
    }

    @Override
    public void onRefresh() {
        requestPage(false);
    }

    public static OnlineDetailFragment newInstance(String language) {
        OnlineDetailFragment fragment = new OnlineDetailFragment();
        Bundle bundle = new Bundle();
        // Stored under the key that initViews reads.
        bundle.putString("language", language);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("CheckResult")
    public final void joinRoom(final int position) {
        // position comes from the adapter click, so it indexes the adapter's current data list.
        final LiveListPageBean.LiveItemPageBean item
                = adapter.getData().get(position);
        ApiManager.getInstance()
                .getApiService()
                .initRoom(ApiParams.getInstance()
                        .requestRoomById(String.valueOf(item.getRoomId()), String.valueOf(item.getRoomNo())))
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new ApiObserver<ApiResult>(getActivity()) {
                    @Override
                    public void onSuccess(ApiResult result) {
                        // Only errcode 0 opens the room. The activity check covers a response that
                        // arrives after the fragment has detached.
                        if (result.errcode == 0) {
                            AppLogger.log("JoinRoom", "JoinRoomSuccess");
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                ULiveAudienceActivity.Companion.startLiveWithRefer(activity, item, 0, language, -1, false);
                            }
                        } else {
                            // On failure the list is reloaded, the reason is logged and result.msg
                            // is shown as a toast.
                            onRefresh();
                            AppLogger.log("JoinRoom", "JoinRoomFail" + result.msg);
                            ToastUtil.show(result.msg);
                        }
                    }
                });
    }

    @SuppressLint("CheckResult")
    public final void loadPage(final boolean loadMore, String userId, final int pageSize) {
        // pageIndex and language are read at call time and neither is changed here. The result
        // goes to a new PageLoadObserver that carries pageSize and loadMore.
        ApiManager.getInstance()
                .getApiService()
                .getRoomPageList(ApiParams.getInstance().requestRoomList(userId, "", "0", pageSize, pageIndex, language, -1))
                .compose(RxTransformers.bindLifecycle(this))
                .subscribe(new PageLoadObserver(this, pageSize, loadMore));
    }

    /**
     * Static bridge that lets PageLoadObserver reach showPageData.
     */
    public static void applyPageResult(OnlineDetailFragment fragment, int pageSize, boolean loadMore, LiveListPageBean pageBean) {
        fragment.showPageData(pageSize, loadMore, pageBean);
    }

    public final void showPageData(final int pageSize, boolean loadMore, LiveListPageBean pageBean) {
        // The returned list is edited in place.
        List<LiveListPageBean.LiveItemPageBean> newList = pageBean.getContent();
        final int returnedSize = newList.size();
        // Removes at most one item, the first whose room number as a string matches the user
        // bean's room number. The loop breaks right after the removal, so the shifted indices are
        // never read.
        for (int i = 0; i < newList.size(); i++) {
            LiveListPageBean.LiveItemPageBean item = newList.get(i);
            if (String.valueOf(item.getRoomNo()).equals(String.valueOf(AppConfig.getInstance().getUserBean().getRoomNo()))) {
                newList.remove(item);
                break;
            }
        }
        // Load-more: an empty page ends paging through loadMoreEnd; otherwise the items are
        // appended and the load-more is marked complete.
        if (loadMore) {
            if (newList.isEmpty()) {
                adapter.loadMoreEnd();
            } else {
                adapter.addData(newList);
                adapter.loadMoreComplete();
            }
        } else {
            // Refresh: an empty list shows the empty state and returns before the short-page check
            // and showContent. A page that held only the user's own room also ends here.
            if (newList.isEmpty()) {
                showEmpty();
                return;
            }
            adapter.setNewData(newList);
        }
        // A short page ends paging. The count is taken before the user's own room is removed, so a
        // full page of 50 that includes it keeps load-more on.
        if (returnedSize < pageSize) {
            // For example, 30 of 50 returned turns load-more off.
            adapter.setEnableLoadMore(false);
        }
        stateView.showContent();
    }

    @Override
    public int getLayoutId() {
        return com.velmenia.live.R.layout.fragment_country_online_detail;
    }

    public boolean isPagingEnabled() {
        return true;
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return true;
    }
}
