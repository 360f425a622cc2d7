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
}
