/*
 * Sends a non-empty text to the feedback endpoint as a sensi_words request tagged im, running on
 * the IO scheduler and observing results on main.
 */
@file:JvmName("TIMMessageBeanKt")

package com.velmenia.live.data.been

import live.ApiParams
import app.live.SimpleSubscriber
import app.live.observeOnMain
import app.live.subscribeOnIO
import app.live.ApiManager

fun feedback(message: String?) {
    message ?. let {
        // Because let is inline, this return leaves feedback, so no request is made.
        if (it.isEmpty()) return
        val requestBody = ApiParams.getInstance().requestTitle("sensi_words", it,"im")
        ApiManager.getInstance().apiService.sendFeedBack(requestBody)
                .subscribeOnIO()
                .observeOnMain()
                .subscribe(object : SimpleSubscriber<ApiResult<*>>() {
                    // Failures of this report are ignored.
                    override fun onError(e: Throwable) {

                    }
                })
    }
}
