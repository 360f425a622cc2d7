/*
 * Two nullable strings kept in a plain class, so instances compare by reference.
 */
package com.velmenia.live.data.been.live

class LiveBroadcasterRemindInfo(val content: String?, val bgUrl: String?)
