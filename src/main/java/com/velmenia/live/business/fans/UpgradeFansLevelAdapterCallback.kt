/*
 * Forwards each action and payload to the adapter's listener, and does nothing while that listener
 * is null.
 */
package com.velmenia.live.business.fans

import app.live.LiveListAdapter

class UpgradeFansLevelAdapterCallback (private val adapter: LiveListAdapter) : (String, Any?) -> Unit {
    override fun invoke(action: String, data: Any?) {
        adapter.listener?.invoke(action, data)
    }

}
