// Stand-in for RongCloud IMLib 2.x IRongCallback, in-process, for running under Robolectric.
package io.rong.imlib;

import io.rong.imlib.model.Message;

/** Callbacks of message sending. */
public interface IRongCallback {
    /** onAttached when the message is stored locally, then onSuccess or onError. */
    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
