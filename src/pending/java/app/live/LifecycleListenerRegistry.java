/*
 * Fans lifecycle callbacks out to registered listeners kept in a weakly keyed set, so registering
 * a listener does not keep it alive. Each dispatch iterates a copy of the set, so a listener may
 * add or remove listeners during a callback without disturbing that pass. Set semantics drop
 * duplicate registrations, and call order is not defined.
 */
package app.live;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public final class LifecycleListenerRegistry implements LifecycleObserver {
    /**
     * Backed by a WeakHashMap, so a listener that nothing else references can disappear from the
     * set without removeListener.
     */
    public final Set<LifecycleListener<?>> listeners = Collections.newSetFromMap(new WeakHashMap<>());

    public void addListener(LifecycleListener<?> onDestroy) {
        this.listeners.add(onDestroy);
    }

    public void onDestroy() {
        // If one listener throws, the loop stops and the listeners after it are not called for
        // that event.
        for (Iterator<LifecycleListener<?>> iterator = CollectionUtils.copyOf(this.listeners).iterator(); iterator.hasNext();) {
            LifecycleListener<?> listener = iterator.next();
            listener.onDestroy();
        }

    }

    public void onStart() {
        for (Iterator<LifecycleListener<?>> iterator = CollectionUtils.copyOf(this.listeners).iterator(); iterator.hasNext();) {
            LifecycleListener<?> listener = iterator.next();
            listener.onStart();
        }

    }

    public void onStop() {
        for (Iterator<LifecycleListener<?>> iterator = CollectionUtils.copyOf(this.listeners).iterator(); iterator.hasNext();) {
            LifecycleListener<?> listener = iterator.next();
            listener.onStop();
        }

    }

    /**
     * Returns a copy, so changing the list does not affect the registry.
     */
    public List<LifecycleListener<?>> getListeners() {
        return CollectionUtils.copyOf(this.listeners);
    }

    public void removeListener(LifecycleListener<?> onDestroy) {
        this.listeners.remove(onDestroy);
    }

    public void clearListeners() {
        this.listeners.clear();
    }
}
