package com.velmenia.live.data.been.account

/**
 * One entry of the account config list the server sends: a config type and its value.
 */
data class ConfigListBean(var type: String? = null, var value: String? = null) {
    /** The text shown for this entry (a report reason's label). */
    var description: String? = null
}
