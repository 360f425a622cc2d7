/*
 * Holds one bet on an item and prints itself as a JSON object.
 */
package com.velmenia.live.data.been.game

class CrazyCarBetOnBean {

    var itemId: Int = 0

    var buyAmount: Int = 0

    override fun toString(): String {
        return "{\"itemId\":$itemId,\"buyAmount\":$buyAmount}"
    }
}
