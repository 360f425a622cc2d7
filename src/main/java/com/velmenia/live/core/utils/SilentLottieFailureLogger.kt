/*
 * Logs Lottie load failures at debug level, message only, without rethrowing them.
 */
package com.velmenia.live.core.utils

import com.airbnb.lottie.LottieListener

object SilentLottieFailureLogger : LottieListener<Throwable> {
    override fun onResult(result: Throwable) {
        logDebug("lottieView load fail ${result.message}")
    }
}
