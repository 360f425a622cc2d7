/*
 * The three states a collapsing toolbar layout can be in.
 */
package com.velmenia.live.business.home.dynamic

enum class CollapsingToolbarLayoutState {
    EXPANDED,
    COLLAPSED,
    INTERNEDIATE //середини
}
