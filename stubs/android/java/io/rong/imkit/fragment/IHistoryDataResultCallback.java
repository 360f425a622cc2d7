// Stand-in for RongCloud IMKit 2.x IHistoryDataResultCallback, in-process, for running under Robolectric.
package io.rong.imkit.fragment;

/** Receives the data a list fragment asked for. */
public interface IHistoryDataResultCallback<T> {
    void onResult(T data);
}
