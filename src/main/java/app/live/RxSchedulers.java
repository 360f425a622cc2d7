package app.live;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers the app's streams switch between: IO work in the background, results on the main
 * thread.
 */
public final class RxSchedulers {
    private RxSchedulers() {
    }

    public static Scheduler io() {
        return Schedulers.io();
    }

    public static Scheduler background() {
        return Schedulers.io();
    }

    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }

    public static Scheduler main() {
        return AndroidSchedulers.mainThread();
    }

    /**
     * Where results are observed: the main thread.
     */
    public static Scheduler observeScheduler() {
        return AndroidSchedulers.mainThread();
    }
}
