/*
 * Forwards each action and its data to the adapter's callback, looked up at call time. Nothing
 * happens while that callback is null.
 */
package com.velmenia.live.business.live.multiaudio.pannel.dialogs

import app.live.CallbackAdapter

internal class LiveMultiMenuAdapterCallback(private val adapter: CallbackAdapter) : (String, Any?) -> Unit {
    override fun invoke(action: String, data: Any?) {
        adapter.callback?.invoke(action, data)
    }
}
