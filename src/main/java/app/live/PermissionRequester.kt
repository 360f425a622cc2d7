package app.live

import androidx.fragment.app.Fragment
import com.tbruyelle.rxpermissions2.RxPermissions

/**
 * Asks for several runtime permissions at once on behalf of a fragment and reports one answer:
 * granted only when every permission is granted. A failed request counts as refused. The request
 * is tied to the fragment's lifecycle.
 */
object PermissionRequester {

    interface Callback {
        fun onResult(granted: Boolean)
    }

    @JvmStatic
    fun request(fragment: Fragment, permissions: Array<String>, callback: Callback) {
        RxPermissions(fragment).request(*permissions)
            .subscribe({ granted -> callback.onResult(granted) }, { callback.onResult(false) })
            .attachLifecycle(fragment)
    }
}
