/*
 * Describes one appeal against an order, with contact details, status and optional attached URLs.
 */
package com.velmenia.live.data.been

import androidx.annotation.Keep

@Keep
data class AppealInfo(
        val appealId: Long,
        val orderNo: Long,
        val appealRemark: String,
        val email: String,
        val phone: String,
        val appealStatus: Int,
        val createTime: Long,
        val urlList: List<String>? = null
) {
    /**
     * Only status 0 counts as pending.
     */
    val isPending: Boolean
        get() = appealStatus == 0
}
