// Stand-in for RongCloud IMKit 2.x IUnReadMessageObserver, in-process, for running under Robolectric.
package io.rong.imkit.manager;

/** Told the total unread count of the conversation types it was registered for. */
public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
