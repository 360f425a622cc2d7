package app.live;

import com.trello.rxlifecycle3.android.ActivityEvent;

import io.reactivex.Observable;

/**
 * An activity that publishes its lifecycle as a stream of events, so that a request can be bound
 * to it and stop at the matching event.
 */
public interface ActivityLifecycleSource {

    Observable<ActivityEvent> lifecycle();
}
