/*
 * Shows the report-success string as a toast when the observed ApiResult is emitted. Everything
 * else comes from LoadingObserver, built from the context and owner passed in.
 */
package com.velmenia.live.business.live.multiaudio

import android.content.Context

import com.velmenia.live.R
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.data.been.ApiResult

import app.live.LoadingObserver
import androidx.lifecycle.LifecycleOwner as ScopeOwner

class ReportSuccessObserver(context: Context, owner: ScopeOwner) : LoadingObserver<ApiResult<*>>(context, owner) {

    override fun onNext(t: ApiResult<*>) {
        showToast(R.string.report_success_toast)
    }
}
