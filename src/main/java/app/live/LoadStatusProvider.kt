/*
 * Exposes loadStatus through a custom getter rather than a stored field.
 */
package app.live

import com.velmenia.live.core.redux.LoadStatus

class LoadStatusProvider {

    val loadStatus: LoadStatus
    get() = throw NullPointerException()
}
