/*
 * Shows a "reset cover" confirmation dialog when the view is clicked and, on "yes", asks the
 * server to reset the user image for the given room number. The request runs on IO, and its result
 * is handled on the main thread. A successful result then dispatches
 * PartySuperAdminResetCoverAction with the same room number to HomeStore.
 */
package com.velmenia.live.business.home.party

import android.view.View
import androidx.appcompat.app.AlertDialog
import app.live.ApiResultTransformer
import app.live.PartySuperAdminResetCoverAction
import app.live.SimpleSubscriber
import app.live.observeOnMain
import app.live.subscribeOnIO
import com.velmenia.live.business.home.HomeStore
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.data.been.ApiResult

class ResetCoverViewClick(private val holder: PartyViewHolder, private val roomNo: Int) : (View) -> Unit {
    override fun invoke(it: View) {
        val ctx = holder.itemView.context
        val alertDlg = AlertDialog.Builder(ctx).apply {
            setTitle("reset cover")
            setPositiveButton("yes") { _, _ ->
                apiService().resetLiveUserImage(roomNo)
                        .compose(ApiResultTransformer<ApiResult<*>>())
                        .subscribeOnIO().observeOnMain()
                        .subscribe(object: SimpleSubscriber<ApiResult<*>>() {
                            override fun onNext(t: ApiResult<*>) {
                                logDebug("execution succeed")
                                // The store is updated only when a result reaches onNext, not when
                                // the dialog is confirmed.
                                HomeStore.dispatch(PartySuperAdminResetCoverAction(roomNo))
                            }
                        })
            }
            setNegativeButton("cancel", CancelClickListener)
        }

        alertDlg.show()
    }
}
