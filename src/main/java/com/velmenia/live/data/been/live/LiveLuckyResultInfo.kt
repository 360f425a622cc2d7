/*
 * Immutable record of three non-null integers with value-based equality and copy.
 */
package com.velmenia.live.data.been.live

data class LiveLuckyResultInfo(val id: Int, val redBagGold: Int, val status: Int)
