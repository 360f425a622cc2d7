/*
 * Wraps one page of results with its page index, size and total count.
 */
package com.velmenia.live.data.been.dynamic

data class PageResult<T>(
    var content: List<T>? = null,
    var number: Int? = 0, //当前第几页
    var size: Int? = 0,
    var totalElements: Int = 0, //总条数

    )
