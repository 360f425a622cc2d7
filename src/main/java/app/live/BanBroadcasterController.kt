/*
 * Asks for confirmation before banning a room, then calls the disable-room API and shows the
 * server's message. showBanDialog builds the dialog with a BanDialogListener that holds the room
 * number, the minutes and the lifecycle owner. Confirming starts the request on the IO scheduler
 * and hands the result, on the main thread, to a BanResultObserver attached to that owner.
 */
package app.live

import android.content.Context
import android.content.DialogInterface
import com.velmenia.live.R
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.core.utils.showToastMessage as showMessage
import app.live.ConfirmDialog as CommonDialog
import com.velmenia.live.data.been.ApiResult
import androidx.lifecycle.LifecycleOwner

class BanBroadcasterController :BaseViewModel() {

    fun showBanDialog(owner:LifecycleOwner,context: Context, roomNo: Int, disableMinute: Int) {
        CommonDialog.create(context, BanDialogListener(roomNo, disableMinute,owner),context.resources.getString(R.string.tip),context.resources.getString(R.string.ban_broadcaster),context.resources.getString(R.string.ban_check),context.resources.getString(R.string.cancel)).show()
    }

    class BanDialogListener(private val roomNo: Int, private val disableMinute: Int,private val owner:LifecycleOwner): CommonDialog.Listener{
        override fun onCancelClick(dialog: DialogInterface) {
            dialog.dismiss()
        }

        override fun onConfirmClick(dialog: DialogInterface) {
            // The dialog is dismissed without waiting for the reply. The observer alone handles
            // the result and shows its msg as a toast.
            apiService().disableRoom(roomNo,disableMinute).subscribeOnIO().observeOnMain().subscribe(BanResultObserver().also { it.attachLifecycle(owner) })
            dialog.dismiss()
        }

        class BanResultObserver:SimpleSubscriber<ApiResult<*>>(){
            override fun onNext(t: ApiResult<*>) {
               val msg  = t.msg
                showMessage(msg)
            }

        }

    }
}
