/*
 * Decides whether to prompt the user for an app update, and shows the prompt. handleVersion
 * compares the server version with the installed version code. It reads signUpdateType when the
 * user's signFlag is "1" and updateType otherwise. A type of 1 always shows the dialog; any other
 * type shows it only when checkSession accepts versionNo, which is then saved with saveToken. The
 * confirm button opens linkUrl. The cancel button either dismisses the dialog and sets the session
 * flag or, for type 1, finishes the activity.
 */
package com.velmenia.live.business.home

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import app.live.AppConfig
import app.live.AppContextProvider
import app.live.VersionUtils
import app.live.checkSession
import com.velmenia.live.core.utils.runOnUiThread
import com.velmenia.live.core.utils.showToast
import com.velmenia.live.data.been.VersionBean

/**
 * 版本检测工具类
 */
object UpdateHelper {
    fun showUpdateDialog(activity: Activity, bean: VersionBean) {
        // Back presses and outside touches cannot close the dialog. Its buttons get null handlers
        // here, and the real listeners are attached after show().
        val dialog = AlertDialog.Builder(activity).setTitle(bean.title)
                .setMessage(bean.remark).setCancelable(false)
                .setPositiveButton(com.velmenia.live.R.string.update_ok, null).setNegativeButton(com.velmenia.live.R.string.update_cancel, null)
                .show()
        val win = dialog.window
        val dm = activity.windowManager.defaultDisplay //为获取屏幕宽、高
        val p = win!!.attributes //获取对话框当前的参
        // For a display 1080 px wide this gives 1026 px.
        p.width = (dm.width * 0.95).toInt() //宽度设置为屏幕的0.95
        p.gravity = Gravity.CENTER
        win.attributes = p //设置生效
        // getButton returns the buttons only once show() has built the dialog. Replacing their
        // listeners also stops a click from closing the dialog on its own, so the confirm button
        // leaves it open.
        val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE) //取得dialog上的button
        button.setOnClickListener(ConfirmClickListener(activity, bean))
        val cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
        cancel.setOnClickListener(CancelClickListener(bean, dialog, activity))
    }

    //确定事件
    private class ConfirmClickListener constructor(private val activity: Activity,
                                                   private val bean: VersionBean) : View.OnClickListener {
        override fun onClick(v: View) {
            openInBrowser(activity, bean)
        }
    }

    //取消事件
    private class CancelClickListener(private val bean: VersionBean, private val dialog: AlertDialog, private val activity: Activity) : View.OnClickListener {
        override fun onClick(v: View) {
            // Picks the same type field as handleVersion: signUpdateType when signFlag is "1",
            // updateType otherwise. With type 1 the dialog stays and the activity is closed
            // instead.
            if ("1" == AppConfig.getInstance().userBean.signFlag) {
                if (1 != bean.signUpdateType) {
                    dialog.cancel()
                    AppConfig.getInstance().setSessionFlag(true)
                } else {
                    activity.finish()
                }
            } else {
                if (1 != bean.updateType) {
                    dialog.cancel()
                    AppConfig.getInstance().setSessionFlag(true)
                } else {
                    activity.finish()
                }
            }
        }
    }

    private fun openInBrowser(context: Context, bean: VersionBean) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(bean.linkUrl)
            // This names the stock browser component explicitly. If that component is absent, any
            // app that can open the link is used, and a toast is shown only if none exists.
            intent.setClassName(
                    "com.android.browser",
                    "com.android.browser.BrowserActivity")
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // No stock browser was found.
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(bean.linkUrl)))
            } catch (e2: ActivityNotFoundException) {
                showToast(com.velmenia.live.R.string.check_your_google)
            }
        }
    }

    fun handleVersion(version: Int, context: Activity, t: VersionBean) {
        // Nothing happens unless the offered version is strictly higher, for example 120 against
        // an installed 118.
        if (version > VersionUtils.getVersionCode(AppContextProvider.get())) {
            if (("1" == AppConfig.getInstance().userBean.signFlag)) {
                if (1 == t.signUpdateType) {
                    // Dialog creation goes through runOnUiThread because it touches views.
                    runOnUiThread { showUpdateDialog(context, t) }
                } else {
                    // A null versionNo is checked as an empty string. saveToken runs as soon as
                    // the dialog is queued, whatever the user then chooses.
                    if (checkSession(t.versionNo ?: "")) {
                        runOnUiThread { showUpdateDialog(context, t) }
                        AppConfig.getInstance().saveToken(t.versionNo)
                    }
                }
            } else {
                if (1 == t.updateType) {
                    runOnUiThread { showUpdateDialog(context, t) }
                } else {
                    if (checkSession(t.versionNo ?: "")) {
                        runOnUiThread { showUpdateDialog(context, t) }
                        AppConfig.getInstance().saveToken(t.versionNo)
                    }
                }
            }
        }
    }
}
