package com.velmenia.live.core.utils.extensions

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.appcompat.app.AlertDialog
import app.live.PermissionRequester
import app.live.attachLifecycle
import com.tbruyelle.rxpermissions2.RxPermissions
import com.velmenia.live.R
import com.velmenia.live.core.utils.getResString

fun showMessage(context: Context?, messageRes: Int) {
    showMessageDialog(context, messageRes)
}

/**
 * A zero resource id shows nothing, and so does a null context.
 */
fun showMessageDialog(context: Context?, messageRes: Int) {
    if (messageRes == 0)
        return
    context?.run {
        AlertDialog.Builder(context).run {
            setMessage(getResString(messageRes))
            setPositiveButton(getResString(R.string.confirm), NoOpClickListener)
            show()
        }
    }
}

/**
 * On denial, messageRes is the string resource id of the explanation dialog, or 0 for no dialog.
 * Errors are only printed. The subscription is bound to this fragment's lifecycle.
 */
fun Fragment.requirePermission(permission: String, messageRes: Int, callback: () -> Unit) {
    RxPermissions(this).request(permission)
        .subscribe({
            if (it) {
                callback.invoke()
            } else {
                showMessage(context, messageRes)
            }
        }, { throwable -> throwable.printStackTrace() })
        .attachLifecycle(this)
}

/**
 * As above, messageRes is the message id shown when any permission is refused.
 */
fun Fragment.requirePermissions(
    permissions: Array<String>,
    messageRes: Int,
    callback: () -> Unit
) {
    PermissionRequester.request(this, permissions, object : PermissionRequester.Callback {
        override fun onResult(granted: Boolean) {
            if (granted) {
                callback.invoke()
            } else {
                showMessage(context, messageRes)
            }
        }
    })
}


/**
 * The activity form: the start runs once every permission is granted.
 */
fun FragmentActivity.requirePermissions(permissions: Array<String>, messageRes: Int, callback: () -> Unit) {
    RxPermissions(this).request(*permissions).subscribe({ if (it) callback() else showMessage(this, messageRes) }, { it.printStackTrace() })
}

/**
 * Returns false while the fragment has no context. An empty array returns true once it is
 * attached.
 */
fun Fragment.hasPermission(vararg permissions: String): Boolean {
    context?.let {
        return permissions.all { permission ->
            ContextCompat.checkSelfPermission(
                it,
                permission
            ) == PackageManager.PERMISSION_GRANTED
        }
    }
    return false
}
