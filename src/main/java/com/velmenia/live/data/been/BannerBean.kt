/*
 * One banner entry; linkUrl and url may be null, and name defaults to empty.
 */
package com.velmenia.live.data.been

import androidx.annotation.Keep

@Keep
data class BannerBean(
        val endTime: Long = 0L,
        val id: Int = 0,
        val linkUrl: String? = null,
        val name: String = "",
        val url: String? = null
)
