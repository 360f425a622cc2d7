package app.live;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velmenia.live.core.api.ServerException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for API calls. Every response reaches onSuccess, which reads the errcode itself. Built
 * with an activity and showLoading (the default when a context is given), it shows a loading dialog
 * from subscription until the call completes or fails. A failure with a server message shows that
 * message; any other failure is logged.
 */
public abstract class ApiObserver<T> implements Observer<T> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final boolean showLoading;
    private SimpleLoadingDialog loadingDialog;
    // Set once the call has ended, so a show posted from another thread cannot come after the
    // dismiss.
    private volatile boolean finished;

    public ApiObserver() {
        this(null, false);
    }

    public ApiObserver(Context context) {
        this(context, true);
    }

    public ApiObserver(Context context, boolean showLoading) {
        this.context = context;
        this.showLoading = showLoading;
    }

    /**
     * Receives each response, whatever its errcode.
     */
    public abstract void onSuccess(T t);

    @Override
    public void onSubscribe(Disposable d) {
        if (showLoading) {
            runOnMain(this::showLoadingDialog);
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        finished = true;
        runOnMain(this::dismissLoadingDialog);
        if (e instanceof ServerException && !TextUtils.isEmpty(((ServerException) e).getMsg())) {
            ToastUtil.show(((ServerException) e).getMsg());
        } else {
            AppLogger.error("ApiObserver", String.valueOf(e));
        }
    }

    @Override
    public void onComplete() {
        finished = true;
        runOnMain(this::dismissLoadingDialog);
    }

    private void showLoadingDialog() {
        // Only an activity that is still running can host the dialog.
        if (finished || loadingDialog != null
                || !(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        loadingDialog = new SimpleLoadingDialog.Builder(context).setCancelable(false).create();
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog == null) {
            return;
        }
        if (loadingDialog.isShowing() && !((Activity) context).isDestroyed()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    private static void runOnMain(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }
}
