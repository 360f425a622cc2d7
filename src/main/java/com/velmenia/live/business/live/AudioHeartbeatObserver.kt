/*
 * Subscribes to voice room heartbeat results and ignores any error.
 */
package com.velmenia.live.business.live

import app.live.SimpleSubscriber
import com.velmenia.live.data.been.ApiResult

class AudioHeartbeatObserver : SimpleSubscriber<ApiResult<*>>() {
    override fun onError(e: Throwable) {
    }
}
