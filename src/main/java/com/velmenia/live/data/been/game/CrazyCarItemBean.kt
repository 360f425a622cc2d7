/*
 * Describes one selectable item with its multiplier, image and lucky flag.
 */
package com.velmenia.live.data.been.game

class CrazyCarItemBean {

    var itemId: Int = 0
    var multiple: Int = 0
    var carImg: String? = null
    var isLucky: Int = 0 // 1：是 其它：否

}
