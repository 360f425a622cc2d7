/*
 * Base fragment that publishes each lifecycle callback as a FragmentEvent, registers with the
 * default EventBus between onCreate and onDestroy when usesEventBus allows it, and reports page
 * starts and ends to analytics. It can keep its inflated root view across view recreation and
 * drives a lazy-load scheme: lazyInit runs once, the first time the fragment has a view and is
 * user-visible. onViewCreated and setUserVisibleHint share the flags that resetViewState restores.
 */
package app.live;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.trello.rxlifecycle3.android.FragmentEvent;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public abstract class BaseRxFragment extends Fragment implements LifecycleProvider {

    /**
     * BehaviorSubject hands each new subscriber the latest event first, so a late subscriber still
     * learns the current lifecycle state.
     */
    public final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    @Deprecated
    public Context context;
    @Deprecated
    public View mRootView;
    // onViewCreated 第一次收到的 view
    public View mCreatedView;
    /**
     * True while the fragment has been reported visible, so setUserVisibleHint sends
     * onVisibilityChanged(false) only after a matching true.
     */
    public boolean isViewInitiated = false;
    /**
     * True means lazyInit is still pending; it is cleared right after lazyInit runs, so lazyInit
     * happens once per resetViewState.
     */
    public boolean isDataInitiated = false;
    // 为 true 时，onViewCreated 把第一次收到的 view 交给父类
    public boolean isReuseEnabled = false;

    public BaseRxFragment() {
        this.getClass().getSimpleName();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // LifecycleProvider
        lifecycleSubject.onNext(FragmentEvent.ATTACH);
        this.context = context;
        this.getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LifecycleProvider
        lifecycleSubject.onNext(FragmentEvent.CREATE);
        if (usesEventBus()) {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }
        resetViewState();
    }

    /**
     * Runs from both onCreate and onDestroy, so a re-created fragment loads lazily again and
     * forgets its first view.
     */
    public final void resetViewState() {
        isViewInitiated = false;
        isDataInitiated = true;
        isReuseEnabled = true;
        mCreatedView = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With reuse, which is on by default, a kept root view is returned as is; it is null only
        // at first or after onDestroyView cleared it. If getLayoutId returns 0, nothing is
        // inflated and null can be returned.
        if (isViewReusable()) {
            // 需要视图复用时，先看下是否已有 rootview
            if (mRootView == null) {
                inflateView(inflater, container);
            }
        } else {
            // 不需要时，按照普通 fragment 的创建过程，直接创建 view
            inflateView(inflater, container);
        }
        return mRootView;
    }

    public final void inflateView(LayoutInflater inflater, ViewGroup container) {
        // 创建 view 时，设置 lifecycleSubject 的状态
        lifecycleSubject.onNext(FragmentEvent.CREATE_VIEW);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            mRootView = inflater.inflate(layoutId, container, false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // 执行初始化回调
        initViews();
        initData();
        afterViewCreated();
        // Only the first view after a reset is recorded, so lazy loading and the first visibility
        // report happen once even if onViewCreated runs again.
        if (mCreatedView == null) {
            mCreatedView = view;
            if (getUserVisibleHint()) {
                // 第一次展示时，执行懒加载方法
                if (isDataInitiated) {
                    lazyInit();
                    isDataInitiated = false;
                }
                onVisibilityChanged(true);
                isViewInitiated = true;
            }
        }
        // resetViewState turns isReuseEnabled on, so the superclass gets the first recorded view,
        // not the new one.
        if (isReuseEnabled && mCreatedView != null) {
            view = mCreatedView;
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // LifecycleProvider
        lifecycleSubject.onNext(FragmentEvent.DESTROY);
        if (usesEventBus()) {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }
        resetViewState();
    }

    @Override
    public void onDestroyView() {
        if (mRootView != null) {
            mRootView = null;
        }
        super.onDestroyView();
        // LifecycleProvider
        lifecycleSubject.onNext(FragmentEvent.DESTROY_VIEW);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // LifecycleProvider
        lifecycleSubject.onNext(FragmentEvent.DETACH);
    }

    @Override
    public void onPause() {
        super.onPause();
        // LifecycleProvider
        MobclickAgent.onPageEnd(this.getClass().getName());
        lifecycleSubject.onNext(FragmentEvent.PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // LifecycleProvider
        MobclickAgent.onPageStart(this.getClass().getName());
        lifecycleSubject.onNext(FragmentEvent.RESUME);
        if (shouldPageTrack()) {
            Analytics.pageStart(this.getClass().getName());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (shouldPageTrack()) {
            Analytics.pageEnd(this.getClass().getName());
        }
    }

    @Override
    public Observable<FragmentEvent> lifecycle() {
        return lifecycleSubject;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hints that arrive before the first onViewCreated are ignored, and onViewCreated checks
        // the hint itself instead.
        if (mCreatedView == null) {
            // 视图还没有创建时不处理
            return;
        }

        if (isDataInitiated && getUserVisibleHint()) {
            lazyInit();
            isDataInitiated = false;
        }
        // Example: shown, hidden, shown gives onVisibilityChanged true, false, true; a hide with
        // no earlier show gives nothing.
        if (getUserVisibleHint()) {
            onVisibilityChanged(true);
            isViewInitiated = true;
        } else if (isViewInitiated) {
            isViewInitiated = false;
            onVisibilityChanged(false);
        }
    }

    public boolean usesEventBus() {
        return false;
    }

    public boolean shouldPageTrack() {
        return false;
    }

    public void afterViewCreated() {

    }

    public boolean isViewReusable() {
        return true;
    }

    /**
     * 初始化布局
     */
    public abstract int getLayoutId();

    /**
     * 初始化View
     */
    public abstract void initViews();

    /**
     * 初始化数据
     */
    public void initData() {

    }

    /**
     * 初始化一些懒加载的数据
     */
    public void lazyInit() {

    }

    public void onVisibilityChanged(boolean visible) {

    }

}
