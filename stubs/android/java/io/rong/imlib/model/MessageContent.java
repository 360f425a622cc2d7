// Stand-in for RongCloud IMLib 2.x MessageContent, in-process, for running under Robolectric.
package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * The content of a message. A subclass carries a MessageTag, encodes itself to bytes, has a
 * constructor taking those bytes, and is Parcelable.
 */
public abstract class MessageContent implements Parcelable {
    public abstract byte[] encode();
}
