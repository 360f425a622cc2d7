/*
 * Wraps the bets; toString relies on ArrayList's toString to join each bet's JSON into an array.
 */
package com.velmenia.live.data.been.game

import java.util.ArrayList

class CrazyCarRequestBodyBean {

    var itemList: ArrayList<CrazyCarBetOnBean>? = null

    override fun toString(): String {
        return "{\"itemList\":$itemList}"
    }
}
