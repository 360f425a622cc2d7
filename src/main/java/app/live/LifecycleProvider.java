package app.live;

import com.trello.rxlifecycle3.android.FragmentEvent;

import io.reactivex.Observable;

/**
 * A fragment that publishes its lifecycle as a stream of events, so that a request can be bound
 * to it and stop at the matching event.
 */
public interface LifecycleProvider {

    Observable<FragmentEvent> lifecycle();
}
