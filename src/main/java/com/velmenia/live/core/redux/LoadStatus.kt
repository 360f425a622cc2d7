/*
 * Four load states, plus a shortcut for testing LOADING.
 */
package com.velmenia.live.core.redux

enum class LoadStatus {
    IDLE,
    LOADING,
    SUCCESS,
    FAILURE;

    val isLoading: Boolean get() = this == LOADING
}
