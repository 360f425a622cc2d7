/*
 * Names the two panel positions, normal and slid left.
 */
package com.velmenia.live.business.live

enum class PanelState {
    NORMAL, LEFT
}
