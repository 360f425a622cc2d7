// Stand-in for Agora RTM 1.x ResultCallback, in-process, for running under Robolectric.
package io.agora.rtm;

/** Completion of an RTM call; the in-process stand-in calls it on the main thread. */
public interface ResultCallback<T> {
    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
