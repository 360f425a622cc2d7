package app.live;

import com.trello.rxlifecycle3.LifecycleTransformer;
import com.trello.rxlifecycle3.android.RxLifecycleAndroid;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Transformers the app composes into its API calls.
 */
public final class RxTransformers {
    private RxTransformers() {
    }

    /**
     * The work runs on the IO scheduler and its results arrive on the main thread.
     */
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Ends the stream at the event that matches the one the activity was in when it was bound (a
     * request bound after onCreate stops at onDestroy, one bound after onResume at onPause).
     */
    public static <T> LifecycleTransformer<T> bindToLifecycle(ActivityLifecycleSource source) {
        return RxLifecycleAndroid.bindActivity(source.lifecycle());
    }

    public static <T> LifecycleTransformer<T> bindLifecycle(ActivityLifecycleSource source) {
        return bindToLifecycle(source);
    }

    /**
     * The same for a fragment: the stream ends at the event matching the one it was bound in.
     */
    public static <T> LifecycleTransformer<T> bindToLifecycle(LifecycleProvider fragment) {
        return RxLifecycleAndroid.bindFragment(fragment.lifecycle());
    }

    public static <T> LifecycleTransformer<T> bindLifecycle(LifecycleProvider fragment) {
        return bindToLifecycle(fragment);
    }

    public static <T> LifecycleTransformer<T> bindToFragment(LifecycleProvider fragment) {
        return bindToLifecycle(fragment);
    }

    public static <T> LifecycleTransformer<T> bindActivity(ActivityLifecycleSource source) {
        return bindToLifecycle(source);
    }

    /**
     * applySchedulers() and then bindToLifecycle(source).
     */
    public static <T> ObservableTransformer<T, T> applySchedulers(ActivityLifecycleSource source) {
        return upstream -> upstream.compose(RxTransformers.<T>applySchedulers())
                .compose(RxTransformers.<T>bindToLifecycle(source));
    }

    /**
     * Binds the stream to the activity and, when show is true and the source is an Activity,
     * shows a loading dialog from subscription until the stream ends, fails or is disposed.
     */
    public static <T> ObservableTransformer<T, T> bindLifecycleWithLoading(ActivityLifecycleSource source, boolean show, boolean cancelable) {
        return upstream -> {
            io.reactivex.Observable<T> bound = upstream.observeOn(AndroidSchedulers.mainThread())
                    .compose(RxTransformers.<T>bindToLifecycle(source));
            if (!show || !(source instanceof android.app.Activity)) {
                return bound;
            }
            android.app.Activity activity = (android.app.Activity) source;
            SimpleLoadingDialog[] dialog = new SimpleLoadingDialog[1];
            return bound
                    .doOnSubscribe(d -> AndroidSchedulers.mainThread().scheduleDirect(() -> {
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            dialog[0] = new SimpleLoadingDialog.Builder(activity).setCancelable(cancelable).create();
                            dialog[0].show();
                        }
                    }))
                    .doFinally(() -> AndroidSchedulers.mainThread().scheduleDirect(() -> {
                        if (dialog[0] != null && dialog[0].isShowing() && !activity.isDestroyed()) {
                            dialog[0].dismiss();
                        }
                        dialog[0] = null;
                    }));
        };
    }
}
