/*
 * Routes the post-publishing flow. startPublish reopens a saved draft in the editor if there is
 * one; otherwise it opens the picture picker once storage-read permission is held. Picker results
 * with request code 102 go either to the editor (onPictureResult) or to the private-picture list
 * (onMinePicResult). pickRequestCode is the only shared state: startPictureSelect stores it and
 * onMinePicResult passes it on, so startPictureSelect must run first.
 */
package app.live

import android.Manifest
import android.content.Intent
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.functions.Consumer
import com.velmenia.live.business.home.dynamic.EditDynamicActivity
import com.velmenia.live.business.home.dynamic.SelectPictureActivity
import com.velmenia.live.business.home.secret.pic.MinePrivatePicListActivity
import com.velmenia.live.core.utils.analyticsReport

/**
 *  @des  动态发布调用入口
 */
object DynamicPublishLauncher {
    /**
     * Stays 0 until startPictureSelect runs, and each call overwrites it.
     */
    private var pickRequestCode = 0

    /**
     * Ignores the granted flag and re-checks through openPictureSelector(true). That call opens
     * the picker only if permission is now held and otherwise stops, so a refusal does not trigger
     * another request.
     */
    class PermissionCallback(private val activity: FragmentActivity) : Consumer<Boolean> {
        override fun accept(result: Boolean) {
            openPictureSelector(true, activity)
        }
    }

    fun startPublish(context: FragmentActivity) {
        analyticsReport("BlogPublishBtnCli")
        // A non-empty saved value is treated as a draft to reopen in the editor.
        val history = SharedPrefsUtil.instance.getString("HISTORY_EDIT_DYNAMIC")
        if (TextUtils.isEmpty(history)) {
            openPictureSelector(false, context)
        } else {
            history?.let {
                EditDynamicActivity.startWithHistory(context, it)
            }
        }
    }

    fun onPictureResult(context: FragmentActivity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 102 && data != null) {
            val path = data.getStringArrayListExtra("Path")
            EditDynamicActivity.startWithPaths(context, path)
        }
    }

    fun onMinePicResult(context: FragmentActivity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 102 && data != null) {
            val path = data.getStringArrayListExtra("Path")
            MinePrivatePicListActivity.start(context, path, pickRequestCode)
        }
    }

    fun startPictureSelect(context: FragmentActivity, requestCode: Int) {
        pickRequestCode = requestCode
        openPictureSelector(false, context)
    }

    private fun openPictureSelector(fromCheck: Boolean, activity: FragmentActivity) {
        RxPermissions(activity).isGranted(Manifest.permission.READ_EXTERNAL_STORAGE).apply {
            when {
                this -> SelectPictureActivity.start(activity, 0)
                fromCheck -> return
                else -> RxPermissions(activity).request(Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(PermissionCallback(activity))?.let {
                    it.attachLifecycle(activity)
                }
            }
        }
    }
}
