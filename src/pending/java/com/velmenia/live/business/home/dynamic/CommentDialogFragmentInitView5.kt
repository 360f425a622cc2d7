package com.velmenia.live.business.home.dynamic

import app.live.DynamicCommentHost
import com.velmenia.live.business.home.dynamic.redux.viewmodel.DynamicCommentViewModel
import com.velmenia.live.widgets.RefreshLayout

class CommentDialogFragmentInitView5(
    private val host: DynamicCommentHost
) : (RefreshLayout) -> Unit {
    /**
     * This is a refresh callback that reloads the comments. It does nothing while the host returns
     * no view model.
     */
    override fun invoke(refreshLayout: RefreshLayout) {
        val model: DynamicCommentViewModel? = DynamicCommentHost.getViewModel(host)
        model?.loadComments(true)
    }
}
