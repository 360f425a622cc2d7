/*
 * Empty class with no fields or methods; it serves only as a type.
 */
package com.velmenia.live.data.been;

public class PushRoomDataBean {
}
