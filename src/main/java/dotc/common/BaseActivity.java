/*
 * Gives screens a shared base that runs a fixed start-up sequence and mirrors lifecycle callbacks
 * into an RxJava BehaviorSubject. onCreate calls initBase unless a subclass opts out. initBase
 * parses the intent, inflates the layout and binds ButterKnife views, styles the status bar, and
 * registers with ActivityTracker and, on request, EventBus. It then runs the subclass hooks in the
 * order beforeInitView, initView, loadData, afterInit. The later lifecycle overrides push matching
 * ActivityEvent values into lifecycleSubject, report to MobclickAgent and keep ActivityTracker's
 * current activity in step, and onDestroy undoes the registrations and bindings made in initBase.
 */
package dotc.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.umeng.analytics.MobclickAgent;

import app.live.ActivityLifecycleSource;
import app.live.ActivityTracker;
import app.live.Analytics;
import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import app.live.AppLogger;
import app.live.StatusBarUtil;

import org.greenrobot.eventbus.EventBus;

@Deprecated
public abstract class BaseActivity extends AppCompatActivity implements ActivityLifecycleSource {
    @Deprecated
    public Context activity;
    /** The same context as activity, under the name some screens use. */
    public Context mContext;
    public String className;
    /**
     * Being a BehaviorSubject, it replays the most recent event to each new subscriber, so a late
     * subscriber still learns the current lifecycle state.
     */
    public final BehaviorSubject<ActivityEvent> lifecycleSubject = BehaviorSubject.create();
    public String simpleName = this.getClass().getSimpleName();
    public Unbinder unbinder;

    public void beforeInitView() {
    }

    public void afterInit() {
    }

    public abstract void initView();

    public abstract void loadData();

    public boolean usesEventBus() {
        return false;
    }


    /**
     * Returning false skips initBase in onCreate; the subclass must then call initBase itself,
     * since nothing else sets the layout, registers the activity or runs the hooks.
     */
    public boolean shouldInitOnCreate() {
        return true;
    }

    public boolean usesStatusBar() {
        return true;
    }

    public abstract int getLayoutId();

    public void parseIntent(Intent intent) {
    }

    public final void handleIntent(Intent intent) {
        this.parseIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.shouldInitOnCreate()) {
            this.initBase();
        }
    }

    public final void initBase() {
        // Intent parsing comes first so fields that parseIntent fills are ready before initView
        // and loadData read them.
        this.handleIntent(this.getIntent());
        this.activity = this;
        this.mContext = this;
        this.lifecycleSubject.onNext(ActivityEvent.CREATE);
        this.className = this.getClass().getName();
        int layoutId = this.getLayoutId();
        // A layout id of 0 means the subclass sets its own content view; ButterKnife is then not
        // bound and unbinder stays null, which onDestroy checks.
        if (layoutId != 0) {
            this.setContentView(layoutId);
            this.unbinder = ButterKnife.bind(this);
        }

        if (this.usesStatusBar()) {
            //将状态栏透明,文字改成黑色
            StatusBarUtil.setStatusBarAlpha(this, 0.0F);
            StatusBarUtil.setLightMode(true, this);
        }
        ActivityTracker.getInstance().attach(this);
        // The isRegistered check keeps a repeated initBase call from registering the same
        // subscriber twice.
        if (this.usesEventBus() && !EventBus.getDefault().isRegistered(this)) {
            Log.i("fk" , "register");
            EventBus.getDefault().register(this);
        }
        beforeInitView();
        this.initView();
        this.loadData();
        afterInit();

        Analytics.flush();
    }

    public boolean isDebugLogEnabled() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.lifecycleSubject.onNext(ActivityEvent.DESTROY);
        if (isDebugLogEnabled()) {
            AppLogger.log("CommonBaseActivity child name is  " + this.className + " onDestroy");
        }
        ActivityTracker.getInstance().detach(this);
        if (this.usesEventBus() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // Null when getLayoutId returned 0 or initBase never ran.
        if(this.unbinder != null){
            this.unbinder.unbind();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Clearing the current activity on pause leaves the tracker with none while this screen is
        // in the background, until the next onResume sets it again.
        ActivityTracker.getInstance().setCurrent(null);
        this.lifecycleSubject.onNext(ActivityEvent.PAUSE);
    }

    @Override
    public void onResume() {
        MobclickAgent.onResume(this);
        this.lifecycleSubject.onNext(ActivityEvent.RESUME);
        ActivityTracker.getInstance().setCurrent(this);
        if (isDebugLogEnabled()) {
            AppLogger.log("CommonBaseActivity child name is  " + this.className + " onResume");

            Analytics.pageStart(this.className);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.lifecycleSubject.onNext(ActivityEvent.START);
    }

    @Override
    public void onStop() {
        super.onStop();
        this.lifecycleSubject.onNext(ActivityEvent.STOP);
        if (isDebugLogEnabled()) {
            AppLogger.log("CommonBaseActivity child name is  " + this.className + " onPause");

            Analytics.pageEnd(this.className);
        }
    }

    @Override
    public Observable<ActivityEvent> lifecycle() {
        return this.lifecycleSubject;
    }
}
