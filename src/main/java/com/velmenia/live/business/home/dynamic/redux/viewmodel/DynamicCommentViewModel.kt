/*
 * Schedules fetchPage through runOnStore; it reads loadStatusProvider.loadStatus, so that lateinit
 * property must be assigned before requestDynamicComment is called.
 */
package com.velmenia.live.business.home.dynamic.redux.viewmodel

import app.live.BaseViewModel
import app.live.LoadStatusProvider
import com.velmenia.live.core.utils.runOnStore

class DynamicCommentViewModel : BaseViewModel() {

    lateinit var loadStatusProvider: LoadStatusProvider

    fun requestDynamicComment(isRefresh: Boolean) {
        runOnStore {
            fetchPage(isRefresh)
        }
    }

    private fun fetchPage(isRefresh: Boolean) {
        loadStatusProvider.loadStatus
    }
}
