// Stand-in for Tiny's Callback (com.zxy.android:tiny 1.1.x): the base of its result callbacks.
package com.zxy.tiny.callback;

public interface Callback {
}
